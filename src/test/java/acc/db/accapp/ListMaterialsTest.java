/*
 * Robolectric tests run the materials list screen and check the quantities it shows and the bills
 * it writes. openData builds a database with two stores, three groups (Hot drinks under Drinks),
 * three materials and four posted bills, and every expected quantity follows from those bills.
 * open and reload trigger a load, then waitLoaded polls through waitUntil until a new ScanHandler
 * is the list's adapter, and rows renders each adapter row as text. Static flags in AppGlobals,
 * AppMode and AppFlags are captured when the test instance is built and restored in tearDown.
 * tearDown then fails on any entry in ArbGlobal.errors, so tests that provoke errors clear the
 * list themselves.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The materials list, run from its screen: filters, date, barcode, options and manual balance. */
@RunWith(RobolectricTestRunner.class)
public class ListMaterialsTest {
    /**
     * MAIN is not inserted here; bills refer to it next to BRANCH, which openData adds.
     */
    static final String MAIN = "D33BFC14-8158-4F42-8965-C094A3E85D56";
    static final String BRANCH = "22222222-0000-0000-0000-000000000002";
    static final String TEA = "11111111-0000-0000-0000-000000000001";
    /**
     * Stock-in and stock-out bill patterns: Tea shows 6 = 5 in minus 1 out at Main plus 2 in at
     * Branch.
     */
    static final String IN = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
    static final String OUT = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
    /**
     * One character short of a GUID; openData appends A, B or C to form the three group GUIDs.
     */
    private static final String G = "33333333-0000-0000-0000-00000000000";

    /**
     * JUnit builds a new instance for each test, so this array holds the values from before setUp
     * changed them; tearDown's casts rely on the element order and types.
     */
    private final Object[] saved = {AppGlobals.userGuid, AppMode.currentMode, AppFlags.isShowManualInventory,
            AppMode.hasManualPermission, AppFlags.barcodeBegin, AppFlags.barcodeCode};
    private ListMaterials list;

    /** Stores Main and Branch, groups Drinks > Hot drinks and Food, Tea, Rice, Coffee and stock bills. */
    static void openData(String name) {
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(RuntimeEnvironment.getApplication(), name));
        AppGlobals.userGuid = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";
        ArbDbSQL db = AppGlobals.getDb();
        db.execSQL("insert into Stores (GUID, Number, Code, Name) values ('" + BRANCH + "', 2, '2', 'Branch')");
        db.execSQL("insert into Groups (GUID, Code, Name, ParentGUID) values ('" + G + "A', '1', 'Drinks', ''),"
                + " ('" + G + "B', '2', 'Food', ''), ('" + G + "C', '3', 'Hot drinks', '" + G + "A')");
        // Tea has a second unit, box, of 10 pieces, used by the unit test; Tea's barcode is 6001,
        // Rice's second barcode is 6002, and Coffee's 6003 exists only in BarcodeMat.
        db.execSQL("insert into Materials (GUID, Code, Name, GroupGUID, Unity, Unit2, Unit2Fact, Barcode, Barcode2) values"
                + " ('" + TEA + "', '01', 'Tea', '" + G + "A', 'pc', 'box', 10, '6001', ''),"
                + " ('11111111-0000-0000-0000-000000000002', '02', 'Rice', '" + G + "B', 'kg', '', 1, '', '6002'),"
                + " ('11111111-0000-0000-0000-000000000003', '03', 'Coffee', '" + G + "C', 'pc', '', 1, '', '')");
        db.execSQL("insert into BarcodeMat (GUID, MaterialGUID, Barcode) values (1, '11111111-0000-0000-0000-000000000003', '6003')");
        // Dated bills let the calendar test cut them off: at 2024-02-15 Tea has 5 − 1 = 4 and Rice
        // 0, since its only bill is from March.
        bill(1, IN, MAIN, "2024-01-10", TEA, 5);
        bill(2, OUT, MAIN, "2024-02-01", TEA, 1);
        bill(3, IN, BRANCH, "2024-03-01", TEA, 2);
        bill(4, IN, BRANCH, "2024-03-01", "11111111-0000-0000-0000-000000000002", 7);
    }

    /**
     * Bill and item GUIDs are "B" and "I" plus n, so n must not repeat within one database; each
     * bill holds one posted line.
     */
    static void bill(int n, String pattern, String store, String date, String material, double qty) {
        AppGlobals.getDb().execSQL("insert into Bills (GUID, Date, BillsPatternsGUID, StoreGUID, IsPosted) values ('B" + n
                + "', '" + date + "', '" + pattern + "', '" + store + "', 1)");
        AppGlobals.getDb().execSQL("insert into BillItems (GUID, ParentGUID, MaterialGUID, Qty) values ('I" + n + "', 'B" + n
                + "', '" + material + "', " + qty + ")");
    }

    /** Runs the main looper until done holds and no progress dialog shows (at most 30 s). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper so posted UI work runs, then sleeps 10 ms; after 30 s
        // the assertion fails with the logged errors as its message.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // done alone is not enough: a showing progress dialog means a load is still under way.
            if (done.getAsBoolean() && !(d instanceof ProgressDialog && d.isShowing())) {
                return;
            }
            assertTrue("timed out " + ArbGlobal.errors, System.currentTimeMillis() < end);
        }
    }

    /** What each row of the list shows, "code name quantity". */
    static List<String> rows(ListView view) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = view.getAdapter();
        // A list with no adapter gives an empty result; getView with no recycled view builds a
        // fresh row each time.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, view);
            out.add(((TextView) row.findViewById(R.id.rowCode)).getText() + " " + ((TextView) row.findViewById(R.id.rowName)).getText()
                    + " " + ((TextView) row.findViewById(R.id.rowQty)).getText());
        }
        return out;
    }

    /** The prompt now showing (not a progress dialog), or null. */
    static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, skipping dismissed and progress dialogs; a
        // DatePickerDialog is an AlertDialog, so the calendar test can cast the result.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static int count(String table, String where) {
        return AppGlobals.getDb().getCount(table, where);
    }

    @Before
    public void setUp() {
        AppMode.currentMode = 0;
        AppFlags.isShowManualInventory = false;
        ArbGlobal.errors.clear();
        openData("materials");
    }

    @After
    public void tearDown() {
        // Statics are restored before the errors check, so a failing check still leaves them reset
        // for the next test.
        AppGlobals.userGuid = (String) saved[0];
        AppMode.currentMode = (Integer) saved[1];
        AppFlags.isShowManualInventory = (Boolean) saved[2];
        AppMode.hasManualPermission = (Boolean) saved[3];
        AppFlags.barcodeBegin = (String) saved[4];
        AppFlags.barcodeCode = (Integer) saved[5];
        assertTrue(ArbGlobal.errors.toString(), ArbGlobal.errors.isEmpty());
    }

    /** Opens the list as the main screen does and waits for its first load. */
    private void open() throws Exception {
        list = Robolectric.buildActivity(ListMaterials.class, new Intent(RuntimeEnvironment.getApplication(), ListMaterials.class))
                .setup().get();
        waitLoaded(null);
    }

    /** Runs action, then waits for the list to load anew. */
    private void reload(Runnable action) throws Exception {
        // The handler in place before the action is captured, and waitLoaded waits for a different
        // one, so an action that never reloads times out here.
        ScanHandler before = list.scanHandler;
        action.run();
        waitLoaded(before);
    }

    private void waitLoaded(ScanHandler before) throws Exception {
        // Passing null from open lets any handler count; the adapter must also already be that
        // handler.
        waitUntil(() -> !list.isLoading && list.scanHandler != null && list.scanHandler != before
                && list.listView.getAdapter() == list.scanHandler);
    }

    private List<String> rows() {
        return rows(list.listView);
    }

    private void pick(View edit, int item) throws Exception {
        reload(() -> {
            edit.performClick();
            // The click opens a choice prompt, and clickOnItem picks the entry at index item.
            shadowOf(latestAlert()).clickOnItem(item);
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsQuantitiesAtTheDateAndFiltersNarrowIt() throws Exception {
        open();
        assertEquals(List.of("01 Tea 6.00 pc", "02 Rice 7.00 kg", "03 Coffee 0.00 pc"), rows());

        // A date picked in the calendar: only the bills up to it count.
        reload(() -> {
            list.calendarEdit.performClick();
            DatePickerDialog picker = (DatePickerDialog) latestAlert();
            // Months count from 0, so this is 2024-02-15.
            picker.updateDate(2024, 1, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // Up to 2024-02-15 Tea has 5 − 1 = 4; the March bills of Tea and Rice are left out.
        assertEquals(List.of("01 Tea 4.00 pc", "02 Rice 0.00 kg", "03 Coffee 0.00 pc"), rows());

        // Group Drinks (item 1 after "all") takes its sub-group Hot drinks too.
        pick(list.groupsEdit, 1);
        assertEquals(List.of("01 Tea 4.00 pc", "03 Coffee 0.00 pc"), rows());

        // Store Branch (item 2), today: its own stock only.
        reload(() -> list.calendarEdit.setDate(AppGlobals.getDateNow()));
        // The group filter Drinks is still set, so Rice stays hidden; Branch today holds Tea's 2
        // and no Coffee.
        pick(list.storesEdit, 2);
        assertEquals(List.of("01 Tea 2.00 pc", "03 Coffee 0.00 pc"), rows());
    }

    @Test
    public void optionsPromptSetsManualInventoryAndSortOrder() throws Exception {
        open();
        reload(() -> {
            list.findViewById(R.id.imgSettings).performClick();
            AlertDialog prompt = latestAlert();
            // Items 1 to 3 are each toggled once before OK; the checks below give the combined
            // effect, from manual inventory on to rows sorted by code in reverse.
            for (int i = 1; i <= 3; i++) {
                shadowOf(prompt).clickOnItem(i);
            }
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertTrue(AppFlags.isShowManualInventory);
        assertTrue(Settings.getBool("isShowManualInventory", false));
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_manual).getVisibility());
        assertEquals(View.GONE, list.unitySpinner.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_calender).getVisibility());
        assertEquals(List.of("03 Coffee 0.00 pc", "02 Rice 7.00 kg", "01 Tea 6.00 pc"), rows());
    }

    @Test
    public void newDateIconAndReloadShowWhatTheDatabaseNowHolds() throws Exception {
        open();
        // Typing 6001 and pressing Done selects Tea, row 0.
        list.barcodeEdit.setText("6001");
        list.barcodeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(0, list.scanHandler.selected);

        // A bill written elsewhere: the date icon reads the selected material again.
        bill(9, IN, MAIN, "2024-01-01", TEA, 3);
        list.findViewById(R.id.lay_calender).performClick();
        waitUntil(() -> rows().get(0).equals("01 Tea 9.00 pc"));
        assertEquals(0, list.scanHandler.selected);

        // Reload lists a material added since, among those the typed text matches.
        AppGlobals.getDb().execSQL("insert into Materials (GUID, Code, Name, Barcode) values ('M4', '04', 'Sugar', '60014')");
        reload(() -> list.findViewById(R.id.imgScan).performClick());
        assertEquals(List.of("01 Tea 9.00 pc", "04 Sugar 0.00 "), rows());
    }

    @Test
    public void barcodeTypedOrScannedFindsItsMaterialOrSaysItIsNotFound() throws Exception {
        open();
        // Typing narrows the list.
        list.barcodeEdit.setText("cof");
        assertEquals(List.of("03 Coffee 0.00 pc"), rows());
        list.barcodeEdit.setText("");
        assertEquals(3, rows().size());

        // A scan (a long press starts the scanner) finds a material by an extra barcode.
        assertTrue(list.barcodeEdit.performLongClick());
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The spaces around the scan result are trimmed into the edit, and 6003, found in
        // BarcodeMat, selects Coffee.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " 6003 "));
        assertEquals("6003", list.barcodeEdit.getText().toString());
        assertEquals("Coffee", list.scanHandler.getSelected().name);

        // A scale barcode holds the code after its prefix.
        AppFlags.barcodeBegin = "21";
        AppFlags.barcodeCode = 2;
        // "210200150" starts with the prefix 21, and the two characters after it, 02, are Rice's
        // code.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "210200150"));
        assertEquals("Rice", list.scanHandler.getSelected().name);

        // An unknown barcode raises a toast and clears the selection to -1.
        list.barcodeEdit.setText("9999");
        list.barcodeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(list.getString(R.string.material_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, list.scanHandler.selected);

        // A cancelled scan carries no data and only raises the cancel toast.
        shadowOf(list).receiveResult(scan, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(list.getString(R.string.RearchMaterialCanceled), ShadowToast.getTextOfLatestToast());
    }

    /** Taps row position, types qty in the prompt and confirms; waits for the list to load again. */
    private void enterQuantity(int position, String qty) throws Exception {
        reload(() -> {
            // The row is built fresh by the handler and clicked; the prompt it opens holds an
            // EditText for the quantity.
            list.scanHandler.getView(position, null, list.listView).performClick();
            AlertDialog prompt = latestAlert();
            ((EditText) shadowOf(prompt).getView()).setText(qty);
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    /** Tea in the main store's bills of pattern. */
    private static double stock(String pattern) {
        // Sums Tea's lines in Main's bills of the given pattern, so each check reads one side of
        // the stock only.
        ArbDbCursor c = AppGlobals.getDb().rawQuery("select sum(BillItems.Qty) as S from BillItems inner join Bills on Bills.GUID = ParentGUID"
                + " where BillsPatternsGUID = '" + pattern + "' and Bills.StoreGUID = '" + MAIN + "' and MaterialGUID = '" + TEA + "'");
        try {
            return c.moveToFirst() ? c.getDouble("S") : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void newQuantityWritesTheStoreBillAndTheListShowsIt() throws Exception {
        AppFlags.isShowManualInventory = true;
        open();
        // Tea shows 6 and the new count is 10, so 4 more go into today's stock-in bill at Main: 5
        // + 4.
        enterQuantity(0, "10");
        assertEquals("01 Tea 10.00 pc", rows().get(0));
        assertEquals(5 + 4, stock(IN), 1e-9);
        String today = "Date = '" + AppGlobals.getDateNow() + "' and BillsPatternsGUID = ";
        assertEquals(1, count("Bills", today + "'" + IN + "' and StoreGUID = '" + MAIN + "'"));

        // Less than shown goes out; in a unit of 10 the line is in base units.
        list.unitySpinner.setSelection(1);
        // Unit 1 is Tea's box of 10, so 0.5 box is 5 pieces below the 10 held, and 5 goes out: 1 +
        // 5.
        enterQuantity(0, "0.5");
        assertEquals("01 Tea 0.50 box", rows().get(0));
        assertEquals(1 + 5, stock(OUT), 1e-9);
        // A second change on the same side re-saves that bill with both lines.
        enterQuantity(1, "3");
        assertEquals(1, count("Bills", today + "'" + OUT + "'"));
        assertEquals(List.of("01 Tea 0.50 box", "02 Rice 3.00 kg", "03 Coffee 0.00 pc"), rows());
    }

    @Test
    public void aTransactionThatCannotStartStillClosesTheWaitAndReloads() throws Exception {
        AppFlags.isShowManualInventory = true;
        open();
        // The closed database makes the update's transaction fail to start; the errors it logs are
        // cleared at the end for tearDown.
        AppGlobals.getDb().close();
        int shown = ShadowDialog.getShownDialogs().size();
        list.scanHandler.getView(0, null, list.listView).performClick();
        AlertDialog prompt = latestAlert();
        ((EditText) shadowOf(prompt).getView()).setText("10");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt, the update's wait, then the reload's (which fails on the closed database).
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 3 && !list.isLoading);
        // The last dialog is the reload's wait, so the failure still reached the reload step.
        assertEquals(list.getString(R.string.Loading), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        ArbGlobal.errors.clear();
    }

    /** Opens the prompt by click, checks its text and says Yes; waits for the list to load again. */
    private void confirm(Runnable click, int message) throws Exception {
        reload(() -> {
            click.run();
            // The prompt's text is checked before Yes, so the wrong prompt fails the test.
            assertEquals(list.getString(message), shadowOf(latestAlert()).getMessage());
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    @Test
    public void saveStartsNewBillsAndDeleteTakesTheSessionBack() throws Exception {
        AppFlags.isShowManualInventory = true;
        // Mode 1 is set because mode 0 refuses the delete, as the last test shows.
        AppMode.currentMode = 1;
        open();
        // The reload and save icons show, with room to tap.
        assertTrue(list.findViewById(R.id.imgScan).getWidth() > 0 && list.findViewById(R.id.imgRecord).getWidth() > 0);
        // Coffee goes from 0 to 4, and the bill count after that is the baseline for save and
        // delete.
        enterQuantity(2, "4");
        int bills = count("Bills", "");

        // Save: the bills stay, and the next change goes into a new one.
        confirm(list.findViewById(R.id.imgRecord)::performClick, R.string.MsgSaveMaterial);
        // After the save the change to 6 needs one more bill, not an edit of the saved one.
        enterQuantity(2, "6");
        assertEquals(bills + 1, count("Bills", ""));
        assertEquals("03 Coffee 6.00 pc", rows().get(2));

        // Delete: only the bills since the save go.
        confirm(list.findViewById(R.id.imgRecord)::performLongClick, R.string.MsgDeleteMaterials);
        // Delete removes only the bill since the save, and Coffee drops back to the saved 4.
        assertEquals(bills, count("Bills", ""));
        assertEquals("03 Coffee 4.00 pc", rows().get(2));
    }

    @Test
    public void withoutModePermissionOrDemoRoomNothingIsWritten() throws Exception {
        open();
        // Manual inventory off: a tap only selects, and save does nothing.
        list.scanHandler.getView(0, null, list.listView).performClick();
        assertEquals(0, list.scanHandler.selected);
        list.findViewById(R.id.imgRecord).performClick();
        assertNull(latestAlert());

        // Mode 0 may not delete.
        AppFlags.isShowManualInventory = true;
        list.findViewById(R.id.imgRecord).performLongClick();
        idle();
        assertEquals(list.getString(R.string.LimitedUserPermission), ShadowToast.getTextOfLatestToast());
        assertNull(latestAlert());

        // At the demo's limit of documents a new quantity is refused and the list keeps the old one.
        int free = LicenseState.demoLimit() - AppGlobals.getUsedCount();
        for (int i = 0; i < free; i++) {
            AppGlobals.getDb().execSQL("insert into Bills (GUID) values ('F" + i + "')");
        }
        enterQuantity(0, "10");
        assertEquals(list.getString(R.string.demo_limit_reached), ShadowToast.getTextOfLatestToast());
        // The refused quantity leaves the row at 6, the used count at the limit and Tea's stock-in
        // at 5; the entry logged with Acc134 is cleared for tearDown.
        assertEquals("01 Tea 6.00 pc", rows().get(0));
        assertEquals(LicenseState.demoLimit(), AppGlobals.getUsedCount());
        assertEquals(5, stock(IN), 1e-9);
        assertTrue(ArbGlobal.errors.toString().contains("Acc134"));
        ArbGlobal.errors.clear();

        // A user without the ManualInventory right gets no quantity prompt.
        AppGlobals.getDb().execSQL("update Users set IsAdmin = 0");
        AppGlobals.getDb().execSQL("insert into UserPower (GUID, ParentGUID, KeyName, IsAllow) values"
                + " ('P1', '" + AppGlobals.userGuid + "', 'ManualInventory', 0)");
        reload(() -> list.findViewById(R.id.imgScan).performClick());
        // Resetting toasts makes sure the toast checked next comes from this tap.
        ShadowToast.reset();
        list.scanHandler.getView(1, null, list.listView).performClick();
        idle();
        assertEquals(list.getString(R.string.LimitedUserPermission), ShadowToast.getTextOfLatestToast());
        assertNull(latestAlert());

        // The caption's long press opens the manual inventory count.
        list.findViewById(R.id.txtNextMaterial).performLongClick();
        // The long press starts ManualInventory, read from the next started intent.
        assertEquals(ManualInventory.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
