/*
 * Drives the program's start under Robolectric and checks what follows it: login, licence limits,
 * recovery of a damaged database, the main screen's entries, settings and colours kept over a
 * restart, recycling, export, and the start screen's database and backup lists. clearLog resets
 * the shared statics through newProcess before and after each test, so one test's connection,
 * login or settings cannot carry into the next. A test may seed the main database with prepare,
 * then launch AppInstance and wait with StartApp.waitFor for the login task, a message box or the
 * next started screen. The helpers that click idle the main looper afterwards, so that work posted
 * by the click runs before the test reads the result.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The userGuid that newProcess sets, and the value the tests expect after any start that let
     * no one in; the options test also stores its company options under it.
     */
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    /**
     * The UserGUID the tests expect the start to pass to the screen it opens once the Admin user
     * is in.
     */
    static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";

    /**
     * Running both before and after each test means a test starts with no logged errors and no
     * open database, and also leaves none for whatever runs next.
     */
    @Before
    @After
    public void clearLog() {
        // The clear is done while holding the list's own monitor, so code that uses the list while
        // holding that monitor never sees it half cleared.
        synchronized (ArbGlobal.errors) {
            ArbGlobal.errors.clear();
        }
        newProcess();
    }

    /** As in a new process: nothing open, no one logged in, a demo of the plain edition. */
    static void newProcess() {
        // The previous test's connection is closed before the reference is dropped, so its handle
        // is not left open on a file the next start opens again.
        if (AppGlobals.session.connection != null) {
            AppGlobals.session.connection.close();
        }
        AppGlobals.session.connection = null;
        AppGlobals.session.accepted = false;
        AppGlobals.session.remote = false;
        AppGlobals.database = null;
        AppGlobals.dbFile = null;
        // Together with the cleared session, this is the not-logged-in state that the failed-login
        // tests assert afterwards.
        AppGlobals.userGuid = ZERO;
        AppGlobals.isOldVersion = false;
        AppMode.currentMode = 0;
        AppMode.sellerID = 0;
        Settings.indexLangUser = 0;
        // Read again from the app's preferences at each start.
        Settings.databaseName = "";
        Settings.userName = "";
        Settings.password = "";
        Settings.rememberUser = false;
        Settings.serverDbPath = "";
        // The company's options and the colours hold their defaults.
        Settings.isPartCostCenter = false;
        Settings.isPartCurrency = false;
        Settings.isLockFiscalYear = false;
        // After this reset, a colour picked earlier can only reach a new start by being read back
        // from storage, which colourPickedIsUsedAfterARestart relies on.
        AppFlags.colorLightGray = 0xF5F5F5;
        ArbDeveloper.isSql = false;
        ArbDeveloper.isApp = false;
        // With no task left from the last start, loginDialog and the waits on LoginTask.current
        // see only the task that the new start creates.
        LoginTask.current = null;
    }

    /** The launcher screen, as Android starts it. */
    static ActivityController<AppInstance> launch() {
        // setup() takes the screen through create, start and resume, as Android does when it
        // launches the app.
        return Robolectric.buildActivity(AppInstance.class).setup();
    }

    static Intent next(Activity from) {
        // The wait only peeks, so the intent is still queued; getNextStartedActivity then removes
        // it, and a second call waits for a later start.
        waitFor("a screen started by " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The main screen the start opens, once its licence panel shows. */
    static HomeActivity startHome() {
        // With the demo's single user and no password, the start passes the login without a dialog
        // and starts HomeActivity.
        Intent intent = next(launch().get());
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Returning only once the state is 3 lets callers read statusPanel.view without racing
        // whatever fills it.
        waitFor("licence panel", () -> home.statusPanel.state == 3);
        return home;
    }

    static LoginTask loginDialog() {
        // All three checks are needed: the task can exist before its dialog is built, and a built
        // dialog can still be hidden.
        waitFor("login dialog", () -> LoginTask.current != null && LoginTask.current.dialog != null
                && LoginTask.current.dialog.isShowing());
        return LoginTask.current;
    }

    /**
     * Fills the login dialog as a user would and taps the button. Idling runs only what the click
     * posted, so callers still wait for the result with alert() or next().
     */
    static void login(LoginTask task, String user, String password, boolean remember) {
        ((EditText) task.dialog.findViewById(R.id.login_user_edit)).setText(user);
        ((EditText) task.dialog.findViewById(R.id.login_password_edit)).setText(password);
        ((CheckBox) task.dialog.findViewById(R.id.login_remember_check)).setChecked(remember);
        // performClick runs the button's listener at once.
        task.dialog.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so without the second check a showing wait
        // dialog would be returned as the message box.
        waitFor("a message box", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        // String.valueOf gives the text "null" for a missing message, so the assertions fail with
        // a clear value instead of an exception.
        return String.valueOf(shadowOf(d).getMessage());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog d, int button) {
        // Idling afterwards runs whatever the button's listener posted, such as the next dialog or
        // a finish.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through their toString, so a list of names gives text such as
            // "[main, shop]".
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    /** The database main as it is before the first start, with sql run on it. */
    static void prepare(String... sql) {
        // assertTrue stops the test at once if main cannot be opened. All the statements run in
        // one transaction, and the transaction is ended before newProcess closes the connection.
        assertTrue(AppGlobals.openDatabase(RuntimeEnvironment.getApplication(), "main"));
        AppGlobals.getDb().transactionBegin();
        for (String s : sql) {
            AppGlobals.getDb().execSQL(s);
        }
        AppGlobals.getDb().transactionSuccess();
        // The connection is closed and the globals cleared, so the launched start opens main
        // itself, as a new process would.
        newProcess();
    }

    @Test
    public void newInstallCreatesTheDatabaseAndTheDemoUserGetsIn() {
        HomeActivity home = startHome();
        assertTrue(home.getDatabasePath("main.db").exists());
        assertTrue(AppGlobals.getDb().getCount("sqlite_master", "type = 'table'") >= 86);
        // The separate list of databases holds one row named main;
        // databaseListHidesShowsAndOpensDatabases reads the same table's IsView flag.
        assertEquals(1, AppGlobals.database.getCount("db", "Name = 'main'"));
        // The login ran and let the demo's single user in without asking.
        assertFalse(LoginTask.current.running);
        assertNull(LoginTask.current.dialog);
        assertEquals(ADMIN, home.getIntent().getStringExtra("UserGUID"));
        assertEquals(home.getString(R.string.app_name) + " - Admin", text(home, R.id.home_title));
        // The list has more entries than SCREENS, since it also holds entries without an Intent,
        // which homeOpensEveryScreenOfTheProgram skips.
        assertTrue(((ListView) home.findViewById(R.id.home_list)).getCount() > HomeActivity.SCREENS.length);
    }

    @Test
    public void statusPanelShowsTheDemosUsedCountAgainstItsLimit() {
        // Two Bills rows and one Pos row: the panel's expected "3" shows that it counts both
        // tables together against the 100.
        prepare("insert into Bills (GUID) values ('B0000000-0000-0000-0000-000000000001')",
                "insert into Bills (GUID) values ('B0000000-0000-0000-0000-000000000002')",
                "insert into Pos (GUID) values ('B0000000-0000-0000-0000-000000000003')");
        HomeActivity home = startHome();
        assertEquals(home.getString(R.string.max_allowed) + ": 3 " + home.getString(R.string.request_success) + " 100",
                home.statusPanel.view.getText().toString());
    }

    @Test
    public void rememberedUserGetsInAgainOnTheNextStart() {
        // Once a password is set, the demo user is no longer let in without asking, so the login
        // dialog shows.
        prepare("update Users set Password = 'pw1'");
        ActivityController<AppInstance> first = launch();
        LoginTask task = loginDialog();
        // The user field is already filled with the single user's name.
        assertEquals("Admin", ((EditText) task.dialog.findViewById(R.id.login_user_edit)).getText().toString());
        login(task, "Admin", "pw1", true);
        // A demo shows its notice after a login by hand; reading it lets the user in.
        AlertDialog notice = alert();
        assertTrue(message(notice).startsWith(first.get().getString(R.string.license_notice)));
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppGlobals.session.accepted);
        assertEquals(ADMIN, next(first.get()).getStringExtra("UserGUID"));
        String kept = first.get().getSharedPreferences("start", Activity.MODE_PRIVATE).getString("password", "");
        // The preference does not hold the password as typed, yet decrypt returns it, so only the
        // encrypted form is kept.
        assertFalse(kept.contains("pw1"));
        assertEquals("pw1", AppGlobals.decrypt(kept));

        // Destroying the first screen and resetting the statics imitates a new process; only the
        // stored preferences carry over.
        first.pause().stop().destroy();
        newProcess();
        AppInstance again = launch().get();
        assertEquals(ADMIN, next(again).getStringExtra("UserGUID"));
        // The remembered name and password let the second start log in by itself, so no dialog is
        // built and no notice shows.
        assertNull(LoginTask.current.dialog);
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        prepare("update Users set Password = 'pw1'");
        AppInstance app = launch().get();
        LoginTask task = loginDialog();
        // Back leaves the login open.
        task.dialog.onBackPressed();
        assertTrue(task.dialog.isShowing());
        login(task, "Admin", "nope", true);
        AlertDialog error = alert();
        assertEquals(app.getString(R.string.login_failed), message(error));
        assertEquals(ZERO, AppGlobals.userGuid);
        // Remember was checked, but a failed login stores no password.
        assertEquals("", app.getSharedPreferences("start", Activity.MODE_PRIVATE).getString("password", ""));
        // Try again: the password goes, the login dialog stays.
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(task.dialog.isShowing());
        assertEquals("", ((EditText) task.dialog.findViewById(R.id.login_password_edit)).getText().toString());
        // A long press on exit leads to the database list, which offers the login again.
        task.dialog.findViewById(R.id.exit_button).performLongClick();
        // The login dialog has been dismissed by the time the list shows, which the next line
        // checks.
        waitFor("database list", () -> app.findViewById(R.id.cartView).isShown());
        assertFalse(task.dialog.isShowing());
        app.findViewById(R.id.start_login_button).performClick();
        LoginTask second = loginDialog();
        // Give up: the app closes.
        login(second, "Admin", "nope again", false);
        // The negative button on the error ends the app; no screen is started and the activity
        // finishes.
        click(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(second.dialog.isShowing());
        assertTrue(app.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void demoPastItsLimitsLetsNoOneIn() {
        // The recursive query makes 101 rows, C1 to C101, which is more than the 100 the status
        // panel test shows as the demo's limit.
        prepare("insert into Bonds (GUID) with recursive n(i) as (select 1 union all select i + 1 from n where i < 101)"
                + " select 'C' || i from n");
        AppInstance app = launch().get();
        // The start button showing again marks the login as ended; no dialog appears, so waiting
        // for one would time out.
        waitFor("login ended", () -> app.findViewById(R.id.start_login_button).isShown());
        assertEquals(app.getString(R.string.login_stopped), text(app, R.id.start_status));
        assertEquals(ZERO, AppGlobals.userGuid);
        assertEquals(app.getString(R.string.license_locked), LicenseState.getStatusText());

        // Below the document limit but with two users: the demo has one.
        AppGlobals.getDb().execSQL("delete from Bonds");
        AppGlobals.getDb().execSQL("insert into Users (GUID, Number, Name, LatinName, Password) values"
                + " ('D0000000-0000-0000-0000-000000000001', 2, 'Clerk', 'Clerk', '')");
        app.findViewById(R.id.start_login_button).performClick();
        assertEquals(app.getString(R.string.max_emp_msg), message(alert()));
        // Waiting until the task stops before checking that no screen was started keeps a task
        // still running from starting one after the check.
        waitFor("login ended", () -> !LoginTask.current.running);
        assertEquals(ZERO, AppGlobals.userGuid);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void posTapAtTheDemoLimitMakesNoTransactionAndTheNextStartStillLogsIn() {
        // Exactly demoLimit() documents: at the limit the start still logs in, while the demo test
        // above shows that one past it does not.
        prepare("insert into Bonds (GUID) with recursive n(i) as (select 1 union all select i + 1 from n where i < "
                + LicenseState.demoLimit() + ") select 'C' || i from n",
                "insert into Materials (GUID, Number, Name, LatinName) values ('M1', 1, 'Tea', 'Tea')");
        startHome();
        PosSales sales = Robolectric.buildActivity(PosSales.class).setup().get();
        // A null view, position 0 and id 0 are enough for the materials list to take the first
        // material.
        sales.materialsList.performItemClick(null, 0, 0);
        assertEquals(sales.getString(R.string.cannot_post), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves no Pos row behind, and the second start below shows that it left
        // the database in a state that still logs in.
        assertEquals(0, AppGlobals.getDb().getCount("Pos", ""));
        newProcess();
        startHome();
    }

    @Test
    public void damagedDatabaseIsSetAsideAndANewOneMade() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("main.db");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are not an SQLite file, so opening main fails and the start offers
            // recovery instead of logging in.
            out.write("not a database, just some bytes that are long enough to be read".getBytes());
        }
        AppInstance app = launch().get();
        AlertDialog recovery = alert();
        assertEquals(app.getString(R.string.recovery_message, "main"), message(recovery));
        // The database list is already shown behind the recovery message.
        assertTrue(app.findViewById(R.id.cartView).isShown());
        click(recovery, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ADMIN, next(app).getStringExtra("UserGUID"));
        // Accepting sets the damaged file aside under a name starting main_ and ending .bad, and
        // makes a new main that holds a single user.
        String[] aside = file.getParentFile().list((dir, name) -> name.startsWith("main_") && name.endsWith(".bad"));
        assertEquals(1, aside.length);
        assertEquals(1, AppGlobals.getDb().getCount("Users", ""));
    }

    @Test
    public void homeOpensEveryScreenOfTheProgram() throws Exception {
        HomeActivity home = startHome();
        ListView list = (ListView) home.findViewById(R.id.home_list);
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The entries with no Intent are jobs (syncs), not screens.
            if (home.intents.get(i) != null) {
                tapItem(list, i);
                intents.add(shadowOf(home).getNextStartedActivity());
            }
        }
        // A long press on the title opens the database tool, which is checked as the last intent
        // collected.
        home.findViewById(R.id.home_title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        intents.add(shadowOf(home).getNextStartedActivity());
        assertEquals(ArbDbProcessorActivity.class.getName(), intents.get(intents.size() - 1).getComponent().getClassName());

        for (Intent intent : intents) {
            String name = intent.getComponent().getClassName();
            // These two open blank without the material or account their own places pass.
            assertFalse(name, name.equals(CardMaterials.class.getName()) || name.equals(UpdateTransferAmount.class.getName()));
            // Each screen is built from the exact intent the main screen started, so it gets the
            // extras a user's tap would give.
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // Its loading workers are done once no wait dialog shows.
            waitFor(name, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            // Each screen is expected to make itself the current AppGlobals.activity once it is
            // set up.
            assertSame(name, screen, AppGlobals.activity);
            // Any error logged while a screen loads fails the test and names that screen.
            assertEquals(name, "[]", ArbGlobal.errors.toString());
        }
    }

    /** Opens cls from its entry on the main screen, as a user does. */
    static <T extends Activity> T openFromHome(HomeActivity home, Class<T> cls) {
        ListView list = (ListView) home.findViewById(R.id.home_list);
        for (int i = 0; i < home.intents.size(); i++) {
            Intent intent = home.intents.get(i);
            // The first entry whose Intent names cls is tapped; the intent it starts is taken with
            // next, so it is not left queued for a later check.
            if (intent != null && intent.getComponent().getClassName().equals(cls.getName())) {
                tapItem(list, i);
                return Robolectric.buildActivity(cls, next(home)).setup().get();
            }
        }
        // No entry for cls fails the test with the class name.
        throw new AssertionError(cls.getName());
    }

    static ArbDbSQL openFile(File file) {
        // Opens a database file directly, not through AppGlobals, to inspect files the program no
        // longer holds open.
        ArbDbSQL sql = new ArbDbSQL(file.getPath());
        // The && stops before open() when the file is missing, so a missing file fails the test.
        assertTrue(file.exists() && sql.open());
        return sql;
    }

    /** The database list of the start screen, as a long press on its title shows it. */
    static ListView showDatabases(AppInstance app) {
        // A long press on the start screen's title reveals the database list.
        app.findViewById(R.id.start_title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.findViewById(R.id.cartView).isShown());
        return (ListView) app.findViewById(R.id.database_list);
    }

    static void tapItem(ListView list, int i) {
        // A freshly built row view is passed with position and id both i, as a tap on that row
        // would give.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void companyOptionsStoredAreUsedAfterALoginAndASaveKeepsThem() throws Exception {
        // Insert or replace makes sure all three options read true even if main already stores
        // these keys.
        prepare("insert or replace into Options (KeyName, UserGUID, KeyValue) values ('isPartCostCenter', '" + ZERO + "', 'true'),"
                        + " ('isPartCurrency', '" + ZERO + "', 'true'), ('isLockFiscalYear', '" + ZERO + "', 'true')",
                "update BondsPatterns set IsCostCenter = 1");
        HomeActivity home = startHome();
        // With cost centres on and the bond patterns marked for them, the fund screen shows its
        // cost field after the login.
        assertEquals(View.VISIBLE, openFromHome(home, MovementFund.class).findViewById(R.id.fund_cost_edit).getVisibility());
        LedgerReport ledger = openFromHome(home, LedgerReport.class);
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.lay_cost).getVisibility());
        assertEquals(View.VISIBLE, ledger.findViewById(R.id.lay_currency).getVisibility());
        // Saving the settings without changes must keep all three stored options true, as the
        // final count of 3 checks.
        openFromHome(home, SettingMain.class).findViewById(R.id.setting_save).performClick();
        SettingsTest.waitForWaitDialog();
        assertEquals(3, AppGlobals.getDb().getCount("Options", "KeyName in ('isPartCostCenter', 'isPartCurrency',"
                + " 'isLockFiscalYear') and KeyValue = 'true'"));
    }

    @Test
    public void colourPickedIsUsedAfterARestart() {
        ColorPickerScreen colours = openFromHome(startHome(), ColorPickerScreen.class);
        // The colour rows are the children of the content view's first child; child 2 is the light
        // gray row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) colours.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(2).performClick(); // light gray
        ((ArbColorPickerDialog) ShadowDialog.getLatestDialog()).pick(Color.YELLOW);
        // The reset puts colorLightGray back to its default, so the yellow checked after the
        // restart must have been stored and read back.
        newProcess();
        ImportExport screen = openFromHome(startHome(), ImportExport.class);
        assertEquals(Color.YELLOW, ((ColorDrawable) screen.partTitles.get(0).getBackground()).getColor());
    }

    @Test
    public void arabicSavedRewritesTheNamesAndIsTheNamesListAfterARestart() throws Exception {
        SettingMain settings = openFromHome(startHome(), SettingMain.class);
        ((Spinner) settings.findViewById(R.id.setting_language)).setSelection(1);
        settings.findViewById(R.id.setting_save).performClick();
        SettingsTest.waitForWaitDialog();
        // Saving writes the Arabic name into Name and keeps the English one in LatinName.
        assertEquals(1, AppGlobals.getDb().getCount("Accounts", "Name = 'الصندوق' and LatinName = 'Cash box'"));
        newProcess();
        startHome();
        // After the restart, the names list maps the English name to the Arabic one, so it was
        // rebuilt from the saved names.
        assertEquals("الصندوق", AppGlobals.translate("Cash box"));
    }

    @Test
    public void recycleStartsANewYearWithTheCardsAndWithoutTheDocuments() {
        prepare("insert into Bonds (GUID) values ('C0000000-0000-0000-0000-000000000001')",
                "insert into Materials (GUID, Name, LatinName) values ('E0000000-0000-0000-0000-000000000001', 'Tea', 'Tea')");
        HomeActivity home = startHome();
        AppInstance app = AppGlobals.mainActivity;
        // Both are read before the recycle, because afterwards no database is open.
        File oldYear = AppGlobals.dbFile;
        RecyclingDatabase screen = openFromHome(home, RecyclingDatabase.class);
        ((CheckBox) screen.findViewById(R.id.recycle_lock_check)).setChecked(true);
        screen.findViewById(R.id.recycle_button).performClick();
        waitFor("recycled", screen::isFinishing);
        // worker.target names the new year's database, and name.db is the file that the start
        // screen lists.
        String name = screen.worker.target;
        assertNull(AppGlobals.getDb());
        assertEquals(ZERO, AppGlobals.userGuid);
        assertEquals(app.getString(R.string.recycle_done, name), text(app, R.id.database_message));
        assertTrue(items((ListView) app.findViewById(R.id.database_list)).contains(name));

        String locked = "KeyName = 'isLockFiscalYear' and KeyValue = 'true'";
        ArbDbSQL old = openFile(oldYear);
        // The old year keeps its document and gets the lock option, while the new year has neither
        // but keeps the material card.
        assertEquals(1, old.getCount("Options", locked));
        assertEquals(1, old.getCount("Bonds"));
        ArbDbSQL year = openFile(app.getDatabasePath(name + ".db"));
        assertEquals(0, year.getCount("Options", locked));
        assertEquals(0, year.getCount("Bonds"));
        assertEquals(1, year.getCount("Materials", "Name = 'Tea'"));
        old.close();
        year.close();
    }

    @Test
    public void exportCopiesTheDatabaseIntoTheProgramFolder() {
        HomeActivity home = startHome();
        AppInstance app = AppGlobals.mainActivity;
        RecyclingDatabase screen = openFromHome(home, RecyclingDatabase.class);
        // The options button opens the settings screen first; next takes that intent so that it
        // does not hide a later start.
        screen.findViewById(R.id.recycle_options_button).performClick();
        assertEquals(SettingMain.class.getName(), next(screen).getComponent().getClassName());
        screen.findViewById(R.id.export_button).performClick();
        waitFor("exported", screen::isFinishing);
        // The list shows a moment later, once the screen has gone.
        waitFor("database list", () -> app.findViewById(R.id.cartView).isShown());
        File out = new File(screen.worker.target);
        // The export is written into the program folder and keeps its own path, which the start
        // screen's message shows.
        assertEquals(AppMode.getProgramFolder(), out.getParentFile());
        assertEquals(app.getString(R.string.export_done, out.getPath()), text(app, R.id.database_message));
        assertNull(AppGlobals.getDb());
        ArbDbSQL copy = openFile(out);
        assertEquals(1, copy.getCount("Users", "Name = 'Admin'"));
        copy.close();
    }

    @Test
    public void databaseListHidesShowsAndOpensDatabases() {
        // Opening shop creates a second database, which the list shows after main; newProcess
        // closes it again before the launch.
        assertTrue(AppGlobals.openDatabase(RuntimeEnvironment.getApplication(), "shop"));
        newProcess();
        AppInstance app = launch().get();
        // The start first logs into main; the list is opened from the start screen afterwards.
        next(app);
        ListView list = showDatabases(app);
        assertEquals("[main, shop]", items(list).toString());
        // A long press hides one, a long press on the list's title shows all again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("[main]", items(list).toString());
        assertEquals(1, AppGlobals.database.getCount("db", "Name = 'shop' and IsView = 0"));
        app.findViewById(R.id.database_title).performLongClick();
        assertEquals("[main, shop]", items(list).toString());
        // A tap opens it, and the user logs in to it.
        tapItem(list, 1);
        // Tapping shop logs into it; the choice is stored in the preferences, so the next start
        // opens shop.
        assertEquals(ADMIN, next(app).getStringExtra("UserGUID"));
        assertEquals("shop.db", AppGlobals.dbFile.getName());
        assertEquals("shop", app.getSharedPreferences("start", Activity.MODE_PRIVATE).getString("databaseName", ""));
    }

    @Test
    public void backupFoldersAreDeletedAndSetAside() throws Exception {
        File folder = AppMode.getProgramFolder();
        // Backup01 holds a folder of its own, so deleting it must also remove what it contains.
        assertTrue(new File(folder, "Backup01/old").mkdirs());
        assertTrue(new File(folder, "Backup02").mkdirs());
        AppInstance app = launch().get();
        next(app);
        showDatabases(app);
        ListView backups = (ListView) app.findViewById(R.id.backups_list);
        assertEquals("[Backup01, Backup02]", items(backups).toString());
        tapItem(backups, 0);
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, "Backup01").exists());
        assertEquals("[Backup02]", items(backups).toString());
        tapItem(backups, 0);
        // The neutral button keeps the backup but sets it aside as Backup_NO, which the list shows
        // in its place.
        click(alert(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(new File(folder, "Backup_NO").isDirectory());
        assertEquals("[Backup_NO]", items(backups).toString());
    }

    @Test
    public void failedSyncsDialogRestartsOrClosesTheApp() {
        HomeActivity home = startHome();
        // What a failed automatic sync posts.
        home.runOnUiThread(new TaskRunner(new SyncWorker(SyncHelper.getInstance(), home, null, null, 1), 18));
        AlertDialog choice = alert();
        assertEquals(home.getString(R.string.sync_error_restart), message(choice));
        // The positive button finishes the main screen and starts the launcher again.
        click(choice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertEquals(AppInstance.class.getName(), next(home).getComponent().getClassName());

        // A new main screen is built from the old one's intent, so it gets the same user.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup().get();
        again.runOnUiThread(new TaskRunner(new SyncWorker(SyncHelper.getInstance(), again, null, null, 1), 18));
        // The neutral button closes the app without starting another screen.
        click(alert(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void developersDemoEntryAddsTheDemoData() {
        // With the developer flag set, the import screen offers the demo-data entry that the test
        // taps.
        ArbDeveloper.isApp = true;
        HomeActivity home = startHome();
        ImportExport screen = openFromHome(home, ImportExport.class);
        assertTrue(tap(screen.getWindow().getDecorView(), screen.getString(R.string.title_demo_app)));
        // The toast marks the end of the worker that adds the demo data, so the counts below are
        // only read once it is done.
        waitFor("demo data", () -> screen.getString(R.string.demo_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, AppGlobals.getDb().getCount("Materials"));
        assertEquals(2, AppGlobals.getDb().getCount("Customers", "Name like 'Customer %'"));
    }

    /**
     * Searches the views depth first and taps the first TextView that has a click listener and
     * exactly this text, returning whether one was tapped.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
            return false;
        }
        // && stops before performClick unless the view has a listener and the text matches, so
        // only the matching view is clicked.
        return view instanceof TextView && view.hasOnClickListeners()
                && ((TextView) view).getText().toString().equals(text) && view.performClick();
    }
}
