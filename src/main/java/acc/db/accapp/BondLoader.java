/*
 * Reads one bond on a worker thread and hands the result to the UI thread. loadBond queries the
 * bond's heading and stores it in the volatile title. It then loads the entry's lines into the
 * activity's linesAdapter. Next it posts itself, so run() sets the title view, and after that
 * posts DeferredAction 2 on the lines adapter; the two posts run in that order on the UI thread.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;

/**
 * Loads the bond picked on the Bonds screen, on ActionThread 11: its heading and the lines of its
 * entry. run() shows them on the UI thread.
 */
public final class BondLoader implements Runnable {
    public final Bonds activity;
    public ProgressDialog progressDialog;
    /** The loaded bond's heading. */
    public volatile String title = "";

    public BondLoader(Bonds activity) {
        this.activity = activity;
    }

    public void loadBond(BondSelectedEvent event) {
        String name = AppGlobals.getNameField();
        // Stays at this value when no bond row matches, and the lines are then loaded for it.
        String entryGuid = "00000000-0000-0000-0000-000000000000";
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select Bonds.Number as Number, Bonds.Date as Date, Bonds.EntryGUID as EntryGUID, "
                + " Coalesce(BondsPatterns." + name + ", '') as Pattern, Coalesce(Accounts." + name + ", '') as Account "
                + " from Bonds left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID "
                + " left join Accounts on Accounts.GUID = Bonds.AccountGUID "
                + " where Bonds.GUID = ?", event.guid);
        try {
            if (cursor.moveToFirst()) {
                entryGuid = cursor.getGuid("EntryGUID");
                // Example: pattern "Receipt", number 12 and account "Cash" give "Receipt 12 -
                // <Date> - Cash"; a missing pattern or account shows as an empty string through
                // Coalesce.
                title = cursor.getStr("Pattern") + " " + cursor.getInt("Number") + " - " + cursor.getStr("Date")
                        + " - " + cursor.getStr("Account");
            } else {
                title = "";
            }
        } finally {
            cursor.close();
        }
        activity.linesAdapter.load(EntryBonds.linesSql(), EntryBonds.LINE_COLUMNS, entryGuid);
        activity.runOnUiThread(this);
        activity.runOnUiThread(new DeferredAction(activity.linesAdapter, 2));
    }

    @Override
    public void run() {
        activity.titleView.setText(title);
    }
}
