package acc.db.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The grid of a report preview. cells[column][row] is the text of each cell, count the number of
 * rows; rows keeps the values as the SQL gave them. Both may be rebuilt on a worker thread (load);
 * the list shows them once notifyDataSetChanged runs on the UI thread.
 */
public final class ReportTable extends BaseAdapter {
    public final ReportPreview report;
    public final String[] fields;
    public final String title;
    public String[][] rows;
    public String[][] cells;
    public int count;

    // What the list shows, so that a load on a worker thread does not change it under the list.
    private String[][] shownCells;
    private int shownCount;

    public ReportTable(ReportPreview report, ListView listView, String[][] rows, String[] fields, String title) {
        this.report = report;
        this.fields = fields;
        this.title = title;
        load(rows);
        shownCells = cells;
        shownCount = count;
    }

    /** Rebuilds the cells from rows, amounts formatted, then lets the report fill them. */
    public void load(String[][] rows) {
        String[][] newCells = new String[fields.length][rows.length];
        for (int c = 0; c < fields.length; c++) {
            boolean amount = report.types[c] == BaseReport.TYPE_AMOUNT;
            for (int r = 0; r < rows.length; r++) {
                String value = rows[r][c];
                if (amount && !value.equals("")) {
                    value = AppMode.formatNumber(Double.parseDouble(value), false);
                }
                newCells[c][r] = value;
            }
        }
        this.rows = rows;
        cells = newCells;
        count = rows.length;
        report.completeTable(this);
    }

    @Override
    public void notifyDataSetChanged() {
        shownCells = cells;
        shownCount = count;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownCount;
    }

    /** The shown texts of row position, one per column. */
    @Override
    public Object getItem(int position) {
        String[] row = new String[fields.length];
        for (int c = 0; c < fields.length; c++) {
            row[c] = shownCells[c][position];
        }
        return row;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The visible cells of row position, joined. */
    public String getRowText(int position) {
        StringBuilder text = new StringBuilder();
        for (int c = 0; c < fields.length; c++) {
            if (report.visible[c] && !shownCells[c][position].equals("")) {
                text.append(text.length() == 0 ? "" : "  ").append(shownCells[c][position]);
            }
        }
        return text.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout line;
        if (convertView instanceof LinearLayout) {
            line = (LinearLayout) convertView;
        } else {
            line = new LinearLayout(report);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < fields.length; c++) {
                if (report.visible[c]) {
                    TextView text = new TextView(report);
                    text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                            (float) report.widths[c]));
                    line.addView(text);
                }
            }
        }
        int child = 0;
        for (int c = 0; c < fields.length; c++) {
            if (report.visible[c]) {
                ((TextView) line.getChildAt(child++)).setText(shownCells[c][position]);
            }
        }
        return line;
    }
}
