/*
 * Builds a fund movement's report as lines of text and, unless it is being shared, as a picture of
 * those lines, all on this worker thread, then hands a single Step to the UI thread. makeLines
 * fills lines first; draw and text read only lines, so they depend on that order. Step mode 0
 * sends the text through a share chooser, 1 prints the picture at once, and 2 shows it in a dialog
 * whose print button goes through the same print path.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

import printing.PrinterSettings;
import printing.ReceiptPrinter;

import java.util.ArrayList;

/**
 * Prints or shares the rows of printer.adapter under header. title is "pattern;date;account;".
 * The text and the picture are made on this thread; sharing sends the text, printing sends the
 * picture to the printer named by option, after a preview unless isDirect.
 */
public final class PrintThread extends Thread {
    /**
     * Picture width in pixels; each line is drawn as one row from x = 8, with no wrapping.
     */
    private static final int WIDTH = 576;

    public final ReportPrinter printer;
    public final Activity activity;
    public final String title;
    public final boolean isShare;
    public final String option;
    public final boolean isDirect;
    public final PrintHeader header;
    /** The report as lines of text. */
    public final ArrayList<String> lines = new ArrayList<String>();
    /**
     * Set by run only when not sharing; Step modes 1 and 2 read it, and mode 0 never does.
     */
    public Bitmap bitmap;

    public PrintThread(ReportPrinter printer, Activity activity, String title, boolean isShare, String option,
                       boolean isDirect, PrintHeader header) {
        this.printer = printer;
        this.activity = activity;
        this.title = title;
        this.isShare = isShare;
        this.option = option;
        this.isDirect = isDirect;
        this.header = header;
    }

    @Override
    public void run() {
        try {
            // lines must be complete before draw or text reads it.
            makeLines();
            if (!isShare) {
                bitmap = draw();
            }
            // Sharing gives mode 0; otherwise isDirect gives 1 (print without a preview) and
            // anything else gives 2 (preview first). Views and dialogs must be handled on the UI
            // thread, so the work is handed over here.
            activity.runOnUiThread(new Step(this, isShare ? 0 : isDirect ? 1 : 2));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1720", e);
        }
    }

    private void makeLines() {
        // The -1 limit keeps trailing empty fields, so "p;d;a;" splits into four parts; only
        // parts[1], the date, is used, and it is skipped when it is missing or empty.
        String[] parts = title.split(";", -1);
        lines.add(header.title);
        if (parts.length > 1 && !parts[1].equals("")) {
            lines.add(parts[1]);
        }
        lines.add(header.accountName);
        // A blank line separates the heading from the rows.
        lines.add("");
        ItemsListAdapter adapter = printer.adapter;
        double debit = 0;
        double credit = 0;
        if (adapter != null) {
            // Only the first count entries of items are rows.
            for (int i = 0; i < adapter.count; i++) {
                FundItem item = adapter.items[i];
                StringBuilder line = new StringBuilder();
                line.append(item.code).append("  ").append(item.name);
                // Each side appears on a row only when it is non-zero, while the totals below add
                // every row's amounts.
                if (item.debit != 0) {
                    line.append("  ").append(activity.getString(R.string.debit)).append(": ").append(AppMode.formatNumber(item.debit, false));
                }
                if (item.credit != 0) {
                    line.append("  ").append(activity.getString(R.string.credit)).append(": ").append(AppMode.formatNumber(item.credit, false));
                }
                if (!item.note.equals("")) {
                    line.append("  ").append(item.note);
                }
                lines.add(line.toString());
                debit += item.debit;
                credit += item.credit;
            }
        }
        // The closing line holds the sums of all debits and credits; with no adapter both are 0.
        lines.add("");
        lines.add(activity.getString(R.string.debit) + ": " + AppMode.formatNumber(debit, false)
                + "   " + activity.getString(R.string.credit) + ": " + AppMode.formatNumber(credit, false));
    }

    private Bitmap draw() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(22);
        int lineHeight = 30;
        // One 30-pixel band per line plus one spare: 6 lines give a 576 x 210 bitmap with
        // baselines at 30, 60, … 180.
        Bitmap picture = Bitmap.createBitmap(WIDTH, lineHeight * (lines.size() + 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // A new ARGB bitmap starts transparent, so it is filled white before the black text is
        // drawn.
        canvas.drawColor(Color.WHITE);
        int y = lineHeight;
        for (String line : lines) {
            canvas.drawText(line, 8, y, paint);
            y += lineHeight;
        }
        return picture;
    }

    private String text() {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            // Every line ends with a newline, the last one included.
            text.append(line).append('\n');
        }
        return text.toString();
    }

    /** The UI part: 0 share the text, 1 print, 2 preview with a print button. */
    static final class Step implements Runnable, DialogInterface.OnClickListener {
        final PrintThread job;
        final int mode;

        Step(PrintThread job, int mode) {
            this.job = job;
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                switch (mode) {
                    case 0: {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, job.header.title);
                        send.putExtra(Intent.EXTRA_TEXT, job.text());
                        // The chooser lets the user pick the receiving app; the header title is
                        // both the subject and the chooser's title.
                        job.activity.startActivity(Intent.createChooser(send, job.header.title));
                        break;
                    }
                    case 1:
                        print();
                        break;
                    // Any mode other than 0 and 1 shows the preview; this Step is the print
                    // button's listener, so pressing the button runs print() on the same bitmap.
                    default: {
                        ImageView preview = new ImageView(job.activity);
                        preview.setImageBitmap(job.bitmap);
                        new AlertDialog.Builder(job.activity)
                                .setTitle(job.header.title)
                                .setView(preview)
                                .setPositiveButton(R.string.print_now, this)
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        break;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1721", e);
            }
        }

        private void print() {
            // A new ReceiptPrinter is made for each print, for the printer named by option, and it
            // is sent the picture made in draw().
            ReceiptPrinter receiptPrinter = new ReceiptPrinter(job.activity, new PrinterSettings(job.option, 2, 0));
            receiptPrinter.print(job.bitmap);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                print();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1722", e);
            }
        }
    }
}
