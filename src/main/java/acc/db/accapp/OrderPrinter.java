package acc.db.accapp;

import android.app.Activity;

import com.taldavik.accapp.OrderPrint;
import com.taldavik.accapp.Setting;

import arb.mhm.arbsqlserver.ArbDbStatement;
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
    /** Every item is sent again, not only those not sent yet. */
    public boolean printAll;
    /** The ticket says it is a repeat. */
    public boolean repeatLabel;
    public OrderPrint orderPrint;

    public OrderPrinter(Activity activity, PrinterSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void run() {
        try {
            if (printAll) {
                ArbDbStatement st = AppGlobals.getDb().compileStatement("update PosItems set Printer = 0 where ParentGUID = ?");
                st.bindGuid(1, guid);
                st.executeUpdate();
            }
            OrderPrint print = new OrderPrint();
            print.order = activity;
            print.printSettings = settings;
            String header = activity.getString(R.string.order_ticket);
            if (repeatLabel) {
                header += " - " + activity.getString(R.string.pos_repeat);
            }
            print.bitmap = print.Excute(guid, ZERO_GUID, header, 0, Setting.isPrintBoldFont, Setting.isUseLatinPrintAll,
                    3, 0, print.printedGuids, 0, false);
            orderPrint = print;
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
