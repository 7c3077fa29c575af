// Stand-in for the maker's framework class arb.mhm.arbsqlserver.ArbSQLClient, the client of the
// company's SQL server (MSSQL). That server cannot be had here, so this stand-in is a second
// SQLite database on this machine, whose file path the app takes from a setting and passes in.
// Sync and server-side jobs move real rows through it. The server's stored procedures
// (EXECUTE pro...) are not rebuilt: SQL text calling them fails here like any unknown SQL.
package arb.mhm.arbsqlserver;

import android.database.Cursor;
import android.util.Log;

public class ArbSQLClient extends ArbDbSQL {

    // Set by the app while a full sync copies the server's tables.
    public static boolean isBigSync;

    // Unlike a local database, the server's file is never created by connecting to it.
    public ArbSQLClient(String path) {
        super(path, ArbSQLClass.TypeSQL.MSSQL, false);
    }

    // Waits up to timeoutSeconds for the server's file while another connection holds it locked.
    public synchronized boolean connect(int timeoutSeconds) {
        if (!open()) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("PRAGMA busy_timeout = " + (timeoutSeconds * 1000), null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            Log.e("ArbSQLClient", "cannot connect to " + path, e);
            return false;
        }
    }

    @Override
    public boolean isClientSQL() {
        return true;
    }
}
