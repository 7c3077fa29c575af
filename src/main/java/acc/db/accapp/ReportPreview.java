package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a report: runs the "sql" extra into a ReportTable with the columns the report screen
 * passed (ActionThread 20), then lets the subclass fill or adjust the cells (fillReport). A tap on
 * a row offers a refresh and, for a row of an entry, who recorded it.
 */
public abstract class ReportPreview extends ReportActivity implements AdapterView.OnItemClickListener {

    public ListView listView;
    /** The table shown by listView. */
    public ReportTable adapter;
    public String[] fields = new String[0];
    public String[] captions = new String[0];
    public double[] widths = new double[0];
    public int[] types = new int[0];
    public boolean[] visible = new boolean[0];
    public String title = "";
    public String dateFrom = "";
    public String dateTo = "";
    public ResultPanel resultPanel;

    private String[][] rows;
    private boolean exported;

    /** Fills or adjusts the cells of table once its rows are in. Runs on a worker thread. */
    public abstract void fillReport(ReportTable table);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.report_preview);
            if (getIntent().getStringArrayExtra("fields") != null) {
                fields = getIntent().getStringArrayExtra("fields");
                captions = getIntent().getStringArrayExtra("captions");
                widths = getIntent().getDoubleArrayExtra("widths");
                types = getIntent().getIntArrayExtra("types");
                visible = getIntent().getBooleanArrayExtra("visible");
            }
            dateFrom = getExtrasStr("dateFrom");
            dateTo = getExtrasStr("dateTo");
            title = makeTitle();
            setTitle(title);
            ((TextView) findViewById(R.id.report_preview_title)).setText(title);
            fillHeader((LinearLayout) findViewById(R.id.report_header));
            listView = (ListView) findViewById(R.id.lvTable);
            listView.setOnItemClickListener(this);
            resultPanel = new ResultPanel(this, (TextView) findViewById(R.id.report_result));
            setLayoutColorAndLang();

            ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true, false);
            new ActionThread(this, dialog, 20).start();
            showResult();
        } catch (Exception e) {
            ArbGlobal.addError("Acc2806", e, errorTag);
        }
    }

    /** Back from another screen: the data may have changed there. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (adapter != null) {
            new RefreshTask(this).start();
        }
    }

    /** The title over the table; subclasses may add to the report's title. */
    protected String makeTitle() {
        return getExtrasStr("title");
    }

    public String getLabel(int resId) {
        return getLang(resId);
    }

    /** The index of field among the columns, -1 when the report has no such column. */
    public int getFieldIndex(String field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(field)) {
                return i;
            }
        }
        return -1;
    }

    /** The rows of the "sql" extra, one value per column, read once and kept until loadData. */
    public synchronized String[][] getRows() {
        if (rows == null) {
            rows = queryRows(getExtrasStr("sql"));
        }
        return rows;
    }

    private String[][] queryRows(String sql) {
        if (sql.trim().equals("")) {
            return new String[0][];
        }
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql);
        try {
            String[][] result = new String[cursor.getCountRow()][];
            // A column the SQL does not give stays empty.
            boolean[] present = new boolean[fields.length];
            int r = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String[] row = new String[fields.length];
                for (int c = 0; c < fields.length; c++) {
                    if (r == 0) {
                        try {
                            cursor.getStr(fields[c]);
                            present[c] = true;
                        } catch (IllegalArgumentException e) {
                            present[c] = false;
                        }
                    }
                    row[c] = present[c] ? cursor.getStr(fields[c]) : "";
                }
                result[r++] = row;
                cursor.moveToNext();
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /** Called by the table once its rows are in, on the thread that loads them. */
    public void completeTable(ReportTable table) {
        fillReport(table);
        if (getExtrasBool("isExport") && !exported) {
            exported = true;
            exportTable(table);
        }
    }

    /** The totals under the table, or null for a report without them. Runs on a worker thread. */
    public ResultItem loadResult() {
        return null;
    }

    /** Loads the totals into resultPanel (ActionThread 21). */
    public void showResult() {
        // The totals load quietly; the dialog is only what the thread closes when it is done.
        new ActionThread(resultPanel, new ProgressDialog(this), 21).start();
    }

    @Override
    public void loadData() {
        ReportTable table = adapter;
        if (table == null) {
            return;
        }
        try {
            synchronized (this) {
                rows = null;
            }
            table.load(getRows());
            runOnUiThread(new DeferredAction(table, 11));
        } catch (Exception e) {
            ArbGlobal.addError("Acc2812", e, errorTag);
        }
    }

    @Override
    public void refreshData() {
        closeDialogWait(null);
        showResult();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String[] row = (String[]) adapter.getItem(position);
            int entry = getFieldIndex("EntryBondsGUID");
            currentGuid = entry >= 0 && !row[entry].equals("") ? row[entry] : "00000000-0000-0000-0000-000000000000";
            currentUser.setGUID(AppGlobals.getDb().getValueGuid("EntryBonds", "UserGUID",
                    "GUID = ?", currentGuid));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(adapter.getRowText(position));
            builder.setPositiveButton(R.string.report_refresh, new DialogClickListener(this, 0));
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                builder.setNeutralButton(R.string.message_user_title, new DialogClickListener(this, 1));
            }
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc2807", e, errorTag);
        }
    }

    private void fillHeader(LinearLayout header) {
        for (int c = 0; c < fields.length; c++) {
            if (!visible[c]) {
                continue;
            }
            TextView text = new TextView(this);
            text.setText(captions[c]);
            text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) widths[c]));
            header.addView(text);
        }
    }

    /** Writes the shown columns of table to a CSV file in the program folder's Reports. */
    private void exportTable(ReportTable table) {
        try {
            File folder = new File(AppMode.getProgramFolder(), "Reports");
            folder.mkdirs();
            String name = getExtrasStr("fileName");
            File file = new File(folder, (name.equals("") ? "report" : name) + "_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".csv");
            Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            try {
                out.write(csv(table.title) + "\n");
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < fields.length; c++) {
                    if (visible[c]) {
                        line.append(line.length() == 0 ? "" : ",").append(csv(captions[c]));
                    }
                }
                out.write(line + "\n");
                for (int r = 0; r < table.count; r++) {
                    line.setLength(0);
                    boolean first = true;
                    for (int c = 0; c < fields.length; c++) {
                        if (visible[c]) {
                            line.append(first ? "" : ",").append(csv(table.cells[c][r]));
                            first = false;
                        }
                    }
                    out.write(line + "\n");
                }
            } finally {
                out.close();
            }
            showMesDialog(getLang(R.string.report_exported) + "\n" + file.getPath());
        } catch (Exception e) {
            ArbGlobal.addError("Acc2808", e, errorTag);
        }
    }

    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
