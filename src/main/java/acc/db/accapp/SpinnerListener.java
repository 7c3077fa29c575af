package acc.db.accapp;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Choice changes of a spinner, by mode. 15: the price of MovementsSummaryReport; only the cost
 * entry (index 0) is valued by a cost policy, so the policy spinner is enabled for it alone.
 */
public final class SpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Activity owner;
    public final int mode;

    public SpinnerListener(Activity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (mode) {
                case 15:
                    MovementsSummaryReport report = (MovementsSummaryReport) owner;
                    if (report.pricePolicySpinner != null) {
                        report.pricePolicySpinner.setEnabled(position == MovementsSummaryReport.ZERO_INDEX);
                    }
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc2810", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
