/*
 * Robolectric tests cover the main settings screen, its storage of options per user and for
 * everyone, and the question asked when it closes with unsaved changes. They also run the path
 * from the home list into settings and the ledger report's kept filters. The class holds the user
 * and account GUID constants and the helpers (waitForWaitDialog, stored, openSettings, flag, pick,
 * menu) that SettingScreensTest imports statically. setUp snapshots the static settings the
 * screens change and tearDown restores them, because they outlive a test.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The settings screen, its store per user and its close question, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * ADMIN and OTHER are the two users whose option rows are compared; ZERO is the scope of
     * values shared by every user.
     */
    static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";
    static final String OTHER = "B1111111-2222-3333-4444-555555555555";
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /**
     * The GUID the ledger test expects for the account picked by code "1", shown as "Cash box".
     */
    static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";

    private Application app;
    private boolean showCode, showQty;
    private String mergeTime;
    private int styleIndex, maxDaily;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test opens the database named "settings"; the assertion message reports
        // AppGlobals.lastError if that fails.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "settings"));
        AppGlobals.userGuid = ADMIN;
        AppGlobals.activeForm = null;
        Settings.lastUserGUID = ZERO;
        showCode = Settings.isShowCode;
        showQty = Settings.isShowQty;
        maxDaily = AppFlags.maxDaily;
        mergeTime = Settings.mergeTime;
        styleIndex = Settings.styleIndex;
        // Starting with the first theme and both show flags off makes the first check box start
        // unchecked.
        Settings.styleIndex = 0;
        Settings.isShowCode = false;
        Settings.isShowQty = false;
    }

    @After
    public void tearDown() {
        Settings.isShowCode = showCode;
        Settings.isShowQty = showQty;
        AppFlags.maxDaily = maxDaily;
        Settings.mergeTime = mergeTime;
        Settings.styleIndex = styleIndex;
        AppGlobals.userGuid = ZERO;
        AppGlobals.activeForm = null;
        Settings.lastUserGUID = ZERO;
    }

    /** Waits for the wait dialog the last action showed to go. */
    static void waitForWaitDialog() throws InterruptedException {
        waitFor("the wait dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Done once the latest dialog is not a progress dialog or has closed; with no dialog
            // at all it is done at once, as null is no ProgressDialog.
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    /** The stored value of key in scope, null when none is stored. */
    static String stored(String key, String scope) {
        // The row is matched on both key name and scope; when moveToFirst finds no row the result
        // is null, which the tests use to prove nothing was stored.
        ArbDbCursor c = AppGlobals.getDb().rawQuery("select KeyValue from Options where KeyName = '" + key
                + "' and UserGUID = '" + scope + "'");
        String value = c.moveToFirst() ? c.getStr("KeyValue") : null;
        c.close();
        return value;
    }

    static SettingMain openSettings() {
        SettingMain screen = Robolectric.buildActivity(SettingMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The check box of flag (0 first) in row of the settings list. */
    static CheckBox flag(SettingMain screen, int row, int flag) {
        ListView list = screen.findViewById(R.id.setting_list);
        // The user scrolls the row into view.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible row, so row 1 with row 0 first visible is
        // child 1; the item's second child holds the check boxes and flag picks one of them.
        ViewGroup item = (ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition());
        return (CheckBox) ((ViewGroup) item.getChildAt(1)).getChildAt(flag);
    }

    @Test
    public void settingSavedForUserIsReadBackForThatUserOnly() throws Exception {
        // Loads ADMIN's stored options before the screen opens, so the check box starts from
        // storage.
        AppFlags.reloadUserSettings();
        SettingMain screen = openSettings();
        assertFalse(flag(screen, 1, 0).isChecked());
        flag(screen, 1, 0).performClick(); // Show: code
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flag(screen, 1, 0).isChecked());
        // The merge time, kept for every user, is picked on the clock.
        screen.findViewById(R.id.setting_merge_time).performClick();
        // Tapping the time field opens a TimePickerDialog, and its OK button writes the picked
        // time as "07:45".
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(7, 45);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:45", ((TextView) screen.findViewById(R.id.setting_merge_time)).getText().toString());
        screen.findViewById(R.id.setting_save).performClick();
        waitForWaitDialog();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("true", stored("isShowCode", ADMIN));
        assertNull(stored("isShowCode", ZERO));
        assertNull(stored("isShowCode", OTHER));
        // The merge time is stored under ZERO, unlike isShowCode, which goes under ADMIN only.
        assertEquals("07:45", stored("mergeTime", ZERO));
        assertNull(AppGlobals.activeForm);

        // A new start: the fields hold their defaults and the database is opened again.
        Settings.isShowCode = false;
        Settings.mergeTime = "";
        assertTrue(AppGlobals.openDatabase(app, "settings"));
        AppGlobals.userGuid = OTHER;
        AppFlags.reloadUserSettings();
        assertFalse(Settings.isShowCode);
        screen = openSettings();
        // OTHER sees the flag unchecked but the shared merge time "07:45".
        assertFalse(flag(screen, 1, 0).isChecked());
        assertEquals("07:45", ((TextView) screen.findViewById(R.id.setting_merge_time)).getText().toString());

        AppGlobals.userGuid = ADMIN;
        AppFlags.reloadUserSettings();
        assertTrue(Settings.isShowCode);
        assertTrue(flag(openSettings(), 1, 0).isChecked());
    }

    /** Back on a screen opened from another one calls finish (Robolectric's onBackPressed does not). */
    @Test
    public void closingWithUnsavedChangesAsksFirst() {
        // Nothing changed: the screen closes at once.
        SettingMain screen = openSettings();
        // With nothing changed, finish goes through at once.
        screen.finish();
        assertTrue(screen.isFinishing());

        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<SettingMain> controller = Robolectric.buildActivity(SettingMain.class).setup();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        flag(screen, 1, 1).performClick(); // Show: quantity
        // A pending change makes finish ask first, so the screen stays unfinished and the close
        // question shows.
        screen.finish();
        assertFalse(screen.isFinishing());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals(app.getString(R.string.CloseApp), shadowOf(question).getMessage().toString());

        // No keeps the screen with its change.
        question.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertFalse(screen.isFinishing());
        assertTrue(flag(screen, 1, 1).isChecked());

        // Yes closes it without saving.
        screen.finish();
        question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is "Yes": the screen finishes, nothing is stored and the static flag
        // stays false.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertNull(stored("isShowQty", ADMIN));
        assertFalse(Settings.isShowQty);
        // Once it is gone, another settings screen closes without asking.
        controller.pause().stop().destroy();
        assertNull(AppGlobals.activeForm);
    }

    @Test
    public void changeClosesWithoutSavingAndTheProgramReadsTheSettingsAgain() {
        // The home screen receives the user through the "UserGUID" extra.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("UserGUID", ADMIN)).setup().get();
        ListView list = home.findViewById(R.id.home_list);
        int row = 0;
        // The settings row is found by its title text, so the row number does not depend on the
        // list order.
        while (!list.getAdapter().getItem(row).equals(app.getString(R.string.title_settings))) {
            row++;
        }
        list.performItemClick(null, row, row);
        // The intent the home screen started is used to build the settings screen, as it would
        // open in the app.
        SettingMain screen = Robolectric.buildActivity(SettingMain.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A theme picked and not saved is a change too.
        ((Spinner) screen.findViewById(R.id.setting_style)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Meanwhile the user's stored options changed (e.g. a sync brought them).
        Settings.setBool("isShowCode", true);
        screen.finish();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes without saving; afterwards the settings are read again, so
        // isShowCode is true from storage while styleIndex stays 0 and nothing is stored for the
        // theme.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(Settings.isShowCode);
        assertEquals(0, Settings.styleIndex);
        assertNull(stored("styleIndex", ADMIN));
    }

    /** A tap on a GuidEdit lists its table; the row whose label starts with code is picked. */
    static void pick(GuidEdit edit, String code) {
        // The tap shows the table as a list dialog.
        edit.performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            // Matching "code - " as a prefix keeps code "1" from picking a row such as "10 - ...".
            if (list.getListView().getAdapter().getItem(i).toString().startsWith(code + " - ")) {
                shadowOf(list).clickOnItem(i);
                return;
            }
        }
        // The test fails when no row has that code.
        fail("no row " + code);
    }

    static void menu(Activity screen, int item) throws InterruptedException {
        // Clicks the option menu item with this id, then waits for the background work it starts.
        shadowOf(screen).clickMenuItem(item);
        waitForWaitDialog();
    }

    @Test
    public void reportFiltersKeptUnderTheReportComeBackAndGoWhenForgotten() throws Exception {
        LedgerReport report = Robolectric.buildActivity(LedgerReport.class).setup().get();
        CalendarEdit from = report.findViewById(R.id.report_date_from);
        AccountsEdit account = report.findViewById(R.id.accountsEdit);
        CheckBox previous = report.findViewById(R.id.chkPreviousBalance);
        // The month is zero-based, so (2024, 2, 5) is 5 March, stored as "2024-03-05"; only the
        // first ten characters are compared.
        from.onDateSet(null, 2024, 2, 5);
        pick(account, "1");
        assertEquals(CASH, account.getGUID());
        previous.setChecked(true);

        // Item 1 keeps the filters under the report's key prefix for ADMIN only, as the empty
        // OTHER row shows.
        menu(report, 1); // keep
        assertEquals("2024-03-05", stored("report_ledger_filters_date_from", ADMIN).substring(0, 10));
        assertEquals(CASH, stored("report_ledger_filters_account", ADMIN));
        assertEquals("true", stored("report_ledger_filters_previous_balance", ADMIN));
        assertNull(stored("report_ledger_filters_account", OTHER));

        from.onDateSet(null, 2025, 0, 1);
        account.setGUID(ZERO);
        previous.setChecked(false);
        // Item 2 puts back the kept date, account (with its label) and check box over the changed
        // values.
        menu(report, 2); // use the kept ones
        assertEquals("2024-03-05", from.getDate());
        assertEquals(CASH, account.getGUID());
        assertEquals("Cash box", account.getText().toString());
        assertTrue(previous.isChecked());

        menu(report, 3); // forget
        // Item 3 deletes every option whose key starts with the report's prefix.
        assertEquals(0, AppGlobals.getDb().getCount("Options", "KeyName like 'report_ledger_filters_%'"));
        from.onDateSet(null, 2025, 0, 1);
        previous.setChecked(false);
        // With nothing kept, item 2 leaves the fields as they are: the new date, the unchecked
        // box, and the account still CASH from the earlier restore.
        menu(report, 2);
        assertEquals("2025-01-01", from.getDate());
        assertEquals(CASH, account.getGUID());
        assertFalse(previous.isChecked());
    }
}
