package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Filter screen of a report: the date range, the user, the check list of bill and bond patterns,
 * and the filters the subclass adds from its own layout (getLayoutId). Show runs runReport, whose
 * subclass builds the SQL and opens its preview through showPreview with the columns of
 * setupColumns.
 */
public abstract class BaseReport extends CheckListPart {

    protected static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    // Column types. Amounts are formatted by the preview; the others are shown as read.
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_AMOUNT = 3;
    public static final int TYPE_DATE = 7;

    /** One column of the preview, named by the alias the report's SQL gives it. */
    public static final class Column {
        public final double width;
        public final int type;
        public final int caption;
        public final String field;
        public boolean visible = true;

        Column(double width, int type, int caption, String field) {
            this.width = width;
            this.type = type;
            this.caption = caption;
            this.field = field;
        }
    }

    public final ArrayList<Column> columns = new ArrayList<Column>();
    public String dateFrom = "";
    public String dateTo = "";
    public CalendarEdit dateFromEdit;
    public CalendarEdit dateToEdit;
    public GuidEdit userEdit;
    /** The data is on the company's SQL server, whose stored procedures make the report. */
    public boolean useServer;
    public String reportTitle = "";
    public String firstHistoryGUID = ZERO_GUID;
    public String secondHistoryGUID = ZERO_GUID;
    /** Set while exportReport runs the report: the preview then also writes its table to a file. */
    public boolean isExport;

    /** The subclass's filters; it also sets prefKeyPrefix, under which the screen keeps its choices. */
    public abstract int getLayoutId();

    public abstract int getTitleId();

    /** Adds the preview's columns, in order. */
    public abstract void setupColumns();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.report_base);
            ViewGroup body = (ViewGroup) findViewById(R.id.report_body);
            View root = getLayoutInflater().inflate(getLayoutId(), body, false);
            body.addView(root);
            setTitle(getLang(getTitleId()));
            ArbDbSQL db = AppGlobals.getDb();
            useServer = db != null && db.typeSQL == ArbSQLClass.TypeSQL.MSSQL;
            setupColumns();
            startReport(root);
            setEndHistory();
            setLayoutColorAndLang();
        } catch (Exception e) {
            ArbGlobal.addError("Acc2800", e, errorTag);
        }
    }

    /** Wires the filters of the base layout; subclasses wire theirs after calling this. */
    public void startReport(View root) {
        dateFromEdit = (CalendarEdit) findViewById(R.id.report_date_from);
        dateFromEdit.init(this);
        dateToEdit = (CalendarEdit) findViewById(R.id.report_date_to);
        dateToEdit.init(this);
        if (!Settings.isDefReportToday) {
            String today = dateFromEdit.getDate();
            dateFromEdit.setDate(Integer.parseInt(today.substring(0, 4)), 0, 1);
        }
        userEdit = (GuidEdit) findViewById(R.id.report_user_edit);
        userEdit.start(this, "Users", "");
    }

    /** Reads the GUIDs kept by saveHistory; subclasses put them back into their filters. */
    public void setEndHistory() {
        firstHistoryGUID = Settings.getGuid(prefKeyPrefix + "_history1", ZERO_GUID);
        secondHistoryGUID = Settings.getGuid(prefKeyPrefix + "_history2", ZERO_GUID);
    }

    /**
     * Fills the pattern check list. patternsWhere limits the patterns listed ("" lists them all);
     * the four flags pick the pattern tables; isUseAll adds the all-zero GUID entry, which stands
     * for entries made by no bill and no bond.
     */
    public void initReport(String patternsWhere, boolean isBills, boolean isBonds, boolean isPos,
                           boolean isPosBonds, boolean isUseAll) {
        String[] queries = new String[]{"", "", "", ""};
        String[] tables = new String[]{"BillsPatterns", "BondsPatterns", "PosPatterns", "PosBondsPatterns"};
        boolean[] used = new boolean[]{isBills, isBonds, isPos, isPosBonds};
        for (int i = 0; i < tables.length; i++) {
            if (used[i]) {
                queries[i] = "select GUID, " + AppGlobals.getNameField() + " as Name from " + tables[i]
                        + (patternsWhere.equals("") ? "" : " where " + patternsWhere) + " order by Number";
            }
        }
        loadItems(AppGlobals.getDb(), queries[0], queries[1], queries[2], queries[3], isUseAll,
                R.id.report_patterns, R.string.report_patterns);
    }

    /** The common work of a run; the subclass then builds its SQL. */
    public void runReport(boolean isCustom) {
        hideKeyboard();
        saveCheckStates();
    }

    /** Runs the report as Show does; the preview also writes the table to a file. */
    public void exportReport(boolean isCustom) {
        isExport = true;
        try {
            runReport(isCustom);
        } finally {
            isExport = false;
        }
    }

    public void clickShow(View v) {
        try {
            runReport(false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc2801", e, errorTag);
        }
    }

    /** The same report with the names in the second language. */
    public void clickShowOther(View v) {
        try {
            runReport(true);
        } catch (Exception e) {
            ArbGlobal.addError("Acc2802", e, errorTag);
        }
    }

    /** The button stays disabled until the export has been started. */
    public void clickExport(View v) {
        try {
            v.setEnabled(false);
            v.post(new TaskRunnable(new ReportHolder(this, false, v), 11));
        } catch (Exception e) {
            ArbGlobal.addError("Acc2803", e, errorTag);
        }
    }

    public void addDateColumn(double width) {
        addColumn(width, TYPE_DATE, R.string.Date, "Date");
    }

    public Column addColumn(double width, int type, int caption, String field) {
        Column column = new Column(width, type, caption, field);
        columns.add(column);
        return column;
    }

    public Column addAmountColumn(int caption, String field) {
        return addColumn(1.0, TYPE_AMOUNT, caption, field);
    }

    /** A column the SQL must give but the preview does not show. */
    public Column addHiddenColumn(String field) {
        Column column = addColumn(0, TYPE_TEXT, 0, field);
        column.visible = false;
        return column;
    }

    /** The column of field, or null. */
    public Column getColumn(String field) {
        for (Column column : columns) {
            if (column.field.equals(field)) {
                return column;
            }
        }
        return null;
    }

    /** True, after telling the user, when guid names no currency. */
    public boolean isCurrencyInvalid(String guid) {
        if (guid.equals(ZERO_GUID) || AppGlobals.getDb().getCount("Currency", "GUID = ?", guid) == 0) {
            showMes(R.string.report_currency_missing);
            return true;
        }
        return false;
    }

    /**
     * Keeps the chosen GUIDs of first and second (either may be null) for the next time the screen
     * opens; setEndHistory reads them back. Currency and cost are not kept.
     */
    public void saveHistory(GuidEdit first, GuidEdit second, CurrencySpinner currency, CostEdit cost) {
        Settings.setGuid(prefKeyPrefix + "_history1", first == null ? ZERO_GUID : first.getGUID());
        Settings.setGuid(prefKeyPrefix + "_history2", second == null ? ZERO_GUID : second.getGUID());
    }

    /** The Images row of the company's logo, "" when there is none. */
    public String getLogo() {
        String guid = Settings.companyInfoGUID;
        if (guid == null || guid.equals("") || guid.equals(ZERO_GUID)) {
            return "";
        }
        return AppGlobals.getDb().getCount("Images", "GUID = ?", guid) > 0 ? guid : "";
    }

    /** The menu keeps the tagged filters under the report's name, puts them back or forgets them. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.report_filters_save);
        menu.add(0, 2, 0, R.string.report_filters_restore);
        menu.add(0, 3, 0, R.string.report_filters_delete);
        return true;
    }

    /** 1 stores, 2 restores, 3 deletes, behind the wait dialog (AppFlags.startBackgroundTask). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id < 1 || id > 3) {
            return super.onOptionsItemSelected(item);
        }
        try {
            showDialogWait(null, R.string.wait, false);
            AppFlags.startBackgroundTask(this, R.id.report_filters, prefKeyPrefix + "_filters", id == 1, id == 3);
        } catch (Exception e) {
            ArbGlobal.addError("Acc2722", e, errorTag);
        }
        return true;
    }

    /** Opens the preview intent with the columns, the dates and the title. */
    public void showPreview(Intent intent, boolean isCustom) {
        int n = columns.size();
        String[] fields = new String[n];
        String[] captions = new String[n];
        double[] widths = new double[n];
        int[] types = new int[n];
        boolean[] visible = new boolean[n];
        for (int i = 0; i < n; i++) {
            Column column = columns.get(i);
            fields[i] = column.field;
            captions[i] = column.caption == 0 ? column.field : getLang(column.caption);
            widths[i] = column.width;
            types[i] = column.type;
            visible[i] = column.visible;
        }
        intent.putExtra("fields", fields);
        intent.putExtra("captions", captions);
        intent.putExtra("widths", widths);
        intent.putExtra("types", types);
        intent.putExtra("visible", visible);
        intent.putExtra("title", reportTitle);
        intent.putExtra("dateFrom", dateFrom);
        intent.putExtra("dateTo", dateTo);
        intent.putExtra("fileName", prefKeyPrefix);
        intent.putExtra("isExport", isExport);
        startActivity(intent);
    }
}
