/*
 * Robolectric tests of the sync between the device database and a second SQLite file used as the
 * company server, run from the home list, the scheduler at start, the material card and the
 * settings screen. setUp opens "server" first and then "local", so the program works on the device
 * file while the test keeps its own connection to the server file and points Settings.serverDbPath
 * at it. Each test seeds or alters server rows, starts a sync, waits with waitFor for the progress
 * dialog, a toast or a row count, then checks local rows through value and getCount. tearDown puts
 * back the static settings and user that setUp changed, because they outlive the test.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The sync with the company server, whose stand-in is a second database file (Settings.serverDbPath),
 * started from the program's own entries: the quick and branch syncs and the big offline sync in
 * the home list, the sync at start by the scheduler, and the copy of a material from its card.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The user every test acts as. setUp puts it in AppGlobals.userGuid and home passes it as the
     * UserGUID extra, so options and powers are matched against it.
     */
    private static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";
    /**
     * A second user, whose server options and powers a sync done for ADMIN must not copy.
     */
    private static final String OTHER = "0E000000-0000-0000-0000-000000000001";
    /**
     * addMaterial derives the dependent GUIDs from this by replacing "0A". M1 gives barcode
     * 0B000000-0000-0000-0000-000000000001 and assembly row 0C000000-0000-0000-0000-000000000001.
     */
    private static final String M1 = "0A000000-0000-0000-0000-000000000001";
    /**
     * Also the part that every material added by addMaterial is assembled from, so M1's assembly
     * row points at M2 even when M2 is never copied.
     */
    private static final String M2 = "0A000000-0000-0000-0000-000000000002";

    private Application app;
    private ArbDbSQL server;
    private ArbDbSQL local;
    /**
     * The activity a test opened. tearDown pauses, stops and destroys it, so its dialogs and
     * scheduler do not carry into the next test.
     */
    private ActivityController<? extends AccActivity> screen;
    /**
     * The statics setUp overwrites, saved so that tearDown can restore them.
     */
    private String userBefore;
    private String companyBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Opening "server" first gives that file the program's tables, which the tests then fill
        // directly. Its path is read only after this succeeds.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "server"));
        String path = app.getDatabasePath("server.db").getPath();
        // The device's database; opening it closes the program's connection to the first one.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "local"));
        local = AppGlobals.getDb();
        // The test's own connection to the server file, used to seed, change and drop server
        // tables behind the program's back.
        server = new ArbDbSQL(path);
        assertTrue(server.open());
        // Cleared before serverDbPath is set on the next line, so the sync in this test is tied to
        // this test's server file.
        SyncHelper.close();
        Settings.serverDbPath = path;
        // Every test starts with a full sync, no sync at start and no backup on exit. A test sets
        // only the flags it checks.
        Settings.isSyncFast = false;
        Settings.isSyncStartup2 = false;
        Settings.backupOnExit = false;
        Settings.sharedOptions = false;
        AppGlobals.noFastSync = false;
        AppGlobals.state.dataLoaded = false;
        userBefore = AppGlobals.userGuid;
        AppGlobals.userGuid = ADMIN;
        companyBefore = Settings.companyInfoGUID;
        // Makes showedToast and getTextOfLatestToast see only the toasts of this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Null when the test never opened an activity, as in tests that open their screens through
        // StartTest.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        SyncHelper.close();
        server.close();
        Settings.serverDbPath = "";
        Settings.isSyncFast = false;
        Settings.isSyncStartup2 = false;
        Settings.backupOnExit = false;
        Settings.companyInfoGUID = companyBefore;
        AppGlobals.userGuid = userBefore;
        // Cleared in case a big sync left it set, since it is a static flag shared by every test.
        ArbSQLClient.isBigSync = false;
    }

    /**
     * setup() takes the activity through create, start and resume. Storing the controller in
     * screen lets tearDown shut it down.
     */
    private HomeActivity home() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("UserGUID", ADMIN);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        screen = c;
        return c.get();
    }

    /** Taps the entry of the home list labelled label, and waits for its wait dialog to go. */
    private static void tap(HomeActivity home, int label) {
        // Items are matched by their text against the label's string, so a label missing from the
        // list ends in fail rather than a wrong tap.
        ListView list = (ListView) home.findViewById(R.id.home_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (home.getString(label).equals(list.getAdapter().getItem(i))) {
                // No view is passed; the list's click listener gets the position i and the id i.
                list.performItemClick(null, i, i);
                // A sync that shows no progress dialog passes this wait at once, so tests that
                // need more wait again on a toast or a count.
                waitFor("the sync", () -> !busy());
                return;
            }
        }
        fail("no entry " + home.getString(label));
    }

    private static boolean busy() {
        // Only the latest dialog is checked. A progress dialog hidden behind a later alert counts
        // as done.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /**
     * The first row's column aliased as V, or null when the query returns no row. A NULL column
     * reads as "" through getStr, so null means only "no row".
     */
    private static String value(ArbDbSQL db, String sql) {
        ArbDbCursor c = db.rawQuery(sql);
        try {
            return c.moveToFirst() ? c.getStr("V") : null;
        } finally {
            c.close();
        }
    }

    /**
     * Seeds the server with a material, one barcode tied to it and one assembly row that makes M2
     * its part. These are the dependent rows that the big sync and the card copy must bring along.
     */
    private void addMaterial(String guid, String name) {
        server.execSQL("insert into Materials (GUID, Number, Name, ModifiedDate) values ('" + guid + "', 1, '" + name
                + "', '2024-01-01 10:00:00')");
        server.execSQL("insert into BarcodeMat (GUID, MaterialGUID, Barcode) values ('" + guid.replace("0A", "0B") + "', '"
                + guid + "', 'code " + name + "')");
        server.execSQL("insert into AssembleMaterial (GUID, ParentGUID, MaterialGUID) values ('" + guid.replace("0A", "0C")
                + "', '" + guid + "', '" + M2 + "')");
    }

    @Test
    public void quickSyncAndBranchSyncBringTheServersRows() {
        // The logo GUID is used twice: as the company option's value and as an Images row, so the
        // sync must follow the option to copy the picture.
        String logo = "0D000000-0000-0000-0000-000000000001";
        // The logo is named in the company's options, which the start reads.
        String path = Settings.serverDbPath;
        // Written through StartTest.prepare under the StartTest.ZERO user, so the start screen
        // reads it as a company-wide option.
        StartTest.prepare("insert into Options (KeyName, UserGUID, KeyValue) values ('companyInfoGUID', '" + StartTest.ZERO + "', '" + logo + "')");
        // The server file is the device's start setting.
        app.getSharedPreferences("start", Context.MODE_PRIVATE).edit().putString("serverDbPath", path).commit();
        addMaterial(M1, "Tea");
        server.execSQL("insert into Groups (GUID, Name) values ('0F000000-0000-0000-0000-000000000001', 'Drinks')");
        server.execSQL("insert into Notes (GUID, Name) values ('0F000000-0000-0000-0000-000000000002', 'Thanks')");
        server.execSQL("insert into Branchs (GUID, Name, ScreenGUID) values ('0F000000-0000-0000-0000-000000000003', 'North',"
                + " '0D000000-0000-0000-0000-000000000002')");
        server.execSQL("insert into Images (GUID, Data) values ('" + logo + "', 'logo'), ('0D000000-0000-0000-0000-000000000002',"
                + " 'screen'), ('0D000000-0000-0000-0000-000000000003', 'unrelated')");
        // Goes through the start screen (launch, then next) instead of home(), so the start
        // settings stored above are read on the way in.
        screen = Robolectric.buildActivity(HomeActivity.class, StartTest.next(StartTest.launch().get())).setup();
        HomeActivity home = (HomeActivity) screen.get();
        // Read again because the start path may have opened another connection than the one setUp
        // kept.
        local = AppGlobals.getDb();

        tap(home, R.string.home_sync);
        assertEquals("Tea", value(local, "select Name as V from Materials where GUID = '" + M1 + "'"));
        assertEquals("Drinks", value(local, "select Name as V from Groups where GUID = '0F000000-0000-0000-0000-000000000001'"));
        assertEquals("Thanks", value(local, "select Name as V from Notes where GUID = '0F000000-0000-0000-0000-000000000002'"));
        assertEquals("North", value(local, "select Name as V from Branchs where GUID = '0F000000-0000-0000-0000-000000000003'"));
        // The branch's picture and the company's logo come; an image of nothing synced does not.
        assertEquals("screen", value(local, "select Data as V from Images where GUID = '0D000000-0000-0000-0000-000000000002'"));
        assertEquals("logo", value(local, "select Data as V from Images where GUID = '" + logo + "'"));
        // The third image is tied to no synced row, so the quick sync must leave it on the server.
        assertEquals(0, local.getCount("Images", "GUID = '0D000000-0000-0000-0000-000000000003'"));

        server.execSQL("insert into PriceBranch (GUID, MaterialGUID, Price) values"
                + " ('0F000000-0000-0000-0000-000000000004', '" + M1 + "', 7.5)");
        tap(home, R.string.home_sync_branches);
        // The branch sync is confirmed by its toast, so the test waits for the toast text after
        // tap's dialog wait.
        waitFor("the sync", () -> home.getString(R.string.StringBranchesSynced).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7.5", value(local, "select Price as V from PriceBranch where MaterialGUID = '" + M1 + "'"));
    }

    @Test
    public void quickSyncLeavesATableTheServerCannotGiveAsItWas() {
        // A local note with no server table to match. After the sync it must still be there, and
        // the other tables must still be copied.
        local.execSQL("insert into Notes (GUID, Name) values ('0F000000-0000-0000-0000-000000000002', 'Kept')");
        server.execSQL("drop table Notes");
        addMaterial(M1, "Tea");
        tap(home(), R.string.home_sync);
        assertEquals("Kept", value(local, "select Name as V from Notes"));
        assertEquals("Tea", value(local, "select Name as V from Materials where GUID = '" + M1 + "'"));
    }

    @Test
    public void bigSyncCopiesNewRowsAndAFullSyncCopiesAChangeAFastOneFindsNot() {
        addMaterial(M1, "Tea");
        server.execSQL("insert into Customers (GUID, Name, ModifiedDate) values ('0E000000-0000-0000-0000-0000000000C1', 'Ali',"
                + " '2024-01-01 10:00:00')");
        HomeActivity home = home();
        tap(home, R.string.home_sync_offline);
        assertEquals("Ali", value(local, "select Name as V from Customers where GUID = '0E000000-0000-0000-0000-0000000000C1'"));
        assertEquals("code Tea", value(local, "select Barcode as V from BarcodeMat where MaterialGUID = '" + M1 + "'"));
        assertEquals(1, local.getCount("AssembleMaterial", "ParentGUID = '" + M1 + "'"));

        // Changed on the server without a newer date: a fast sync sees nothing changed.
        server.execSQL("update Customers set Name = 'Ali Baba' where Name = 'Ali'");
        Settings.isSyncFast = true;
        tap(home, R.string.home_sync_offline);
        // The toast text tells which mode ran: StringConnectingFast for fast, StringConnecting for
        // full.
        assertTrue(ShadowToast.showedToast(home.getString(R.string.StringConnectingFast)));
        assertEquals("Ali", value(local, "select Name as V from Customers where GUID = '0E000000-0000-0000-0000-0000000000C1'"));

        Settings.isSyncFast = false;
        tap(home, R.string.home_sync_offline);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.StringConnecting)));
        assertEquals("Ali Baba", value(local, "select Name as V from Customers where GUID = '0E000000-0000-0000-0000-0000000000C1'"));
    }

    @Test
    public void bigSyncIsFastOnlyAfterACleanSyncForTheSameUserAndBringsOnlyTheUsersOptions() {
        addMaterial(M1, "Tea");
        // Three options: 'a' of ADMIN, 'b' of OTHER, and 'c' of the all-zero user. A sync for
        // ADMIN keeps 'a' and 'c', which is the count of 2 checked below.
        server.execSQL("insert into Options (KeyName, UserGUID, KeyValue) values ('a', '" + ADMIN + "', '1'), ('b', '" + OTHER
                + "', '1'), ('c', '00000000-0000-0000-0000-000000000000', '1')");
        // UserPower rows are filtered by ParentGUID the same way as the options: one for ADMIN,
        // one for OTHER.
        server.execSQL("insert into UserPower (GUID, ParentGUID, KeyName) values ('0F000000-0000-0000-0000-0000000000A1', '"
                + ADMIN + "', 'x'), ('0F000000-0000-0000-0000-0000000000A2', '" + OTHER + "', 'y')");
        Settings.isSyncFast = true;
        HomeActivity home = home();
        tap(home, R.string.home_sync_offline);
        // Nothing synced before: full, whatever the setting says.
        assertTrue(ShadowToast.showedToast(home.getString(R.string.StringConnecting)));
        assertEquals(2, local.getCount("Options", "KeyName in ('a', 'b', 'c')"));
        assertEquals(0, local.getCount("Options", "KeyName = 'b'"));
        assertEquals(0, local.getCount("UserPower", "ParentGUID = '" + OTHER + "'"));
        assertEquals(1, local.getCount("UserPower", "ParentGUID = '" + ADMIN + "'"));

        // Fast copies a table whose newest change is newer, and only that one.
        server.execSQL("update Materials set Name = 'Green tea', ModifiedDate = '2024-02-01 10:00:00'");
        // Options change with no newer date, so the fast run that follows copies Materials but
        // leaves 'a' at "1".
        server.execSQL("update Options set KeyValue = '2' where KeyName in ('a', 'b')");
        tap(home, R.string.home_sync_offline);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.StringConnectingFast)));
        assertEquals("Green tea", value(local, "select Name as V from Materials where GUID = '" + M1 + "'"));
        assertEquals("1", value(local, "select KeyValue as V from Options where KeyName = 'a'"));

        // Another user: the last sync was not for them, so full again.
        ShadowToast.reset();
        AppGlobals.userGuid = OTHER;
        tap(home, R.string.home_sync_offline);
        assertFalse(ShadowToast.showedToast(home.getString(R.string.StringConnectingFast)));
        // The full run for OTHER now brings its own option 'b' with the value "2".
        assertEquals("2", value(local, "select KeyValue as V from Options where KeyName = 'b'"));
    }

    @Test
    public void syncAtStartCopiesAsTheSettingsSay() {
        // The same row on both sides, changed on the server without a newer date: only a full sync sees it.
        String row = "('0E000000-0000-0000-0000-0000000000C1', '%s', '2024-01-01 10:00:00')";
        // The same GUID and ModifiedDate on both sides, so only a full sync replaces the local
        // name.
        local.execSQL("insert into Customers (GUID, Name, ModifiedDate) values " + String.format(row, "Ali"));
        server.execSQL("insert into Customers (GUID, Name, ModifiedDate) values " + String.format(row, "Ali Baba"));
        Settings.isSyncStartup2 = true;
        HomeActivity home = home();
        // The sync at start is run by HomeActivity's scheduler with no tap. One SyncLog row marks
        // that it finished.
        waitFor("the sync", () -> local.getCount("SyncLog") == 1);
        assertEquals("Ali Baba", value(local, "select Name as V from Customers where GUID = '0E000000-0000-0000-0000-0000000000C1'"));
        // pending false means the scheduler is not holding back another run.
        assertFalse(home.syncScheduler.pending);
    }

    @Test
    public void cardCopiesTheMaterialWithItsDependentRowsAndCloses() {
        addMaterial(M1, "Tea");
        addMaterial(M2, "Sugar");
        // A local copy with an old name, which the card's copy must overwrite instead of adding a
        // second row.
        local.execSQL("insert into Materials (GUID, Name) values ('" + M1 + "', 'Old tea')");
        Intent intent = new Intent(app, CardMaterials.class).putExtra("GUID", M1);
        ActivityController<CardMaterials> c = Robolectric.buildActivity(CardMaterials.class, intent).setup();
        screen = c;
        Button copy = findButton(c.get().getWindow().getDecorView(), c.get().getString(R.string.card_copy_from_server));
        copy.performClick();
        waitFor("the sync", () -> c.get().isFinishing());
        assertEquals("Tea", value(local, "select Name as V from Materials where GUID = '" + M1 + "'"));
        assertEquals("code Tea", value(local, "select Barcode as V from BarcodeMat"));
        assertEquals(1, local.getCount("AssembleMaterial", "ParentGUID = '" + M1 + "'"));
        // M2 stays behind even though M1's assembly row names it: the card copies the material's
        // own dependent rows, not the materials they point at.
        assertEquals(0, local.getCount("Materials", "GUID = '" + M2 + "'"));
        assertEquals(0, local.getCount("AssembleMaterial", "ParentGUID = '" + M2 + "'"));

        // An empty list copies the whole table, with the rows tied to each of its rows.
        new SyncWorker("Materials", c.get(), "", ProgressDialog.show(c.get(), "", "")).start();
        // Both conditions are needed: the row may land before the dialog closes, and the barcode
        // and assembly checks below need the whole run finished.
        waitFor("the sync", () -> local.getCount("Materials", "GUID = '" + M2 + "'") == 1 && !busy());
        assertEquals("code Sugar", value(local, "select Barcode as V from BarcodeMat where MaterialGUID = '" + M2 + "'"));
        assertEquals(1, local.getCount("AssembleMaterial", "ParentGUID = '" + M2 + "'"));
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals text exactly. Returns the
     * first match, or null when there is none.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A server without the table Hosts: the big sync fails there. */
    private HomeActivity failBigSync() {
        server.execSQL("insert into Currency (GUID, Name) values ('0F000000-0000-0000-0000-0000000000E1', 'Euro')");
        server.execSQL("drop table Hosts");
        HomeActivity home = home();
        tap(home, R.string.home_sync_offline);
        return home;
    }

    @Test
    public void aTableThatFailsBringsTheRestartOrCloseAllDialog() {
        HomeActivity home = failBigSync();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The failure dialog shows sync_error_restart, with OK on the positive button.
        assertEquals(home.getString(R.string.sync_error_restart),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(home.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Every table is undone and the sync is not recorded, so the next one is full.
        assertEquals(0, local.getCount("Currency", "Name = 'Euro'"));
        // No SyncLog row, so the next big sync is full even when fast mode is set.
        assertEquals(0, local.getCount("SyncLog"));
        assertNull(AppGlobals.sourceSql());
        // The neutral button closes everything. Idling the main looper runs the work the click
        // posted before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /** Types serverFile on the settings screen and saves the settings. */
    private static void save(SettingMain settings, String serverFile) {
        ((TextView) settings.findViewById(R.id.setting_server_db)).setText(serverFile);
        settings.findViewById(R.id.setting_save).performClick();
        waitFor("saved", () -> !busy());
    }

    @Test
    public void theServerFileTypedInTheSettingsOutlivesABigSyncAndTheSyncAtStartRunsOnTheNextStart() {
        // The server file is typed into the settings rather than set in code, so it has to survive
        // the options the big sync brings from the server.
        String path = Settings.serverDbPath;
        // The user's options on the server, which the big sync brings, ask for the sync at start.
        server.execSQL("insert into Options (KeyName, UserGUID, KeyValue) values ('isSyncStartup2', '" + ADMIN + "', 'true')");
        StartTest.newProcess();
        HomeActivity home = StartTest.startHome();
        save(StartTest.openFromHome(home, SettingMain.class), path);
        tap(home, R.string.home_sync_offline);

        server.execSQL("insert into Customers (GUID, Name) values ('0E000000-0000-0000-0000-0000000000C1', 'Ali')");
        StartTest.newProcess();
        // Cleared in memory after the restart, so the sync at start can only come from the stored
        // setting.
        Settings.isSyncStartup2 = false;
        HomeActivity again = StartTest.startHome();
        assertEquals(path, Settings.serverDbPath);
        waitFor("the sync at start", () -> AppGlobals.getDb().getCount("Customers", "Name = 'Ali'") == 1);
        // Stops the scheduler from starting further syncs once the test has what it checks.
        again.syncScheduler.enabled = false;
    }

    @Test
    public void aServerFileSavedAfterAFailedSyncIsUsedByTheNextSync() {
        String path = Settings.serverDbPath;
        // The first sync goes to a file that does not exist and copies nothing. The test then
        // checks that saving the right path takes effect without a restart.
        Settings.serverDbPath = path + ".mistyped";
        addMaterial(M1, "Tea");
        HomeActivity home = home();
        tap(home, R.string.home_sync);
        assertEquals(0, local.getCount("Materials", "GUID = '" + M1 + "'"));
        save(SettingsTest.openSettings(), path);
        tap(home, R.string.home_sync);
        assertEquals("Tea", value(local, "select Name as V from Materials where GUID = '" + M1 + "'"));
    }

    @Test
    public void withTheBackupBoxTickedAFailedSyncSendsABackupInAFolderOfItsOwnThatTheListHandlesAlone() throws Exception {
        SettingMain settings = SettingsTest.openSettings();
        // Ticks the box at position 4, 2 of the settings, which the next assertion shows is stored
        // as backupOnExit "true" for ADMIN.
        SettingsTest.flag(settings, 4, 2).performClick();
        save(settings, Settings.serverDbPath);
        assertEquals("true", SettingsTest.stored("backupOnExit", ADMIN));
        File folder = AppMode.getProgramFolder();
        // A Backup01 folder already exists, so the new backup has to go to the next free folder,
        // Backup02.
        assertTrue(new File(folder, "Backup01").mkdirs());
        HomeActivity home = failBigSync();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The backup is sent through a chooser that wraps a send intent. Its EXTRA_STREAM holds
        // the zip's path.
        File backup = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        ZipFile zip = new ZipFile(backup);
        try {
            // The zip must hold a local.db entry that is not empty.
            assertTrue(zip.getEntry("local.db").getSize() > 0);
        } finally {
            zip.close();
        }
        assertEquals(backup.getPath(), value(local, "select FileName as V from BackupLog"));
        assertEquals(new File(folder, "Backup02"), backup.getParentFile());

        // The start screen's backup list sets it aside, then deletes the older one, each alone.
        AppInstance app = StartTest.launch().get();
        StartTest.next(app);
        StartTest.showDatabases(app);
        ListView backups = (ListView) app.findViewById(R.id.backups_list);
        // The second item is set aside with the neutral button and moves into Backup_NO. Then the
        // first item is deleted with the positive button, leaving only Backup_NO in the list.
        StartTest.tapItem(backups, 1);
        StartTest.click(StartTest.alert(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(new File(folder, "Backup_NO/" + backup.getName()).isFile());
        StartTest.tapItem(backups, 0);
        StartTest.click(StartTest.alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Backup_NO]", StartTest.items(backups).toString());
    }
}
