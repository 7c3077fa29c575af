/*
 * Robolectric tests drive the import/export screen the way a user does and then check the database
 * directly. login opens a fresh database as the ADMIN user, open builds the home screen and
 * follows its list entry to the wanted activity, and tap and pick press rows by their visible text
 * or hand a file back as a picker result. one reads a single value back from the database for the
 * assertions. The tests share static state held in AppGlobals (the open database and user GUID)
 * and in shown, so setUp must call login before any open.
 */
package acc.db.accapp;

import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * User GUID that login assigns; open passes it on to the home screen as the "UserGUID" extra.
     */
    static final String ADMIN = "A198275A-6FF8-4EEA-B305-D4A22F2957B1";

    /** A new database and the demo's user logged in, as after the start. */
    static ArbDbSQL login(String name) {
        // A false return from openDatabase fails here with AppGlobals.lastError as the message, so
        // a broken database reports its cause instead of failing later on a null.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(RuntimeEnvironment.getApplication(), name));
        AppGlobals.userGuid = ADMIN;
        // Errors left from earlier runs are dropped, so checks on ArbGlobal.errors only see what
        // this test causes.
        synchronized (ArbGlobal.errors) {
            ArbGlobal.errors.clear();
        }
        return AppGlobals.getDb();
    }

    /** The screen open() opened last. */
    static ActivityController<? extends Activity> shown;

    /** Opens cls from its entry on the main screen, as the user does. */
    static <T extends Activity> T open(Class<T> cls) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("UserGUID", AppGlobals.userGuid)).setup().get();
        // The loop index is also the list position handed to performItemClick, so intents must
        // line up with the home list's rows; null entries are skipped, and no match ends in an
        // AssertionError.
        for (int i = 0; i < home.intents.size(); i++) {
            Intent intent = home.intents.get(i);
            if (intent != null && intent.getComponent().getClassName().equals(cls.getName())) {
                ((ListView) home.findViewById(R.id.home_list)).performItemClick(null, i, i);
                // The activity is built from the intent the click actually started, so whatever
                // the home screen put on it reaches the screen under test.
                shown = Robolectric.buildActivity(cls, shadowOf(home).getNextStartedActivity()).setup();
                return cls.cast(shown.get());
            }
        }
        throw new AssertionError(cls.getSimpleName() + " is not on the main screen");
    }

    /** The shown message box's text once it shows, or "" when none. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A missing or dismissed dialog gives "", so waitFor conditions can call equals or
        // startsWith without a null check.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
    }

    /** Taps the clickable row that reads text (titles and check boxes read the same words). */
    static boolean tap(View view, String text) {
        // Children are searched depth-first before the view itself, and the first match ends the
        // search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        // performClick runs only after every other test has passed, and its return value becomes
        // the result.
        return view instanceof TextView && !(view instanceof CompoundButton) && view.hasOnClickListeners()
                && ((TextView) view).getText().toString().equals(text) && view.performClick();
    }

    private ArbDbSQL db;

    @Before
    public void setUp() {
        db = login("importexport");
    }

    @After
    public void tearDown() {
        // userGuid is static, so it is reset here and not carried into the next test.
        AppGlobals.userGuid = "00000000-0000-0000-0000-000000000000";
    }

    /** The first column of the first row of sql. */
    static String one(String sql) {
        // sql is wrapped as a scalar subquery named v, so it must yield one column; reading by the
        // name v then works whatever the inner column is called.
        ArbDbCursor c = AppGlobals.getDb().rawQuery("select (" + sql + ") as v");
        try {
            assertTrue(sql, c.moveToFirst());
            return c.getStr("v");
        } finally {
            c.close();
        }
    }

    @Test
    public void exportedMaterialsClearedComeBackByImport() throws Exception {
        // The comma, quotes and newline in Tea's fields test CSV quoting; the last query checks
        // they survive export and import unchanged.
        db.execSQL("insert into Materials (GUID, Number, Code, Name, Notes) values "
                + "('M1', 1, 'T1', 'Tea, \"green\"', 'line1\nline2'), ('M2', 2, 'R1', 'Rice', '')");
        int accounts = db.getCount("Accounts", "");
        ImportExport screen = open(ImportExport.class);
        // Clicking toggles each box except Materials, so the export writes Materials.csv and no
        // Accounts.csv, as the two file checks assert.
        for (CompoundButton box : screen.checkParts.values()) {
            if (!box.getText().toString().equals(screen.materialsLabel)) {
                box.performClick();
            }
        }
        View root = screen.getWindow().getDecorView();
        assertTrue(tap(root, screen.exportItem));
        assertTrue(new File(StorageInfo.get(), "Materials.csv").exists());
        assertFalse(new File(StorageInfo.get(), "Accounts.csv").exists());

        assertTrue(tap(root, screen.clearItem));
        assertEquals(0, db.getCount("Materials", ""));
        // An unchanged Accounts count shows that clear touched only the chosen table.
        assertEquals(accounts, db.getCount("Accounts", ""));

        assertTrue(tap(root, screen.importItem));
        assertTrue(tap(root, screen.importItem));
        // After two taps on import the table holds exactly the two exported rows.
        assertEquals(2, db.getCount("Materials", ""));
        assertEquals("Tea, \"green\"|line1\nline2|1", one("select Name || '|' || Notes || '|' || Number from Materials where Code = 'T1'"));

        // The boxes are kept for the user: a new screen shows the same choice.
        screen.finish();
        // A fresh screen reads the check boxes back, so their state must outlive finish.
        ImportExport again = open(ImportExport.class);
        assertFalse(again.getCheckBoxPart(again.accountsLabel, again.accountsLabel).isChecked());
        assertTrue(again.getCheckBoxPart(again.materialsLabel, again.materialsLabel).isChecked());
    }

    /** Picks file for the import of the table labelled label (pick request code). */
    static void pick(String label, int code, File file) {
        // code is the request code the screen must use for that table's picker; receiveResult then
        // delivers the file's URI as if the user had chosen it.
        ImportExport screen = open(ImportExport.class);
        assertTrue(label, tap(screen.getWindow().getDecorView(), label));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(code, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File write(String name, String text) throws Exception {
        // The file goes to the app's cache directory, written as UTF-8.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Number, name, group and part of each material. */
    static final String NAMES = "select group_concat(v, '|') from (select m.Number || '|' || m.Name || '|' || g.Name || '|' || p.Name as v "
            + "from Materials m join Groups g on g.GUID = m.GroupGUID join Parts p on p.GUID = m.PartGUID order by m.Number)";

    @Test
    public void pickedFileImportsRowsAndMaterialsGetGroupsAndPart() throws Exception {
        // CRLF endings, an extra Colour column and blank fields are read as rows; the expected
        // text shows the Notes value naming the group: Tea and Coffee share Drinks, Rice with
        // blank Notes lands in a group named Export like the part, giving two groups, one part and
        // an empty max(Notes).
        pick("Materials", 11, write("list.csv", "Code,Name,Notes,Colour\r\nT1,Tea,Drinks,red\r\nC1,Coffee,Drinks,\r\nR1,Rice,,\r\n"));
        waitFor("import message", () -> message().equals("Rows imported: 3"));

        assertEquals("1|Tea|Drinks|Export|2|Coffee|Drinks|Export|3|Rice|Export|Export", one(NAMES));
        assertEquals("2|1|", one("select count(distinct GroupGUID) || '|' || count(distinct PartGUID) || '|' || max(Notes) from Materials"));
    }

    @Test
    public void spreadsheetRowsGetTheirOwnGuidAndNumberAndTakenNamesNewOnes() throws Exception {
        db.execSQL("insert into Groups (GUID, Number, Code, Name) values ('G1', 1, '1', 'Drinks')");
        db.execSQL("insert into Parts (GUID, Number, Code, Name) values ('P1', 4, '4', 'Export')");
        db.execSQL("insert into Materials (GUID, Number, Name, GroupGUID, PartGUID) values ('M1', 7, 'Tea', 'G1', 'P1')");
        // M1 matches by GUID and is renamed; Bread keeps its given number 8 and Rice, numberless,
        // follows at 9; the name Export is held by P1, and all three rows land in a part named
        // Export5.
        pick("Materials", 11, write("edited.csv", "GUID,Number,Name,Notes\nM1,7,Green tea,Drinks\n,,Rice,\n,8,Bread,\n"));
        waitFor("import message", () -> message().equals("Rows imported: 3"));
        assertEquals("7|Green tea|Export3|Export5|8|Bread|Export|Export5|9|Rice|Export|Export5", one(NAMES));
        assertEquals(0, db.getCount("Materials", "GUID = '00000000-0000-0000-0000-000000000000'"));
    }

    @Test
    public void anotherTableOrAFileGoneLeavesTheMaterialsAlone() throws Exception {
        db.execSQL("insert into Materials (GUID, Number, Name, Notes) values ('M1', 1, 'Tea', 'Drinks')");
        // Request code 6 imports Customers; the material's Notes and GroupGUID must come through
        // untouched.
        pick("Customers", 6, write("c.csv", "Name\nZed\n"));
        waitFor("import message", () -> message().equals("Rows imported: 1"));
        assertEquals("Drinks|00000000-0000-0000-0000-000000000000", one("select Notes || '|' || GroupGUID from Materials"));

        File gone = write("gone.csv", "Name\nRice\n");
        // The file is deleted before the pick, so the import gets a URI to nothing and must show
        // the error message and leave the single material in place.
        Files.delete(gone.toPath());
        pick("Materials", 11, gone);
        waitFor("error message", () -> message().startsWith(RuntimeEnvironment.getApplication().getString(R.string.error)));
        assertEquals(1, db.getCount("Materials", ""));
    }
}
