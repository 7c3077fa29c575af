package acc.db.accapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * A list of database records, each shown as its column texts side by side. load() reads the
 * records on a worker thread; they are shown from the next notifyDataSetChanged, which runs on the
 * UI thread, so the list never sees its rows change under it.
 */
public class RecordAdapter extends BaseAdapter {
    public final Context context;
    /** Shown records: the column texts of each row, in the order of the columns asked for. */
    public ArrayList<String[]> records = new ArrayList<String[]>();
    /** GUID of each shown record ("" when the query has no GUID column). */
    public ArrayList<String> guids = new ArrayList<String>();
    /** Row drawn as selected, -1 for none. */
    public int selectedIndex = -1;

    private ArrayList<String[]> loadedRecords;
    private ArrayList<String> loadedGuids;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the columns of every row of sql (args: the values of its "?"); they are shown after the
     * next notifyDataSetChanged.
     */
    public void load(String sql, String[] columns, String... args) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        ArrayList<String> keys = new ArrayList<String>();
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql, args);
        try {
            boolean hasGuid = true;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = cursor.getStr(columns[i]);
                }
                rows.add(row);
                String key = "";
                if (hasGuid) {
                    try {
                        key = cursor.getGuid("GUID");
                    } catch (IllegalArgumentException e) {
                        hasGuid = false;
                    }
                }
                keys.add(key);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        synchronized (this) {
            loadedRecords = rows;
            loadedGuids = keys;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (loadedRecords != null) {
                records = loadedRecords;
                guids = loadedGuids;
                loadedRecords = null;
                loadedGuids = null;
                if (selectedIndex >= records.size()) {
                    selectedIndex = -1;
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /** The GUID of the shown record at position, or the all-zero GUID. */
    public String getGuid(int position) {
        if (position < 0 || position >= guids.size() || guids.get(position).equals("")) {
            return "00000000-0000-0000-0000-000000000000";
        }
        return guids.get(position);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] row = records.get(position);
        LinearLayout line;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == row.length) {
            line = (LinearLayout) convertView;
        } else {
            line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            line.setPadding(pad, pad, pad, pad);
            for (int i = 0; i < row.length; i++) {
                TextView cell = new TextView(context);
                line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < row.length; i++) {
            ((TextView) line.getChildAt(i)).setText(row[i]);
        }
        line.setBackgroundColor(position == selectedIndex ? Color.LTGRAY : Color.TRANSPARENT);
        return line;
    }
}
