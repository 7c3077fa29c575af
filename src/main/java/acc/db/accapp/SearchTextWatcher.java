/*
 * Watches the search field and, after each edit, runs the host's search with the field's full text
 * when the database type allows it.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbsqlserver.ArbSQLClass;

public final class SearchTextWatcher implements TextWatcher {
    public final ResultCallback host;

    public SearchTextWatcher(ResultCallback host) {
        this.host = host;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // getClass on the host throws NullPointerException if host is null; nothing else happens
        // before a change.
        this.host.getClass();
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        ResultCallback resultCallback = this.host;
        resultCallback.getClass();
        ArbSQLClass.TypeSQL typeSQL = resultCallback.database.typeSQL;
        // Live search only runs against SQLite2 and MSSQL databases
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2 || typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // The text is read from searchField rather than from the Editable passed in, so the
            // search always uses the host's field.
            resultCallback.onSearch(resultCallback.searchField.getText().toString());
        }
    }
}
