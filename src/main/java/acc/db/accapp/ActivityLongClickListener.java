package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Long clicks on the fund movement screen: 0 the settings icon shares the movement at once,
 * 1 the title reads the movement again.
 */
public final class ActivityLongClickListener implements View.OnLongClickListener {
    public final MovementFund fund;
    public final int mode;

    public ActivityLongClickListener(MovementFund fund, int mode) {
        this.fund = fund;
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            switch (mode) {
                case 0:
                    fund.printReport(true);
                    return true;
                case 1:
                    fund.reloadItems();
                    return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1734", e, fund.errorTag);
        }
        return false;
    }
}
