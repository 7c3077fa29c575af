/*
 * Tests the point-of-sale screens and their printing under Robolectric with native graphics, so
 * drawn tickets and receipts have real pixels. Each test adds one group, two materials and three
 * tables to the "pos" database. It then drives PosOrder, PosSales, MigrateBilling or CardPrinters
 * by clicks and checks the resulting database rows, toasts, dialogs and the PNG files written
 * under the app's "printer" folder, one subfolder per printer. openShop saves and overrides shared
 * statics (current user, default printers), and closeScreens tears down every screen opened
 * through open and then restores those statics, so one test's setup does not carry into the next.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.taldavik.accapp.PaperBillPrint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The point of sale and its printers, run from their screens as the home list opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosPrintingTest {
    /**
     * Made the current user for every test; postingATransactionMarksItPosted expects it back as
     * the bill's EditorGUID.
     */
    private static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";
    /**
     * Material number 1 at 2.5; with COFFEE at 4, it sits at position 0 of the materials list, so
     * a tea and a coffee total 6.5.
     */
    private static final String TEA = "11111111-0000-0000-0000-000000000001";
    private static final String COFFEE = "11111111-0000-0000-0000-000000000002";
    /**
     * Table numbers 1 to 3; TABLE1 is position 0 of the tables list, which
     * orderAtTable1WithTeaAndCoffee clicks.
     */
    private static final String TABLE1 = "22222222-0000-0000-0000-000000000001";
    private static final String TABLE2 = "22222222-0000-0000-0000-000000000002";
    private static final String TABLE3 = "22222222-0000-0000-0000-000000000003";
    /**
     * Used as the GUID of the single Printers row the printer tests insert, and then set as the
     * default printer for orders or for the printer card.
     */
    private static final String KITCHEN = "33333333-0000-0000-0000-000000000001";

    private Application app;
    private ArbDbSQL db;
    /**
     * The default-printer settings as they stood before the test; closeScreens writes them back.
     */
    private String printersDef;
    private String printerOrdersDef;
    private String userGuid;
    /**
     * Every controller built by open, kept so closeScreens can take each screen through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void openShop() {
        app = RuntimeEnvironment.getApplication();
        // On failure, the message shown is AppGlobals.lastError, the reason the database did not
        // open.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "pos"));
        db = AppGlobals.getDb();
        userGuid = AppGlobals.userGuid;
        AppGlobals.userGuid = ADMIN;
        AppGlobals.state.isBlocked = false;
        // Saved before being overwritten, so the values restored afterwards are the ones from
        // before the test.
        printersDef = Settings.printersDef;
        printerOrdersDef = Settings.printerOrdersDef;
        // The zero GUID means no chosen printer; the tickets then land in the "default" folder
        // that most tests poll.
        Settings.printersDef = PosBaseActivity.ZERO_GUID;
        Settings.printerOrdersDef = PosBaseActivity.ZERO_GUID;
        db.execSQL("insert into Groups (GUID, Number, Name, LatinName) values ('44444444-0000-0000-0000-000000000001', 1, 'Drinks', 'Drinks')");
        // Two materials in one group with consumer prices 2.5 and 4; tests click them by list
        // position, so their numbers fix their order.
        db.execSQL("insert into Materials (GUID, Number, Name, LatinName, GroupGUID, PriceConsumer) values"
                + " ('" + TEA + "', 1, 'Tea', 'Tea', '44444444-0000-0000-0000-000000000001', 2.5),"
                + " ('" + COFFEE + "', 2, 'Coffee', 'Coffee', '44444444-0000-0000-0000-000000000001', 4)");
        db.execSQL("insert into Tables (GUID, Number, Name, LatinName) values ('" + TABLE1 + "', 1, 'T1', 'T1'),"
                + " ('" + TABLE2 + "', 2, 'T2', 'T2'), ('" + TABLE3 + "', 3, 'T3', 'T3')");
    }

    @After
    public void closeScreens() {
        // Screens go down in the order they were opened, and only after that are the shared
        // statics restored.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        Settings.printersDef = printersDef;
        Settings.printerOrdersDef = printerOrdersDef;
        AppGlobals.userGuid = userGuid;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; idle then runs whatever it
        // posted to the main looper, so the screen is loaded before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        // Runs every task now due on the paused main looper; delayed tasks and background threads
        // are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Column v of the first row of sql. */
    private String value(String sql) {
        ArbDbCursor c = db.rawQuery(sql);
        try {
            // No row gives null; the cursor is closed on every path, including when getStr throws.
            return c.moveToFirst() ? c.getStr("v") : null;
        } finally {
            c.close();
        }
    }

    private int intOf(String sql) {
        // Parsed as a double and truncated, so "2" and "2.0" both give 2; a query with no row
        // makes value null and parseDouble throws.
        return (int) Double.parseDouble(value(sql));
    }

    private List<String> itemGuids(String posGuid) {
        List<String> guids = new ArrayList<>();
        // In item Number order, so the list follows the order the items were added.
        ArbDbCursor c = db.rawQuery("select GUID from PosItems where ParentGUID = '" + posGuid + "' order by Number");
        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                guids.add(c.getGuid("GUID"));
            }
        } finally {
            c.close();
        }
        return guids;
    }

    private File[] pngs(String printerFolder) {
        File[] files = new File(new File(app.getFilesDir(), "printer"), printerFolder).listFiles();
        // A folder not yet created gives null from listFiles; an empty array lets waitFor poll the
        // count before the first print.
        return files == null ? new File[0] : files;
    }

    /** The demo's used documents brought up to its limit, so nothing more may be posted. */
    private void reachDemoLimit() {
        // Adds limit minus used rows, none if the count is already there; each index is
        // zero-padded to 12 digits, e.g. 7 gives "...-000000000007", so every GUID is distinct and
        // well formed.
        for (int i = AppGlobals.getUsedCount(); i < LicenseState.demoLimit(); i++) {
            db.execSQL("insert into Bonds (GUID) values ('55555555-0000-0000-0000-" + String.format("%012d", i) + "')");
        }
    }

    private static int background(View tile) {
        // Throws ClassCastException if the tile's background is not a plain colour drawable.
        return ((ColorDrawable) tile.getBackground()).getColor();
    }

    private PosOrder orderAtTable1WithTeaAndCoffee() throws Exception {
        // Clicks the first table, waits until its lines adapter is up with that table selected,
        // then adds tea and coffee and waits until both lines are shown.
        PosOrder order = open(PosOrder.class, new Intent(app, PosOrder.class));
        order.tablesView.performItemClick(null, 0, 0);
        waitFor("the table's lines", () -> order.adapter != null && order.tables.selected == 0);
        order.materialsList.performItemClick(null, 0, 0);
        order.materialsList.performItemClick(null, 1, 1);
        waitFor("two lines", () -> order.adapter.getCount() == 2);
        return order;
    }

    @Test
    public void kitchenTicketOfTwoItemsGoesToTheKitchenPrinter() throws Exception {
        db.execSQL("insert into Printers (GUID, Number, Name, Address, ConnectionType) values ('" + KITCHEN
                + "', 1, 'Kitchen', 'TCP:127.0.0.7', 2)");
        Settings.printerOrdersDef = KITCHEN;
        PosOrder order = orderAtTable1WithTeaAndCoffee();
        String pos = order.currentGuid;
        assertEquals(TABLE1, db.getValueGuid("Pos", "TableGUID", "GUID = '" + pos + "'"));
        // The screen title carries the bill's number after ": ", read back from the Pos row.
        assertTrue(order.titleText.getText().toString().contains(": " + intOf("select Number as v from Pos where GUID = '" + pos + "'")));

        order.sendButton.performClick();
        waitFor("the kitchen ticket", () -> pngs("TCP_127.0.0.7").length == 1);

        // The ticket was drawn from the order's rows: both its items, under its daily number.
        List<String> items = itemGuids(pos);
        assertEquals(2, items.size());
        // The first entry of printedGuids is the quoted GUID list the ticket was drawn from; each
        // item GUID must appear in it, quotes included.
        String printed = order.orderPrint.printedGuids[0];
        for (String guid : items) {
            assertTrue(printed, printed.contains("'" + guid + "'"));
        }
        Bitmap png = decode(pngs("TCP_127.0.0.7")[0]);
        // The file is the ticket bitmap as drawn: same width and height.
        assertEquals(order.orderPrint.bitmap.getWidth(), png.getWidth());
        assertEquals(order.orderPrint.bitmap.getHeight(), png.getHeight());
        // The title takes the first big row, from 0 to top, and the number row the pageRowHeight
        // band under it; each band must hold some dark pixel.
        int top = order.orderPrint.getPageRowHeightBig();
        assertTrue("title blank", inked(png, 0, top));
        assertTrue("number row blank", inked(png, top, top + order.orderPrint.pageRowHeight));
        // Sent: the items are marked so the next send leaves them out, and the bill as sent.
        assertEquals(2, db.getCount("PosItems", "ParentGUID = '" + pos + "' and Printer = 1"));
        assertEquals(1, intOf("select Printer as v from Pos where GUID = '" + pos + "'"));
    }

    @Test
    public void aSecondSendCarriesOnlyTheNewItemsAndWithNoneNewPrintsNothing() throws Exception {
        // No printer is set here, so both tickets go to the "default" folder.
        PosSales sales = open(PosSales.class, new Intent(app, PosSales.class));
        sales.materialsList.performItemClick(null, 0, 0);
        sales.materialsList.performItemClick(null, 1, 1);
        sales.sendButton.performClick();
        waitFor("the first ticket", () -> pngs("default").length == 1);
        sales.materialsList.performItemClick(null, 0, 0);
        sales.sendButton.performClick();
        waitFor("the second ticket", () -> pngs("default").length == 2);
        // The two items of the first send and the one of the second: all three end up marked as
        // sent.
        assertEquals(3, db.getCount("PosItems", "Printer = 1"));
        // The third item alone: one item row fewer than the first ticket.
        File[] both = pngs("default");
        // listFiles gives no set order, so the files are sorted by the sequence in their names to
        // tell the first ticket from the second.
        java.util.Arrays.sort(both, (a, b) -> Long.compare(sequence(a), sequence(b)));
        int first = decode(both[0]).getHeight();
        int second = decode(both[1]).getHeight();
        assertTrue(first + " vs " + second, second < first);
        // Cleared so the wait below can only match a toast raised by this third send.
        ShadowToast.reset();
        sales.sendButton.performClick();
        waitFor("the answer", () -> app.getString(R.string.pos_nothing_to_print).equals(ShadowToast.getTextOfLatestToast()));
        // The send with nothing new wrote no third file.
        assertEquals(2, pngs("default").length);
    }

    /** The printer stand-in names its files receipt-<time>-<sequence>.png. */
    private static long sequence(File png) {
        String name = png.getName();
        // Takes the digits after the last '-' and drops ".png", e.g. "receipt-90-2.png" gives 2.
        return Long.parseLong(name.substring(name.lastIndexOf('-') + 1, name.length() - 4));
    }

    // From bytes: decoding from a file path needs java.io opened to Robolectric.
    private static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        // Yields null if the bytes are not an image, and the callers then fail on that null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static boolean inked(Bitmap b, int fromY, int toY) {
        // The band is clipped to the bitmap, so a band beyond it checks fewer rows, and an empty
        // band is false.
        for (int y = Math.max(0, fromY); y < Math.min(b.getHeight(), toY); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Only the red channel is tested: a pixel counts as ink when it is not fully
                // transparent and its red is under 128.
                if (Color.red(p) < 128 && Color.alpha(p) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void orderThatMayNotBePostedShowsWhyAndPrintsNothing() throws Exception {
        PosOrder order = orderAtTable1WithTeaAndCoffee();
        reachDemoLimit();
        order.sendButton.performClick();
        waitFor("the refusal", () -> app.getString(R.string.cannot_post).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal toast comes first; the pause and idle give any later printing work time to
        // show up before the checks that nothing was printed or marked.
        Thread.sleep(300);
        idle();
        assertNull(order.orderPrint);
        assertEquals(0, pngs("default").length);
        assertEquals(0, db.getCount("PosItems", "Printer <> 0"));
        assertEquals(0, db.getCount("Pos", "Printer <> 0"));
        // The wait dialog was either never made or is gone by now.
        assertTrue(order.dialogWait == null || !order.dialogWait.isShowing());
    }

    @Test
    public void postingATransactionMarksItPosted() throws Exception {
        PosSales sales = open(PosSales.class, new Intent(app, PosSales.class));
        sales.materialsList.performItemClick(null, 1, 1);
        String pos = sales.currentGuid;
        // Only the coffee, at position 1, was added, so the net total is its price 4.
        assertEquals(4.0, Double.parseDouble(value("select TotalNet as v from Pos where GUID = '" + pos + "'")), 0.001);
        sales.findViewById(R.id.pos_post).performClick();
        waitFor("the post", () -> sales.titleText.getText().toString().contains(app.getString(R.string.pos_posted)));
        assertEquals(PosTouchBase.STATE_POSTED, intOf("select StateBill as v from Pos where GUID = '" + pos + "'"));
        assertEquals(ADMIN, db.getValueGuid("Pos", "EditorGUID", "GUID = '" + pos + "'"));
        // Posting keeps the posted bill on screen.
        assertEquals(pos, sales.currentGuid);
        // A closed transaction takes no more items: the next one starts a new transaction.
        sales.materialsList.performItemClick(null, 0, 0);
        assertFalse(pos.equals(sales.currentGuid));
        // The new item went to a new bill, leaving the posted one with its single line.
        assertEquals(1, db.getCount("PosItems", "ParentGUID = '" + pos + "'"));
    }

    @Test
    public void refusedPostsShowTheirMessageAndChangeNothing() throws Exception {
        PosSales sales = open(PosSales.class, new Intent(app, PosSales.class));
        // Nothing sold yet.
        sales.findViewById(R.id.pos_post).performClick();
        idle();
        assertEquals(app.getString(R.string.pos_empty), ShadowToast.getTextOfLatestToast());
        // An empty post creates no Pos row at all.
        assertEquals(0, db.getCount("Pos", ""));
        // The demo at its limit.
        sales.materialsList.performItemClick(null, 0, 0);
        reachDemoLimit();
        sales.findViewById(R.id.pos_post).performClick();
        waitFor("the refusal", () -> app.getString(R.string.cannot_post).equals(ShadowToast.getTextOfLatestToast()));
        // The refused post left no bill in the posted state or beyond.
        assertEquals(0, db.getCount("Pos", "StateBill >= " + PosTouchBase.STATE_POSTED));
    }

    @Test
    public void payingPostsTheTransactionPrintsItsReceiptAndStartsANewOne() throws Exception {
        PosSales sales = open(PosSales.class, new Intent(app, PosSales.class));
        sales.materialsList.performItemClick(null, 0, 0);
        sales.materialsList.performItemClick(null, 1, 1);
        String pos = sales.currentGuid;
        sales.findViewById(R.id.pos_pay).performClick();
        waitFor("the receipt", () -> pngs("default").length == 1);
        assertEquals(PosTouchBase.STATE_POSTED, intOf("select StateBill as v from Pos where GUID = '" + pos + "'"));
        // Tea 2.5 plus coffee 4: paid 6.5.
        assertEquals(6.5, Double.parseDouble(value("select Paid as v from Pos where GUID = '" + pos + "'")), 0.001);
        // After paying, the screen drops the bill, back to the zero GUID and the "new" title, so
        // the next item starts a new one.
        assertEquals(PosBaseActivity.ZERO_GUID, sales.currentGuid);
        assertEquals(app.getString(R.string.pos_new), sales.titleText.getText().toString());
        Bitmap png = decode(pngs("default")[0]);
        // The receipt width is fixed, unlike the kitchen ticket, whose width comes from its print
        // object.
        assertEquals(PosBaseActivity.RECEIPT_WIDTH, png.getWidth());
        assertTrue(inked(png, 0, png.getHeight()));
    }

    @Test
    public void receiptOfAPostedTransactionPrintsTheCopyAndALongPressShowsThePreview() throws Exception {
        PosSales sales = open(PosSales.class, new Intent(app, PosSales.class));
        sales.materialsList.performItemClick(null, 0, 0);
        sales.findViewById(R.id.pos_post).performClick();
        waitFor("the post", () -> sales.titleText.getText().toString().contains(app.getString(R.string.pos_posted)));
        sales.findViewById(R.id.pos_receipt).performLongClick();
        idle();
        // The long press opens the preview dialog and prints nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, pngs("default").length);
        sales.findViewById(R.id.pos_receipt).performClick();
        waitFor("the copy", () -> pngs("default").length == 1);
        // The file must match, pixel for pixel, a receipt drawn again for the same bill under the
        // copy title.
        Bitmap copy = sales.drawReceipt(sales.currentGuid, app.getString(R.string.pos_receipt_copy), "", false);
        assertTrue(decode(pngs("default")[0]).sameAs(copy));
    }

    @Test
    public void migrateButtonTakesATapAgainAfterAMigration() throws Exception {
        String pos = "66666666-0000-0000-0000-000000000009";
        // An unexported bill in state 2 with one line of two teas, under the default POS pattern.
        db.execSQL("insert into Pos (GUID, Number, PosPatternsGUID, StateBill) values ('" + pos + "', 1, '"
                + AppFlags.posPatternsDef + "', 2)");
        db.execSQL("insert into PosItems (GUID, ParentGUID, Number, MaterialGUID, Qty, Price) values"
                + " ('77777777-0000-0000-0000-000000000001', '" + pos + "', 1, '" + TEA + "', 2, 2.5)");
        MigrateBilling migrate = open(MigrateBilling.class, new Intent(app, MigrateBilling.class));
        View button = migrate.findViewById(R.id.pos_list_action);
        button.performClick();
        // Done when the wait dialog is cleared and the bill is flagged as exported.
        waitFor("the migration", () -> migrate.dialogWait == null && db.getCount("Pos", "IsExport = 1") == 1);
        assertTrue(button.isEnabled());
    }

    @Test
    public void anImportedMaterialsOrderPrintsItsKitchenTicket() throws Exception {
        // The import adds Juice as a third material, which the sales screen lists at position 2.
        ImportExportTest.pick("Materials", 11, ImportExportTest.write("juice.csv", "Name\nJuice\n"));
        waitFor("the import", () -> ImportExportTest.message().equals("Rows imported: 1"));
        PosSales sales = open(PosSales.class, new Intent(app, PosSales.class));
        sales.materialsList.performItemClick(null, 2, 2);
        sales.sendButton.performClick();
        waitFor("the kitchen ticket", () -> pngs("default").length == 1);
    }

    @Test
    public void tablesWithOpenBillsShowInTheirColour() throws Exception {
        // Bills made on another device: T2's was sent to the kitchen, T3's is posted.
        db.execSQL("insert into Pos (GUID, Number, TableGUID, StateBill, Printer) values"
                + " ('66666666-0000-0000-0000-000000000002', 1, '" + TABLE2 + "', 0, 1),"
                + " ('66666666-0000-0000-0000-000000000003', 2, '" + TABLE3 + "', 2, 1)");
        PosOrder order = orderAtTable1WithTeaAndCoffee();
        waitFor("the colours", () -> order.tables.items[0].color != RecordListAdapter.COLOR_NONE);
        // Colours are compared as ARGB ints: the two tables with open bills each show their own
        // colour, and T3, whose bill is posted, stays white.
        assertEquals(-1218694, background(order.tables.getView(0, null, order.tablesView)));
        assertEquals(-814592, background(order.tables.getView(1, null, order.tablesView)));
        assertEquals(Color.WHITE, background(order.tables.getView(2, null, order.tablesView)));

        // Posted, T1's bill is closed and its table plain again.
        order.findViewById(R.id.pos_post).performClick();
        waitFor("the post", () -> db.getCount("Pos", "TableGUID = '" + TABLE1 + "' and StateBill = 2") == 1);
        // The tile is read again until its colour comes back white.
        waitFor("T1 plain", () -> background(order.tables.getView(0, null, order.tablesView)) == Color.WHITE);
    }

    @Test
    public void printerCardShowsTheStoredPrinter() throws Exception {
        db.execSQL("insert into Printers (GUID, Number, Name, Address, Model, ConnectionType) values ('" + KITCHEN
                + "', 1, 'Counter', 'TCP:127.0.0.50', 1, 2)");
        Settings.printersDef = KITCHEN;
        CardPrinters card = open(CardPrinters.class, new Intent(app, CardPrinters.class));
        waitFor("the stored printer", () -> card.addressEdit.getText().length() > 0);
        assertEquals("127.0.0.50", card.addressEdit.getText().toString());
        assertEquals("Network", card.connectionSpinner.getSelectedItem());
        assertEquals("Epson", card.modelSpinner.getSelectedItem());

        // Changed and saved, the card opened again shows the change; a test page goes to it.
        card.addressEdit.setText("usb-lp0");
        // Saved as ConnectionType 3, as the query below checks: here spinner position 2 is stored
        // as 3, while the model stays 1.
        card.connectionSpinner.setSelection(2);
        card.findViewById(R.id.printer_save).performClick();
        assertEquals("usb-lp0|3|1", value("select Address || '|' || ConnectionType || '|' || Model as v from Printers where GUID = '" + KITCHEN + "'"));
        // Opened this time by GUID in the intent rather than through the default printer setting.
        CardPrinters again = open(CardPrinters.class, new Intent(app, CardPrinters.class).putExtra("GUID", KITCHEN));
        waitFor("the saved printer", () -> again.addressEdit.getText().length() > 0);
        assertEquals("usb-lp0", again.addressEdit.getText().toString());
        assertEquals("USB", again.connectionSpinner.getSelectedItem());
        again.findViewById(R.id.printer_test).performClick();
        // With a USB address the test page lands in the folder named after it.
        waitFor("the test page", () -> pngs("usb-lp0").length == 1);
    }

    @Test
    public void stackedReceiptRowAndPrinterTextTakeOneRowPerLine() throws Exception {
        // A static setting the loop changes; it is restored in finally even when an assertion
        // fails.
        boolean rightLang = Settings.isUseRightLang;
        try {
            PaperBillPrint print = new PaperBillPrint();
            print.styleType = ArbDbClass.StyleType.Style2;
            int h = print.pageRowHeight;
            // Twenty rows tall, enough for every row drawn below.
            Canvas c = new Canvas(Bitmap.createBitmap(print.pageWidth, 20 * h, Bitmap.Config.ARGB_8888));
            // The item's line and its extra column 2 line under it, in either direction.
            for (boolean right : new boolean[] {false, true}) {
                Settings.isUseRightLang = right;
                // drawDetails returns the height it used: two rows, the item's line and its extra
                // line, with the language direction either way.
                assertEquals(2 * h, print.drawDetails(c, 0, ArbDbClass.TitleStyle.None, false, "Tea", "", "", "2", "", "2.5",
                        "", "", "5", "", "", "", "", "", "Lemon", "", false, true, false, false, false, true, true, false, false, false));
            }
            // A blank line in the printer text: its three lines, one row each.
            print.branchInfo.PrintInfo = "Thank you\n\nOpen daily\nSee you";
            assertEquals(10 + 3 * print.getHeightTextInfo(), print.drawInformationBottom(c, 10));
        } finally {
            Settings.isUseRightLang = rightLang;
        }
    }
}
