package acc.db.accapp;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

import printing.ReceiptPrinter;

/**
 * The receipt of a POS screen's transaction (guidSql, taken when it was asked for), on the UI
 * thread. mode 3 prints it (a pre-bill when isPre), 0 prints a copy, 4 shows it on the screen.
 * printSilent prints without a toast; message, if any, is shown after printing.
 */
public final class InvoicePrintAction implements Runnable {
    public final PrintBaseActivity activity;
    public final String guidSql;
    public final boolean printSilent;
    public final boolean isPre;
    public final DialogMessage message;
    public final int mode;

    public InvoicePrintAction(PrintBaseActivity activity, String guidSql, boolean printSilent, String guidInvoice,
                              boolean isPre, boolean isLabel, DialogMessage message, int mode) {
        this.activity = activity;
        this.guidSql = guidSql;
        this.printSilent = printSilent;
        this.isPre = isPre;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            int title;
            switch (mode) {
                case 0:
                    title = R.string.pos_receipt_copy;
                    break;
                case 4:
                    title = R.string.pos_receipt_preview;
                    break;
                default:
                    title = isPre ? R.string.pos_pre_bill : R.string.pos_receipt;
                    break;
            }
            Bitmap bitmap = activity.drawReceipt(guidSql, activity.getLang(title), "", false);
            if (bitmap == null) {
                return;
            }
            if (mode == 4) {
                ImageView image = new ImageView(activity);
                image.setImageBitmap(bitmap);
                image.setAdjustViewBounds(true);
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(image);
                new AlertDialog.Builder(activity).setView(scroll).setPositiveButton(android.R.string.ok, null).show();
                return;
            }
            boolean started = new ReceiptPrinter(activity, activity.getBillPrinter()).print(bitmap);
            if (!printSilent) {
                Toast.makeText(activity, activity.getLang(started ? R.string.pos_printing : R.string.pos_printer_busy),
                        Toast.LENGTH_SHORT).show();
            }
            showMessage(activity, message);
        } catch (Exception e) {
            ArbGlobal.addError("Acc7720", e);
        }
    }

    /** A message prepared for after printing (e.g. the change to give back). */
    static void showMessage(AccActivity activity, DialogMessage message) {
        if (message == null) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(message.title).setMessage(message.subtitle)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
