/*
 * Runs the ledger and the movements summary reports end to end. Each test writes posted entries,
 * bonds and bills straight into the "reports" database with SQL, opens a report screen, picks
 * account, user, cost and patterns through its pick dialogs, and clicks show or export. run takes
 * the Intent that click started, builds the preview from it and waits for its list, and for a
 * ledger also its result line; row, column and cell then read the adapter's String[] rows by field
 * name. setUp overrides shared statics, and restore puts back the values that kept captured when
 * the test instance was built, before setUp ran.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** The ledger and the movements summary, run from their screens as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * CASH and BANK are picked in the report dialogs by codes "1" and "2"; they, the customers
     * account and the sales, receipt and payment patterns are used here without being inserted,
     * while PURCHASE, SALES_RETURN and MATERIAL rows are added by pattern and material.
     */
    static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String BANK = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
    static final String CUSTOMERS = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
    static final String SALES = "A1CFDC9F-CDF5-4532-9CCC-12D26C86B7FE";
    static final String RECEIPT = "F28E34EE-65D5-4EA8-BCE8-9F45C1F952F1";
    static final String PAYMENT = "ACBF1C5B-13D8-4AA4-A943-E21C12C78EC1";
    static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";
    static final String PURCHASE = "B0000000-0000-0000-0000-000000000001";
    static final String SALES_RETURN = "B0000000-0000-0000-0000-000000000003";
    static final String MATERIAL = "C0000000-0000-0000-0000-000000000001";

    private Application app;
    /**
     * Numbers entries and bills in order of creation; a bond takes the number of its entry, so the
     * third entry in a test shows as number 3.
     */
    private int number;
    /**
     * The latest preview built by run, used to stop and restart it or to read the preview a
     * chained run just opened.
     */
    private ActivityController<? extends ReportPreview> previewController;

    /**
     * Filled when the instance is built, before setUp changes these statics; restore casts each
     * slot back in the same order.
     */
    private final Object[] kept = {AppGlobals.userGuid, AppFlags.accountBox, Settings.isDefReportToday,
            Settings.isPartCostCenter, Settings.isThousandsCommas};

    @After
    public void restore() {
        AppGlobals.userGuid = (String) kept[0];
        AppFlags.accountBox = (String) kept[1];
        Settings.isDefReportToday = (Boolean) kept[2];
        Settings.isPartCostCenter = (Boolean) kept[3];
        Settings.isThousandsCommas = (Boolean) kept[4];
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "reports"));
        AppGlobals.userGuid = ADMIN;
        // Turned off for every test, which sets its dates itself; the expected amounts such as
        // "1250.00" are written with these flags off.
        Settings.isDefReportToday = false;
        Settings.isPartCostCenter = false;
        Settings.isThousandsCommas = false;
        // Made the account box for every test.
        AppFlags.accountBox = CASH;
    }

    // ---- data ----

    private static void sql(String text) {
        AppGlobals.getDb().execSQL(text);
    }

    private static String newGuid() {
        // Upper case, like the GUID constants, so built GUIDs compare equal to them as text.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /** A posted entry of one line; returns its GUID. */
    private String entry(String date, String account, double debit, double credit, String user, String cost) {
        // A header and its single line share the date, with 09:00 as the time; the line's contra
        // account is always CUSTOMERS and its notes read "line <number>".
        String guid = newGuid();
        number++;
        sql("insert into EntryBonds (GUID, Number, Date, DateTime, IsPosted, UserGUID) values ('" + guid + "', "
                + number + ", '" + date + "', '" + date + " 09:00:00', 1, '" + user + "')");
        sql("insert into EntryBondsItems (GUID, ParentGUID, Number, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID,"
                + " CurrencyGUID, Notes, Date, DateTime) values ('" + newGuid() + "', '" + guid + "', 1, '" + account + "', '"
                + CUSTOMERS + "', " + debit + ", " + credit + ", '" + cost + "', '" + AppGlobals.currency.guid + "', 'line "
                + number + "', '" + date + "', '" + date + " 09:00:00')");
        return guid;
    }

    private String entry(String date, String account, double debit, double credit) {
        // Recorded by ADMIN with the zero cost GUID, i.e. no cost.
        return entry(date, account, debit, credit, ADMIN, "00000000-0000-0000-0000-000000000000");
    }

    private String bond(String pattern, String date, String account, double debit, double credit) {
        // The entry comes first, so the Bonds row takes the same number and points at it; the
        // entry GUID is returned, not the bond's, so a bill can be linked to it.
        String entry = entry(date, account, debit, credit);
        sql("insert into Bonds (GUID, Number, Date, BondsPatternsGUID, AccountGUID, EntryGUID) values ('" + newGuid()
                + "', " + number + ", '" + date + "', '" + pattern + "', '" + account + "', '" + entry + "')");
        return entry;
    }

    /** A posted bill of total with one line of qty of MATERIAL at price; returns its GUID. */
    private String bill(String pattern, String date, double total, double qty, double price) {
        // total is written as given, not worked out from qty and price, so a test can set any
        // total, e.g. 999 with a zero-quantity line.
        String guid = newGuid();
        number++;
        sql("insert into Bills (GUID, Number, Date, BillsPatternsGUID, TotalFinal, IsPosted) values ('" + guid + "', "
                + number + ", '" + date + "', '" + pattern + "', " + total + ", 1)");
        sql("insert into BillItems (GUID, ParentGUID, MaterialGUID, Qty, Price) values ('" + newGuid() + "', '" + guid
                + "', '" + MATERIAL + "', " + qty + ", " + price + ")");
        return guid;
    }

    private static void material() {
        // The Code "1" belongs to the material only; account picks by code go through choose.
        sql("insert into Materials (GUID, Code, Name, LatinName) values ('" + MATERIAL + "', '1', 'Tea', 'Tea')");
    }

    private static void pattern(String guid, int number, String name, int billType) {
        // The pattern's Code is its number as text.
        sql("insert into BillsPatterns (GUID, Number, Code, Name, LatinName, BillType, Type) values ('" + guid + "', "
                + number + ", '" + number + "', '" + name + "', '" + name + "', " + billType + ", 1)");
    }

    // ---- the screens ----

    private <T extends BaseReport> T open(Class<T> screen) {
        // setup runs create, start and resume; these screens are not kept for teardown.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static void february(BaseReport report) {
        // setDate here counts months from 0, so month 1 is February: 1 to 28 February 2024.
        report.dateFromEdit.setDate(2024, 1, 1);
        report.dateToEdit.setDate(2024, 1, 28);
    }

    /** Taps the field and picks the row of code (null: the first row, "All"). */
    private static void choose(GuidEdit edit, String code) {
        // The click opens the pick dialog, whose rows read "code - name".
        edit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The " - " after the code keeps "1" from matching a row such as "10 - ..."; null
            // takes row 0.
            if (code == null ? i == 0 : items.getItem(i).toString().startsWith(code + " - ")) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // A code with no row fails the test here instead of leaving the field unchanged.
        throw new AssertionError("no row " + code);
    }

    /** Clicks button on report and opens the preview it starts, once its table and totals are in. */
    private <T extends ReportPreview> T run(BaseReport report, int button, Class<T> preview) {
        report.findViewById(button).performClick();
        // Runs the click's posted work, so the preview Intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The started Intent is consumed, so a later run sees only its own click.
        Intent next = shadowOf(report).getNextStartedActivity();
        assertNotNull("no preview started", next);
        assertEquals(preview.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(preview, next).setup();
        previewController = controller;
        T screen = controller.get();
        // A ledger preview is ready only when its result line shows too; other previews need only
        // the visible list.
        waitFor("the report", () -> screen.findViewById(R.id.list_frame).getVisibility() == View.VISIBLE
                && (preview != LedgerPreview.class || resultText(screen).length() > 0));
        return screen;
    }

    private static String resultText(ReportPreview preview) {
        TextView result = (TextView) preview.findViewById(R.id.report_result);
        // A hidden result line reads as the empty string.
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "";
    }

    private static String cell(ReportPreview preview, int r, String field) {
        // Each adapter item is one row's String[] cells, indexed by the field's position in the
        // preview.
        return ((String[]) preview.listView.getAdapter().getItem(r))[preview.getFieldIndex(field)];
    }

    /** The shown row r, as "field=value" for the given fields. */
    private static String row(ReportPreview preview, int r, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            // Pairs are space-separated, e.g. "Debit=0.00 Credit=40.00".
            text.append(text.length() == 0 ? "" : " ").append(field).append('=').append(cell(preview, r, field));
        }
        return text.toString();
    }

    /** The shown cells of field, row by row. */
    private static String column(ReportPreview preview, String field) {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows(preview); r++) {
            text.append(r == 0 ? "" : " ").append(cell(preview, r, field));
        }
        return text.toString();
    }

    private static int rows(ReportPreview preview) {
        return preview.listView.getAdapter().getCount();
    }

    // ---- the jobs ----

    @Test
    public void ledgerShowsOpeningBalanceEachRowAndRunningBalance() {
        // The January movements, 500 in and 200 out, give the 300 opening balance; the BANK line
        // and the March line fall outside the report.
        entry("2024-01-05", CASH, 500, 0);
        entry("2024-01-20", CASH, 0, 200);
        bond(RECEIPT, "2024-02-03", CASH, 100, 0);
        entry("2024-02-10", CASH, 0, 40);
        entry("2024-02-11", BANK, 77, 0);
        entry("2024-03-01", CASH, 999, 0);
        LedgerReport report = open(LedgerReport.class);
        // Code "1" picks CASH, so the title ends with the cash box's name.
        choose(report.accountsEdit, "1");
        february(report);
        // Turns on the previous-balance row that starts the list.
        report.chkPreviousBalance.performClick();
        LedgerPreview preview = run(report, R.id.report_show_button, LedgerPreview.class);

        assertEquals(3, rows(preview));
        assertEquals("Date=2024-02-01 Notes=Previous balance Debit=300.00 Credit=0.00 Balance=300.00",
                row(preview, 0, "Date", "Notes", "Debit", "Credit", "Balance"));
        // The bond is the third entry made, so it shows as receipt number 3: 300 + 100 = 400, then
        // 400 - 40 = 360.
        assertEquals("Date=2024-02-03 Debit=100.00 Credit=0.00 Balance=400.00 TypeName=Voucher Receipt 3",
                row(preview, 1, "Date", "Debit", "Credit", "Balance", "TypeName"));
        assertEquals("Date=2024-02-10 Debit=0.00 Credit=40.00 Balance=360.00",
                row(preview, 2, "Date", "Debit", "Credit", "Balance"));
        assertTrue(resultText(preview), resultText(preview).endsWith("Balance: 360.00"));
        assertTrue(preview.title, preview.title.endsWith(" - Cash box"));
    }

    @Test
    public void ledgerListsFundMovementLinesByTheirDateThenAsWritten() {
        MovementFund fund = Robolectric.buildActivity(MovementFund.class,
                new Intent(app, MovementFund.class).putExtra("PatternsGUID", RECEIPT)).setup().get();
        for (String date : new String[]{"2024-02-10", "2024-02-03"}) {
            fund.dateEdit.setDate(date);
            // Waits until the screen has reloaded its list for the new date before lines are
            // typed.
            waitFor("the rows", () -> fund.fundList != null && fund.fundList.date.equals(date)
                    && fund.listView.getAdapter() == fund.fundList);
            DocumentsTest.enter(fund, "3 - Customers", "", date.equals("2024-02-10") ? "100" : "5", "");
            fund.findViewById(R.id.fund_add_button).performClick();
            DocumentsTest.enter(fund, "4 - Suppliers", "2", "", "");
            DocumentsTest.save(fund);
        }
        // All 8 lines of the two saved documents take their date from the header, and it matches
        // the date part of their DateTime.
        assertEquals(8, AppGlobals.getDb().getCount("EntryBondsItems", "Date = substr(DateTime, 1, 10)"
                + " and Date = (select Date from EntryBonds where GUID = ParentGUID)"));
        // Saved documents are posted here by hand, as the ledger lists only posted rows.
        sql("update EntryBonds set IsPosted = 1");
        LedgerReport report = open(LedgerReport.class);
        february(report);
        LedgerPreview preview = run(report, R.id.report_show_button, LedgerPreview.class);
        // Listed by date first, though saved the other way round, then by line within each date.
        assertEquals("2024-02-03 2024-02-03 2024-02-10 2024-02-10", column(preview, "Date"));
        assertEquals("5.00 0.00 100.00 0.00", column(preview, "Debit"));
    }

    @Test
    public void movementsSummaryShowsEachTotalAndNet() {
        pattern(PURCHASE, 6, "Purchase", 0);
        pattern(SALES_RETURN, 7, "Sales return", 3);
        material();
        // Sales 1000 + 250 = 1250, less the 150 return, gives net 1100; the March sale of 999 is
        // outside the range.
        bill(SALES, "2024-02-02", 1000, 4, 250);
        bill(SALES, "2024-02-05", 250, 1, 250);
        bill(SALES_RETURN, "2024-02-06", 150, 1, 150);
        bill(PURCHASE, "2024-02-01", 600, 10, 60);
        bill(SALES, "2024-03-02", 999, 0, 0);
        bond(RECEIPT, "2024-02-07", CASH, 300, 0);
        // 300 received less 120 paid gives the 180 net cash flow.
        bond(PAYMENT, "2024-02-08", CASH, 0, 120);
        MovementsSummaryReport report = open(MovementsSummaryReport.class);
        choose(report.accountsEdit, "1");
        february(report);
        MovementsSummaryPreview preview = run(report, R.id.report_show_button, MovementsSummaryPreview.class);

        String[] f = {"Name1", "Amount1", "Name2", "Amount2"};
        assertEquals("Name1=Sales Amount1=1250.00 Name2=Sales returns Amount2=150.00", row(preview, 0, f));
        assertEquals("Name1=Net sales Amount1=1100.00", row(preview, 1, "Name1", "Amount1"));
        assertEquals("Name1=Purchases Amount1=600.00 Name2=Purchase returns Amount2=0.00", row(preview, 2, f));
        assertEquals("Name1=Net purchases Amount1=600.00", row(preview, 3, "Name1", "Amount1"));
        assertEquals("Name1=Receipts Amount1=300.00 Name2=Payments Amount2=120.00", row(preview, 4, f));
        assertEquals("Name1=Net cash flow Amount1=180.00", row(preview, 5, "Name1", "Amount1"));
        // 10 bought, 5 sold, 1 back: 6 at 60.
        assertEquals("Name1=Goods value Amount1=360.00", row(preview, 6, "Name1", "Amount1"));
    }

    @Test
    public void reportsWithoutAccountShowTheirMessage() {
        entry("2024-02-03", CASH, 100, 0);
        LedgerReport ledger = open(LedgerReport.class);
        // null picks the first row, "All", which counts as no account.
        choose(ledger.accountsEdit, null);
        ledger.findViewById(R.id.report_show_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select an account first.", ShadowToast.getTextOfLatestToast());
        // No preview was started, for either report.
        assertNull(shadowOf(ledger).getNextStartedActivity());

        ShadowToast.reset();
        MovementsSummaryReport summary = open(MovementsSummaryReport.class);
        // The summary is run with no pick made at all.
        summary.findViewById(R.id.report_show_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select an account first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary).getNextStartedActivity());
    }

    // ---- the rules under them ----

    @Test
    public void ledgerKeepsToPostedRowsOfItsUserCostAndCheckedPatterns() {
        // Another user, a cost "7", its child "8" and later a grandchild "9": the checks below go
        // by user and by cost depth.
        String other = "D0000000-0000-0000-0000-000000000001";
        String cost = "E0000000-0000-0000-0000-000000000001";
        String subCost = "E0000000-0000-0000-0000-000000000002";
        String none = "00000000-0000-0000-0000-000000000000";
        sql("insert into Users (GUID, Number, Code, Name) values ('" + other + "', 2, '2', 'Clerk')");
        sql("insert into Cost (GUID, Code, Name) values ('" + cost + "', '7', 'Shop')");
        sql("insert into Cost (GUID, Code, Name, ParentGUID) values ('" + subCost + "', '8', 'Shelf', '" + cost + "')");
        entry("2024-01-02", CASH, 1000, 0, other, none);
        entry("2024-01-03", CASH, 7, 0);
        entry("2024-02-02", CASH, 10, 0);
        bond(RECEIPT, "2024-02-03", CASH, 20, 0);
        // The unposted entry of 30 and the recycled entry of 40 must not show.
        sql("update EntryBonds set IsPosted = 0 where GUID = '" + entry("2024-02-04", CASH, 30, 0) + "'");
        sql("update EntryBonds set IsRecycleBin = 1 where GUID = '" + entry("2024-02-05", CASH, 40, 0) + "'");
        entry("2024-02-06", CASH, 50, 0, other, none);
        entry("2024-02-07", CASH, 60, 0, ADMIN, subCost);
        // Turns on cost filtering by part, which the cost pick below relies on.
        Settings.isPartCostCenter = true;
        LedgerReport report = open(LedgerReport.class);
        choose(report.accountsEdit, "1");
        february(report);
        report.chkPreviousBalance.performClick();
        // Unchecks the receipt pattern, so the bond of 20 is left out.
        report.getCheckBoxPart(RECEIPT, "Receipt").performClick();
        LedgerPreview preview = run(report, R.id.report_show_button, LedgerPreview.class);
        // Opening 1000 from the other user plus 7 gives 1007; then 10, 50 and 60 give 1017, 1067
        // and 1127.
        assertEquals("1007.00 10.00 50.00 60.00", column(preview, "Debit"));
        assertEquals("1007.00 1017.00 1067.00 1127.00", column(preview, "Balance"));

        // One user's rows, before the range too.
        choose(report.userEdit, "2");
        // The same report screen runs again with the new pick.
        preview = run(report, R.id.report_show_button, LedgerPreview.class);
        // Only the other user's rows: 1000 before the range, then 1000 + 50 = 1050.
        assertEquals("1000.00 1050.00", column(preview, "Balance"));

        // A cost takes the costs one level under it, in the opening and the rows alike: not a row two levels down.
        sql("insert into Cost (GUID, Code, Name, ParentGUID) values ('E0000000-0000-0000-0000-000000000003', '9', 'Box', '" + subCost + "')");
        entry("2024-02-08", CASH, 5, 0, ADMIN, "E0000000-0000-0000-0000-000000000003");
        choose(report.userEdit, null);
        choose(report.costEdit, "7");
        preview = run(report, R.id.report_show_button, LedgerPreview.class);
        // No cost rows before the range, so the opening is 0; the 60 under the child counts, the 5
        // under the grandchild does not.
        assertEquals("0.00 60.00", column(preview, "Balance"));

        // The screen opens again on its last account and patterns.
        choose(report.accountsEdit, "2");
        run(report, R.id.report_show_button, LedgerPreview.class);
        LedgerReport again = open(LedgerReport.class);
        // The reopened screen shows BANK, the account of the last run, and the receipt pattern is
        // still unchecked.
        assertEquals(BANK, again.accountsEdit.getGUID());
        assertTrue(again.getCheckBoxPart(SALES, "Sales").isChecked());
        assertTrue(!again.getCheckBoxPart(RECEIPT, "Receipt").isChecked());
    }

    @Test
    public void ledgerRowRefreshesAndNamesWhoRecordedIt() {
        entry("2024-02-02", CASH, 10, 0);
        LedgerReport report = open(LedgerReport.class);
        february(report);
        LedgerPreview preview = run(report, R.id.report_show_button, LedgerPreview.class);
        assertEquals(1, rows(preview));

        entry("2024-02-03", CASH, 0, 4);
        // Tapping a row opens its menu; the positive button reads the table again, picking up the
        // entry added after the first run.
        preview.listView.performItemClick(null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10 in, 4 out: 6.
        waitFor("the report", () -> rows(preview) == 2 && resultText(preview).endsWith("Balance: 6.00"));
        assertEquals("0.00 4.00", column(preview, "Credit"));

        preview.listView.performItemClick(null, 1, 1);
        // The neutral button opens the dialog naming who recorded the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog who = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User", shadowOf(who).getTitle().toString());
        // The user's name, the entry number the counter gave the second entry, and its DateTime.
        assertEquals("Admin\nEntry number: 2\n2024-02-03 09:00:00", shadowOf(who).getMessage().toString());

        // Back from another screen, the table is read again.
        entry("2024-02-04", CASH, 1, 0);
        // A stop and restart, as on coming back from another screen, must read the table again.
        previewController.stop().restart();
        waitFor("the report", () -> rows(preview) == 3);
    }

    @Test
    public void ledgerExportWritesTheShownTableToAFile() throws Exception {
        entry("2024-02-02", CASH, 10, 0);
        LedgerReport report = open(LedgerReport.class);
        february(report);
        View button = report.findViewById(R.id.report_export_button);
        // The export button also starts the ledger preview, and writes its table as a file.
        run(report, R.id.report_export_button, LedgerPreview.class);
        // Enabled again once the export has run.
        assertTrue(button.isEnabled());
        File[] files = new File(Environment.getExternalStorageDirectory(), "AccApp/Reports").listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The file has one quoted comma-separated line per row: date, notes, debit, credit,
        // balance.
        assertTrue(text, text.contains("\"2024-02-02\",\"line 1\",\"10.00\",\"0.00\",\"10.00\""));
    }

    @Test
    public void movementsSummaryCountsPostedRowsOfItsPatternsAndValuesGoodsByPolicy() {
        pattern(PURCHASE, 6, "Purchase", 0);
        material();
        sql("update Materials set PriceConsumer = 100 where GUID = '" + MATERIAL + "'");
        // Bought 10 at 60 and 10 at 90: purchases 1500 and 20 in stock, then 5 sold leaves 15.
        bill(PURCHASE, "2024-02-01", 600, 10, 60);
        bill(PURCHASE, "2024-02-03", 900, 10, 90);
        String sale = bill(SALES, "2024-02-04", 500, 5, 100);
        // The unposted sale of 70 and the recycled sale of 80 count nowhere.
        sql("update Bills set IsPosted = 0 where GUID = '" + bill(SALES, "2024-02-05", 70, 0, 0) + "'");
        sql("update Bills set IsRecycleBin = 1 where GUID = '" + bill(SALES, "2024-02-05", 80, 0, 0) + "'");
        // A sale's entry is no bond movement, nor are other accounts' bonds.
        sql("update Bills set EntryGUID = '" + bond(RECEIPT, "2024-02-04", CASH, 500, 0) + "' where GUID = '" + sale + "'");
        bond(RECEIPT, "2024-02-06", BANK, 33, 0);
        bond(RECEIPT, "2024-02-07", CASH, 300, 0);
        bond(PAYMENT, "2024-02-08", CASH, 0, 120);
        MovementsSummaryReport report = open(MovementsSummaryReport.class);
        choose(report.accountsEdit, "1");
        february(report);
        String[] f = {"Amount1", "Amount2"};
        MovementsSummaryPreview preview = run(report, R.id.report_show_button, MovementsSummaryPreview.class);
        assertEquals("Amount1=500.00 Amount2=0.00", row(preview, 0, f));
        // Row 2 is purchases: 600 + 900 = 1500.
        assertEquals("Amount1=1500.00 Amount2=0.00", row(preview, 2, f));
        assertEquals("Amount1=300.00 Amount2=120.00", row(preview, 4, f));
        // 15 in stock at the average cost, 75.
        assertEquals("Amount1=1125.00", row(preview, 6, "Amount1"));

        // Unchecking the payment pattern empties Payments to 0.00.
        report.getCheckBoxPart(PAYMENT, "Payment").performClick();
        report.pricePolicySpinner.setSelection(1);
        assertEquals("Amount1=300.00 Amount2=0.00", row(run(report, R.id.report_show_button, MovementsSummaryPreview.class), 4, f));
        // 15 at the later purchase price of 90: 1350.
        assertEquals("Amount1=1350.00", row(previewController.get(), 6, "Amount1"));
        report.pricePolicySpinner.setSelection(0);
        // 15 at the earlier purchase price of 60: 900.
        assertEquals("Amount1=900.00", row(run(report, R.id.report_show_button, MovementsSummaryPreview.class), 6, "Amount1"));
        report.priceSpinner.setSelection(1);
        // 15 at the consumer price of 100 set on the material: 1500.
        assertEquals("Amount1=1500.00", row(run(report, R.id.report_show_button, MovementsSummaryPreview.class), 6, "Amount1"));
    }
}
