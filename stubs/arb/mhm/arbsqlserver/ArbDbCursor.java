// Stand-in for the maker's framework class arb.mhm.arbsqlserver.ArbDbCursor: the rows of a query,
// read by column name, over an android.database.Cursor.
package arb.mhm.arbsqlserver;

import android.database.Cursor;

import java.util.Locale;

public class ArbDbCursor {

    static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    final Cursor cursor;

    ArbDbCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    // Also true for a query with no rows.
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    public int getCountRow() {
        return cursor.getCount();
    }

    // NULL reads as "", so callers can compare with equals("") without a null check.
    public String getStr(String column) {
        String value = cursor.getString(index(column));
        return value == null ? "" : value;
    }

    // NULL or "" reads as the all-zero GUID, which the app uses for "none".
    public String getGuid(String column) {
        String value = cursor.getString(index(column));
        if (value == null || value.equals("")) {
            return EMPTY_GUID;
        }
        return value.toUpperCase(Locale.US);
    }

    public int getInt(String column) {
        return cursor.getInt(index(column));
    }

    public double getDouble(String column) {
        return cursor.getDouble(index(column));
    }

    // Booleans are stored as 0/1; rows copied from the server as text may hold "True"/"False".
    public boolean getBool(String column) {
        int index = index(column);
        if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING) {
            String value = cursor.getString(index).trim();
            return value.equalsIgnoreCase("true") || value.equals("1");
        }
        return cursor.getInt(index) != 0;
    }

    public void close() {
        cursor.close();
    }

    // Column names are matched without regard to case, as on the SQL server.
    private int index(String column) {
        int index = cursor.getColumnIndex(column);
        if (index >= 0) {
            return index;
        }
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("column '" + column + "' does not exist");
    }
}
