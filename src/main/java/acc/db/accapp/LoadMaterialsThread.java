/*
 * Builds the materials list on a worker thread: it reads every extra barcode once, queries the
 * visible materials (optionally limited to a group tree) with a computed stock quantity, and turns
 * each row into a SelectedMaterial with its units and upper-cased barcodes. The result goes into a
 * new ScanHandler, which is filtered by the text captured at construction, stored on the screen
 * and posted to the UI thread with the row to select. The constructor sets the screen's isLoading
 * flag; run clears it and cancels the progress dialog in its finally block, whatever happens.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads the materials of the list with their quantities at a date off the UI thread, then hands
 * the new adapter to the screen through TaskRunnable 13.
 */
public final class LoadMaterialsThread extends Thread {
    /**
     * Compared against the group and store GUIDs, this value means no group or store was chosen.
     */
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    public final ListMaterials list;
    public final String groupGUID;
    public final String storeGUID;
    public final String date;
    public final int newPosition;
    public final ProgressDialog dialog;
    /** The text in the barcode field, read on the UI thread; the new list shows only its matches. */
    public final String filterText;

    public LoadMaterialsThread(ListMaterials list, String groupGUID, String storeGUID, String date, int newPosition, ProgressDialog dialog) {
        this.list = list;
        this.groupGUID = groupGUID;
        this.storeGUID = storeGUID;
        this.date = date;
        this.newPosition = newPosition;
        this.dialog = dialog;
        // Read here in the constructor because run executes off the UI thread.
        this.filterText = list.barcodeEdit.getStr();
        // Set here, on the UI thread, so that a second reloadData before run() starts is refused.
        list.isLoading = true;
    }

    /**
     * SQL for the stock of the material in materialColumn at the end of date: posted bills that
     * add stock (purchases, sale returns, goods in) less the others. A zero store counts all stores.
     * The date and the store go to args, in the order of their "?".
     */
    static String qtySql(String materialColumn, String storeGUID, String date, ArrayList<String> args) {
        // A line of type 0, 3 or 4 with Qty 10 and BonusQty 2 adds 12; a line of any other type
        // with Qty 5 subtracts 5, giving 7.
        String sql = " Coalesce((select sum(case when BillsPatterns.BillType in (0, 3, 4)"
                + " then BillItems.Qty + BillItems.BonusQty else -(BillItems.Qty + BillItems.BonusQty) end) "
                + " from BillItems inner join Bills on Bills.GUID = BillItems.ParentGUID "
                + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                + " where BillItems.MaterialGUID = " + materialColumn
                + " and Bills.IsPosted = 1 and Bills.IsRecycleBin = 0 and Bills.Date <= ?";
        // The date parameter is added first, matching the first "?"; a null date becomes "".
        args.add(date == null ? "" : date);
        if (storeGUID != null && !storeGUID.equals(EMPTY_GUID)) {
            sql += " and Bills.StoreGUID = ?";
            args.add(storeGUID);
        }
        // Coalesce turns a material with no matching bill lines into 0 instead of null.
        return sql + "), 0) ";
    }

    /** The store of a manual balance line: the chosen store, else the default store of the goods-in pattern. */
    static String balanceStore(ArbDbSQL sql, String storeGUID) {
        if (storeGUID != null && !storeGUID.equals(EMPTY_GUID)) {
            return storeGUID;
        }
        // With no store chosen, the default store of the pattern in AppFlags.patternsStoreIn is
        // used, and when that pattern has none, the lowest-numbered store.
        String store = sql.getValueGuid("BillsPatterns", "DefStoreGUID", "GUID = ?", AppFlags.patternsStoreIn);
        if (store.equals(EMPTY_GUID)) {
            store = sql.getValueGuid("Stores", "GUID", "1 = 1 order by Number");
        }
        return store;
    }

    @Override
    public final void run() {
        int position = newPosition;
        ScanHandler handler = null;
        try {
            ArbDbSQL sql = AppGlobals.getDb();
            // Recomputed on every load.
            AppMode.hasManualPermission = AppMode.isAllowed("ManualInventory");

            SettingsBarParam settings = list.createSettings();
            // The default order is by code; sort column 1 orders by name, 2 by quantity, and
            // direction 1 makes either descending.
            String order = "Materials.Code";
            if (settings != null && settings.sortColumn == 1) {
                order = "Name";
            } else if (settings != null && settings.sortColumn == 2) {
                order = "Qty";
            }
            if (settings != null && settings.sortDirect == 1) {
                order += " desc";
            }

            // All extra barcodes are read in one pass and grouped by material GUID, so each
            // material row finds its own without another query.
            HashMap<String, ArrayList<String>> extraBarcodes = new HashMap<String, ArrayList<String>>();
            ArbDbCursor cursor = sql.rawQuery("select MaterialGUID, Barcode from BarcodeMat");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getGuid("MaterialGUID");
                    ArrayList<String> codes = extraBarcodes.get(guid);
                    if (codes == null) {
                        codes = new ArrayList<String>();
                        extraBarcodes.put(guid, codes);
                    }
                    codes.add(cursor.getStr("Barcode"));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // Parameters must follow the order of their "?": qtySql adds the date (and store)
            // while the select list is built, before the group parameter of the where clause.
            ArrayList<String> args = new ArrayList<String>();
            String query = "select Materials.GUID, Materials.Code, Materials." + AppGlobals.getNameField() + " as Name, "
                    + " Barcode, Barcode2, Barcode3, Barcode4, Barcode5, Unity, Unit2, Unit3, Unit4, Unit5, "
                    + " Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, "
                    + qtySql("Materials.GUID", storeGUID, date, args) + " as Qty "
                    + " from Materials where Materials.IsView = 1 ";
            if (groupGUID != null && !groupGUID.equals(EMPTY_GUID)) {
                query += " and Materials.GroupGUID in (" + GuidUtils.treeSql("Groups", "?") + ") ";
                args.add(groupGUID);
            }
            query += " order by " + order;

            ArrayList<SelectedMaterial> items = new ArrayList<SelectedMaterial>();
            cursor = sql.rawQuery(query, args.toArray(new String[0]));
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SelectedMaterial item = new SelectedMaterial();
                    item.guid = cursor.getGuid("GUID");
                    item.code = cursor.getStr("Code");
                    item.name = cursor.getStr("Name");
                    item.qty = cursor.getDouble("Qty");
                    // The row's index in the full, unfiltered list.
                    item.position = items.size();
                    item.unitNames[0] = cursor.getStr("Unity");
                    // The base unit has factor 1; units 2 up to UNITS take their names and factors
                    // from the Unit2…/Unit2Fact… columns.
                    item.unitFacts[0] = 1;
                    for (int u = 1; u < SelectedMaterial.UNITS; u++) {
                        item.unitNames[u] = cursor.getStr("Unit" + (u + 1));
                        item.unitFacts[u] = cursor.getDouble("Unit" + (u + 1) + "Fact");
                    }
                    ArrayList<String> barcodes = new ArrayList<String>();
                    // The columns are Barcode, Barcode2 to Barcode5; blank ones are dropped and
                    // the rest trimmed and upper-cased with Locale.US, the same as the extra
                    // barcodes below.
                    for (int b = 1; b <= 5; b++) {
                        String barcode = cursor.getStr(b == 1 ? "Barcode" : "Barcode" + b);
                        if (!barcode.trim().equals("")) {
                            barcodes.add(barcode.trim().toUpperCase(Locale.US));
                        }
                    }
                    ArrayList<String> extra = extraBarcodes.get(item.guid);
                    if (extra != null) {
                        for (String barcode : extra) {
                            if (!barcode.trim().equals("")) {
                                barcodes.add(barcode.trim().toUpperCase(Locale.US));
                            }
                        }
                    }
                    item.barcodes = barcodes.toArray(new String[0]);
                    items.add(item);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            handler = new ScanHandler(list, items);
            handler.filterStoreGUID = storeGUID;
            // filterStoreGUID keeps the store as chosen, possibly none, while storeGUID gets a
            // concrete store for manual balance lines.
            handler.storeGUID = balanceStore(sql, storeGUID);
            if (!filterText.equals("")) {
                handler.filter(filterText);
            }
            // Keeps the row to select inside the new list, e.g. position 8 in a list of 5 becomes
            // 4, and an empty list gives -1.
            if (position >= handler.getCount()) {
                position = handler.getCount() - 1;
            }
            list.scanHandler = handler;
        } catch (Exception e) {
            ArbGlobal.addError("Acc5100", e);
        } finally {
            // Cleared in finally so a failed load does not block later reloads.
            list.isLoading = false;
            dialog.cancel();
            // Without a new adapter the list keeps the one it has.
            if (handler != null) {
                list.runOnUiThread(new TaskRunnable(new ListMaterialsHolder(list, position), 13));
            }
        }
    }
}
