/*
 * Upserts the logged-in user's status row from its own thread. run() first updates the row keyed
 * by the user's GUID and the device name, and inserts a row with a new GUID only when no row was
 * changed, so later calls from the same device reuse that row.
 */
package acc.db.accapp;

import android.os.Build;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Records the logged-in user's status on this device (UserStatus, one row per user and device)
 * when Settings.isUserStatus is on: 1 at work on the app, 4 away (the idle screen shows).
 */
public final class TaskThread extends Thread {
    public final int status;

    public TaskThread(int status) {
        this.status = status;
    }

    @Override
    public void run() {
        try {
            if (!Settings.isUserStatus) {
                return;
            }
            ArbDbSQL sql = AppGlobals.getDb();
            // The model name is the device key; a null model becomes "", so the update and the
            // insert bind the same value.
            String device = Build.MODEL == null ? "" : Build.MODEL;
            String now = AppGlobals.getDateTimeNow();
            ArbDbStatement st = sql.compileStatement(" update UserStatus set Status = ?, DateTime = ?, ModifiedDate = ? "
                    + " where UserGUID = ? and DeviceName = ? ");
            st.bindInt(1, status);
            st.bindDateTime(2, now);
            st.bindDateTime(3, now);
            st.bindGuid(4, AppGlobals.userGuid);
            st.bindStr(5, device);
            // A count above 0 means an existing row now holds the new status.
            if (st.executeUpdate() > 0) {
                return;
            }
            st = sql.compileStatement(" insert into UserStatus (GUID, DeviceName, Status, DateTime, ModifiedDate, UserGUID) "
                    + " values (?, ?, ?, ?, ?, ?) ");
            st.bindGuid(1, ArbSQLGlobal.newGuid());
            st.bindStr(2, device);
            st.bindInt(3, status);
            st.bindDateTime(4, now);
            st.bindDateTime(5, now);
            st.bindGuid(6, AppGlobals.userGuid);
            st.executeInsert();
        } catch (Exception e) {
            // Any failure is logged under Acc3131 and the thread ends with no retry.
            ArbGlobal.addError("Acc3131", e);
        }
    }
}
