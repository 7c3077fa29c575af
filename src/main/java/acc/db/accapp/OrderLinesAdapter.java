package acc.db.accapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * The lines of a POS transaction, read once when it is made (so a worker can make it before a list
 * shows it). Lines already sent to the kitchen are grey.
 */
public final class OrderLinesAdapter extends BaseAdapter {

    public static final class Line {
        public String name;
        public double qty;
        public double price;
        public boolean sent;
    }

    public final Activity activity;
    public final ArrayList<Line> lines = new ArrayList<Line>();
    /** The line to bring into view once shown (the one just added); 0 for none. */
    public int position;
    /** The touch sound plays when the list is shown (after the user added a line). */
    public boolean soundEnabled;
    /** The line drawn as chosen, -1 for none. */
    public int selected = -1;

    public OrderLinesAdapter(Activity activity, String posGuid) {
        this.activity = activity;
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select PosItems.Qty, PosItems.Price, PosItems.Printer, "
                + " coalesce(Materials." + AppGlobals.getNameField() + ", '') as Name "
                + " from PosItems left join Materials on Materials.GUID = PosItems.MaterialGUID "
                + " where PosItems.ParentGUID = ? order by PosItems.Number", posGuid);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Line line = new Line();
                line.name = cursor.getStr("Name");
                line.qty = cursor.getDouble("Qty");
                line.price = cursor.getDouble("Price");
                line.sent = cursor.getInt("Printer") > 0;
                lines.add(line);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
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
        Line line = lines.get(position);
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        int pad = (int) (6 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(line.name + "   " + AppMode.formatNumber(line.qty, false) + " x " + AppMode.formatNumber(line.price, false)
                + " = " + AppMode.formatNumber(line.qty * line.price, false));
        view.setTextColor(line.sent ? Color.GRAY : Color.BLACK);
        view.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
