/*
 * Robolectric tests that open a company database named "core" before each test and check what
 * opening it creates and keeps. The checks run through raw queries. They cover the schema and the
 * fixed rows, that a second open adds or rewrites none of them, and how DbLangSync copies, swaps
 * or translates the Name and LatinName columns. The helper name returns "Name|LatinName" for one
 * row found by GUID.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreDatabaseTest {
    /**
     * An AccActivity with nothing added, so Robolectric can build an activity to hand to
     * syncLanguage.
     */
    public static class Screen extends AccActivity {
    }

    private Application app;

    @Before
    public void openNewDatabase() {
        app = RuntimeEnvironment.getApplication();
        // lastError is the failure message, so a database that does not open shows its reason.
        assertTrue(AppGlobals.lastError, AppGlobals.openDatabase(app, "core"));
    }

    private static String name(String table, String guid) {
        // The GUID is joined straight into the SQL. Only the fixed GUIDs of these tests are
        // passed.
        ArbDbCursor c = AppGlobals.getDb().rawQuery("select Name, LatinName from " + table + " where GUID = '" + guid + "'");
        try {
            // Returns null when no row matches. The finally block closes the cursor even if
            // reading a column throws.
            return c.moveToFirst() ? c.getStr("Name") + "|" + c.getStr("LatinName") : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void newDatabaseGetsSchemaAndFixedRowsOnce() {
        ArbDbSQL db = AppGlobals.getDb();
        // A floor, not an exact count, so more tables still pass.
        assertTrue(db.getCount("sqlite_master", "type = 'table'") >= 86);
        assertEquals("Cash box|Cash box", name("Accounts", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C"));
        assertEquals(1, db.getCount("BillsPatterns", "GUID = '8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2'"));
        assertEquals(1, db.getCount("Users", ""));
        // Opening it again keeps the rows it has and adds none.
        db.execSQL("update Accounts set Name = 'Till' where GUID = 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C'");
        // The second open of the same name must keep the renamed Name ('Till') and the untouched
        // LatinName, and must still leave exactly one user.
        assertTrue(AppGlobals.openDatabase(app, "core"));
        assertEquals("Till|Cash box", name("Accounts", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C"));
        assertEquals(1, AppGlobals.getDb().getCount("Users", ""));
        // The split keeps the Name half of "Name|LatinName".
        assertEquals("Local currency", name("Currency", AppGlobals.currency.guid).split("\\|")[0]);
    }

    private void addMaterial(String guid, String name, String latin) {
        AppGlobals.getDb().execSQL("insert into Materials (GUID, Name, LatinName, Notes) values ('" + guid + "', '"
                + name + "', '" + latin + "', 'note')");
    }

    @Test
    public void tableNamesSwapOrCopy() {
        addMaterial("11111111-0000-0000-0000-000000000001", "Tea", "Shai");
        // With 1 the two columns swap: "Tea|Shai" becomes "Shai|Tea".
        DbLangSync.syncTableNames(1);
        assertEquals("Shai|Tea", name("Materials", "11111111-0000-0000-0000-000000000001"));
        // With 0 Name is copied over LatinName: "Shai|Tea" becomes "Shai|Shai".
        DbLangSync.syncTableNames(0);
        assertEquals("Shai|Shai", name("Materials", "11111111-0000-0000-0000-000000000001"));
    }

    @Test
    public void syncLanguageTranslatesNamesFromTheLanguageFile() {
        AccActivity activity = Robolectric.buildActivity(Screen.class).get();
        // Language 1's file gives the Arabic Name. LatinName keeps its English text.
        DbLangSync.syncLanguage(activity, AppGlobals.getDb(), 1, true, true);
        assertEquals("الصندوق|Cash box", name("Accounts", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C"));
        assertEquals("المستودع الرئيسي|Main store", name("Stores", "D33BFC14-8158-4F42-8965-C094A3E85D56"));
        // A name the file lacks stays as it is.
        addMaterial("11111111-0000-0000-0000-000000000002", "Rice", "Rice");
        // "Rice" has no entry in the file, so both columns stay "Rice".
        DbLangSync.syncLanguage(activity, AppGlobals.getDb(), 1, false, true);
        assertEquals("Rice|Rice", name("Materials", "11111111-0000-0000-0000-000000000002"));
    }
}
