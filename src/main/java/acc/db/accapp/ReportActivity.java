package acc.db.accapp;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A screen that shows report data, whose rows are records of the database. currentGuid is the
 * record the user picked and currentUser the user who recorded it. A refresh loads the data again
 * on a worker thread (loadData), then shows it on the UI thread (refreshData).
 */
public abstract class ReportActivity extends AccActivity {

    public String currentGuid = "00000000-0000-0000-0000-000000000000";
    public GuidEdit currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentUser = new GuidEdit(this, null);
            currentUser.start(this, "Users", "");
        } catch (Exception e) {
            ArbGlobal.addError("Acc2804", e, errorTag);
        }
    }

    /** Reads the data again. Runs on a worker thread. */
    public abstract void loadData();

    /** Shows what loadData read. Runs on the UI thread. */
    public abstract void refreshData();
}
