package acc.db.accapp;

import android.app.Activity;

import com.taldavik.accapp.OrderPrint;

import arb.mhm.arbstandard.ArbGlobal;

import printing.PrinterSettings;

/**
 * A kitchen order sent from a POS screen (OrderPrintAction): the ticket of the transaction's unsent
 * items is drawn on this thread, then execute() sends it on the UI thread (DeferredAction 1).
 */
public final class OrderPrinter extends Thread {
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public final Activity activity;
    public final PrinterSettings settings;
    public String guid = ZERO_GUID;
    public OrderPrint orderPrint;

    public OrderPrinter(Activity activity, PrinterSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void run() {
        try {
            orderPrint = new OrderPrint(activity, guid, settings);
            activity.runOnUiThread(new DeferredAction(this, 1));
        } catch (Exception e) {
            ArbGlobal.addError("Acc7722", e);
        }
    }

    /** Sends the drawn ticket (UI thread); says so when there was nothing new to send. */
    public void execute() {
        if (orderPrint == null || !orderPrint.print()) {
            android.widget.Toast.makeText(activity, activity.getString(R.string.pos_nothing_to_print),
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
