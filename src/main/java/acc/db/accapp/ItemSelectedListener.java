/*
 * Keeps a CurrencyForm's rate fields in step with its two currency spinners. which 0 drives the
 * main rate and any other value drives the second rate. Picking the default currency locks the
 * rate at "1", while picking another unlocks it and loads that currency's rate for the form's
 * date. Failures are logged.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final int which;
    public final CurrencyForm owner;

    public ItemSelectedListener(final CurrencyForm owner, final int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (which) {
            case 0:
                onCurrencySelected(adapterView, view, position, id);
                break;
            default:
                onSecondCurrencySelected(adapterView, view, position, id);
                break;
        }

    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void onCurrencySelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // currencyPosition remembers the last non-default pick. Setting it to -1 here means
            // the next non-default pick always reloads its rate.
            if (owner.currencySpinner.defaultPosition == position) {
                owner.rateEdit.setEnabled(false);
                owner.rateEdit.setText("1");
                owner.currencyPosition = -1;
            } else {
                owner.rateEdit.setEnabled(true);
                // Picking the remembered position again returns before setText, so a rate the user
                // typed is kept.
                if (owner.currencyPosition == position) return;
                owner.currencyPosition = position;
                // The rate comes from AppGlobals.getRate for the spinner's selected GUID at the
                // form's date, then AppMode.formatRate formats it.
                owner.rateEdit.setText(AppMode.formatRate(AppGlobals.getRate(owner.currencySpinner.getGUID(), owner.dateView.getDate()),
                        false));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc520", ex);
        }
    }

    private void onSecondCurrencySelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Position 0 on the second spinner clears the rate and locks it.
            if (position == 0) {
                owner.secondRateEdit.setEnabled(false);
                owner.secondRateEdit.setText("");
            } else if (owner.secondCurrencySpinner.defaultPosition == position) {
                owner.secondRateEdit.setEnabled(false);
                owner.secondRateEdit.setText("1");
            } else {
                owner.secondRateEdit.setEnabled(true);
                if (owner.secondCurrencyPosition == position) return;
                owner.secondCurrencyPosition = position;
                owner.secondRateEdit.setText(AppMode.formatRate(AppGlobals.getRate(owner.secondCurrencySpinner.getGUID(), owner.dateView.getDate()),
                        false));
                return;
            }
            // Only the position-0 and default branches reach this line. The loading branch returns
            // first and keeps its remembered position.
            owner.secondCurrencyPosition = -1;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc520", ex);
        }
    }

}
