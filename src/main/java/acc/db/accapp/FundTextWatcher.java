package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Edits on the fund movement screen: 0 the date (the movement of the new date is read), 1 the
 * debit and 2 the credit (a row carries one of them, so an amount typed in one clears the other).
 */
public final class FundTextWatcher implements TextWatcher {
    public final MovementFund fund;
    public final int mode;

    public FundTextWatcher(MovementFund fund, int mode) {
        this.fund = fund;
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
                    if (fund.isReady) {
                        fund.reloadItems();
                    }
                    break;
                case 1:
                    if (fund.debitEdit.getDouble() != 0 && !fund.creditEdit.getStr().equals("")) {
                        fund.creditEdit.setText("");
                    }
                    break;
                default:
                    if (fund.creditEdit.getDouble() != 0 && !fund.debitEdit.getStr().equals("")) {
                        fund.debitEdit.setText("");
                    }
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1731", e, fund.errorTag);
        }
    }
}
