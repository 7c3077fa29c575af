/*
 * Lists account reconciliations on a screen that rereads them each time it resumes, optionally
 * narrowed to one account.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The balances agreed for accounts (reconciliations), newest first; with extra "AccountGUID" only
 * that account's. Read on BackgroundThread 20 and attached to the list by DeferredAction 12.
 */
public class ReconciliationBalance extends AccActivity {
    public ListView listView;
    public RecordAdapter adapter;
    public String accountGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconciliation_balance);
        try {
            listView = findViewById(R.id.listView);
            adapter = new RecordAdapter(this);
            // accountGuid decides in loadList whether the query is narrowed to a single account.
            accountGuid = getExtrasGUID("AccountGUID");
        } catch (Exception e) {
            ArbGlobal.addError("Acc1785", e, errorTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reread on every resume, off the UI thread.
        new BackgroundThread(this, 20).start();
    }

    /** Reads the reconciliations; worker thread. */
    public void loadList() {
        // Accounts is left-joined, so a reconciliation without a matching account still shows,
        // with an empty name; Balance is formatted to two decimals, e.g. 12.5 becomes "12.50".
        String sql = " select Reconciliation.GUID as GUID, Reconciliation.Date as Date, "
                + " Coalesce(Accounts." + AppGlobals.getNameField() + ", '') as Account, "
                + " printf('%.2f', Reconciliation.Balance) as Balance, Reconciliation.Notes as Notes "
                + " from Reconciliation left join Accounts on Accounts.GUID = Reconciliation.AccountGUID ";
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql += " where Reconciliation.AccountGUID = ?";
        }
        // The where clause is the only source of "?", so testing for it picks one bound argument
        // or none; rows on the same Date are ordered by Number, newest first.
        adapter.load(sql + " order by Reconciliation.Date desc, Reconciliation.Number desc ",
                new String[]{"Date", "Account", "Balance", "Notes"},
                sql.contains("?") ? new String[]{accountGuid} : new String[0]);
    }
}
