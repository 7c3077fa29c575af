/*
 * Handles a button press on a confirmation dialog for one of two hosts. For a settings screen, the
 * mode picks quit, closeAndChangeSetting or cancel. For a report activity, mode 0 shows a wait
 * dialog and starts a WorkerThread, and any other mode posts a ReportRunnable to the UI thread.
 * Each constructor fills exactly one host and leaves the other null, and onClick tests screen
 * first.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ReportActivity activity;
    /** Set instead of activity for the questions of a settings screen (AppFlags). */
    public final AppFlags screen;

    public DialogClickListener(ReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.screen = null;
    }

    /** 1 closes the screen, 2 closes it through closeAndChangeSetting, 0 only closes the question. */
    public DialogClickListener(AppFlags screen, int mode) {
        this.mode = mode;
        this.activity = null;
        this.screen = screen;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The screen branch returns before the switch, so activity, which is null here, is never
        // read. Any mode other than 1 or 2 cancels the dialog, not only 0.
        if (screen != null) {
            if (mode == 1) screen.quit();
            else if (mode == 2) screen.closeAndChangeSetting();
            else dialog.cancel();
            return;
        }
        switch (this.mode) {
            case 0:
                this.activity.showDialogWait(null, 2131887392, false);
                new WorkerThread(this, 3).start();
                return;
            default:
                String userGuid = AppGlobals.userGuid;
                ReportActivity reportActivity = this.activity;
                reportActivity.getClass();
                DialogMessage message = new DialogMessage(0);
                message.title = reportActivity.getLang(2131886745);
                message.subtitle = reportActivity.currentUser.getName();
                // When currentGuid equals this fixed GUID string, no runnable is posted and the
                // message built above is dropped.
                if (reportActivity.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    return;
                }
                reportActivity.runOnUiThread(new ReportRunnable(reportActivity, reportActivity.currentGuid, userGuid, message));
                return;
        }
    }
}
