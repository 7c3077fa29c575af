// Stand-in for the maker's framework class arb.mhm.arbsqlserver.ArbDbSQL: a connection to one
// database, here an SQLite file opened through android.database.sqlite.
// Booleans are stored as 0/1, GUIDs and dates as text (see ArbDbStatement and ArbDbCursor).
package arb.mhm.arbsqlserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class ArbDbSQL {

    public ArbSQLClass.TypeSQL typeSQL;

    final String path;
    final boolean create;
    volatile SQLiteDatabase db;

    // The file is opened by open() or checkConnect(), and created then if it does not exist.
    public ArbDbSQL(String path) {
        this(path, ArbSQLClass.TypeSQL.SQLite2, true);
    }

    ArbDbSQL(String path, ArbSQLClass.TypeSQL typeSQL, boolean create) {
        this.path = path;
        this.typeSQL = typeSQL;
        this.create = create;
    }

    public synchronized boolean open() {
        if (db != null && db.isOpen()) {
            return true;
        }
        try {
            int flags = SQLiteDatabase.OPEN_READWRITE;
            if (create) {
                File parent = new File(path).getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
            }
            // A damaged file is kept (Android's default handler deletes it), so it can be set aside.
            db = SQLiteDatabase.openDatabase(path, null, flags, damaged -> { });
            return true;
        } catch (Exception e) {
            Log.e("ArbDbSQL", "cannot open " + path, e);
            db = null;
            return false;
        }
    }

    // Reopens a closed connection; false when the database cannot be reached.
    public synchronized boolean checkConnect() {
        if (!open()) {
            return false;
        }
        try {
            db.rawQuery("select 1", null).close();
            return true;
        } catch (Exception e) {
            Log.e("ArbDbSQL", "connection lost " + path, e);
            return false;
        }
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    // True only for the connection to the company's SQL server (ArbSQLClient).
    public boolean isClientSQL() {
        return false;
    }

    // Values go in as arguments for the "?" in sql (bound as text), never into its text.
    public void execSQL(String sql, String... args) {
        database().execSQL(sql, args);
    }

    public ArbDbCursor rawQuery(String sql, String... args) {
        return new ArbDbCursor(database().rawQuery(sql, args));
    }

    public ArbDbStatement compileStatement(String sql) {
        return new ArbDbStatement(database().compileStatement(sql));
    }

    public int getCount(String table) {
        return getCount(table, "");
    }

    // where is an SQL condition as the callers write it, args its "?" values; "" counts every row.
    public int getCount(String table, String where, String... args) {
        return queryInt("select count(*) from " + table + whereClause(where), args);
    }

    // 0 when no row matches.
    public int getValueMax(String table, String column, String where, String... args) {
        return queryInt("select max(" + column + ") from " + table + whereClause(where), args);
    }

    // The column of the first matching row, or the all-zero GUID when none matches.
    public String getValueGuid(String table, String column, String where, String... args) {
        ArbDbCursor cursor = rawQuery("select " + column + " from " + table + whereClause(where), args);
        try {
            if (!cursor.moveToFirst()) {
                return ArbDbCursor.EMPTY_GUID;
            }
            return cursor.getGuid(column);
        } finally {
            cursor.close();
        }
    }

    // A transaction belongs to the thread that began it: success or rollback must come from the
    // same thread. Nested calls join the outer transaction.
    public boolean transactionBegin() {
        try {
            database().beginTransaction();
            return true;
        } catch (Exception e) {
            Log.e("ArbDbSQL", "cannot begin a transaction on " + path, e);
            return false;
        }
    }

    public void transactionSuccess() {
        SQLiteDatabase d = database();
        d.setTransactionSuccessful();
        d.endTransaction();
    }

    // Callers also roll back from catch blocks reached before transactionBegin ran, so with no
    // transaction on this thread there is nothing to undo.
    public void transactionRollback() {
        SQLiteDatabase d = db;
        if (d != null && d.isOpen() && d.inTransaction()) {
            d.endTransaction();
        }
    }

    SQLiteDatabase database() {
        SQLiteDatabase d = db;
        if (d == null || !d.isOpen()) {
            throw new IllegalStateException("database not open: " + path);
        }
        return d;
    }

    private int queryInt(String sql, String[] args) {
        Cursor cursor = database().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String whereClause(String where) {
        if (where == null || where.trim().equals("")) {
            return "";
        }
        return " where " + where;
    }
}
