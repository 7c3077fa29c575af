/*
 * Shared base for point-of-sale screens: it holds the transaction being worked on, picks the
 * receipt and kitchen printers from Settings, and draws a transaction's receipt into a bitmap.
 * drawReceipt reads the header from Pos, with its table and customer names, then the PosItems
 * lines in Number order. These become a list of two-column rows in which null marks a separator.
 * It then sizes a white bitmap to fit the rows, paints them, and can add a Code 128 barcode of the
 * transaction number below them.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import arb.mhm.arbsqlserver.ArbDbCursor;

import printing.PrinterSettings;

import java.util.ArrayList;

/**
 * A point-of-sale screen: it works on one transaction (a Pos row), currentGuid, and draws its
 * receipts.
 */
public abstract class PosBaseActivity extends AccActivity {

    /**
     * Compared by equality in getOrderPrinter to tell that no kitchen printer is set.
     */
    static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";
    /** An 80 mm roll at 203 dpi. */
    static final int RECEIPT_WIDTH = 576;
    /**
     * Height in pixels of each receipt row, which is also the spacing between text baselines.
     */
    static final int RECEIPT_ROW = 34;

    /** The transaction shown; the all-zero GUID before the first item of a new one. */
    public String currentGuid = ZERO_GUID;

    /** The printer of receipts: the default printer of the Printers table. */
    public PrinterSettings getBillPrinter() {
        return CardPrinters.loadPrinter(Settings.printersDef);
    }

    /** The printer of kitchen orders, else the default printer. */
    public PrinterSettings getOrderPrinter() {
        // Falls back to the default printer when the kitchen-printer setting equals ZERO_GUID.
        String guid = Settings.printerOrdersDef.equals(ZERO_GUID) ? Settings.printersDef : Settings.printerOrdersDef;
        return CardPrinters.loadPrinter(guid);
    }

    /**
     * The receipt of transaction posGuid: title, numbers, date (date, else the transaction's),
     * its lines and totals, and with barcode its number as a Code 128 barcode. Null when there is
     * no such transaction.
     */
    public Bitmap drawReceipt(String posGuid, String title, String date, boolean barcode) throws Exception {
        // Each row is {left text, right-aligned value}; a null entry is drawn as a horizontal
        // rule.
        ArrayList<String[]> rows = new ArrayList<String[]>();
        String number;
        double total;
        double paid;
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select Pos.Number, Pos.NumberDay, Pos.DateTime, Pos.TotalNet, Pos.Paid, "
                + " coalesce(Tables." + AppGlobals.getNameField() + ", '') as TableName, "
                + " coalesce(Customers." + AppGlobals.getNameField() + ", '') as CustomerName "
                + " from Pos left join Tables on Tables.GUID = Pos.TableGUID "
                + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                + " where Pos.GUID = ?", posGuid);
        try {
            // When posGuid has no Pos row, the method returns before any drawing; the finally
            // block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            number = String.valueOf(cursor.getInt("Number"));
            total = cursor.getDouble("TotalNet");
            paid = cursor.getDouble("Paid");
            rows.add(new String[]{title, ""});
            rows.add(new String[]{getLang(R.string.pos_number) + ": " + number,
                    getLang(R.string.no_daily) + ": " + cursor.getInt("NumberDay")});
            // A null or empty date falls back to the transaction's stored DateTime.
            rows.add(new String[]{getLang(R.string.acc_date) + ": " + (date == null || date.equals("") ? cursor.getStr("DateTime") : date), ""});
            // Only one of table or customer is printed, and the table wins when both are set.
            if (!cursor.getStr("TableName").equals("")) {
                rows.add(new String[]{getLang(R.string.table) + ": " + cursor.getStr("TableName"), ""});
            } else if (!cursor.getStr("CustomerName").equals("")) {
                rows.add(new String[]{getLang(R.string.customer) + ": " + cursor.getStr("CustomerName"), ""});
            }
        } finally {
            cursor.close();
        }
        rows.add(null);
        cursor = AppGlobals.getDb().rawQuery("select coalesce(Materials." + AppGlobals.getNameField() + ", '') as Name, "
                + " PosItems.Qty, PosItems.Price from PosItems left join Materials on Materials.GUID = PosItems.MaterialGUID "
                + " where PosItems.ParentGUID = ? order by PosItems.Number", posGuid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double qty = cursor.getDouble("Qty");
                double price = cursor.getDouble("Price");
                // Each line gives two rows: the material name, then "qty x price" with the line
                // amount on the right.
                rows.add(new String[]{cursor.getStr("Name"), ""});
                rows.add(new String[]{"  " + AppMode.formatNumber(qty, false) + " x " + AppMode.formatNumber(price, false),
                        AppMode.formatNumber(qty * price, false)});
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        rows.add(null);
        rows.add(new String[]{getLang(R.string.total), AppMode.formatNumber(total, false)});
        if (paid != 0) {
            rows.add(new String[]{getLang(R.string.paid), AppMode.formatNumber(paid, false)});
            // Residual is paid minus total, e.g. paid 50 and total 42.5 give 7.5; these rows
            // appear only when something was paid.
            rows.add(new String[]{getLang(R.string.residual), AppMode.formatNumber(paid - total, false)});
        }

        int barcodeHeight = barcode ? 100 : 0;
        // One RECEIPT_ROW per row plus one spare row, plus 100 px for the barcode; e.g. 12 rows
        // without a barcode give 13 * 34 = 442 px.
        Bitmap bitmap = Bitmap.createBitmap(RECEIPT_WIDTH, (rows.size() + 1) * RECEIPT_ROW + barcodeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        // y is the text baseline, starting one row down so the first line's glyphs fit above it.
        int y = RECEIPT_ROW;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row == null) {
                // The rule is drawn half a row above the baseline, in the middle of its slot.
                canvas.drawLine(0, y - RECEIPT_ROW / 2, RECEIPT_WIDTH, y - RECEIPT_ROW / 2, paint);
            } else {
                // The title line is bold and centred; the others have a text and a right-aligned value.
                paint.setTypeface(i == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                paint.setTextAlign(i == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
                // The centred title sits at x 288; other texts start 8 px from the left edge, and
                // values end 8 px from the right edge.
                canvas.drawText(row[0], i == 0 ? RECEIPT_WIDTH / 2 : 8, y, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(row[1], RECEIPT_WIDTH - 8, y, paint);
            }
            y += RECEIPT_ROW;
        }
        if (barcode) {
            // Requested at 480 by 80 px, it is drawn from x 48 and from y, which after the loop
            // lies just below the last row's slot, inside the extra 100 px.
            BitMatrix matrix = new Code128Writer().encode(number, BarcodeFormat.CODE_128, RECEIPT_WIDTH - 96, barcodeHeight - 20);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int by = 0; by < matrix.getHeight(); by++) {
                    if (matrix.get(x, by)) {
                        // Only dark modules are set; the background is already white.
                        bitmap.setPixel(48 + x, y + by, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }
}
