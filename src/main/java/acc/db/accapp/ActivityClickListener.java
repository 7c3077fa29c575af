/*
 * Handles taps on the fund movement screen: mode 1 opens a two-item list (print now, share
 * report), and this same object receives the choice and turns it into fund.printReport, passing
 * true only for the second item.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Clicks on the fund movement screen. 1: the settings icon offers to print or to share the
 * movement.
 */
public final class ActivityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final MovementFund fund;
    public final int mode;

    public ActivityClickListener(MovementFund fund, int mode) {
        this.fund = fund;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (mode) {
                case 1:
                    new AlertDialog.Builder(fund)
                            .setItems(new String[]{fund.getString(R.string.print_now), fund.getString(R.string.share_report)}, this)
                            .show();
                    break;
            }
        } catch (Exception e) {
            // Failures are logged under the screen's own tag.
            ArbGlobal.addError("Acc1732", e, fund.errorTag);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the tapped item's index: 0 prints, 1 shares.
            fund.printReport(which == 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1733", e, fund.errorTag);
        }
    }
}
