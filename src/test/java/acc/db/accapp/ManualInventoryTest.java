package acc.db.accapp;

import static acc.db.accapp.ListMaterialsTest.count;
import static acc.db.accapp.ListMaterialsTest.latestAlert;
import static acc.db.accapp.ListMaterialsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The manual stock count, run from its screen: counting by barcode, correcting a count, stores. */
@RunWith(RobolectricTestRunner.class)
public class ManualInventoryTest {
    private String userGuid;
    private ManualInventory screen;

    @Before
    public void setUp() {
        userGuid = AppGlobals.userGuid;
        ArbGlobal.errors.clear();
        ListMaterialsTest.openData("inventory");
    }

    @After
    public void tearDown() {
        AppGlobals.userGuid = userGuid;
        assertTrue(ArbGlobal.errors.toString(), ArbGlobal.errors.isEmpty());
    }

    /** Opens the screen as the main screen does and waits for the count to be listed. */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(ManualInventory.class, new Intent(RuntimeEnvironment.getApplication(), ManualInventory.class))
                .setup().get();
        waitListed(null);
    }

    private void waitListed(ListAdapter before) throws Exception {
        waitUntil(() -> !screen.isLoading && screen.adapter != null && screen.adapter != before
                && screen.listView.getAdapter() == screen.adapter);
    }

    private List<String> rows() {
        return ListMaterialsTest.rows(screen.listView);
    }

    /** Types code and presses Enter; waits for the list to load again. */
    private void countCode(String code) throws Exception {
        ListAdapter before = screen.adapter;
        screen.barcodeEdit.setText(code);
        screen.barcodeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitListed(before);
        assertEquals("", screen.barcodeEdit.getText().toString());
    }

    @Test
    public void countingByBarcodeListsTheItemsAndACountCanBeCorrected() throws Exception {
        open();
        assertEquals(ListMaterialsTest.MAIN, screen.storesEdit.getGUID());
        assertEquals(List.of(), rows());

        countCode("6001");
        countCode("6003");
        // A scan (long press starts the scanner) counts the same way.
        ListAdapter before = screen.adapter;
        assertTrue(screen.barcodeEdit.performLongClick());
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6001"));
        waitListed(before);
        // Counted / in the books of the main store today / difference.
        assertEquals(List.of("01 Tea 2.00 / 4.00  (-2.00)", "03 Coffee 1.00 / 0.00  (1.00)"), rows());
        assertEquals(1, count("Inventory", "IsPosted = 0 and StoreGUID = '" + ListMaterialsTest.MAIN + "'"));
        assertEquals(2, count("InventoryItems", "ParentGUID = '" + screen.inventoryGUID + "'"));

        // A tap on a row corrects its count.
        screen.adapter.getView(0, null, screen.listView).performClick();
        AlertDialog prompt = latestAlert();
        ((EditText) shadowOf(prompt).getView()).setText("5");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list shows the new count at once; the database has it once the worker is done.
        waitUntil(() -> count("InventoryItems", "Qty = 5 and MaterialGUID = '" + ListMaterialsTest.TEA + "'") == 1);
        assertEquals("01 Tea 5.00 / 4.00  (1.00)", rows().get(0));
    }

    @Test
    public void unknownBarcodeWritesNothingAndEachStoreHasItsOwnCount() throws Exception {
        open();
        screen.barcodeEdit.setText("9999");
        screen.barcodeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> screen.getString(R.string.material_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9999", screen.barcodeEdit.getText().toString());
        assertEquals(0, count("Inventory", ""));
        assertEquals(List.of(), rows());

        // A cancelled scan says so.
        screen.barcodeEdit.performLongClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.RearchMaterialCanceled), ShadowToast.getTextOfLatestToast());

        countCode("6001");
        // Another store (item 2 after "all") starts its own count.
        ListAdapter before = screen.adapter;
        screen.storesEdit.performClick();
        shadowOf(latestAlert()).clickOnItem(2);
        waitListed(before);
        assertNull(latestAlert());
        assertEquals(List.of(), rows());
        countCode("6002");
        assertEquals(List.of("02 Rice 1.00 / 7.00  (-6.00)"), rows());
        assertEquals(1, count("Inventory", "StoreGUID = '" + ListMaterialsTest.BRANCH + "'"));

        // Back to the main store: its open count again.
        before = screen.adapter;
        screen.storesEdit.performClick();
        shadowOf(latestAlert()).clickOnItem(1);
        waitListed(before);
        assertEquals(List.of("01 Tea 1.00 / 4.00  (-3.00)"), rows());
    }
}
