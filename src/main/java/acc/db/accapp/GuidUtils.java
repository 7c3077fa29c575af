package acc.db.accapp;

import android.app.Activity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;
import java.util.List;

/**
 * References to screens that other classes reach without holding them, and GUID lists of trees.
 */
public final class GuidUtils {

    /** The screen showing the POS tables, which their colours are posted to. */
    public static Activity activity;

    /** The report printer the screens share; each points it at its rows before printing. */
    public static final ReportPrinter printer = new ReportPrinter();
    /** The program's main screen while it is open. */
    public static HomeActivity current;
    /** The screen in front that hosts the program's own jobs (demo data, storage permission). */
    public static HostActivity instance;
    /** The POS cash box balance, read again by jobs that move money through it. */
    public static final CashBalance balance = new CashBalance();

    private GuidUtils() {
    }

    /** Prints go to the company server over its socket instead of to a printer of this device. */
    public static boolean isSocketMode() {
        ArbDbSQL sql = AppGlobals.getDataSource().connection;
        return Settings.isPrintBillServer && sql != null && sql.isClientSQL();
    }

    /** The cost center and all cost centers below it, as a quoted IN list: 'A', 'B'. */
    public static String getCostTreeGuids(String costGuid, boolean includeSelf) {
        return getTreeGuids("Cost", costGuid, includeSelf, 0);
    }

    /**
     * A subquery for "x in (...)": the GUID bound at param (e.g. "?") and the rows of table below it
     * (by ParentGUID, all levels).
     */
    static String treeSql(String table, String param) {
        return "with recursive Tree(GUID) as (select " + param + " union select " + table + ".GUID from " + table
                + " inner join Tree on " + table + ".ParentGUID = Tree.GUID) select GUID from Tree";
    }

    /**
     * GUIDs of the rows of table under guid (by ParentGUID), down to depth levels (0: all), as a
     * quoted IN list, for SQL texts that splice the list in (other SQL takes treeSql). An empty tree gives
     * the all-zero GUID, so "x in (...)" stays valid SQL.
     */
    static String getTreeGuids(String table, String guid, boolean includeSelf, int depth) {
        ArbDbSQL sql = AppGlobals.getDb();
        List<String> found = new ArrayList<String>();
        if (includeSelf) {
            found.add(guid);
        }
        List<String> level = new ArrayList<String>();
        level.add(guid);
        for (int d = 1; !level.isEmpty() && (depth == 0 || d <= depth); d++) {
            List<String> next = new ArrayList<String>();
            for (String parent : level) {
                ArbDbCursor cursor = sql.rawQuery("select GUID from " + table + " where ParentGUID = ?", parent);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String child = cursor.getGuid("GUID");
                        // A row that names itself or an ancestor as parent must not loop forever.
                        if (!found.contains(child) && !child.equals(guid)) {
                            found.add(child);
                            next.add(child);
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
            level = next;
        }
        if (found.isEmpty()) {
            return SqlLiteral.guid("");
        }
        StringBuilder list = new StringBuilder();
        for (String g : found) {
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(SqlLiteral.guid(g));
        }
        return list.toString();
    }
}
