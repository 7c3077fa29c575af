package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps foreign cost, rate and local cost consistent on a CostForm. `which` tells which field
 * changed.
 */
public final class TextChangeWatcher implements TextWatcher {

    public final CostForm owner;
    public final int which;

    public TextChangeWatcher(final CostForm owner, final int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (which) {
            case 0:
                final CostForm owner = this.owner;
                // setText on another watched field fires afterTextChanged again at once.
                // isUpdating stops that feedback, and isLoading skips updates while the form is
                // being filled.
                if (!owner.isLoading) {
                    if (!owner.isUpdating) {
                        owner.isUpdating = true;
                        double foreignCurrency = owner.foreignCostEdit.getDouble();
                        double currencyRate = owner.rateEdit.getDouble();
                        // Example: foreign 50 at rate 3.5 gives local 175.
                        double localCost = foreignCurrency * currencyRate;
                        owner.localCostEdit.setText(AppMode.formatNumber(localCost, true));
                        owner.isUpdating = false;
                    }
                }
                break;
            case 1:
                final CostForm owner1 = this.owner;
                if (!owner1.isLoading) {
                    if (!owner1.isUpdating) {
                        owner1.isUpdating = true;
                        double foreignCurrency = owner1.foreignCostEdit.getDouble();
                        double currencyRate = owner1.rateEdit.getDouble();
                        double localCost = foreignCurrency * currencyRate;
                        owner1.localCostEdit.setText(AppMode.formatNumber(localCost, true));
                        owner1.isUpdating = false;
                    }
                }
                break;
            default:
                final CostForm owner3 = this.owner;
                if (!owner3.isLoading) {
                    if (!owner3.isUpdating) {
                        owner3.isUpdating = true;
                        // With calculateRate, local 175 / foreign 50 gives rate 3.5. Otherwise
                        // foreign = local / rate. A zero divisor leaves the target field
                        // unchanged.
                        if (owner3.calculateRate) {
                            double foreignCurrency = owner3.foreignCostEdit.getDouble();
                            double localCost = owner3.localCostEdit.getDouble();
                            if (foreignCurrency != 0) {
                                double currencyRate = localCost / foreignCurrency;
                                owner3.rateEdit.setText(AppMode.formatNumber(currencyRate, true));
                            }
                        } else {
                            double currencyRate = owner3.rateEdit.getDouble();
                            double localCost = owner3.localCostEdit.getDouble();
                            if (currencyRate != 0) {
                                double foreignCurrency = localCost / currencyRate;
                                owner3.foreignCostEdit.setText(AppMode.formatNumber(foreignCurrency, true));
                            }
                        }
                        owner3.isUpdating = false;
                    }
                }
                break;
        }
    }

}
