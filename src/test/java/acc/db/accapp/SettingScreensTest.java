/*
 * Robolectric tests drive the general settings screen, the rename list and the two role screens
 * against a database opened for each test. They check both what the screens show and what ends up
 * stored. setUp snapshots the static settings and flags these screens write and fixes the role
 * rules, and tearDown writes them back, because those statics outlive a single test. Rows are
 * seeded with raw SQL before a screen is built, so the screen reads them when it starts. Storage
 * is checked through the stored and waitForWaitDialog helpers imported from SettingsTest.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static acc.db.accapp.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.acclib.CalendarEdit;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.SettingGeneral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.UUID;

/** The general settings of the other version, the renames and the role lists. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * A second user GUID; the locked-settings test opens the general screen as this user and
     * expects the company name under it and not under ADMIN.
     */
    static final String CLERK = "C2222222-3333-4444-5555-666666666666";

    /**
     * Values read in setUp and restored in tearDown, since the screens write these static fields
     * and the next test would otherwise inherit them.
     */
    private Application app;
    private String companyName, taxNumber, beginningDate;
    private boolean keepScreen;
    private int partPosType, indexScreenFont, maxDaily, maxRoles, timer;
    private ArbDbClass.TypeSize typeSize;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The assertion message is AppGlobals.lastError, so a failed open of the database named
        // "screens" reports why.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "screens"));
        AppGlobals.userGuid = ADMIN;
        // Cleared so a test can assert that a change set activeForm to the screen and a save
        // cleared it again.
        AppGlobals.activeForm = null;
        companyName = Setting.companyName;
        taxNumber = Setting.taxNumber;
        beginningDate = Settings.beginningDate;
        keepScreen = Settings.isKeepScreen;
        partPosType = Settings.partPosType;
        indexScreenFont = Settings.indexScreenFont;
        typeSize = Setting.typeSize;
        maxDaily = AppFlags.maxDaily;
        maxRoles = AppFlags.maximumRoleSystem2;
        timer = AppFlags.timerScreenSaver;
        // Fixed role rules, so each role test starts from the same filter; the rules test changes
        // the first three itself.
        AppFlags.isShowPostedBillRole = false;
        AppFlags.isShowTypeRole = false;
        AppFlags.maximumRoleSystem2 = 11;
        AppFlags.timerScreenSaver = 2;
        Settings.delayMinuteRole = 0;
    }

    @After
    public void tearDown() {
        Setting.companyName = companyName;
        Setting.taxNumber = taxNumber;
        Settings.beginningDate = beginningDate;
        Settings.isKeepScreen = keepScreen;
        Settings.partPosType = partPosType;
        Settings.indexScreenFont = indexScreenFont;
        Setting.typeSize = typeSize;
        AppFlags.maxDaily = maxDaily;
        AppFlags.isShowPostedBillRole = false;
        AppFlags.isShowTypeRole = false;
        AppFlags.maximumRoleSystem2 = maxRoles;
        AppFlags.timerScreenSaver = timer;
        // Tests end logged out as ZERO, the scope the tests use for values shared by every user.
        AppGlobals.userGuid = ZERO;
        AppGlobals.activeForm = null;
    }

    private static void sql(String text) {
        // Runs a statement on the open database directly, bypassing any screen.
        AppGlobals.getDb().execSQL(text);
    }

    private static SettingGeneral openGeneral() {
        SettingGeneral screen = Robolectric.buildActivity(SettingGeneral.class).setup().get();
        // Running the main looper's queued tasks lets the screen finish loading its stored values
        // before a test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static boolean checked(SettingGeneral screen, int id) {
        // Casting to CompoundButton lets one helper read radio buttons and check boxes alike.
        return ((android.widget.CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static String text(SettingGeneral screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void generalSettingsSavedAreShownWhenTheScreenOpensAgain() throws Exception {
        SettingGeneral screen = openGeneral();
        // Changing the font or keep-screen option marks the screen as the active unsaved form and
        // shows the restart toast.
        screen.findViewById(R.id.radioLargeFont).performClick();
        screen.findViewById(R.id.checkKeepScreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(screen, AppGlobals.activeForm);
        assertEquals(app.getString(R.string.setting_restart), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.editCompanyName)).setText("Shop One");
        ((TextView) screen.findViewById(R.id.editTaxNumber)).setText("300100");
        screen.findViewById(R.id.radioPosRestaurant).performClick();
        ((CalendarEdit) screen.findViewById(R.id.editBeginningDate)).onDateSet(null, 2024, 0, 1);

        // The menu image saves in the background behind a wait dialog; after it activeForm is null
        // again.
        screen.findViewById(R.id.imageMenu).performClick();
        waitForWaitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppGlobals.activeForm);
        // The company name is stored per user under ADMIN, while the POS type ("1" for the
        // restaurant radio) and the fiscal start are stored under ZERO for everyone.
        assertEquals("Shop One", stored("companyName", ADMIN));
        assertEquals("1", stored("partPosType", ZERO));
        assertEquals("2024-01-01", stored("beginningDate", ZERO));
        // No closing date was stored: it is saved empty, not as today.
        assertEquals("", stored("closingDate", ZERO));

        // A new start: defaults in memory, the database opened again, the user's values read.
        Setting.companyName = "";
        Setting.taxNumber = "";
        Settings.beginningDate = "";
        Settings.isKeepScreen = false;
        Settings.partPosType = 0;
        Settings.indexScreenFont = 0;
        Setting.typeSize = ArbDbClass.TypeSize.Small;
        // Reopening the database and reloading the user settings makes the second screen show
        // values read from storage, not the ones left in memory.
        assertTrue(AppGlobals.openDatabase(app, "screens"));
        AppFlags.reloadUserSettings();
        screen = openGeneral();
        assertTrue(checked(screen, R.id.radioLargeFont));
        assertFalse(checked(screen, R.id.radioSmallFont));
        assertTrue(checked(screen, R.id.checkKeepScreen));
        assertTrue(checked(screen, R.id.radioPosRestaurant));
        assertEquals("Shop One", text(screen, R.id.editCompanyName));
        assertEquals("300100", text(screen, R.id.editTaxNumber));
        assertEquals("2024-01-01", ((CalendarEdit) screen.findViewById(R.id.editBeginningDate)).getDate());
        assertNull(AppGlobals.activeForm);
    }

    @Test
    public void lockedGeneralSettingsAreSavedBackUnchanged() throws Exception {
        // The demo locks the optional parts; a user who is no administrator the fiscal period.
        Settings.setValue("isPartCurrency", "true", ZERO);
        // Written to storage before the screen opens, so the disabled fields show these values.
        Settings.setValue("beginningDate", "2023-01-01", ZERO);
        AppGlobals.userGuid = CLERK;
        SettingGeneral screen = openGeneral();
        assertFalse(screen.findViewById(R.id.checkPartCurrency).isEnabled());
        assertTrue(checked(screen, R.id.checkPartCurrency));
        CalendarEdit begin = screen.findViewById(R.id.editBeginningDate);
        assertFalse(begin.isEnabled());
        assertEquals("2023-01-01", begin.getDate());
        assertTrue(screen.findViewById(R.id.checkPartPos).isEnabled());

        ((TextView) screen.findViewById(R.id.editCompanyName)).setText("Clerk shop");
        screen.findViewById(R.id.imageMenu).performClick();
        waitForWaitDialog();
        assertEquals("Clerk shop", stored("companyName", CLERK));
        // No ADMIN row means the save wrote the name only for the clerk logged in.
        assertNull(stored("companyName", ADMIN));
        // The disabled fields go back to storage with the values read when the screen opened.
        assertEquals("true", stored("isPartCurrency", ZERO));
        assertEquals("2023-01-01", stored("beginningDate", ZERO));
    }

    /** The word and the name each row of the list shows. */
    private static ArrayList<String> rows(ViewGroup list) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // The first child of each row holds the code and the second the shown name, joined as
            // for example "Material=Article".
            out.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
        }
        return out;
    }

    @Test
    public void renamesShowTheirRowsInOrder() throws Exception {
        // Only the two rows with IsView 1 should show, ordered by Number, so Material (1) comes
        // before Customer (2), and Hidden (IsView 0) is left out.
        sql("insert into Translation (GUID, Number, Code, Name, LatinName, IsView) values "
                + "('" + UUID.randomUUID() + "', 2, 'Customer', 'Client', 'Client', 1), "
                + "('" + UUID.randomUUID() + "', 1, 'Material', 'Article', 'Article', 1), "
                + "('" + UUID.randomUUID() + "', 3, 'Hidden', 'Secret', 'Secret', 0)");
        SettingRename screen = Robolectric.buildActivity(SettingRename.class).setup().get();
        waitForWaitDialog();
        // The list fills after a background load, so the test polls until exactly two rows exist.
        waitFor("the list", () -> screen.listView.getChildCount() == 2);
        assertEquals("[Material=Article, Customer=Client]", rows(screen.listView).toString());
    }

    private static void bill(int numberDay, String time, int state, int recycle, String date) {
        // DateTime is the date plus the time, e.g. bill(3, "09:00:00", 0, 0, today) gives "today
        // 09:00:00"; TypeBill is always 1.
        sql("insert into Pos (GUID, NumberDay, Date, DateTime, StateBill, IsRecycleBin, TypeBill) values ('"
                + UUID.randomUUID() + "', " + numberDay + ", '" + date + "', '" + date + " " + time + "', "
                + state + ", " + recycle + ", 1)");
    }

    private static String list(Adapter adapter) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item's toString is what the list compares, giving strings such as "[5, 3]".
            out.add(adapter.getItem(i).toString());
        }
        return out.toString();
    }

    @Test
    public void roleListsShowTodaysOpenBillsAndTheRoleScreenFollowsNewOnes() throws Exception {
        String today = AppGlobals.getDateNow();
        // Only bills 3 and 5 are open, out of the recycle bin and dated today; 7 is posted, 9 is
        // recycled and 11 is from another date.
        bill(3, "09:00:00", 0, 0, today);
        bill(5, "08:00:00", 0, 0, today);
        bill(7, "10:00:00", 2, 0, today); // posted
        bill(9, "07:00:00", 0, 1, today); // in the recycle bin
        bill(11, "06:00:00", 0, 0, "2000-01-01");
        ListView listView = Robolectric.buildActivity(RoleSystem.class).setup().get().listView;
        waitFor("the list", () -> listView.getAdapter() != null);
        // The order follows DateTime, not the day number: bill 5 at 08:00 comes before bill 3 at
        // 09:00.
        assertEquals("[5, 3]", list(listView.getAdapter()));

        // The controller is kept so the screen can be paused later.
        ActivityController<RoleSystemScreen> controller = Robolectric.buildActivity(RoleSystemScreen.class).setup();
        RoleSystemScreen screen = controller.get();
        GridView grid = screen.gridView;
        assertEquals("[5, 3]", list(grid.getAdapter()));
        // Bill 12 appears without reopening the screen, so the running screen reads the table
        // again; waitFor polls until a third item shows.
        bill(12, "11:00:00", 0, 0, today);
        waitFor("the list", () -> grid.getAdapter().getCount() == 3);
        assertEquals("[5, 3, 12]", list(grid.getAdapter()));

        // Out of sight it reads nothing more.
        controller.pause();
        bill(13, "12:00:00", 0, 0, today);
        // The pause gives the screen time in which it could have read bill 13; the count staying
        // at 3 shows it did not.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void roleListRulesPostedBillsTypesAndMaximum() throws Exception {
        String today = AppGlobals.getDateNow();
        // With posted bills allowed, all three bills qualify, but the maximum of 2 keeps the
        // earliest two: 5 at 08:00 (posted, state 2) and 3 at 09:00.
        bill(3, "09:00:00", 0, 0, today);
        bill(5, "08:00:00", 2, 0, today);
        bill(7, "10:00:00", 0, 0, today);
        AppFlags.isShowPostedBillRole = true;
        AppFlags.isShowTypeRole = true;
        AppFlags.maximumRoleSystem2 = 2;
        ListView listView = Robolectric.buildActivity(RoleSystem.class).setup().get().listView;
        waitFor("the list", () -> listView.getAdapter() != null);
        String external = app.getString(R.string.type_bill_external);
        // With types shown, each number is followed by two spaces and the label for TypeBill 1,
        // the external-bill string.
        assertEquals("[5  " + external + ", 3  " + external + "]", list(listView.getAdapter()));
    }
}
