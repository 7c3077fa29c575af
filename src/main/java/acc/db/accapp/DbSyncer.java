package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Copies the rows of a table from one database (the company server) into another (the database on
 * the device). The columns are those of the target's table; the source must have them all.
 * A table that cannot be copied throws, after undoing what this table changed.
 */
public final class DbSyncer {

    private static final int PROGRESS_ROWS = 100;

    /** Tables that failed to copy since SyncHelper.prepareSync; finishSync trusts only a sync without any. */
    static volatile int failures;

    public final ArbDbSQL source;
    public final ArbDbSQL target;
    private Runnable onProgress;

    public DbSyncer(ArbDbSQL source, ArbDbSQL target) {
        this.source = source;
        this.target = target;
    }

    /** Called on the copying thread as tables start and rows go by, after AppGlobals.syncText/syncRatio change. */
    public void setOnProgress(Runnable onProgress) {
        this.onProgress = onProgress;
    }

    /**
     * Makes the target's rows matching condition the same as the source's. A fast sync leaves a
     * table alone when its row count, highest Number and newest ModifiedDate are the same on both
     * sides.
     */
    public SyncResult syncTable(String table, String condition, boolean fast) {
        return copyTable(table, condition, true, fast);
    }

    /**
     * Copies the source's rows matching condition ("" for all; args: the values of its "?") into
     * the target. With replace the target's matching rows go first and a copied row overwrites one
     * with the same key; without it rows already in the target are kept.
     */
    public SyncResult copyTable(String table, String condition, boolean replace, boolean fast, String... args) {
        SyncResult result = new SyncResult();
        progress(table, 0);

        List<String[]> columns = columns(table);
        if (columns.isEmpty()) {
            failures++;
            throw new IllegalStateException("no table " + table + " in the local database");
        }
        if (fast && !isChanged(table, condition, columns, args)) {
            result.skipped = true;
            progress(table, 1);
            return result;
        }

        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(columns.get(i)[0]);
            marks.append("?");
        }

        // Joins the caller's transaction when there is one, so a failure there undoes every table.
        target.transactionBegin();
        ArbDbCursor cursor = null;
        try {
            if (replace) {
                target.execSQL("delete from " + table + where(condition), args);
            }
            ArbDbStatement insert = target.compileStatement(" insert or " + (replace ? "replace" : "ignore")
                    + " into " + table + " (" + names + ") values (" + marks + ") ");
            cursor = source.rawQuery("select " + names + " from " + table + where(condition), args);
            int total = cursor.getCountRow();
            int done = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                for (int i = 0; i < columns.size(); i++) {
                    bind(insert, i + 1, cursor, columns.get(i));
                }
                try {
                    insert.executeInsert();
                    result.count++;
                } catch (Exception e) {
                    result.failed++;
                    ArbGlobal.addMes("sync " + table + ": row " + cursor.getStr(columns.get(0)[0]) + " refused");
                    ArbGlobal.addError("Acc4401", e);
                }
                done++;
                if (done % PROGRESS_ROWS == 0) {
                    progress(table, (double) done / total);
                }
                cursor.moveToNext();
            }
            target.transactionSuccess();
        } catch (RuntimeException e) {
            failures++;
            ArbGlobal.addMes("sync " + table + " failed");
            target.transactionRollback();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ArbGlobal.addMes(table + ": " + result.count + " rows");
        progress(table, 1);
        return result;
    }

    /** Errors count as changed, so the table is copied rather than left stale. */
    private boolean isChanged(String table, String condition, List<String[]> columns, String[] args) {
        try {
            boolean number = hasColumn(columns, "Number");
            boolean modified = hasColumn(columns, "ModifiedDate");
            String q = "select count(*) as Cou"
                    + (number ? ", max(Number) as Num" : "")
                    + (modified ? ", max(ModifiedDate) as Md" : "")
                    + " from " + table + where(condition);
            String here = summary(target, q, args, number, modified);
            String there = summary(source, q, args, number, modified);
            if (!here.equals(there)) {
                ArbGlobal.addMes(table + ": " + here + " / " + there);
                return true;
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc4402", e);
            return true;
        }
    }

    private static String summary(ArbDbSQL db, String q, String[] args, boolean number, boolean modified) {
        ArbDbCursor cursor = db.rawQuery(q, args);
        try {
            cursor.moveToFirst();
            String text = cursor.getStr("Cou");
            if (number) {
                text += "|" + cursor.getStr("Num");
            }
            if (modified) {
                text += "|" + cursor.getStr("Md");
            }
            return text;
        } finally {
            cursor.close();
        }
    }

    /** Name and declared type of each column of the target's table; empty when there is no such table. */
    private List<String[]> columns(String table) {
        List<String[]> list = new ArrayList<String[]>();
        ArbDbCursor cursor = target.rawQuery("PRAGMA table_info(" + table + ")");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new String[]{cursor.getStr("name"), cursor.getStr("type").toUpperCase(Locale.US)});
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static boolean hasColumn(List<String[]> columns, String name) {
        for (String[] column : columns) {
            if (column[0].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void bind(ArbDbStatement insert, int index, ArbDbCursor cursor, String[] column) {
        if (column[1].contains("INT")) {
            insert.bindInt(index, cursor.getInt(column[0]));
        } else if (column[1].contains("REAL") || column[1].contains("FLOA") || column[1].contains("DOUB")) {
            insert.bindDouble(index, cursor.getDouble(column[0]));
        } else {
            insert.bindStr(index, cursor.getStr(column[0]));
        }
    }

    private void progress(String table, double ratio) {
        AppGlobals.syncText = table;
        AppGlobals.syncRatio = ratio;
        Runnable r = onProgress;
        if (r != null) {
            r.run();
        }
    }

    private static String where(String condition) {
        if (condition == null || condition.trim().equals("")) {
            return "";
        }
        return " where " + condition;
    }
}
