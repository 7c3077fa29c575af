/*
 * Displays the first count entries of a FundItem array as horizontal rows of text cells and keeps
 * one row marked as selected, mirrored in each item's selected flag. The constructor picks up the
 * starting selection from the items' flags and registers itself as the list's click listener.
 * onItemClick moves the selection and asks the list to redraw, and getView paints the selected row
 * light gray. getColumns decides the cell texts, and its length decides how many cells a row view
 * needs.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows the first count rows of an item array, one of them selected. A tap selects a row.
 */
public class ItemsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final Context context;
    public final ListView listView;
    public final FundItem[] items;
    public final int count;
    /** The selected row, -1 for none. */
    public int selectedIndex = -1;
    /** Shows the cost-center column. */
    public boolean isCostColumn;

    public ItemsListAdapter(Context context, ListView listView, FundItem[] items, int count) {
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.count = count;
        // Only the first count items are scanned; if several are flagged, the last one wins, e.g.
        // flags at 1 and 3 give selectedIndex 3.
        for (int i = 0; i < count; i++) {
            if (items[i].selected) {
                selectedIndex = i;
            }
        }
        // A null list view is accepted; taps then never reach onItemClick, so the selection stays
        // as found.
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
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

    /** The texts of a row's columns: code, name, debit, credit, note and, when shown, the cost center. */
    public String[] getColumns(int position) {
        FundItem item = items[position];
        // A zero amount gives an empty cell rather than a formatted 0, so a debit line leaves its
        // credit cell blank.
        String debit = item.debit == 0 ? "" : AppMode.formatNumber(item.debit, false);
        String credit = item.credit == 0 ? "" : AppMode.formatNumber(item.credit, false);
        if (isCostColumn) {
            return new String[]{item.code, item.name, debit, credit, item.note, item.costName};
        }
        return new String[]{item.code, item.name, debit, credit, item.note};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] columns = getColumns(position);
        LinearLayout line;
        // A recycled row is reused only when it has as many cells as this row needs, so switching
        // isCostColumn (five versus six columns) makes fresh rows.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns.length) {
            line = (LinearLayout) convertView;
        } else {
            line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            // Six density-independent pixels, e.g. 12 pixels at density 2.
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            line.setPadding(pad, pad, pad, pad);
            for (int i = 0; i < columns.length; i++) {
                // Width 0 with weight 1 splits the row evenly among the columns.
                line.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < columns.length; i++) {
            ((TextView) line.getChildAt(i)).setText(columns[i]);
        }
        line.setBackgroundColor(position == selectedIndex ? Color.LTGRAY : Color.TRANSPARENT);
        return line;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The old flag is cleared only when it points inside the shown rows; -1 means nothing was
        // selected yet.
        if (selectedIndex >= 0 && selectedIndex < count) {
            items[selectedIndex].selected = false;
        }
        selectedIndex = position;
        items[position].selected = true;
        notifyDataSetChanged();
    }
}
