package printing;

import android.graphics.Bitmap;

import acc.db.accapp.DeferredAction;

import arb.mhm.arbstandard.ArbGlobal;

import printing.device.PrinterDevice;

import java.io.File;

/**
 * One print job of a ReceiptPrinter, run off the UI thread. It opens the printer and sends the bitmap
 * inside a transaction; the transaction is closed on the UI thread by DeferredAction's default case.
 * address, model and connectionType are those of the printer the job went to.
 */
public class PrinterTask extends Thread {
    public final Object owner;
    public final String address;
    public final int model;
    public final int connectionType;
    public final Bitmap bitmap;

    public PrinterTask(ReceiptPrinter owner, Bitmap bitmap) {
        this.owner = owner;
        this.address = owner.settings.address;
        this.model = owner.settings.model;
        this.connectionType = owner.settings.connectionType;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ReceiptPrinter receiptPrinter = (ReceiptPrinter) owner;
        PrinterDevice device = null;
        try {
            device = new PrinterDevice(new File(new File(receiptPrinter.activity.getFilesDir(), "printer"), folderName(address)));
            device.beginTransaction();
            device.printBitmap(bitmap);
            receiptPrinter.printer = device;
            // Any code outside DeferredAction's own cases ends the transaction.
            receiptPrinter.activity.runOnUiThread(new DeferredAction(this, 26));
        } catch (Exception e) {
            ArbGlobal.addError("Printer001", e);
            if (device != null) device.disconnect();
            receiptPrinter.inTransaction = false;
        }
    }

    // One folder per printer, so the jobs of the kitchen and the cashier printers stay apart.
    private static String folderName(String address) {
        if (address == null || address.trim().equals("")) return "default";
        return address.trim().replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
