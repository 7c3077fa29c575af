package acc.db.accapp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Long press on a screen's header: mode 0 (on the refresh icon of a list) adds a new record to the
 * list, mode 1 (on a title) shows the whole title, which a narrow header may cut.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final int mode;

    public LongClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            switch (mode) {
                case 0:
                    if (activity instanceof VisitedList) {
                        ((VisitedList) activity).addVisitedEntry(AppGlobals.getDateNow(), "");
                        return true;
                    }
                    return false;
                case 1:
                    if (v instanceof TextView) {
                        Toast.makeText(activity, ((TextView) v).getText(), Toast.LENGTH_LONG).show();
                        return true;
                    }
                    return false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3102", e);
        }
        return false;
    }
}
