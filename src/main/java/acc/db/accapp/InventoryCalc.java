/*
 * Row taps and the dialog button work in a fixed order. getView tags each row with its position,
 * and a row tap uses that tag to store the chosen line and a number field in editLine and editQty
 * before opening the dialog. The Yes button reads those two fields, so it relies on the row tap
 * having run first. It then hands the line to a new thread through savingLine, and run() writes
 * that line's quantity to InventoryItems through the screen's listSource.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Adapter of a manual count: counted quantity, stock in the books and their difference per
 * material. A tap on a row corrects its counted quantity; the change is written on a thread of its
 * own, which then refreshes the list (TaskRunnable 24).
 */
public final class InventoryCalc extends BaseAdapter implements View.OnClickListener, DialogInterface.OnClickListener, Runnable {

    /** One counted material. */
    public static final class Line {
        public String itemGUID;
        public String code = "";
        public String name = "";
        /**
         * Volatile because the dialog button writes it on the UI thread and run() reads it on the
         * worker thread.
         */
        public volatile double qty;
        public double qtyBook;
    }

    public final ManualInventory inventory;
    public final ArrayList<Line> lines;

    /**
     * Only one correction dialog is tracked at a time; a later row tap replaces both editLine and
     * editQty.
     */
    private Line editLine;
    private EditText editQty;
    /**
     * run() reads this field, not editLine, so another row tap while a write is pending does not
     * change which line is written.
     */
    private Line savingLine;

    public InventoryCalc(ManualInventory inventory, ArrayList<Line> lines) {
        this.inventory = inventory;
        this.lines = lines;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(inventory).inflate(R.layout.list_materials_row, parent, false);
            // The listener is attached only when a row is first inflated, and recycled rows keep
            // it.
            row.setOnClickListener(this);
        }
        // The quantity column shows the count, the books and their difference: a count of 12
        // against 15 in the books shows "12 / 15  (-3)".
        Line line = lines.get(position);
        ((TextView) row.findViewById(R.id.rowCode)).setText(line.code);
        ((TextView) row.findViewById(R.id.rowName)).setText(line.name);
        ((TextView) row.findViewById(R.id.rowQty)).setText(AppMode.formatNumber(line.qty, false) + " / "
                + AppMode.formatNumber(line.qtyBook, false) + "  (" + AppMode.formatNumber(line.qty - line.qtyBook, false) + ")");
        // The tag is reset on every bind because a recycled row may now show another position, and
        // onClick reads it back.
        row.setTag(position);
        return row;
    }

    @Override
    public void onClick(View view) {
        try {
            editLine = lines.get((Integer) view.getTag());
            editQty = new EditText(inventory);
            editQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editQty.setText(AppMode.formatNumber(editLine.qty, true));
            editQty.selectAll();
            AlertDialog.Builder builder = new AlertDialog.Builder(inventory);
            builder.setTitle(editLine.name);
            builder.setView(editQty);
            builder.setPositiveButton(inventory.getLang(R.string.Yes), this);
            builder.setNegativeButton(inventory.getLang(R.string.Close), null);
            builder.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc5114", e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The line in memory is changed before the write, so the refreshed list shows the new
            // count even if the update fails.
            editLine.qty = ArbConvert.StrToDouble(editQty.getText().toString());
            savingLine = editLine;
            new Thread(this).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc5115", e);
        }
    }

    /** Writes the corrected count, then refreshes the list. */
    @Override
    public void run() {
        try {
            Line line = savingLine;
            ArbDbStatement st = inventory.listSource.compileStatement("update InventoryItems set Qty = ?,"
                    + " ModifiedDate = ? where GUID = ?");
            st.bindDouble(1, line.qty);
            st.bindDateTime(2, AppGlobals.getDateTimeNow());
            st.bindGuid(3, line.itemGUID);
            st.executeUpdate();
        } catch (Exception e) {
            ArbGlobal.addError("Acc5116", e);
        } finally {
            // This runs in finally, so the list is refreshed even when the update throws.
            inventory.runOnUiThread(new TaskRunnable(this, 24));
        }
    }
}
