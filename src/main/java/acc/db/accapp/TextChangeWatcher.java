/*
 * Keeps a CostForm's foreign cost, rate and local cost fields consistent as the user types. which
 * 0 and 1 both recompute local cost as foreign cost times rate. Any other value works back from
 * local cost to the rate or to the foreign cost, as calculateRate selects. owner.isLoading blocks
 * all updates while the form fills, and owner.isUpdating stops one recalculation from starting
 * another.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {

    public final CostForm owner;
    public final int which;

    public TextChangeWatcher(final CostForm owner, final int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (which) {
            case 0:
                if (!owner.isLoading) {
                    if (!owner.isUpdating) {
                        // isUpdating is set before setText. If the written field has a watcher of
                        // its own, that callback sees the flag and returns, so the fields don't
                        // keep rewriting each other.
                        owner.isUpdating = true;
                        double foreignCurrency = owner.foreignCostEdit.getDouble();
                        double currencyRate = owner.rateEdit.getDouble();
                        // For example, a foreign cost of 10 at rate 3.75 gives a local cost of
                        // 37.5.
                        double localCost = foreignCurrency * currencyRate;
                        owner.localCostEdit.setText(AppMode.formatNumber(localCost, true));
                        owner.isUpdating = false;
                    }
                }
                break;
            case 1:
                if (!owner.isLoading) {
                    if (!owner.isUpdating) {
                        owner.isUpdating = true;
                        double foreignCurrency = owner.foreignCostEdit.getDouble();
                        double currencyRate = owner.rateEdit.getDouble();
                        double localCost = foreignCurrency * currencyRate;
                        owner.localCostEdit.setText(AppMode.formatNumber(localCost, true));
                        owner.isUpdating = false;
                    }
                }
                break;
            default:
                if (!owner.isLoading) {
                    if (!owner.isUpdating) {
                        owner.isUpdating = true;
                        if (owner.calculateRate) {
                            double foreignCurrency = owner.foreignCostEdit.getDouble();
                            double localCost = owner.localCostEdit.getDouble();
                            // A zero foreign cost leaves the rate as it is. With local 37.5 and
                            // foreign 10, the rate becomes 3.75.
                            if (foreignCurrency != 0) {
                                double currencyRate = localCost / foreignCurrency;
                                owner.rateEdit.setText(AppMode.formatNumber(currencyRate, true));
                            }
                        } else {
                            double currencyRate = owner.rateEdit.getDouble();
                            double localCost = owner.localCostEdit.getDouble();
                            // A zero rate leaves the foreign cost as it is. With local 37.5 and
                            // rate 3.75, the foreign cost becomes 10.
                            if (currencyRate != 0) {
                                double foreignCurrency = localCost / currencyRate;
                                owner.foreignCostEdit.setText(AppMode.formatNumber(foreignCurrency, true));
                            }
                        }
                        owner.isUpdating = false;
                    }
                }
                break;
        }
    }

}
