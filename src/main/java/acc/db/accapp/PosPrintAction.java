package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

import printing.ReceiptPrinter;

/**
 * The POS ticket of transaction guidInvoice to the receipt printer, on the UI thread: ticket is its
 * title, marked as a copy when isRepeat; invoiceDate the date printed ("" for the transaction's);
 * barcode adds the number as a barcode. dialogMessage, if any, is shown after.
 */
public final class PosPrintAction implements Runnable {
    public final PrintBaseActivity activity;
    public final String guidInvoice;
    public final String ticket;
    public final boolean isRepeat;
    public final String invoiceDate;
    public final boolean barcode;
    public final DialogMessage dialogMessage;

    public PosPrintAction(PrintBaseActivity activity, String guidInvoice, String ticket, boolean isRepeat, boolean printMeal,
                          String invoiceDate, boolean barcode, boolean sequenced, boolean debit, DialogMessage dialogMessage) {
        this.activity = activity;
        this.guidInvoice = guidInvoice;
        this.ticket = ticket;
        this.isRepeat = isRepeat;
        this.invoiceDate = invoiceDate;
        this.barcode = barcode;
        this.dialogMessage = dialogMessage;
    }

    @Override
    public void run() {
        try {
            String title = isRepeat ? ticket + " - " + activity.getLang(R.string.pos_receipt_copy) : ticket;
            Bitmap bitmap = activity.drawReceipt(guidInvoice, title, invoiceDate, barcode);
            if (bitmap == null) {
                return;
            }
            if (!new ReceiptPrinter(activity, activity.getBillPrinter()).print(bitmap)) {
                activity.showMes(R.string.pos_printer_busy);
            }
            InvoicePrintAction.showMessage(activity, dialogMessage);
        } catch (Exception e) {
            ArbGlobal.addError("Acc7721", e);
        }
    }
}
