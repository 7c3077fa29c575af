// Stand-in for the maker's framework class arb.mhm.arbsqlserver.ArbDbStatement: a compiled SQL
// statement with numbered "?" parameters (from 1), over an android.database.sqlite.SQLiteStatement.
// Bindings stay after an execute, so one statement can be bound and run again for each row.
package arb.mhm.arbsqlserver;

import android.database.sqlite.SQLiteStatement;

import java.util.Locale;

public class ArbDbStatement {

    final SQLiteStatement statement;

    ArbDbStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindStr(int index, String value) {
        statement.bindString(index, value == null ? "" : value);
    }

    // GUIDs are stored as upper-case text; none is the all-zero GUID.
    public void bindGuid(int index, String value) {
        if (value == null || value.equals("")) {
            value = ArbDbCursor.EMPTY_GUID;
        }
        statement.bindString(index, value.toUpperCase(Locale.US));
    }

    public void bindInt(int index, int value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindBool(int index, boolean value) {
        statement.bindLong(index, value ? 1 : 0);
    }

    // Dates are text in the app's own format, so they compare as text in SQL.
    public void bindDate(int index, String value) {
        bindText(index, value);
    }

    public void bindDateTime(int index, String value) {
        bindText(index, value);
    }

    private void bindText(int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    // Returns the row id of the new row.
    public long executeInsert() {
        return statement.executeInsert();
    }

    // Returns the number of rows changed.
    public int executeUpdate() {
        return statement.executeUpdateDelete();
    }
}
