package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0: the date of the materials list changed, so the list in front loads again for it.
 * Mode 1: the date of the currency form changed, so both rates are read again for it.
 */
public final class TextChangedWatcher implements TextWatcher {
    public final int mode;

    public TextChangedWatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            switch (mode) {
                case 0:
                    if (AppGlobals.activity instanceof ListMaterials) {
                        ((ListMaterials) AppGlobals.activity).reloadData(-1);
                    }
                    break;
                case 1:
                    CurrencyForm form = (CurrencyForm) AppGlobals.activity;
                    form.currencyPosition = -1;
                    form.secondCurrencyPosition = -1;
                    new ItemSelectedListener(form, 0).onItemSelected(null, null, form.currencySpinner.getSelectedItemPosition(), 0);
                    new ItemSelectedListener(form, 1).onItemSelected(null, null, form.secondCurrencySpinner.getSelectedItemPosition(), 0);
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5107", e);
        }
    }
}
