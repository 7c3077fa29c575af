package acc.db.accapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * The state the whole app shares: the screen in front, the open company database, the logged-in
 * user, the session, the language and the progress of a sync. Workers call the message helpers
 * from their own threads, so those post their UI work to the screen.
 */
public class AppGlobals {

    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";
    // Only keeps the remembered password out of plain sight in the settings store.
    private static final byte[] PASS_KEY = "acc.db.accapp".getBytes(StandardCharsets.UTF_8);

    /** The screen in front; messages and dialogs go to it. */
    public static AccActivity activity;
    /** The start screen: it logs users in, opens and closes databases and opens the program's screens. */
    public static AppInstance mainActivity;
    /** The list of company databases (table db), kept apart from the databases themselves. */
    public static ArbDbSQL database;
    /** The file of the open company database, or null. */
    public static File dbFile;
    public static ArbLang lang;
    /** The message of the last failure to open a database, shown by the start screen. */
    public static String lastError = "";
    /** The logged-in user, the all-zero GUID before a login. */
    public static String userGuid = ZERO_GUID;
    public static boolean isOldVersion;
    public static String serverVersion = "";
    public static boolean noFastSync;
    /** Printer options handed to report printing. */
    public static String printOption = "";

    public static final Session session = new Session();
    public static final State state = new State();
    /** The local currency of the open database; documents are saved in it at rate 1. */
    public static final CurrencyInfo currency = new CurrencyInfo();

    // Written by the sync worker, read by the screen that shows its progress.
    public static volatile String syncText = "";
    public static volatile double syncRatio;
    /** Sync copies rows from the company server (source) into the database on the device (target). */
    public static volatile ArbDbSQL syncSourceSql;
    public static volatile ArbDbSQL syncTargetSql;
    /** The one thread of the screens' ticks: a new Timer each tick would leave its thread waiting. */
    public static final Timer timer = new Timer(true);

    private static Context appContext;

    public static final class Session {
        /** The data comes from the company server, not from a database on this device. */
        public volatile boolean remote;
        public volatile boolean accepted;
        /** The open company database; null while none is open. */
        public volatile ArbDbSQL connection;
    }

    public static final class State {
        /** The data is already in place, so a full sync copies no tables. */
        public volatile boolean dataLoaded;
        /** Writes are refused (e.g. when the licence locks the app). */
        public volatile boolean isBlocked;
    }

    public static final class CurrencyInfo {
        public volatile String guid = ZERO_GUID;
    }

    /**
     * Opens the company database name (file name.db among the app's databases), creating it with
     * res/raw/schema.sql when it is new, and lists it in the table db of the database list.
     * False when it cannot be opened; lastError then says why.
     */
    public static boolean openDatabase(Context context, String name) {
        appContext = context.getApplicationContext();
        if (name == null || name.trim().equals("")) {
            name = "main";
        }
        File file = context.getDatabasePath(name + ".db");
        ArbDbSQL sql = new ArbDbSQL(file.getPath());
        try {
            if (!sql.open()) {
                lastError = "cannot open " + file.getPath();
                return false;
            }
            if (sql.getCount("sqlite_master", "type = 'table' and name = 'Options'") == 0) {
                createSchema(context, sql);
            }
            registerDatabase(context, name, file);

            ArbDbSQL old = session.connection;
            if (old != null && old != sql) {
                old.close();
            }
            session.connection = sql;
            session.remote = false;
            syncTargetSql = sql;
            dbFile = file;
            currency.guid = readLocalCurrency(sql);
            lastError = "";
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc2100", e);
            lastError = e.getMessage() == null ? e.toString() : e.getMessage();
            sql.close();
            return false;
        }
    }

    // All or nothing: a schema that fails halfway leaves no tables, so the next open tries again.
    private static void createSchema(Context context, ArbDbSQL sql) throws Exception {
        runScript(context, R.raw.schema, sql);
        ArbGlobal.addMes("new database: " + sql.getCount("sqlite_master", "type = 'table'") + " tables");
    }

    /** Runs the statements of a raw SQL file ("--" lines are comments) in one transaction: all or none. */
    static void runScript(Context context, int rawRes, ArbDbSQL sql) throws Exception {
        StringBuilder text = new StringBuilder();
        InputStream in = context.getResources().openRawResource(rawRes);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    text.append(line).append('\n');
                }
            }
        } finally {
            reader.close();
        }
        sql.transactionBegin();
        try {
            for (String statement : text.toString().split(";\\s*\n")) {
                if (!statement.trim().equals("")) {
                    sql.execSQL(statement);
                }
            }
            sql.transactionSuccess();
        } catch (Exception e) {
            sql.transactionRollback();
            throw e;
        }
    }

    static void registerDatabase(Context context, String name, File file) {
        if (database == null) {
            database = new ArbDbSQL(context.getDatabasePath("databases.db").getPath());
        }
        if (!database.open()) {
            return;
        }
        database.execSQL("create table if not exists db (GUID TEXT NOT NULL PRIMARY KEY, Name TEXT,"
                + " FileName TEXT, IsView INTEGER DEFAULT 1, ModifiedDate TEXT)");
        if (database.getCount("db", "Name = ?", name) > 0) {
            return;
        }
        ArbDbStatement st = database.compileStatement(
                " insert into db (GUID, Name, FileName, IsView, ModifiedDate) values (?, ?, ?, ?, ?) ");
        st.bindGuid(1, ArbSQLGlobal.newGuid());
        st.bindStr(2, name);
        st.bindStr(3, file.getPath());
        st.bindBool(4, true);
        st.bindDateTime(5, getDateTimeNow());
        st.executeInsert();
    }

    private static String readLocalCurrency(ArbDbSQL sql) {
        ArbDbCursor cursor = sql.rawQuery("select GUID from Currency order by IsDefault desc, Number limit 1");
        try {
            return cursor.moveToFirst() ? cursor.getGuid("GUID") : ZERO_GUID;
        } finally {
            cursor.close();
        }
    }

    /** The open company database. */
    public static ArbDbSQL getDb() {
        return session.connection;
    }

    /** The session; its connection is the open company database. */
    public static Session getDataSource() {
        return session;
    }

    public static ArbDbSQL sourceSql() {
        return syncSourceSql;
    }

    public static ArbDbSQL targetSql() {
        return syncTargetSql;
    }

    /** The highest Number in table among the rows matching where ("" for all), 0 for none. */
    public static int getLastNumber(String table, String where, String... args) {
        return getDb().getValueMax(table, "Number", where, args);
    }

    /** Documents made so far, which a demo may only make so many of. */
    public static int getUsedCount() {
        ArbDbSQL sql = getDb();
        if (sql == null) {
            return 0;
        }
        return sql.getCount("Bills") + sql.getCount("Bonds") + sql.getCount("Pos") + sql.getCount("PosBonds");
    }

    /**
     * The rate of a currency on date: the latest bulletin on or before it, else the rate on the
     * currency card, else 1.
     */
    public static double getRate(String currencyGuid, String date) {
        ArbDbSQL sql = getDb();
        ArbDbCursor cursor = sql.rawQuery("select Value from CurrencyBulletin where CurrencyGUID = ? and Date <= ?"
                + " order by Date desc limit 1", currencyGuid, date);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getDouble("Value");
            }
        } finally {
            cursor.close();
        }
        cursor = sql.rawQuery("select Value from Currency where GUID = ?", currencyGuid);
        try {
            if (cursor.moveToFirst() && cursor.getDouble("Value") != 0) {
                return cursor.getDouble("Value");
            }
        } finally {
            cursor.close();
        }
        return 1;
    }

    // Names: Name holds the main language, LatinName the Latin one.

    public static String getNameField() {
        return Settings.isUseLatinName ? "LatinName" : "Name";
    }

    public static String getAltNameColumn() {
        return Settings.isUseLatinName ? "Name" : "LatinName";
    }

    // Dates are kept as text in these formats, so they sort and compare as text.

    public static String getDateNow() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getLangText(int resId) {
        Context context = activity != null ? activity : appContext;
        if (context == null) {
            return "";
        }
        return context.getString(resId);
    }

    /** A name in the loaded language (see ArbLang); unchanged while none is loaded. */
    public static String translate(String text) {
        ArbLang l = lang;
        return l == null ? text : l.getLang(text);
    }

    // Messages. Callable from any thread.

    public static void showMessage(int resId) {
        AccActivity a = activity;
        if (a == null) {
            ArbGlobal.addMes(getLangText(resId));
            return;
        }
        a.showMes(resId);
    }

    public static void showText(String text) {
        AccActivity a = activity;
        ArbGlobal.addMes(text);
        if (a != null) {
            a.runOnUiThread(new ToastRunnable(a, text));
        }
    }

    public static void showError(String text) {
        AccActivity a = activity;
        ArbGlobal.addMes(text);
        if (a != null) {
            a.showMesDialog(text);
        }
    }

    public static void showStatus(int resId) {
        showStatusText(getLangText(resId));
    }

    /** Also becomes syncText, so a sync progress dialog shows it too. */
    public static void showStatusText(String text) {
        syncText = text == null ? "" : text;
        showText(syncText);
    }

    public static void addLog(String text) {
        ArbGlobal.addMes(text);
    }

    /** A local database needs no network; the company server does. */
    public static boolean isConnected(Context context) {
        if (!session.remote) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        ArbDbSQL sql = getDb();
        return sql != null && sql.checkConnect();
    }

    /** This device holds its own database rather than working on the company server's. */
    public static boolean isMainDevice() {
        return !session.remote;
    }

    /** Several devices work on one database (the company server's). */
    public static boolean isSharedMode() {
        return session.remote;
    }

    /** The password remembered with Settings.password; "" when it cannot be read. */
    public static String decrypt(String text) {
        if (text == null || text.equals("")) {
            return "";
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= PASS_KEY[i % PASS_KEY.length];
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            ArbGlobal.addError("Acc2101", e);
            return "";
        }
    }

    /** The inverse of decrypt, for Settings.password. */
    public static String encrypt(String text) {
        byte[] data = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= PASS_KEY[i % PASS_KEY.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * After a login, on the loading worker (SyncWorker 0): the stored values, the user's among
     * them, and what depends on the user's: the colours and the names list of the user's language.
     * False when the database is gone or no one is logged in.
     */
    public static boolean loadApp(AppInstance app) throws Exception {
        ArbDbSQL sql = getDb();
        if (sql == null || !sql.checkConnect() || userGuid.equals(ZERO_GUID)) {
            return false;
        }
        Settings.reloadSettings();
        AppFlags.reloadUserSettings();
        ColorPickerScreen.loadColors();
        app.reloadLanguageDB();
        return true;
    }

    /** A settings screen whose changes are not saved yet (AppFlags.markChanged), else null. */
    public static volatile Activity activeForm;

    /** Closing a settings screen asks first while this is not null (AppFlags.finish). */
    public static Activity getActiveForm() {
        return activeForm;
    }

    /** Documents may be posted: writes are not refused and a demo is below its limit. */
    public static boolean canPost(AccActivity activity) {
        return !state.isBlocked && (!LicenseState.isDemo() || getUsedCount() < LicenseState.demoLimit());
    }

    /** Opens the settings from activity. */
    public static void showOptions(Activity activity) {
        activity.startActivity(new Intent(activity, SettingMain.class));
    }

    /**
     * Records the next attendance of the employee chosen on ep: his departure when he arrived
     * today and has not left, else a new arrival. Then ep shows the day again (TaskRunnable 5).
     */
    public static void saveEmployee(EmployeePermanence ep) {
        String employee = ep.getEmployeeGuid();
        String now = getDateTimeNow();
        String time = now.substring(11);
        ArbDbSQL sql = getDb();
        String open = sql.getValueGuid("EmployeesPermanence", "GUID", "EmployeeGUID = ? and Date = ?"
                + " and TimeOut = '' order by TimeIn desc", employee, getDateNow());
        if (!open.equals(ZERO_GUID)) {
            ArbDbStatement st = sql.compileStatement(" update EmployeesPermanence set TimeOut = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
            st.bindStr(1, time);
            st.bindDateTime(2, now);
            st.bindGuid(3, userGuid);
            st.bindGuid(4, open);
            st.executeUpdate();
        } else {
            open = ArbSQLGlobal.newGuid();
            ArbDbStatement st = sql.compileStatement(" insert into EmployeesPermanence (GUID, Number, EmployeeGUID, Date, TimeIn, TimeOut, "
                    + " ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?) ");
            st.bindGuid(1, open);
            st.bindInt(2, sql.getValueMax("EmployeesPermanence", "Number", "") + 1);
            st.bindGuid(3, employee);
            st.bindDate(4, getDateNow());
            st.bindStr(5, time);
            st.bindStr(6, "");
            st.bindDateTime(7, now);
            st.bindGuid(8, userGuid);
            st.executeInsert();
        }
        ep.runOnUiThread(new TaskRunnable(new HostHolder(ep, open), 5));
    }

    /** Lets the user choose a file; the activity's onActivityResult gets it with requestCode. */
    public static void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    static final class ToastRunnable implements Runnable {
        public final Context context;
        public final String text;

        ToastRunnable(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void run() {
            try {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                ArbGlobal.addError("Acc2102", e);
            }
        }
    }
}
