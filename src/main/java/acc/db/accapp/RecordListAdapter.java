package acc.db.accapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The rows of a card table (GUID and name) as a list of coloured items: tiles with an icon
 * (listType 1) or rows of names (listType 0). Subclasses colour the items (BillColorizer).
 */
public class RecordListAdapter extends BaseAdapter {

    /** An item's colour before anything colours it. */
    public static final int COLOR_NONE = Color.WHITE;

    public static final class Item {
        public String guid;
        public String name;
        public int color = COLOR_NONE;
    }

    public int listType;
    /** Drawable of every tile, 0 for none. */
    public int iconRes;
    public Item[] items = new Item[0];
    public int count;
    /** The item shown as chosen, -1 for none. */
    public int selected = -1;

    /** Sets listType before the rows are read; the default lists rows of names. */
    public void chooseListType() {
        listType = 0;
    }

    /**
     * Reads GUID and name of the rows of table (IsView = 1 only when onlyVisible; filter is an extra
     * condition, order the sort columns, both may be ""). The dialog, if any, is dismissed after.
     * position is the item to show as chosen (-1 none); reload tells the list at once (UI thread
     * only). activity may be null: it only gets the error message.
     */
    public void load(AccActivity activity, Dialog dialog, ArbDbSQL sql, String table, boolean onlyVisible,
                     String filter, String order, int position, boolean reload) {
        chooseListType();
        try {
            if (sql == null) {
                sql = AppGlobals.getDb();
            }
            String where = onlyVisible ? "IsView = 1" : "";
            if (filter != null && !filter.equals("")) {
                where = where.equals("") ? filter : where + " and (" + filter + ")";
            }
            String query = "select GUID, " + AppGlobals.getNameField() + " as Name from " + table
                    + (where.equals("") ? "" : " where " + where)
                    + (order == null || order.equals("") ? "" : " order by " + order);
            java.util.ArrayList<Item> rows = new java.util.ArrayList<Item>();
            ArbDbCursor cursor = sql.rawQuery(query);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Item item = new Item();
                    item.guid = cursor.getGuid("GUID");
                    item.name = cursor.getStr("Name");
                    rows.add(item);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            items = rows.toArray(new Item[0]);
            count = items.length;
            selected = position < count ? position : -1;
            if (reload) {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7701", e);
            if (activity != null) {
                activity.showMesDialog(R.string.error, String.valueOf(e.getMessage()));
            }
        } finally {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /** The GUID of the item at position. */
    public String getGuid(int position) {
        return items[position].guid;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        Item item = items[position];
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(item.name);
        view.setTextColor(Color.BLACK);
        if (listType == 1) {
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        } else {
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The chosen item keeps its colour, so it shows in bold instead.
        view.setBackgroundColor(item.color);
        view.setTypeface(null, position == selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        view.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
