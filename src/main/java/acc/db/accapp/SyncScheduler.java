package acc.db.accapp;

import android.app.ProgressDialog;

/**
 * Syncs with the company server in the background when asked to: set pending, and the next tick
 * (ScheduledTask 0, every 15 s while enabled) runs an Auto sync without showing it: fast only when
 * the settings and the last sync allow it, and a failure brings the restart or close-all dialog.
 */
public final class SyncScheduler {
    public final AccActivity activity;
    /** Ticks go on only while this is set. */
    public volatile boolean enabled = true;
    /** A sync is wanted. */
    public volatile boolean pending;
    private SyncWorker worker;

    public SyncScheduler(AccActivity activity) {
        this.activity = activity;
    }

    /** Starts the wanted sync; while the last one still runs, it waits for the next tick. Runs on the UI thread. */
    public void flush() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        pending = false;
        // Never shown: the worker needs a dialog to report to and dismiss.
        ProgressDialog silent = new ProgressDialog(activity);
        worker = new SyncWorker(SyncHelper.getInstance(), activity, SyncMode.Auto, silent, 1);
        worker.start();
    }
}
