package acc.db.accapp;

import java.util.ArrayList;

/**
 * A store with the one incoming and one outgoing stock bill that collect its manual balance lines.
 */
public final class StoreRow {
    public String storeGUID;
    public String inBillGUID;
    public String outBillGUID;
    public ArrayList<BillItem> inItems;
    public ArrayList<BillItem> outItems;
}
