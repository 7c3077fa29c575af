package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Locale;

/**
 * The sync with the company server: its connection (AppGlobals.sourceSql(), opened on the file
 * Settings.serverDbPath names), the steps around a big sync, and the quick sync of single tables
 * into the database on the device (AppGlobals.targetSql()).
 *
 * The table SyncLog of the device's database names the server and user its data was last synced
 * from; a fast sync is only allowed from the same ones.
 */
public final class SyncHelper {

    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    /** Seconds to wait for the server while another connection holds it. */
    private static final int CONNECT_TIMEOUT = 10;

    private static SyncHelper instance;

    /** The server connection this helper opened; null when it found one open or none is set up. */
    private ArbDbSQL opened;
    /** The server file (Settings.serverDbPath) when this helper was made. */
    private String path;
    /** The fiscal year of today on the server, found by prepareFiscalYear. */
    private String yearFrom = "";
    private String yearTo = "";

    private SyncHelper() {
    }

    /** The helper of the running app; the first call, and the first after the server file changed, opens the server. */
    public static synchronized SyncHelper getInstance() {
        String path = Settings.serverDbPath == null ? "" : Settings.serverDbPath.trim();
        if (instance != null && !path.equals(instance.path)) {
            close();
        }
        if (instance == null) {
            instance = new SyncHelper();
            instance.path = path;
            if (AppGlobals.syncSourceSql == null && !path.equals("")) {
                ArbSQLClient client = new ArbSQLClient(path);
                // A server that cannot be reached now is tried again by the sync's checkConnect.
                client.connect(CONNECT_TIMEOUT);
                instance.opened = client;
                AppGlobals.syncSourceSql = client;
            }
        }
        return instance;
    }

    /** A server is set up for this helper, so there is something to sync with. */
    public boolean isActive() {
        return instance == this && AppGlobals.sourceSql() != null;
    }

    /**
     * Ends the sync session: closes the server connection this helper opened and forgets where the
     * device's data came from, so the next sync copies every table again.
     */
    public static synchronized void close() {
        SyncHelper helper = instance;
        instance = null;
        if (helper == null) {
            return;
        }
        try {
            if (helper.opened != null) {
                if (AppGlobals.syncSourceSql == helper.opened) {
                    AppGlobals.syncSourceSql = null;
                }
                helper.opened.close();
            }
            ArbDbSQL target = AppGlobals.targetSql();
            if (target != null && target.checkConnect()) {
                target.execSQL("delete from SyncLog");
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc4403", e);
        }
    }

    /** False when the device's database cannot take the copy. */
    public static boolean prepareSync(AccActivity activity) {
        ArbDbSQL target = AppGlobals.targetSql();
        if (target == null || !target.checkConnect()) {
            ArbGlobal.addMes("sync: no local database");
            return false;
        }
        if (target == AppGlobals.sourceSql()) {
            ArbGlobal.addMes("sync: the local database is the server's");
            return false;
        }
        DbSyncer.failures = 0;
        return true;
    }

    /** Fast only when the device's data was last synced from this server, for this user. */
    public static boolean canSyncFast(SyncHelper helper) {
        ArbDbSQL target = AppGlobals.targetSql();
        if (target == null) {
            return false;
        }
        try {
            ArbDbCursor cursor = target.rawQuery("select MasterName from SyncLog");
            try {
                String now = masterName();
                String last = cursor.moveToFirst() ? cursor.getStr("MasterName") : "";
                ArbGlobal.addMes("masterNameNow: " + now);
                ArbGlobal.addMes("masterNameOld: " + last);
                return now.equals(last);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc4404", e);
            return false;
        }
    }

    /** Finds on the server the fiscal year that holds today, else the latest one. */
    public static void prepareFiscalYear(SyncHelper helper) {
        helper.yearFrom = "";
        helper.yearTo = "";
        ArbDbCursor cursor = AppGlobals.sourceSql().rawQuery("select DateFrom, DateTo from FiscalYears"
                + " order by (DateFrom <= ?1 and DateTo >= ?1) desc, DateTo desc limit 1", AppGlobals.getDateNow());
        try {
            if (cursor.moveToFirst()) {
                helper.yearFrom = cursor.getStr("DateFrom");
                helper.yearTo = cursor.getStr("DateTo");
            }
        } finally {
            cursor.close();
        }
    }

    /** Copies the fiscal years and makes the one prepareFiscalYear found the period the app works in. */
    public static void syncFiscalYear(SyncHelper helper, DbSyncer syncer) {
        syncer.syncTable("FiscalYears", "", false);
        if (!helper.yearFrom.equals("")) {
            Settings.beginningDate = helper.yearFrom;
            Settings.closingDate = helper.yearTo;
        }
    }

    /**
     * Runs after the copy, committed or rolled back. Only a sync in which no table failed records
     * its server and user; after a failure the record is gone, so the next sync is a full one.
     */
    public static void finishSync(AccActivity activity, ArbDbSQL target) {
        try {
            target.execSQL("delete from SyncLog");
            if (DbSyncer.failures == 0) {
                ArbDbStatement st = target.compileStatement(" insert into SyncLog (MasterName, SyncDate) values (?, ?) ");
                st.bindStr(1, masterName());
                st.bindDateTime(2, AppGlobals.getDateTimeNow());
                st.executeInsert();
            }
            AppGlobals.syncRatio = 1.0;
            // The options came with the data.
            if (target == AppGlobals.getDb()) {
                Settings.reloadSettings();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc4405", e);
        }
    }

    /**
     * Quick sync of one table: its rows, then the images of its rows (Images rows keyed by the
     * row's GUID and by the GUIDs in the given image columns, "" for none). A failure is logged
     * and leaves this table as it was.
     */
    public static void syncTable(String table, String image1, String image2, String image3, String image4) {
        getInstance();
        ArbDbSQL source = AppGlobals.sourceSql();
        ArbDbSQL target = AppGlobals.targetSql();
        if (source == null || target == null || source == target) {
            return;
        }
        try {
            if (!source.checkConnect() || !target.checkConnect()) {
                return;
            }
            DbSyncer syncer = new DbSyncer(source, target);
            SyncResult result = syncer.syncTable(table, "", false);
            if (!result.isOk()) {
                return;
            }
            String images = " GUID in (select GUID from " + table + ")";
            String[] columns = {image1, image2, image3, image4};
            for (String column : columns) {
                if (!column.equals("")) {
                    images += " or GUID in (select " + column + " from " + table + ")";
                }
            }
            syncer.syncTable("Images", images, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc4406", e);
        }
    }

    /** The server and, unless every user's options are shared, the user the data is synced for. */
    private static String masterName() {
        String name = Settings.serverDbPath == null ? "" : Settings.serverDbPath.trim();
        if (!Settings.sharedOptions) {
            name += "_" + (AppGlobals.userGuid == null ? ZERO_GUID : AppGlobals.userGuid.toUpperCase(Locale.US));
        }
        return name;
    }
}
