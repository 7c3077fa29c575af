package acc.db.accapp;

import acc.db.acclib.StoresEdit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Manual stock count of one store. Each scanned or typed barcode adds one to its material in the
 * count (Inventory, InventoryItems); the list shows each counted material with its stock in the
 * books at the count's date and the difference, and a tap on a row corrects its count.
 */
public class ManualInventory extends AccActivity {
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
    private static final int SCAN_REQUEST = 11;

    public ArbDbBarcodeEdit barcodeEdit;
    public StoresEdit storesEdit;
    public ListView listView;
    public InventoryCalc adapter;
    public InventoryLoader loader;
    public boolean isLoading;
    /** The database the count is read from and written to. */
    public ArbDbSQL listSource;
    /** The store counted. */
    public String listFilter = EMPTY_GUID;
    /** The count shown (an Inventory row, written with its first item). */
    public String inventoryGUID = EMPTY_GUID;
    /** The material code taken from the barcode field for the count running on WorkerThread 23. */
    public String pendingBarcode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_inventory);
        try {
            setLayoutColorAndLang();
            listSource = AppGlobals.getDb();
            listView = (ListView) findViewById(R.id.listView);

            storesEdit = (StoresEdit) findViewById(R.id.storesEdit);
            storesEdit.setup(this);
            storesEdit.setHint(getLang(R.string.Stores));
            storesEdit.setGUID(LoadMaterialsThread.balanceStore(listSource, EMPTY_GUID));
            listFilter = storesEdit.getGUID();
            storesEdit.setOnSetGuid(new SetGuidListener(6));

            barcodeEdit = (ArbDbBarcodeEdit) findViewById(R.id.barcodeEdit);
            barcodeEdit.activity = this;
            barcodeEdit.requestCode = SCAN_REQUEST;
            barcodeEdit.setHint(getLang(R.string.MaterialName));
            barcodeEdit.setOnEditorActionListener(new AccEditorActionListener(this, 5));

            runOnUiThread(new TaskRunnable(new HostHolder(this, null), 20));
        } catch (Exception e) {
            ArbGlobal.addError("Acc5112", e);
        }
    }

    /**
     * Lists count guid on a worker (SyncWorker 4). The all-zero GUID takes the store's open count,
     * or starts one; isNew always starts one.
     */
    public void loadItems(String guid, boolean isNew) {
        if (isLoading) {
            return;
        }
        String date = AppGlobals.getDateNow();
        if (isNew) {
            guid = ArbSQLGlobal.newGuid();
        } else if (guid.equals(EMPTY_GUID)) {
            guid = ArbSQLGlobal.newGuid();
            ArbDbCursor cursor = listSource.rawQuery("select GUID, Date from Inventory where IsPosted = 0 and StoreGUID = ?"
                    + " order by Date desc, Number desc limit 1", listFilter);
            try {
                if (cursor.moveToFirst()) {
                    guid = cursor.getGuid("GUID");
                    date = cursor.getStr("Date");
                }
            } finally {
                cursor.close();
            }
        } else {
            ArbDbCursor cursor = listSource.rawQuery("select Date from Inventory where GUID = ?", guid);
            try {
                if (cursor.moveToFirst()) {
                    date = cursor.getStr("Date");
                }
            } finally {
                cursor.close();
            }
        }
        inventoryGUID = guid;
        ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.Loading), true);
        new SyncWorker(this, guid, date, dialog, 4).start();
    }

    /** Counts the code in the barcode field on a worker (WorkerThread 23). */
    public void countBarcode() {
        pendingBarcode = BarcodeParser.parse(barcodeEdit.getStr()).code;
        if (pendingBarcode.equals("")) {
            return;
        }
        new WorkerThread(this, 23).start();
    }

    /**
     * Adds one to the material whose code or barcode is code in the count shown; false when no
     * material has it. Runs off the UI thread.
     */
    public boolean addCount(String code) {
        String materialGUID = listSource.getValueGuid("Materials", "GUID", "upper(Code) = ?1"
                + " or upper(Barcode) = ?1 or upper(Barcode2) = ?1 or upper(Barcode3) = ?1"
                + " or upper(Barcode4) = ?1 or upper(Barcode5) = ?1"
                + " or GUID in (select MaterialGUID from BarcodeMat where upper(Barcode) = ?1)",
                code.trim().toUpperCase(java.util.Locale.US));
        if (materialGUID.equals(EMPTY_GUID)) {
            return false;
        }
        String now = AppGlobals.getDateTimeNow();
        if (!listSource.transactionBegin()) {
            return false;
        }
        try {
            if (listSource.getCount("Inventory", "GUID = ?", inventoryGUID) == 0) {
                ArbDbStatement st = listSource.compileStatement("insert into Inventory (GUID, Number, Date, StoreGUID,"
                        + " Notes, IsPosted, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, 0, ?, ?)");
                st.bindGuid(1, inventoryGUID);
                st.bindInt(2, AppGlobals.getLastNumber("Inventory", "") + 1);
                st.bindDate(3, AppGlobals.getDateNow());
                st.bindGuid(4, listFilter);
                st.bindStr(5, getLang(R.string.manual_inventory));
                st.bindDateTime(6, now);
                st.bindGuid(7, AppGlobals.userGuid);
                st.executeInsert();
            }
            String itemGUID = listSource.getValueGuid("InventoryItems", "GUID", "ParentGUID = ? and MaterialGUID = ?",
                    inventoryGUID, materialGUID);
            if (itemGUID.equals(EMPTY_GUID)) {
                ArbDbStatement st = listSource.compileStatement("insert into InventoryItems (GUID, ParentGUID,"
                        + " MaterialGUID, Unity, Qty, ModifiedDate, UserGUID) values (?, ?, ?, 0, 1, ?, ?)");
                st.bindGuid(1, ArbSQLGlobal.newGuid());
                st.bindGuid(2, inventoryGUID);
                st.bindGuid(3, materialGUID);
                st.bindDateTime(4, now);
                st.bindGuid(5, AppGlobals.userGuid);
                st.executeInsert();
            } else {
                ArbDbStatement st = listSource.compileStatement("update InventoryItems set Qty = Qty + 1,"
                        + " ModifiedDate = ? where GUID = ?");
                st.bindDateTime(1, now);
                st.bindGuid(2, itemGUID);
                st.executeUpdate();
            }
            listSource.transactionSuccess();
            return true;
        } catch (Exception e) {
            listSource.transactionRollback();
            throw e;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != SCAN_REQUEST) {
            return;
        }
        try {
            if (resultCode == RESULT_OK) {
                barcodeEdit.setText(intent.getStringExtra("SCAN_RESULT").trim());
                countBarcode();
            } else if (resultCode == RESULT_CANCELED) {
                showMes(R.string.RearchMaterialCanceled);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5113", e);
        }
    }
}
