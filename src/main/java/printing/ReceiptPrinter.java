package printing;

import android.app.Activity;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

import printing.device.PrinterDevice;

import java.io.File;

/**
 * A receipt printer session: one job at a time, sent by a PrinterTask and closed on the UI thread
 * (DeferredAction default: endTransaction, afterTransaction, releasePrinter, inTransaction = false).
 */
public class ReceiptPrinter {
    public final Activity activity;
    public final PrinterSettings settings;
    /** The open printer while a job is in progress, else null. */
    public volatile PrinterDevice printer;
    public volatile boolean inTransaction;
    public PrinterTask task;

    public ReceiptPrinter(Activity activity, PrinterSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /** Starts printing the bitmap; false while another job of this printer is still open. */
    public boolean print(Bitmap bitmap) {
        if (inTransaction) return false;
        inTransaction = true;
        task = new PrinterTask(this, bitmap);
        task.start();
        return true;
    }

    public void afterTransaction() {
        try {
            for (File file : printer.printed)
                ArbGlobal.addMes("Printed: " + file.getAbsolutePath());
        } catch (Exception e) {
            ArbGlobal.addError("Printer002", e);
        }
    }

    public void releasePrinter() {
        try {
            if (printer != null) printer.disconnect();
        } catch (Exception e) {
            ArbGlobal.addError("Printer003", e);
        }
        printer = null;
    }
}
