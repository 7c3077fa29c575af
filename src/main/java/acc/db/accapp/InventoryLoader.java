package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;

/**
 * Reads the lines of a manual count with the stock of each material in the books of the counted
 * store at the count's date, and gives the screen its adapter (ManualInventory.adapter), which
 * TaskRunnable 21 then puts on the list. Built on the worker thread of SyncWorker 4.
 */
public final class InventoryLoader {

    public InventoryLoader(ManualInventory inventory, ArbDbSQL source, String inventoryGUID, String date, String storeGUID) {
        ArrayList<InventoryCalc.Line> lines = new ArrayList<InventoryCalc.Line>();
        ArrayList<String> args = new ArrayList<String>();
        String sql = "select InventoryItems.GUID, Materials.Code, Materials."
                + AppGlobals.getNameField() + " as Name, InventoryItems.Qty, "
                + LoadMaterialsThread.qtySql("InventoryItems.MaterialGUID", storeGUID, date, args) + " as QtyBook "
                + " from InventoryItems inner join Materials on Materials.GUID = InventoryItems.MaterialGUID "
                + " where InventoryItems.ParentGUID = ?"
                + " order by Materials.Code";
        args.add(inventoryGUID);
        ArbDbCursor cursor = source.rawQuery(sql, args.toArray(new String[0]));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                InventoryCalc.Line line = new InventoryCalc.Line();
                line.itemGUID = cursor.getGuid("GUID");
                line.code = cursor.getStr("Code");
                line.name = cursor.getStr("Name");
                line.qty = cursor.getDouble("Qty");
                line.qtyBook = cursor.getDouble("QtyBook");
                lines.add(line);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        inventory.adapter = new InventoryCalc(inventory, lines);
    }
}
