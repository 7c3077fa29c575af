package acc.db.accapp;

import android.os.Bundle;

/**
 * The POS sales screen: sales to take away (TypeBill 1), kitchen orders through OrderPrintAction.
 * Opened with the GUID extra it shows that transaction (e.g. from PosSearch).
 */
public class PosSales extends PosTouchBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeBill = 1;
    }
}
