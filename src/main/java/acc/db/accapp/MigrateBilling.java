/*
 * Lists the POS transactions not yet in the accounts, and its button turns each posted, unexported
 * one into a sales bill. The list is read on ActionThread 16 behind a wait dialog, and the
 * conversion is started on WorkerThread 27. migrate first collects the qualifying GUIDs and then
 * calls migrateOne for each inside one database transaction. migrateOne reads the transaction's
 * header, joined with its POS pattern, and its lines. It then saves a bill through
 * AppMode.saveBill and marks the Pos row exported with the new bill's GUID.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Bill migration: the POS transactions not yet in the accounts (ActionThread 16, AdapterRunnable 4)
 * and a button that turns the posted ones into sales bills of their pattern, with their entries
 * (WorkerThread 27). Then the list and the cash balance are read again (TaskRunnable 27).
 */
public class MigrateBilling extends AccActivity implements View.OnClickListener {

    /** The way POS transactions are migrated: into a bill each, marked exported in Pos. */
    public static int version = 2;

    public ListView listView;
    public ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_list);
            listView = (ListView) findViewById(R.id.pos_list);
            View migrate = findViewById(R.id.pos_list_action);
            migrate.setVisibility(View.VISIBLE);
            migrate.setOnClickListener(this);
            reload();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7750", e, errorTag);
        }
    }

    /** The transactions not migrated yet, read off the UI thread. */
    public void reload() {
        // The last argument makes the dialog non-cancelable, so the user cannot dismiss it by back
        // press or touch.
        ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true, false);
        new app.tasks.ActionThread(this, dialog, 16).start();
    }

    @Override
    public void onClick(View view) {
        try {
            // WorkerThread 27 closes the wait dialog without a view, so none is disabled.
            showDialogWait(null, R.string.wait, false);
            new WorkerThread(this, 27).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7751", e, errorTag);
        }
    }

    /**
     * Every posted transaction not migrated yet becomes a sales bill (off the UI thread, one database
     * transaction); returns how many did.
     */
    public int migrate() throws Exception {
        ArbDbSQL sql = AppGlobals.getDb();
        ArrayList<String> guids = new ArrayList<String>();
        // Only rows at or above the posted state, with IsExport and IsRecycleBin both 0, qualify;
        // ordering by Number migrates lower numbers first.
        ArbDbCursor cursor = sql.rawQuery("select GUID from Pos where StateBill >= " + PosTouchBase.STATE_POSTED
                + " and IsExport = 0 and IsRecycleBin = 0 order by Number");
        try {
            // All GUIDs are gathered and the cursor closed before any write, so the set stays
            // fixed while the IsExport updates change which rows match this query.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                guids.add(cursor.getGuid("GUID"));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        sql.transactionBegin();
        try {
            for (String guid : guids) {
                migrateOne(sql, guid);
            }
            sql.transactionSuccess();
        } catch (Exception e) {
            // Any failure rolls back the transaction on sql and rethrows, so none of this run's
            // IsExport updates on sql persist.
            sql.transactionRollback();
            throw e;
        }
        // The result counts the GUIDs read, including any that migrateOne returned early on.
        return guids.size();
    }

    private void migrateOne(ArbDbSQL sql, String guid) throws Exception {
        String pattern;
        String cashAcc;
        String store;
        String date;
        String dateTime;
        String notes;
        String customer;
        int payType;
        double disc;
        double extra;
        ArbDbCursor cursor = sql.rawQuery("select Pos.Date, Pos.DateTime, Pos.Notes, Pos.CustomerGUID, Pos.PayType, Pos.Disc, Pos.Extra, "
                + " PosPatterns.BillsPatternsGUID, PosPatterns.DefCashAccGUID, PosPatterns.DefStoreGUID "
                + " from Pos inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID where Pos.GUID = ?", guid);
        try {
            // With no joined PosPatterns row the transaction is skipped and stays unexported, so
            // the next run picks it up again.
            if (!cursor.moveToFirst()) {
                return;
            }
            pattern = cursor.getGuid("BillsPatternsGUID");
            cashAcc = cursor.getGuid("DefCashAccGUID");
            store = cursor.getGuid("DefStoreGUID");
            date = cursor.getStr("Date");
            dateTime = cursor.getStr("DateTime");
            notes = cursor.getStr("Notes");
            customer = cursor.getGuid("CustomerGUID");
            payType = cursor.getInt("PayType");
            disc = cursor.getDouble("Disc");
            extra = cursor.getDouble("Extra");
        } finally {
            cursor.close();
        }
        ArrayList<BillItem> items = new ArrayList<BillItem>();
        cursor = sql.rawQuery("select MaterialGUID, Qty, Price from PosItems where ParentGUID = ?"
                + " order by Number", guid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BillItem item = new BillItem();
                item.materialGUID = cursor.getGuid("MaterialGUID");
                item.quantity = cursor.getDouble("Qty");
                item.unitQuantity = item.quantity;
                item.price = cursor.getDouble("Price");
                // position is the 0-based order of the line: the first line read gets 0 and the
                // second gets 1, following PosItems.Number.
                item.position = items.size();
                items.add(item);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        String billGuid = ArbSQLGlobal.newGuid();
        AppMode.saveBill(this, billGuid, true, pattern, date, dateTime, notes, payType, customer, cashAcc, store,
                disc, 0, extra, 0, 0, true, AppGlobals.userGuid, AppGlobals.currency.guid, 1, items, true);
        // The new bill's GUID goes into ExportGUID so the Pos row points at its bill, and IsExport
        // = 1 keeps the row out of later runs of migrate.
        ArbDbStatement st = sql.compileStatement("update Pos set IsExport = 1, ExportGUID = ?, ModifiedDate = ? where GUID = ?");
        st.bindGuid(1, billGuid);
        st.bindDateTime(2, AppGlobals.getDateTimeNow());
        st.bindGuid(3, guid);
        st.executeUpdate();
    }
}
