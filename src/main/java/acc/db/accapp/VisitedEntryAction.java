package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * What the new-visit dialog does with its answer: records the visit on a worker thread, which
 * then reloads the list (SyncWorker default mode, VisitRunnable 14).
 */
public final class VisitedEntryAction {
    /** SyncWorker mode of recording a visit: any mode without a case of its own. */
    static final int SYNC_MODE_VISIT = 5;

    public final VisitedList list;
    public final String visitDate;
    public final String desc;

    public VisitedEntryAction(VisitedList list, String visitDate, String desc) {
        this.list = list;
        this.visitDate = visitDate == null ? "" : visitDate;
        this.desc = desc == null ? "" : desc;
    }

    public void onAction(String customerGuid, String notes) {
        try {
            ProgressDialog dialog = ProgressDialog.show(list, "", list.getLang(R.string.wait), true);
            new SyncWorker(list, customerGuid, notes, dialog, SYNC_MODE_VISIT).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3109", e);
        }
    }
}
