package acc.db.accapp;

import app.tasks.TaskRunner;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Brings target's data up to date through TaskRunner. Started as a thread, it loads the data of a
 * ReportActivity off the UI thread, then has TaskRunner 23 show it; a screen that reads its data
 * on the UI thread posts it unstarted to its own case (Bonds: 24).
 */
public final class RefreshTask extends Thread {
    public final Object target;

    public RefreshTask(Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        try {
            ReportActivity report = (ReportActivity) target;
            report.loadData();
            report.runOnUiThread(new TaskRunner(this, 23));
        } catch (Exception e) {
            ArbGlobal.addError("Acc2809", e);
        }
    }
}
