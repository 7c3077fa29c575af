/*
 * Robolectric tests drive several screens against a database opened through
 * ImportExportTest.login: the visits list, an update check served by a local HTTP server, users
 * and fingerprints, attendance, material search and card, the branch card, the idle screen and the
 * delivery map. Each test seeds rows with raw SQL, opens a screen, then polls with waitFor until
 * the screen's list or state shows the expected result, since the screens load in the background.
 * The helpers flatten a list row into its visible texts joined by "|", find the first view of a
 * class in a view tree, and count adapter rows. setUp opens the database for each test, and
 * tearDown puts back the globals that tests change.
 */
package acc.db.accapp;

import static acc.db.accapp.ImportExportTest.ADMIN;
import static acc.db.accapp.ImportExportTest.one;
import static acc.db.accapp.ImportExportTest.open;
import static acc.db.accapp.StartApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
    /**
     * Used by sql() and the count checks; the idle-screen test replaces it with AppGlobals.getDb()
     * because the start path opens its own database.
     */
    private ArbDbSQL db;
    /**
     * Read when the instance is built (JUnit builds one per test), so tearDown can put back values
     * a test changes, such as the delivery test setting updateTime to 0.
     */
    private final int updateTime = AppFlags.updateTime;
    private final boolean userStatus = Settings.isUserStatus;

    @Before
    public void setUp() {
        db = ImportExportTest.login("misc");
    }

    @After
    public void tearDown() {
        // The global user is set to a fixed value rather than restored, so every test ends with
        // the same user whatever login set.
        AppGlobals.userGuid = "00000000-0000-0000-0000-000000000000";
        AppFlags.updateTime = updateTime;
        Settings.isUserStatus = userStatus;
    }

    /** The texts a list row shows, joined by "|". */
    private static String row(ListView list, int position) {
        // texts() writes a '|' before each text, so substring(1) drops the leading one; for
        // example "|1|2020-01-02" becomes "1|2020-01-02". The row must have at least one visible
        // TextView.
        StringBuilder out = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), out);
        return out.substring(1);
    }

    /**
     * Walks depth first and visits children before the view itself, so texts come out in layout
     * order. Only the TextView's own visibility is checked, and an empty text still adds a '|',
     * which is why the delivery row ends in "||".
     */
    private static void texts(View view, StringBuilder out) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append('|').append(((TextView) view).getText());
        }
    }

    /**
     * Returns the first match in child order, searching descendants before the view itself, so a
     * ViewGroup of the class is returned only if none of its descendants match.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return cls.isInstance(view) ? cls.cast(view) : null;
    }

    /**
     * -1 tells "no adapter yet" apart from an empty list, so a wait for 0 rows cannot pass before
     * the first load.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * False when no toast has been shown, since the resource text is compared with a null latest
     * toast.
     */
    private static boolean toasted(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the statements in the order given, so a delete can come before the inserts that follow
     * it.
     */
    private void sql(String... statements) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    /**
     * Two customers shared by the visits and delivery tests; the phones show up as the fifth text
     * of a visit row.
     */
    private static final String CUSTOMERS = "insert into Customers (GUID, Number, Code, Name, LatinName, Phone) values "
            + "('C1', 1, 'C1', 'Alpha', 'Alpha', '555'), ('C2', 2, 'C2', 'Beta', 'Beta', '777')";

    @Test
    public void visitedListShowsTheUsersVisitsAddsOneAndArchivesThem() {
        // Customers are emptied so the first add attempt has no customer. V1 belongs to ADMIN and
        // V2 to U2; waiting for exactly one row shows that only the current user's visits are
        // listed.
        sql("delete from Customers", "insert into VisitsList (GUID, Number, Date, CustomerGUID, Notes, UserGUID) values "
                + "('V1', 1, '2020-01-02', 'C1', 'seen', '" + ADMIN + "'), ('V2', 1, '" + AppGlobals.getDateNow() + "', 'C1', '', 'U2')");
        VisitedList screen = open(VisitedList.class);
        waitFor("visits", () -> count(screen.listView) == 1);
        // A visit needs a customer: with none, nothing is added.
        screen.findViewById(R.id.refresh_button).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("refusal", () -> toasted(R.string.visit_no_customer));
        // The refused add left both seeded visits and wrote no new one.
        assertEquals(2, db.getCount("VisitsList", ""));

        sql(CUSTOMERS);
        screen.findViewById(R.id.refresh_button).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the customer that the row check below shows as Beta.
        find(dialog.getWindow().getDecorView(), Spinner.class).setSelection(1);
        // The trailing space is trimmed before saving, as the expected row "order taken" shows.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("order taken ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("new visit", () -> count(screen.listView) == 2);
        // Numbered 1: the other user's visit today is his own.
        assertEquals("1|" + AppGlobals.getDateNow() + "|C2|Beta|777|order taken", row(screen.listView, 0));
        assertEquals("1|2020-01-02|C1|Alpha|555|seen", row(screen.listView, 1));

        // Remove asks for confirmation, then archives. The checks below confirm that U2's visit is
        // not confirmed and that all six texts of the first row are struck through.
        screen.findViewById(R.id.remove_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("archived", () -> ((ItemAdapter) screen.listView.getAdapter()).isArchived(1));
        assertEquals(0, db.getCount("VisitsList", "IsConform = 1 and UserGUID = 'U2'"));
        ViewGroup line = (ViewGroup) screen.listView.getAdapter().getView(0, null, screen.listView);
        for (int i = 0; i < 6; i++) {
            assertTrue((((TextView) line.getChildAt(i)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
        // Inserted directly with no customer, so it appears only after refresh reads the table
        // again, giving 3 rows.
        sql("insert into VisitsList (GUID, Number, Date, UserGUID) values ('V3', 9, '2021-01-01', '" + ADMIN + "')");
        screen.findViewById(R.id.refresh_button).performClick();
        waitFor("refresh", () -> count(screen.listView) == 3);
        screen.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Port 0 lets the system pick a free port. The trailing slash in the stored updateServer URL
     * lets the screen add paths such as update.txt.
     */
    private static HttpServer updateServer(String offer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/update.txt", offer.getBytes(StandardCharsets.UTF_8));
        server.start();
        Settings.setStr("updateServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /**
     * Each request to path gets status 200 with the exact body length. Closing the stream in
     * try-with-resources ends the exchange.
     */
    private static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * The public Downloads directory, where the downloaded package is expected to be written.
     */
    private static File download(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void updateIsFetchedFromTheUpdateServerIntoDownloads() throws Exception {
        byte[] apk = "the new package".getBytes(StandardCharsets.UTF_8);
        // The offer is one above the installed version code, followed by a package name line. For
        // example, with version 7 installed the server sends "8\nacc-new\n", which should count as
        // newer.
        int version = ArbGlobal.getVersionCode(RuntimeEnvironment.getApplication()) + 1;
        HttpServer server = updateServer(version + "\nacc-new\n");
        serve(server, "/acc-new.apk", apk);
        try {
            WiFiEx screen = open(WiFiEx.class);
            screen.checkButton.performClick();
            waitFor("offer", () -> screen.downloadButton.isEnabled());
            assertEquals(screen.getString(R.string.update_found) + " " + version, screen.statusText.getText().toString());
            screen.downloadButton.performClick();
            Intent[] installer = new Intent[1];
            // Other activities may start first, so the queue is drained until an ACTION_VIEW
            // intent turns up. The one-element array lets the lambda keep the match.
            waitFor("installer", () -> {
                Intent next = shadowOf(screen).getNextStartedActivity();
                installer[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : installer[0];
                return installer[0] != null;
            });
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            assertEquals(download("acc-new.apk").getPath(), installer[0].getData().getPath());
            assertArrayEquals(apk, Files.readAllBytes(download("acc-new.apk").toPath()));
        } finally {
            // Stops the server even when an assertion fails, so the port and its thread are
            // released.
            server.stop(0);
        }
    }

    @Test
    public void noNewerUpdateOrNoServerOffersNothing() throws Exception {
        int version = ArbGlobal.getVersionCode(RuntimeEnvironment.getApplication());
        // The same version as installed must give "none".
        HttpServer server = updateServer(version + "\nacc-same\n");
        WiFiEx screen = open(WiFiEx.class);
        screen.checkButton.performClick();
        // The check button being enabled again marks the end of the check.
        waitFor("answer", () -> screen.checkButton.isEnabled());
        assertEquals(screen.getString(R.string.update_none), screen.statusText.getText().toString());
        assertFalse(screen.downloadButton.isEnabled());

        // With the server stopped, the next request fails and the screen reports no connection.
        server.stop(0);
        screen.checkButton.performClick();
        waitFor("answer", () -> screen.statusText.getText().toString().equals(screen.getString(R.string.no_connection)));
        assertFalse(screen.downloadButton.isEnabled());
    }

    /**
     * Builds a 4x4 RGB PNG and returns it in Base64, the text form written into Images.Data.
     */
    private static String png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void usersListOpensTheFingerprintScreenWhichSavesIt() {
        // A second user next to Admin, so the list has two rows.
        sql("insert into Users (GUID, Number, Code, Name, LatinName) values ('U2', 2, '2', 'Sara', 'Sara')");
        CardUsers users = open(CardUsers.class);
        waitFor("users", () -> count(users.listView) == 2);
        assertEquals("Admin|1 (admin)", row(users.listView, 0));
        // Clicking Sara starts ChangeFingerprint. The test builds that activity from the started
        // intent, because Robolectric only records it.
        users.listView.performItemClick(null, 1, 1);
        ChangeFingerprint screen = Robolectric.buildActivity(ChangeFingerprint.class, shadowOf(users).getNextStartedActivity()).setup().get();
        assertEquals("Sara", screen.userText.getText().toString());
        // The surrounding spaces are trimmed on save. In SQLite, group_concat skips NULLs, so the
        // leading "|" means the first user's fingerprint is an empty string.
        screen.fingerprintEdit.setText(" F-77 ");
        screen.saveButton.performClick();
        waitFor("saved", screen::isFinishing);
        assertEquals("|F-77", one("select group_concat(Fingerprint, '|') from (select Fingerprint from Users order by Number)"));
    }

    @Test
    public void attendanceRecordsArrivalThenDepartureOfTheChosenEmployee() {
        // With no employees, recording is refused with a toast.
        open(EmployeePermanence.class).recordButton.performClick();
        waitFor("refusal", () -> toasted(R.string.attendance_no_employee));
        // E2 has IsView 0 and is left out, so the spinner holds only Omar.
        sql("insert into Employees (GUID, Number, Name, LatinName, IsView) values ('E1', 1, 'Omar', 'Omar', 1), ('E2', 2, 'Gone', 'Gone', 0)");
        EmployeePermanence screen = open(EmployeePermanence.class);
        assertEquals(1, screen.employeeSpinner.getCount());
        screen.recordButton.performClick();
        // The row reads name, then an eight-character time, then an empty departure text.
        waitFor("arrival", () -> count(screen.listView) == 1 && row(screen.listView, 0).matches("Omar\\|[0-9:]{8}\\|"));
        screen.recordButton.performClick();
        waitFor("departure", () -> row(screen.listView, 0).matches("Omar\\|[0-9:]{8}\\|[0-9:]{8}"));
        // The second press fills the departure in the same record instead of adding one.
        assertEquals(1, db.getCount("EmployeesPermanence", ""));
    }

    @Test
    public void searchOpensTheMaterialCardWithItsPicturesAndBarcodes() throws Exception {
        // M1 has two gallery entries, but only G1 has IsView 1. It also has two barcodes, and M2
        // exists so the filter has something to drop.
        sql("insert into Materials (GUID, Number, Code, Name, LatinName) values ('M1', 1, 'T1', 'Green tea', 'Green tea'), ('M2', 2, 'R1', 'Rice', 'Rice')",
                "insert into Images (GUID, Data) values ('I1', '" + png() + "')",
                "insert into Gallery (GUID, Number, ImageGUID, RefGUID, IsView) values ('G1', 1, 'I1', 'M1', 1), ('G2', 2, 'I1', 'M1', 0)",
                "insert into BarcodeMat (GUID, MaterialGUID, Barcode) values ('B1', 'M1', '111'), ('B2', 'M1', '222')");
        ResultCallback search = open(ResultCallback.class);
        waitFor("materials", () -> count(search.listView) == 2);
        search.searchField.setText("tea");
        // "tea" matches only "Green tea".
        waitFor("found", () -> count(search.listView) == 1);
        search.listView.performItemClick(null, 0, 0);
        // The card is started for a result, so the wait polls with peek, leaving the intent for
        // the line below to take.
        waitFor("card", () -> shadowOf(search).peekNextStartedActivityForResult() != null);
        CardMaterials screen = Robolectric.buildActivity(CardMaterials.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("T1 - Green tea", screen.nameText.getText().toString());
        // Two barcodes are listed, and the gallery holds one picture because G2 is hidden.
        waitFor("pictures, barcodes", () -> !screen.pictures.isLoading && count(screen.itemsList) == 2);
        assertEquals(1, screen.pictures.gallery.getChildCount());
    }

    @Test
    public void branchCardShowsTheFirstBranchAndItsPictures() throws Exception {
        // South (Number 2) is inserted first, but North (Number 1) is expected, so order follows
        // Number. North's Photo02GUID points to I9, which is not in Images, and it has no
        // Photo01GUID.
        sql("insert into Images (GUID, Data) values ('I1', '" + png() + "')", "insert into Branchs (GUID, Number, Name, LatinName, "
                + "ScreenGUID, Photo00GUID, Photo02GUID) values ('B2', 2, 'South', 'South', 'I1', 'I1', 'I1'), ('B1', 1, 'North', 'North', 'I1', 'I1', 'I9')");
        CardBranchs screen = open(CardBranchs.class);
        // The screen image appearing marks the end of loading.
        waitFor("branch", () -> screen.screenImage.getDrawable() != null);
        assertEquals("North", screen.nameText.getText().toString());
        assertNotNull(screen.photo0Image.getDrawable());
        assertNull(screen.photo1Image.getDrawable());
        assertNull(screen.photo2Image.getDrawable());
    }

    @Test
    public void idleScreenMarksTheUserAwayUntilTouched() {
        // The option is stored for the company; the start reads it.
        StartTest.prepare("insert into Options (KeyName, UserGUID, KeyValue) values ('isUserStatus', '" + StartTest.ZERO + "', 'true')");
        WaitScreen screen = StartTest.openFromHome(StartTest.startHome(), WaitScreen.class);
        // The start path opens its own database, so later counts read that one.
        db = AppGlobals.getDb();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waitScreen).getVisibility());
        // After idling, one status 4 row is written for ADMIN.
        waitFor("away", () -> db.getCount("UserStatus", "Status = 4 and UserGUID = '" + ADMIN + "'") == 1);
        // A touch-up at (5,5) counts as the user being back.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // One row in total, now with status 1, so the away row is changed rather than a second row
        // being added.
        waitFor("back", () -> db.getCount("UserStatus", "Status = 1") == 1 && db.getCount("UserStatus", "") == 1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deliveryMapShowsOpenDeliveriesAndPublishesTheDriversPlace() {
        // Changed only for this test; tearDown puts the saved value back.
        AppFlags.updateTime = 0;
        // The permission plus a simulated GPS fix at 24.5, 46.75 give the screen a place to
        // publish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.5);
        here.setLongitude(46.75);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        // D2 has State 1 and is not listed, so only D1 shows.
        sql(CUSTOMERS, "insert into Delivery (GUID, Number, DateTime, CustomerGUID, Address, State) values "
                + "('D1', 1, '2024-01-01 10:00', 'C1', 'Main st', 0), ('D2', 2, '2024-01-01 09:00', 'C2', 'Old st', 1)");
        MapDelivery screen = open(MapDelivery.class);
        try {
            waitFor("deliveries", () -> count(screen.listView) == 1);
            assertEquals("1|2024-01-01 10:00|Alpha|Main st||", row(screen.listView, 0));
            // D3 is added after the screen opened and must appear with no user action, alongside a
            // Locations row of Type 2 holding the simulated coordinates as text.
            sql("insert into Delivery (GUID, Number, DateTime, CustomerGUID, State) values ('D3', 3, '2024-01-01 11:00', 'C2', 0)");
            waitFor("published", () -> count(screen.listView) == 2
                    && db.getCount("Locations", "Type = 2 and Latitude = '24.5' and Longitude = '46.75'") > 0);
        } finally {
            // Runs even when a wait fails.
            ImportExportTest.shown.pause();
        }
    }
}
