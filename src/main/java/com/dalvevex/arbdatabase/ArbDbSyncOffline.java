/*
 * Keeps a local sync store (conSyncMaster) filled from the main connection and pushes documents
 * recorded offline into the application database (conAppMaster). executeSync runs a whole pass on
 * a background thread. openConSync1 opens the store and creates or upgrades its schema.
 * importTable1 calls then replace each reference table from con(), skipping unchanged tables in
 * fast mode, and syncOffline moves pending documents across inside paired transactions.
 * executeImage caches images on the same thread pattern, and showSyncOffline2 re-imports named
 * tables through ArbDbImportTable. No fields are kept; shared state sits in static ArbDbGlobal and
 * ArbDbSetting values, such as isSyncStartup, which openConSync1 sets and showSyncOffline2
 * requires.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLClient;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * The class declares no fields, and every method works through the static connections in
 * ArbDbGlobal. A throwaway instance per call, as showSyncOffline2 creates, therefore behaves the
 * same as a shared one.
 */
@SuppressWarnings({"FieldCanBeLocal", "BooleanMethodIsAlwaysInverted", "ConstantConditions"})
public class ArbDbSyncOffline {

    // Opens the sync store and brings its schema up to date. It returns true when the connection
    // opened, and false when it did not or when any step threw. The stored Version setting picks
    // the path: any value other than "data" is treated as a fresh store, so the full table script
    // runs. A value of "data" with a stored code below the app's version code runs the update
    // script with that stored code. Both paths end in setVersionCodeSync, so the next call with
    // the same app version takes neither branch.
    public boolean openConSync1(final ArbDbStyleActivity activity) {
        try {
            // executeSync sets isBigSync to true just before calling here, so in Waiter1 mode the
            // flag is switched back off for the imports that follow. executeSync's finally block
            // clears it again for the same mode.
            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
                ArbSQLClient.isBigSync = false;
            }
            // With one visible row in db the store is plain sync_offline. With two or more rows
            // having IsView = 1, the main database name is appended, giving each database its own
            // store: a database named Shop gets sync_offline_Shop.
            String nameDB = "sync_offline";
            if (ArbDbGlobal.conDB.getCount("db", "IsView = 1") > 1)
                nameDB = nameDB + "_" + ArbDbGlobal.typeConnectionMain.database;

            ArbDbGlobal.addMes("*************" + nameDB);
            ArbDbGlobal.ArbDbSQLSync(activity, nameDB);

            // This is set before open() is tried, so it stays true even when the open below fails.
            // showSyncOffline2 does nothing until this flag is true.
            ArbDbGlobal.isSyncStartup = true;

            if (ArbDbGlobal.conSyncMaster().open()) {

                // Remembers whether the sync connection works in transactions. importTable and
                // syncOffline force IsTransaction to true for their own work and restore this
                // value in their finally blocks.
                ArbDbGlobal.conSyncMaster().IsTransaction = ArbDbGlobal.isTransaction(ArbDbGlobal.conSyncMaster());

                // Element 0 is the stored Version text and element 1 the stored version code as
                // text. StrToInt converts the code for the numeric comparison with the app's own
                // version code below.
                String[] versionData = ArbDbSetting.getVersion(ArbDbGlobal.conSyncMaster());
                ArbDbGlobal.addMes("VersionSync: " + versionData[0]);
                ArbDbGlobal.addMes("VersionCodeSync: " + versionData[1]);
                String version = versionData[0];
                int versionCode = ArbConvert.StrToInt(versionData[1]);

                if (! version.equals("data")){
                    ArbDbGlobal.addMes("---------------------create Table: " + nameDB);
                    // A store not yet marked "data" gets every table from the raw table script
                    // before the marker is written.
                    ArbDbGlobal.conSyncMaster().executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
                    // Passing false leaves maxCardCustomerSync untouched here. That value is
                    // written only after a full import in executeSync, when the Customers table
                    // has just been refilled.
                    setVersionCodeSync(activity, false);
                }else{
                    // Example: stored code 40 and app code 42 runs the update script with 40.
                    // Stored code 42 with app code 42 skips it, and only the return below runs.
                    if (versionCode < ArbGlobal.getVersionCode(activity)){
                        ArbDbGlobal.addMes("---------------setUpdateFileSync");
                        ArbDbGlobal.conSyncMaster().updateFile(R.raw.update_mssql, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite);
                        setVersionCodeSync(activity, false);
                        // The file-info upload and block check run only on the upgrade path, not
                        // when a fresh store is created.
                        ArbDbGlobal.activity.uploadFileInfo();
                        new ArbDbActiveWeb().isChackBlock(activity);
                    }
                }
                return true;
            } else {
                // open() failing is reported to the user, and the caller gets false. executeSync
                // then skips every import and push.
                ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
                return false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB199", e);
            return false;
        }
    }

    // Writes the marker "data", the app's current version code and the current masterNameUser key
    // into the sync store, all with the same fixed GUID argument. checkIsFastSync later compares
    // masterNameUser with getMasterNameUserNow to decide whether fast sync is allowed. With isCard
    // true it also records the highest Customers.Number in the sync store as maxCardCustomerSync.
    // syncOfflineCust uses that value on the next pass to find customers added offline since.
    private void setVersionCodeSync(final ArbDbStyleActivity activity, boolean isCard){
        // Computed before any setting is written, so all three values describe the same moment. If
        // the key can't be built, an empty string is stored.
        String masterNameUser = getMasterNameUserNow();

        ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "Version", "data", "00000000-0000-0000-0000-000000000000");
        ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "VersionCode", Integer.toString(ArbGlobal.getVersionCode(activity)), "00000000-0000-0000-0000-000000000000");
        ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "masterNameUser", masterNameUser, "00000000-0000-0000-0000-000000000000");
        if (isCard) {
            try {
                int number;
                // A failure reading the maximum is logged, and the three settings already written
                // above stay in place.
                number = ArbDbGlobal.conSyncMaster().getValueMax("Customers", "Number", "");

                ArbDbSetting.setStr(ArbDbGlobal.conSyncMaster(), "maxCardCustomerSync", Integer.toString(number), "00000000-0000-0000-0000-000000000000");
            } catch (Exception e) {
                ArbDbGlobal.addError("DB199", e);
            }
        }
    }

    // Shows an indeterminate progress dialog and runs the sync on a new thread, so the method
    // returns at once. The dialog is dismissed in the thread's finally block whatever happens.
    // Nothing is imported when conAppMaster() is null (a restart message is shown instead), when
    // checkConnect() fails, or when openConSync1 returns false. isFast only matters together with
    // isStartApp. Every table call passes isFastSync && isStartApp, except StoresInventory and
    // StoresPos, which pass isFastSync alone, and the dependent tables, which pass false.
    public void executeSync(final ArbDbStyleActivity act, final boolean isFast, final boolean isStartApp) {
        final ProgressDialog dialog = ProgressDialog.show(act, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);

        Thread td = new Thread() {
            public void run() {
                try {
                    // A local copy is needed because checkIsFastSync may turn fast mode off, and
                    // the captured parameter itself can't be reassigned inside the anonymous
                    // thread.
                    boolean isFastSync = isFast;
                    // Starts true so that the early exits (no connection, failed open,
                    // isConOffline1) never trigger the restart prompt at the end.
                    boolean isImportOk = true;

                    if (ArbDbGlobal.conAppMaster() == null) {
                        ArbDbGlobal.showMes(R.string.mes_must_restart_program);
                    } else {
                        if (ArbDbGlobal.conAppMaster().checkConnect()) {
                            // Set for the whole pass. Only the finally block below clears it
                            // again, and only in Waiter1 mode; other modes leave it true
                            // afterwards.
                            ArbSQLClient.isBigSync = true;

                            if (openConSync1(act)) {
                                // With isConOffline1 set, no table is imported and nothing is
                                // pushed. isImportOk stays true, so no restart prompt follows.
                                if (!ArbDbGlobal.isConOffline1) {
                                    // Fast mode survives only when the database, server and,
                                    // unless isSyncAllUsers is set, the user are the same as those
                                    // recorded at the last pass. Otherwise every table is imported
                                    // in full.
                                    if (isFastSync && isStartApp) {
                                        isFastSync = checkIsFastSync();
                                    }

                                    if (isFastSync && isStartApp) ArbDbGlobal.showMes(R.string.sync_fast);
                                    else ArbDbGlobal.showMes(R.string.mes_sync_all);

                                    // This must run before the Customers import below. importTable
                                    // deletes the sync store's Customers and refills it from the
                                    // server, so customers added offline have to be pushed while
                                    // they still exist locally.
                                    if (ArbDbSetting.isAppOffline)
                                        syncOfflineCust();

                                    // every table is imported even after an earlier one failed
                                    isImportOk = importTable1("Options", isFastSync && isStartApp, true, false, false).enable;
                                    if (!importTable1("Groups", isFastSync && isStartApp).enable) isImportOk = false;
                                    // The Materials result is kept because its count gates
                                    // PriceBranch, BarcodeMat, AssembleMaterial and the two
                                    // warehouse tables further down.
                                    ArbDbClass.ReturnSync matSync = importTable1("Materials", isFastSync && isStartApp);
                                    if (!matSync.enable) isImportOk = false;
                                    if (!importTable1("Notes", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("NotesCancel", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Prices", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Currency", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("CurrencyBulletin", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Tables", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Showrooms", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Parts", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Printers", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Hosts", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Stores", isFastSync && isStartApp).enable) isImportOk = false;
                                    // The Cost result is kept so that CostItems below is imported
                                    // only when Cost returned rows.
                                    ArbDbClass.ReturnSync costSync = importTable1("Cost", isFastSync && isStartApp);
                                    if (!costSync.enable) isImportOk = false;
                                    if (!importTable1("Taxes", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Employees", isFastSync && isStartApp).enable) isImportOk = false;
                                    // The Accounts result gates AccountItems on the next line.
                                    ArbDbClass.ReturnSync accountSync = importTable1("Accounts", isFastSync && isStartApp);
                                    if (!accountSync.enable) isImportOk = false;
                                    // AccountItems is always imported in full (isFastSync false),
                                    // but only when the Accounts call reported rows. A skipped or
                                    // empty Accounts import therefore skips AccountItems too.
                                    if (accountSync.count > 0 && !importTable1("AccountItems", false).enable) isImportOk = false;
                                    if (!importTable1("Customers", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Patients", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Branchs", isFastSync && isStartApp).enable) isImportOk = false;

                                    // These three tables are always imported in full when
                                    // Materials produced rows, regardless of fast mode.
                                    if (matSync.count > 0) {
                                        if (!importTable1("PriceBranch", false).enable) isImportOk = false;
                                        if (!importTable1("BarcodeMat", false).enable) isImportOk = false;
                                        if (!importTable1("AssembleMaterial", false).enable) isImportOk = false;
                                    }
                                    if (!importTable1("BillsPatterns", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("BondsPatterns", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("PosPatterns", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("PosBondsPatterns", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("TransferPatterns", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("AssemblePatterns", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("OffersForm", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("OffersFormItems", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("OffersFormWithout", isFastSync && isStartApp).enable) isImportOk = false;
                                    if (!importTable1("Addy", isFastSync && isStartApp).enable) isImportOk = false;
                                    // isOneFlag true makes isUpdateTable compare MAX(1) instead of
                                    // MAX(Number). For these two tables only the row count and the
                                    // latest ModifiedDate can trigger a reload.
                                    if (ArbDbSetting.isMatWarehouseAuto) {
                                        if (matSync.count > 0 && !importTable1("StoresInventory", isFastSync, false, false, true).enable)
                                            isImportOk = false;
                                        if (matSync.count > 0 && !importTable1("StoresPos", isFastSync, false, false, true).enable)
                                            isImportOk = false;
                                    }
                                    // The Users count gates UserPower and UserAcc below.
                                    ArbDbClass.ReturnSync userSync = importTable1("Users", isFastSync && isStartApp);
                                    if (!userSync.enable) isImportOk = false;
                                    // UserPower uses the parent filter, so when isSyncAllUsers is
                                    // false only rows whose ParentGUID is the current user are
                                    // fetched. A filtered call always reloads in fast mode.
                                    if (ArbDbSetting.isAppOffline && userSync.count > 0
                                            && !importTable1("UserPower", isFastSync && isStartApp, false, true, false).enable)
                                        isImportOk = false;
                                    // UserAcc uses the user filter: rows for the fixed GUID plus
                                    // the current user's rows, unless isSyncAllUsers is set.
                                    if (userSync.count > 0 && !importTable1("UserAcc", isFastSync && isStartApp, true, false, false).enable)
                                        isImportOk = false;

                                    if (costSync.count > 0 && !importTable1("CostItems", false).enable)
                                        isImportOk = false;
                                    if (!importTable1("Translation", isFastSync && isStartApp, false, false, false).enable)
                                        isImportOk = false;
                                    // Fav is imported with the user filter, and only for offline
                                    // apps in Account, Business1 or POS mode.
                                    if (ArbDbSetting.isAppOffline && (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
                                            && !importTable1("Fav", isFastSync && isStartApp, true, false, false).enable)
                                        isImportOk = false;

                                    // Runs after all imports, so masterNameUser now matches this
                                    // pass and the next startup can use fast mode.
                                    // maxCardCustomerSync takes the highest Number from the
                                    // freshly imported Customers, which becomes the baseline for
                                    // detecting cards added offline.
                                    setVersionCodeSync(act, true);

                                    // Pushes offline documents last, after Materials and Customers
                                    // have been refreshed. checkErrorSyncOffline relies on those
                                    // tables if the push fails.
                                    if (ArbDbSetting.isAppOffline)
                                        syncOffline();
                                }

                                // The restart prompt only follows a startup sync with at least one
                                // failed import. It is built on the UI thread because AlertDialog
                                // must be created and shown there.
                                if (!isImportOk && isStartApp) {
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            errorSyncRestart(act);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB273", e);
                } finally {
                    // Mirrors the switch-off in openConSync1. In modes other than Waiter1,
                    // isBigSync keeps the value set earlier in this thread.
                    if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1) {
                        ArbSQLClient.isBigSync = false;
                        ArbDbGlobal.addMes("isBigSync: False");
                    }
                    // A failing dismiss, for example when the activity is already gone, is logged
                    // rather than thrown out of the finished thread.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB336", e);
                    }
                }
            }
        };
        td.start();
    }

    // Tells the user the startup sync failed and offers a non-cancelable dialog: OK restarts the
    // app, Cancel closes everything. show() returns at once, so the table drop below runs while
    // the dialog is still open. The drop happens only when isBillOffline reports nothing pending,
    // which keeps unsent documents in the store. Any exception is logged.
    private void errorSyncRestart(final ArbDbStyleActivity activity) {
        try {
            ArbDbGlobal.showMes(R.string.meg_sync_error_restart);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_sync_error_restart));
            builder.setCancelable(false);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ArbDbGlobal.activity.restartApp();
                        }
                    });

            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ArbDbGlobal.activity.closeAll();
                        }
                    });

            builder.create().show();

            // drop the sync tables only when no offline documents are waiting
            if (!isBillOffline()) {
                // Drops each table listed in ArbDbTables.tablesAll from the sync store. If a DROP
                // throws, the remaining tables are left in place and the error is logged.
                for (int i = 0; i < ArbDbTables.tablesAll.length; i++)
                    ArbDbGlobal.conSyncMaster().execute("DROP TABLE " + ArbDbTables.tablesAll[i]);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB337", e);
        }
    }

    // Builds the key that identifies which source the sync store was filled from: database,
    // underscore, server, and "_" plus userGUID unless isSyncAllUsers is true. Example: database
    // Main on server srv1 for user u7 gives Main_srv1_u7. With isSyncAllUsers set the result is
    // Main_srv1. An exception returns an empty string.
    private String getMasterNameUserNow() {
        try {
            String addCode;
            if (ArbDbSetting.isSyncAllUsers == false)
                addCode = "_" + ArbDbGlobal.userGUID;
            else
                addCode = "";
            return ArbDbGlobal.conAppMaster().connection.database + "_" + ArbDbGlobal.conAppMaster().connection.server + addCode;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB337", e);
            return "";
        }
    }

    // Returns false only when the current key differs from the stored masterNameUser. A store that
    // never recorded a key yields "" here, so the first pass after creation is a full sync. Any
    // exception is logged and returns true, keeping fast mode.
    private boolean checkIsFastSync() {
        try {
            String masterNameUserNow = getMasterNameUserNow();
            String masterNameUserOld = ArbDbSetting.getStr(ArbDbGlobal.conSyncMaster(), "masterNameUser", "", "00000000-0000-0000-0000-000000000000", false);

            ArbDbGlobal.addMes("masterNameUserNow: " + masterNameUserNow);
            ArbDbGlobal.addMes("masterNameUserOld: " + masterNameUserOld);

            if (! masterNameUserNow.equals(masterNameUserOld))
                return false;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB338", e);
        }
        return true;
    }

    // Runs the same aggregate query (row count, maximum Number or constant 1, latest ModifiedDate)
    // on the sync store and on con(), then compares the results. It returns false when both tables
    // are empty, and true when any of the three values differ. It also returns true on any error,
    // so a failed check leads to a reload rather than stale data. Example: sync 120 rows, max 130,
    // and server 121 rows, max 131, gives true.
    private boolean isUpdateTable(String tableName, boolean isOneFlag) {
        String syncDate = "", date = "";
        int syncCount = 0, syncMaxNum = 0;
        int count = 0, maxNum = 0;

        try {
            String maxNumField;
            // With isOneFlag the query asks MAX(1), which is 1 for both sides whenever rows exist.
            // The Number comparison then never differs, and no Number column is needed.
            if (isOneFlag)
                maxNumField = "1";
            else
                maxNumField = "Number";

            ArbDbCursor curSync = null;
            ArbDbCursor curTable = null;

            try {
                //--- Sync
                String q = " select COUNT(*) as Cou, MAX(" + maxNumField + ") as Num, MAX(ModifiedDate) as ModifiedDate from " + tableName;

                curSync = ArbDbGlobal.conSyncMaster().rawQuery(q);

                // An empty cursor leaves the counts at 0 and the date at "", which then take part
                // in the comparison below.
                curSync.moveToFirst();
                if (! curSync.isAfterLast()) {
                    syncCount = curSync.getInt("Cou");
                    syncMaxNum = curSync.getInt("Num");
                    syncDate = ArbDbFormat.datetime(curSync.getDateTime("ModifiedDate"));
                }
            }finally {
                if (curSync != null) curSync.close();
            }

            try {
                //--- Table
                String q = " select COUNT(*) as Cou, MAX(" + maxNumField + ") as Num, MAX(ModifiedDate) as ModifiedDate from " + tableName;

                curTable = ArbDbGlobal.con().rawQuery(q);

                curTable.moveToFirst();
                if (! curTable.isAfterLast()) {
                    count = curTable.getInt("Cou");
                    maxNum = curTable.getInt("Num");
                    date = ArbDbFormat.datetime(curTable.getDateTime("ModifiedDate"));
                }
            }finally {
                if (curTable != null) curTable.close();
            }

            // Both sides empty means nothing to copy. A server table emptied while the local copy
            // still has rows gives different counts and therefore a reload, which clears the local
            // copy.
            if (syncCount == 0 && count == 0)
                return false;

            // The dates are compared as formatted text from ArbDbFormat.datetime, so equal
            // instants must format identically on both connections.
            boolean isUpdate = ( (syncCount != count) || (syncMaxNum != maxNum) || (syncDate.equals(date) == false) );

            // Only tables that need a reload log their four numbers and two dates.
            if (isUpdate) {
                ArbDbGlobal.addMes(tableName + ":" + Integer.toString(syncCount) + "_" + Integer.toString(count) + "_" + Integer.toString(syncMaxNum) + "_" + Integer.toString(maxNum));
                ArbDbGlobal.addMes(tableName + ":" + syncDate + "_" + date);
            }

            return isUpdate;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB329", e);
            // Treating an error as "changed" sends the caller into importTable, which replaces the
            // table from the server.
            return true;
        }
    }

    // Plain import with no user or parent filter and with MAX(Number) used for the change check.
    private ArbDbClass.ReturnSync importTable1(String tableName, boolean isFastSync) {
        return importTable1(tableName, isFastSync, false, false, false);
    }

    // In fast mode the table is imported only when a filter is requested or isUpdateTable reports
    // a change. Filtered tables always reload, since isUpdateTable compares unfiltered aggregates
    // that a filtered copy can't match. A skipped table returns a fresh ReturnSync untouched by
    // any import. Without fast mode the table is always imported.
    private ArbDbClass.ReturnSync importTable1(String tableName, boolean isFastSync, boolean isUserFilter, boolean isParentFilter, boolean isOneFlag) {
        if (isFastSync) {
            ArbDbClass.ReturnSync ret = new ArbDbClass.ReturnSync();

            if (isUserFilter == true || isParentFilter == true || isUpdateTable(tableName, isOneFlag)) {
                ArbDbGlobal.addMes(tableName + ": Update");

                ret = importTable(tableName, isUserFilter, isParentFilter);
            }

            return ret;
        }
        else {
            ArbDbGlobal.addMes(tableName + ": Update");
            return importTable(tableName, isUserFilter, isParentFilter);
        }
    }

    // Replaces the sync store's copy of tableName with rows read from con(). The local table is
    // emptied, an insert is built from the local column list, each server row is bound column by
    // column by type, and the work is committed in batches. A failed single insert is logged,
    // marks enable false and the loop goes on. Any other exception rolls back the open batch and
    // returns a new ReturnSync with enable false.
    public ArbDbClass.ReturnSync importTable(String tableName, boolean isUserFilter, boolean isParentFilter) {
        String q = "", table = "";
        ArbDbStatement comp = null;
        // The caller's IsTransaction value is saved here and restored in the outer finally, even
        // when an exception returns early.
        boolean isTransaction = ArbDbGlobal.conSyncMaster().IsTransaction;

        ArbDbClass.ReturnSync ret = new ArbDbClass.ReturnSync();
        try {
            ArbDbGlobal.conSyncMaster().IsTransaction = true;
            ArbDbGlobal.conSyncMaster().transactionBegin();

            // The delete runs inside the first batch transaction. An error before the first batch
            // commit rolls it back and the old rows survive. After a batch commit, a later
            // rollback undoes only the current batch.
            ArbDbGlobal.conSyncMaster().execSQL("delete from " + tableName);

            // Columns come from the local schema, so server columns missing locally are ignored.
            // Every local column must exist in the server row, since the cursor is read by these
            // names.
            ArbSQLClass.FieldTable[] fields = ArbDbGlobal.conSyncMaster().getFieldTable(tableName);

            table = "";
            String var = "";
            // Builds the column list and the matching placeholders. Fields A, B, C give "A, B, C"
            // and "?, ?, ?", so both lists always have the same length.
            for (int i = 0; i < fields.length; i++) {
                if (i == 0) {
                    table = fields[i].Name; var = "?";
                } else {
                    table = table + ", " + fields[i].Name; var = var + ", ?";
                }
            }

            table = " insert into " + tableName + " (" + table + ") values  (" + var + ") ";

            comp = ArbDbGlobal.conSyncMaster().compileStatement(table);

            int index = 0;
            q = " select * from " + tableName;

            // The user filter keeps rows owned by the fixed GUID or by the current user. It
            // applies only when isSyncAllUsers is false; otherwise the whole table is read.
            if (isUserFilter == true && ArbDbSetting.isSyncAllUsers == false)
                q += " where (UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + ArbDbGlobal.userGUID + "')";
            // The parent filter keeps only rows whose ParentGUID equals the current user, again
            // only when isSyncAllUsers is false.
            if (isParentFilter == true && ArbDbSetting.isSyncAllUsers == false)
                q += " where (ParentGUID = '" + ArbDbGlobal.userGUID + "')";

            ArbDbGlobal.con().checkConnect();

            ArbDbCursor cur = null;
            try {
                cur = ArbDbGlobal.con().rawQuery(q);
                // Logs the number of server rows about to be copied, which helps match the count
                // stored later in ReturnSync.
                ArbDbGlobal.addMes(tableName + ":" + Integer.toString(cur.getCountRow()));

                index = 0;
                cur.moveToFirst();
                while (! cur.isAfterLast()) {
                    int paramIndex = 0;

                    // paramIndex is the 1-based parameter position and follows the same column order
                    // as the insert built above. Types other than the listed ones are copied as
                    // strings.
                    for (int i = 0; i < fields.length; i++) {
                        paramIndex++;
                        if (fields[i].Type == ArbSQLClass.TypeField.Integer) {
                            int val = cur.getInt(fields[i].Name);
                            comp.bindInt(paramIndex, val);
                        } else if (fields[i].Type == ArbSQLClass.TypeField.DateTime) {
                            comp.bindDateTime(paramIndex, cur.getDateTime(fields[i].Name));
                        } else if (fields[i].Type == ArbSQLClass.TypeField.Double) {
                            double val = cur.getDouble(fields[i].Name);
                            comp.bindDouble(paramIndex, val);
                        } else if (fields[i].Type == ArbSQLClass.TypeField.Boolean) {
                            boolean val = cur.getBool(fields[i].Name);
                            comp.bindBool(paramIndex, val);
                        } else if (fields[i].Type == ArbSQLClass.TypeField.GUID) {
                            String val = cur.getGuid(fields[i].Name);
                            comp.bindGuid(paramIndex, val);
                        } else {
                            String val = cur.getStr(fields[i].Name);
                            comp.bindStr(paramIndex, val);
                        }
                    }

                    // Each row is inserted on its own try, so one bad row doesn't abort the table.
                    // The row's GUID and Number are logged, so the table needs those columns for
                    // the log lines to work.
                    try {
                        comp.executeInsert();
                    } catch (Exception e) {
                        ArbDbGlobal.addMes("Error: " + tableName);
                        ArbDbGlobal.addMes(cur.getStr("GUID"));
                        ArbDbGlobal.addMes(cur.getStr("Number"));
                        ArbDbGlobal.addError("DB208", e);
                        ret.enable = false;
                    }

                    index++;

                    // commit in batches of rows
                    if (index > 1000) {
                        // index reaches 1001 on the 1001st row since the last commit, so each
                        // batch holds 1001 rows. Success then begin commits them and opens the
                        // next batch, and the counter restarts at 0.
                        index = 0;

                        ArbDbGlobal.conSyncMaster().transactionSuccess();
                        ArbDbGlobal.conSyncMaster().transactionBegin();
                    }

                    // count grows for every server row read, including rows whose insert failed. A
                    // table with failed rows can therefore report count > 0 together with enable
                    // false.
                    ret.count = ret.count + 1;

                    cur.moveToNext();
                }
            }finally {
                if (cur != null) cur.close();
            }

            // Commits the last, partial batch. A table with zero server rows commits only the
            // delete here.
            ArbDbGlobal.conSyncMaster().transactionSuccess();
            return ret;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB328", e);
            ArbDbGlobal.addMes(tableName);
            ArbDbGlobal.addMes(q);
            ArbDbGlobal.addMes(table);

            // Rolls back whatever batch is open. The error log above records the table, the select
            // and the insert text that were in use.
            ArbDbGlobal.conSyncMaster().transactionRollback();

            // A new object is returned, so the count gathered before the failure is discarded and
            // gates in executeSync see this table as empty.
            ArbDbClass.ReturnSync failed = new ArbDbClass.ReturnSync();
            failed.enable = false;

            return failed;
        } finally {
            ArbDbGlobal.conSyncMaster().IsTransaction = isTransaction;
        }
    }

    // Delegates a single table to ArbDbImportTable with maxGUID and the given filters, always
    // targeting conSyncMaster(). It returns ArbDbImportTable's boolean result, which
    // syncOfflineCard ignores.
    private boolean importTable1(String tableName, boolean isUserFilter, boolean isParentFilter, String maxGUID) {
        return new ArbDbImportTable().importTable(ArbDbGlobal.conSyncMaster(), tableName, isUserFilter, isParentFilter, false, maxGUID);
    }

    // Downloads images on a background thread behind an indeterminate progress dialog. The company
    // image comes first, then the images for every visible row of Groups, Materials, Notes and
    // Branchs. Nothing is fetched when con().checkConnect() fails, and the dialog is dismissed in
    // finally.
    public void executeImage(final ArbDbStyleActivity act) {
        final ProgressDialog dialog = ProgressDialog.show(act, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);

        Thread td = new Thread() {
            public void run() {
                try {
                    if (ArbDbGlobal.con().checkConnect()) {
                        syncImageGuidServer(ArbDbSetting.companyGUID);

                        syncImageTableServer("Groups", "", false);
                        syncImageTableServer("Materials", "", false);
                        syncImageTableServer("Notes", "", false);
                        // For Branchs the ScreenGUID column is fetched as well, so each branch can
                        // yield two images.
                        syncImageTableServer("Branchs", "ScreenGUID", false);
                    }
                }catch (Exception e) { ArbDbGlobal.addError("DB316", e); }
                finally {
                    dialog.dismiss();
                }
            }
        };
        td.start();
    }


    // Lists GUIDs from conSync() for rows with IsView = 1, plus IsWeb = 1 when onlyWeb is set, and
    // fetches the image for each GUID. When tableGUID2 names a second column, that column's GUID
    // is fetched too. It returns false when the query fails, after logging, and true otherwise.
    // Every call in this file passes onlyWeb false.
    private boolean syncImageTableServer(String table, String tableGUID2, boolean onlyWeb) {
        try {
            String q = "";

            if (tableGUID2.equals(""))
                q = "select GUID ";
            else
                q = "select GUID , " + tableGUID2;

            q = q + " from " + table;

            q += " Where (IsView=1) ";
            if (onlyWeb)
                q += " and (IsWeb=1) ";

            ArbDbCursor cur = null;
            try {
                cur = ArbDbGlobal.conSync().rawQuery(q);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // Each image is fetched while the cursor stays open. A failure inside
                    // syncImageGuidServer is logged there and does not stop the loop.
                    syncImageGuidServer(cur.getGuid("GUID"));

                    if (!tableGUID2.equals(""))
                        syncImageGuidServer(cur.getGuid(tableGUID2));

                    cur.moveToNext();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("DB226", e);
                return false;
            }finally {
                if (cur != null) cur.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB217", e);
            return false;
        }
        return true;
    }


    // Fetches one image by GUID and saves it through ArbDbSdcard.saveImageSystem under that GUID.
    // The all-zero GUID string returns at once without a lookup. An MSSQL main connection reads
    // the Data column directly as a bitmap. Other types get Base64 text from getImage, which is
    // decoded here. All errors are logged and swallowed.
    private void syncImageGuidServer(String guid) {
        if (guid.equals("00000000-0000-0000-0000-000000000000") == true)
            return;
        try {
            if (ArbDbGlobal.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL) {
                // sqlText doubles any single quote so the GUID stays inside the quoted literal.
                String q = "select Data from Images where GUID = '" + sqlText(guid) + "'";

                ArbDbCursor cur = null;
                try {
                    cur = ArbDbGlobal.con().rawQuery(q);
                    cur.moveToFirst();
                    if (!cur.isAfterLast()) {
                        Bitmap bitmap = cur.getBitmap("Data");
                        if (bitmap != null) {
                            ArbDbSdcard.saveImageSystem(bitmap, guid);
                            ArbDbGlobal.freeBitmap(bitmap);
                        }
                        // Pauses 10 ms after each image row is found, whether or not a bitmap
                        // could be read.
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB226", e);
                }finally {
                    if (cur != null) cur.close();
                }
            } else {
                // other servers return the image as Base64 text
                String dataImage = ArbDbGlobal.con().getImage(guid);

                if (dataImage != null && !dataImage.equals("")) {
                    // Base64.DEFAULT decoding, then BitmapFactory.decodeByteArray, which returns
                    // null when the bytes are not a decodable image. Nothing is saved in that
                    // case.
                    byte[] decodedString = Base64.decode(dataImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    if (bitmap != null)
                        ArbDbSdcard.saveImageSystem(bitmap, guid);

                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB203", e);
        }
    }

    // Returns false when the sync store holds no Pos and no PosBonds rows. Otherwise it shows a
    // non-cancelable prompt and returns true, without waiting for the answer. Both buttons only
    // close the dialog. Errors are logged and also return true.
    private boolean checkSyncOffline(ArbDbStyleActivity activity) {
        try {
            int countPos = ArbDbGlobal.conSyncMaster().getCount("Pos");
            int countPosBonds = ArbDbGlobal.conSyncMaster().getCount("PosBonds");

            if ( (countPos == 0) && (countPosBonds == 0) )
                return false;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_sync_invoices));
            builder.setCancelable(false);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.create().show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB161", e);
        }
        return true;
    }

    // Pushes customers created offline. The highest Number now in the local Customers table is
    // compared with maxCardCustomerSync, the value stored after the last full import. When no
    // value is stored, the current maximum is the default, so nothing is pushed. Example: stored
    // 40 and current 43 sends customers numbered 41 to 43.
    private void syncOfflineCust() {
        try {
            int lastCardNumber;
            int curCardNumber;

            curCardNumber = ArbDbGlobal.conSyncMaster().getValueMax("Customers", "Number", "");

            String sLastCardNum = ArbDbSetting.getStr(ArbDbGlobal.conSyncMaster(), "maxCardCustomerSync", Integer.toString(curCardNumber), "00000000-0000-0000-0000-000000000000");
            lastCardNumber = ArbConvert.StrToInt(sLastCardNum);

            ArbDbGlobal.addMes("syncOfflineCust: " + Integer.toString(curCardNumber) + "_" + Integer.toString(lastCardNumber));

            // only customers added offline since the last sync
            if (curCardNumber > lastCardNumber)
                syncOfflineCust(lastCardNumber);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB161", e);
        }
    }

    // Moves every pending offline document into the application database. Both connections open a
    // transaction. Pos, PosBonds and, in Account, Business1 or POS mode, entries, bills, bonds,
    // assemble and transfer operations are pushed in that order. The app side commits first, then
    // the sync store. Each pushed document is also deleted from the sync store inside the same
    // transaction, so a rollback keeps every document locally for the next attempt. A failure
    // shows the error and runs checkErrorSyncOffline.
    private void syncOffline() {
        if (!isBillOffline())
            return;

        backupOffline();

        // IsTransaction is forced true while both transactions are open and restored in finally,
        // even after a rollback.
        boolean isTransaction = ArbDbGlobal.conSyncMaster().IsTransaction;

        ArbDbGlobal.conSyncMaster().IsTransaction = true;

        ArbDbGlobal.conSyncMaster().transactionBegin();
        ArbDbGlobal.conAppMaster().transactionBegin();

        try {
            int countPos = ArbDbGlobal.conSyncMaster().getCount("Pos");
            int countPosBonds = ArbDbGlobal.conSyncMaster().getCount("PosBonds");

            if (countPos > 0)
                syncOfflinePos();

            if (countPosBonds > 0)
                syncOfflinePosBonds();

            // The same mode gate as isBillOffline, so the document kinds counted there are the
            // ones pushed here.
            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                int countEntry = ArbDbGlobal.conSyncMaster().getCount("EntryBonds");
                int countBills = ArbDbGlobal.conSyncMaster().getCount("Bills");
                int countBonds = ArbDbGlobal.conSyncMaster().getCount("Bonds");
                int countAssemble = ArbDbGlobal.conSyncMaster().getCount("AssembleOperation", "");
                int countTransfer = ArbDbGlobal.conSyncMaster().getCount("TransferOperation", "");

                if (countEntry > 0)
                    syncOfflineEntry();

                if (countBills > 0)
                    syncOfflineBills();

                if (countBonds > 0)
                    syncOfflineBonds();

                if (countAssemble > 0)
                    syncOfflineAssemble();

                if (countTransfer > 0)
                    syncOfflineTransfer();
            }

            // Committing the app side before the sync side means the local deletions become final
            // only after the server rows are in place.
            ArbDbGlobal.conAppMaster().transactionSuccess();
            ArbDbGlobal.conSyncMaster().transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB161", e);
            ArbDbGlobal.conAppMaster().transactionRollback();
            ArbDbGlobal.conSyncMaster().transactionRollback();

            ArbDbGlobal.showMes(R.string.mes_error_synchronizing_invoices_offline);
            ArbDbGlobal.showMes(e.getMessage());

            checkErrorSyncOffline();
        } finally {
            ArbDbGlobal.conSyncMaster().IsTransaction = isTransaction;
        }
    }

    // Explains a failed push by listing references the sync store can't resolve. It finds Pos and
    // Bills items whose MaterialGUID is not in Materials, and Pos rows whose CustomerGUID is not
    // in Customers. It runs after the rollback, so the documents are still local, and Materials
    // and Customers were just refreshed by executeSync. It waits 5 seconds first, then shows the
    // combined message twice, one second apart, clearing makeTextHold before each showing.
    private void checkErrorSyncOffline() {
        try {
            ArbDbGlobal.sleepThread(5000);

            String meg = "";

            ArbDbCursor cur = null;
            try {
                // items whose material is missing
                String q = " select PosPatterns.Name, Pos.Number, PosItems.MaterialGUID from Pos " +
                        " inner join PosItems on Pos.GUID = PosItems.ParentGUID " +
                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                        " where PosItems.MaterialGUID not in (select GUID from Materials) ";

                cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
                cur.moveToFirst();
                // Each missing material adds three lines: the error word, the word for material,
                // and the pattern name with the document number. The GUID goes only to the log.
                while (!cur.isAfterLast()) {
                    meg = meg + "\n" + ArbDbGlobal.getLang(R.string.acc_error);
                    meg = meg + "\n"  + ArbDbGlobal.getLang(R.string.material);
                    meg = meg + "\n" + cur.getStr("Name") + ":" + cur.getStr("Number");

                    ArbDbGlobal.addMes(cur.getStr("Name") + ": " + cur.getStr("Number"));
                    ArbDbGlobal.addMes("MaterialGUID: " + cur.getGuid("MaterialGUID"));

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            cur = null;
            try {
                String q = " select BillsPatterns.Name, Bills.Number, BillItems.MaterialGUID from Bills " +
                        " inner join BillItems on Bills.GUID = BillItems.ParentGUID " +
                        " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                        " where BillItems.MaterialGUID not in (select GUID from Materials) ";

                cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    meg = meg + "\n" + ArbDbGlobal.getLang(R.string.acc_error);
                    meg = meg + "\n"  + ArbDbGlobal.getLang(R.string.material);
                    meg = meg + "\n" + cur.getStr("Name") + ": " + cur.getStr("Number");

                    ArbDbGlobal.addMes(cur.getStr("Name") + ": " + cur.getStr("Number"));
                    ArbDbGlobal.addMes("MaterialGUID: " + cur.getGuid("MaterialGUID"));

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            cur = null;
            try {
                // bills whose customer is missing
                String q = " select Number, CustomerGUID from Pos " +
                        " where CustomerGUID not in (select GUID from Customers) ";

                cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
                cur.moveToFirst();
                // For customers only the bill number is shown. The missing CustomerGUID is written
                // to the log.
                while (!cur.isAfterLast()) {
                    meg = meg + "\n" + ArbDbGlobal.getLang(R.string.acc_error);
                    meg = meg + "\n"  + ArbDbGlobal.getLang(R.string.customer);
                    meg = meg + "\n"  + ArbDbGlobal.getLang(R.string.bill_number) + ":" + cur.getStr("Number");
                    ArbDbGlobal.addMes("BillNumber: " + cur.getStr("Number"));
                    ArbDbGlobal.addMes("CustomerGUID: " + cur.getGuid("CustomerGUID"));

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            // Nothing is shown when every reference resolves. The failure message from syncOffline
            // is then the only feedback.
            if (meg.equals("") == false) {
                ArbDbGlobal.makeTextHold = "";
                ArbDbGlobal.showMes(meg);
                ArbDbGlobal.sleepThread(1000);
                ArbDbGlobal.makeTextHold = "";
                ArbDbGlobal.showMes(meg);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB161", e);
        }
    }

    // True when any offline document is waiting. Entry, Bills, Bonds, assemble and transfer
    // operations count only in Account, Business1 and POS modes.
    private boolean isBillOffline() {
        // An error counts as pending work and returns true. syncOffline then attempts the push,
        // and errorSyncRestart keeps the sync tables.
        try {
            int countPos = ArbDbGlobal.conSyncMaster().getCount("Pos");
            int countPosBonds = ArbDbGlobal.conSyncMaster().getCount("PosBonds");

            if (countPos > 0)
                return true;

            if (countPosBonds > 0)
                return true;

            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                int countEntry = ArbDbGlobal.conSyncMaster().getCount("EntryBonds");
                int countBills = ArbDbGlobal.conSyncMaster().getCount("Bills");
                int countBonds = ArbDbGlobal.conSyncMaster().getCount("Bonds");
                int countAssemble = ArbDbGlobal.conSyncMaster().getCount("AssembleOperation", "");
                int countTransfer = ArbDbGlobal.conSyncMaster().getCount("TransferOperation", "");

                if (countEntry > 0)
                    return true;

                if (countBills > 0)
                    return true;

                if (countBonds > 0)
                    return true;

                if (countAssemble > 0 || countTransfer > 0)
                    return true;
            }

            return false;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB161", e);
            return true;
        }
    }

    // Next Pos number: the highest Number plus one, taken across all Pos rows when
    // isConsolidateNumberPOS is set, otherwise only among rows with the same PosPatternsGUID.
    // Example: pattern maximum 57 gives 58.
    public int getNewNumberPOS(String posPatternsGUID) throws Exception {
        int max;
        if (ArbDbSetting.isConsolidateNumberPOS)
            max = ArbDbGlobal.getMaxNumber("Pos");
        else
            max = ArbDbGlobal.getMaxNumber("Pos", "PosPatternsGUID = '" + sqlText(posPatternsGUID) + "'" );
        max = max + 1;
        return max;
    }

    // Next daily number for a document dated date. getStartDateMigrate gives the start of its day,
    // and a start later than now moves back one day. The highest NumberDay in conAppMaster's Pos
    // from that start, across all patterns or only this one per isConsolidateNumDayPOS, plus one
    // is returned. The comparison is on strings, so both values must share a sortable format.
    public static int getNumberDay(String date, String posPatternsGUID) throws Exception {
        String startDate = ArbDbGlobal.getStartDateMigrate(date);
        if (startDate.compareTo(ArbDbGlobal.getDateTimeNow()) > 0)
            startDate = ArbDateTime.incDay(startDate, -1);

        int max = 0;
        if (ArbDbSetting.isConsolidateNumDayPOS)
            max = ArbDbGlobal.conAppMaster().getValueMax("Pos", "NumberDay", "DateTime >= '" + startDate + "'" );
        else
            max = ArbDbGlobal.conAppMaster().getValueMax("Pos", "NumberDay", "DateTime >= '" + startDate + "'" + " and PosPatternsGUID = '" + sqlText(posPatternsGUID) + "'" );
        max = max + 1;
        return max;
    }

    // Next PosBonds number within the same BondsPatternsGUID: highest Number plus one.
    public int getNewNumberBond(String bondsPatternsGUID) throws Exception {
        return ArbDbGlobal.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + sqlText(bondsPatternsGUID) + "'") + 1;
    }

    // Doubles each single quote so the value can sit inside a '...' SQL literal: O'Neil becomes
    // O''Neil. null is returned as null.
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // For each local customer with Number above lastCardNumber and no row with the same GUID in
    // the app database, a new Number and Code are assigned and an account is created under
    // parentCustomerDef. The customer is then inserted with that account. The insert runs only
    // when account creation returned a GUID other than the all-zero literal. Customers already
    // present are skipped. A failed insert is logged and the loop continues.
    private void syncOfflineCust(int lastCardNumber) {
        try {
            String q = "";

            q = " SELECT * " +
                    "from Customers " +
                    " where Number > " + Integer.toString(lastCardNumber);

            ArbDbCursor cur = null;
            try {
                cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String guid = cur.getGuid("GUID");

                    String costGUID = cur.getGuid("CostGUID");

                    if (ArbDbGlobal.conAppMaster().getCount("Customers", "GUID = '" + sqlText(guid) + "'") == 0) {
                        // The offline Number is not reused. The next free Number in the app
                        // database is taken, so cards created on several devices can't collide.
                        String number = Integer.toString(ArbDbGlobal.getMaxNumber("Customers") + 1);
                        String code = ArbDbGlobal.getCode("Customers", "Code", "");
                        String name = cur.getStr("Name");
                        String latinName = cur.getStr("LatinName");

                        String accGUID = "00000000-0000-0000-0000-000000000000";

                        ArbDbAccountNew accountNew = new ArbDbAccountNew();
                        // The offline AccountGUID is passed to getAccountNew, and the returned
                        // GUID, not the offline one, is bound as AccountGUID below.
                        accGUID = accountNew.getAccountNew(ArbDbSetting.parentCustomerDef, name, latinName, 0, false, cur.getGuid("AccountGUID"), false);

                        q = " insert into Customers " +
                                " (" +
                                "Number, GUID , Code ," +
                                "Name ," +
                                "LatinName ," +
                                "Password ," +
                                "Phone ," +
                                "Mobile ," +
                                "Address ," +
                                "Address2 ," +
                                "Email ," +
                                "Latitude ," +
                                "Longitude ," +
                                "Fingerprint, " +
                                "Notes , " +
                                "CostGUID, " +
                                "AccountGUID ," +
                                "IsWeb ," +
                                "IsViewPos ," +
                                "IsView ," +
                                "ModifiedDate ," +
                                "UserGUID" +
                                ") values (" +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                                ") ";

                        ArbDbStatement comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                        comp.bindInt(1, ArbConvert.StrToInt(number));
                        comp.bindGuid(2, cur.getGuid("GUID"));
                        comp.bindStr(3, code);
                        comp.bindStr(4, cur.getStr("Name"));
                        comp.bindStr(5, cur.getStr("LatinName"));
                        comp.bindStr(6, cur.getStr("Password"));
                        comp.bindStr(7, cur.getStr("Phone"));
                        comp.bindStr(8, cur.getStr("Mobile"));
                        comp.bindStr(9, cur.getStr("Address"));
                        comp.bindStr(10, cur.getStr("Address2"));
                        comp.bindStr(11, cur.getStr("Email"));
                        comp.bindStr(12, cur.getStr("Latitude"));
                        comp.bindStr(13, cur.getStr("Longitude"));
                        comp.bindStr(14, cur.getStr("Fingerprint"));
                        comp.bindStr(15, cur.getStr("Notes"));
                        comp.bindGuid(16, costGUID);
                        comp.bindGuid(17, accGUID);
                        comp.bindBool(18, cur.getBool("IsWeb"));
                        comp.bindBool(19, cur.getBool("IsViewPos"));
                        comp.bindBool(20, cur.getBool("IsView"));
                        comp.bindDateTime(21, cur.getDateTime("ModifiedDate"));
                        comp.bindGuid(22, cur.getGuid("UserGUID"));

                        try {
                            // The insert and the optional account update are skipped when no
                            // account was created.
                            if(! accGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                comp.executeInsert();
                                // When isForceCostCustAuto is set and the customer has a cost
                                // centre, the new account is forced to that cost centre.
                                if (ArbDbSetting.isForceCostCustAuto && !costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    q = "update Accounts set " +
                                            " IsForceCostCenter = 1 ";
                                    q += " , CostGUID = '" + sqlText(costGUID) + "'";
                                    q += " where GUID = '" + sqlText(accGUID) + "'";

                                    ArbDbGlobal.conAppMaster().execSQL(q);
                                }
                            }
                        } catch (Exception e) {
                            ArbDbGlobal.addError("DB275", e);
                        }
                    }

                    cur.moveToNext();
                }
            }finally {
                if (cur != null) cur.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB188", e);
        }
    }

    // Pushes each local Pos row, lowest Number first, so new numbers follow the offline creation
    // order. A GUID the app lacks is inserted with a fresh Number and NumberDay. An existing one
    // gets only Date, Notes, ModifiedDate and UserGUID updated. Either way its items are replaced
    // and the local rows deleted. Exceptions propagate to syncOffline, which rolls both sides
    // back.
    private void syncOfflinePos() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from Pos " +
                    " order by Number ";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("Pos", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    int number;
                    int numberDay;

                    String posPatternsGUID = cur.getGuid("PosPatternsGUID");

                    // Numbers are taken per document, so each insert sees the previous one's
                    // number as the new maximum.
                    number = getNewNumberPOS(posPatternsGUID);

                    // NumberDay is derived from the document's own Date, not from today, so a bill
                    // saved late still counts within its own day.
                    numberDay = getNumberDay(cur.getDate("Date"), posPatternsGUID);

                    q = " insert into Pos " +
                            " (" +
                            "Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, " +
                            "Date, DateTime, DeliveryDate, Total, TotalNet, Payment, PaymentID, " +
                            "PayCash, PayBank, Paid, Disc, DiscCelsius, Extra, ExtraCelsius, " +
                            "Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, " +
                            "IsExport, ExportGUID, WebGUID, CloseType, DeviceSave, UserCreateGUID, " +
                            "ModifiedDate, EditorGUID, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindInt(2, numberDay);
                    comp.bindGuid(3, guid);
                    comp.bindGuid(4, cur.getGuid("CustomerGUID"));
                    comp.bindInt(5, cur.getInt("StateBill"));
                    comp.bindGuid(6, cur.getGuid("HostGUID"));
                    comp.bindGuid(7, cur.getGuid("TableGUID"));
                    comp.bindDate(8, cur.getDate("Date"));
                    comp.bindDateTime(9, cur.getDateTime("DateTime"));
                    comp.bindDateTime(10, cur.getDateTime("DeliveryDate"));
                    comp.bindDouble(11, cur.getDouble("Total"));
                    comp.bindDouble(12, cur.getDouble("TotalNet"));
                    comp.bindDouble(13, cur.getDouble("Payment"));
                    comp.bindInt(14, cur.getInt("PaymentID"));
                    comp.bindDouble(15, cur.getDouble("PayCash"));
                    comp.bindDouble(16, cur.getDouble("PayBank"));
                    comp.bindDouble(17, cur.getDouble("Paid"));
                    comp.bindDouble(18, cur.getDouble("Disc"));
                    comp.bindDouble(19, cur.getDouble("DiscCelsius"));
                    comp.bindDouble(20, cur.getDouble("Extra"));
                    comp.bindDouble(21, cur.getDouble("ExtraCelsius"));
                    comp.bindDouble(22, cur.getDouble("Tax"));
                    comp.bindDouble(23, cur.getDouble("TaxCelsius"));
                    comp.bindInt(24, cur.getInt("Printer"));
                    comp.bindInt(25, cur.getInt("TypeBill"));
                    comp.bindInt(26, cur.getInt("PayType"));
                    comp.bindStr(27, cur.getStr("Notes"));
                    comp.bindGuid(28, cur.getGuid("PosPatternsGUID"));
                    comp.bindBool(29, cur.getBool("IsExport"));
                    comp.bindGuid(30, cur.getGuid("ExportGUID"));
                    comp.bindGuid(31, cur.getGuid("WebGUID"));
                    comp.bindInt(32, cur.getInt("CloseType"));
                    comp.bindInt(33, cur.getInt("DeviceSave"));
                    comp.bindGuid(34, cur.getGuid("UserCreateGUID"));
                    comp.bindDateTime(35, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(36, cur.getGuid("EditorGUID"));
                    comp.bindGuid(37, cur.getGuid("UserGUID"));
                } else {
                    q = " update Pos set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID = ? " +
                            " where GUID = ? ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindDateTime(3, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(4, cur.getGuid("UserGUID"));
                    comp.bindGuid(5, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                // Items are replaced for updated documents as well as new ones, and local rows are
                // deleted only after the push statements ran.
                syncOfflinePosItems(guid);
                ArbDbGlobal.conSyncMaster().execSQL("delete from PosItems where ParentGUID = '" + sqlText(guid) + "'");
                ArbDbGlobal.conSyncMaster().execSQL("delete from Pos where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Makes the app's item list for this Pos exactly match the local one. All app items of the
    // parent are deleted first, then every local item is inserted in Number order with its own
    // GUID and ParentGUID.
    private void syncOfflinePosItems(String posGUID)throws Exception {
        ArbDbGlobal.conAppMaster().execSQL("delete from PosItems where ParentGUID = '" + sqlText(posGUID) + "'");

        String q = "";

        q = " SELECT * " +
                "from PosItems" +
                " where ParentGUID = '" + sqlText(posGUID) + "' " +
                " order by Number";

        ArbDbCursor cur = null;
        try {
            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                ArbDbStatement comp = null;

                q = " insert into PosItems " +
                        " (" +
                        "Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, BonusQty, " +
                        "Disc, DiscCelsius, Extra, ExtraCelsius, Notes, Printer, Unity, IndexOffer, " +
                        "BatchNumber, VatGUID, ModifiedDate, UserGUID, ParentGUID" +
                        ") values (" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                        ") ";

                comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                comp.bindInt(1, cur.getInt("Number"));
                comp.bindInt(2, cur.getInt("NumberOrder"));
                comp.bindGuid(3, cur.getGuid("GUID"));
                comp.bindGuid(4, cur.getGuid("MaterialGUID"));
                comp.bindDouble(5, cur.getDouble("Price"));
                comp.bindDouble(6, cur.getDouble("Qty"));
                comp.bindDouble(7, cur.getDouble("VAT"));
                comp.bindDouble(8, cur.getDouble("BonusQty"));
                comp.bindDouble(9, cur.getDouble("Disc"));
                comp.bindDouble(10, cur.getDouble("DiscCelsius"));
                comp.bindDouble(11, cur.getDouble("Extra"));
                comp.bindDouble(12, cur.getDouble("ExtraCelsius"));
                comp.bindStr(13, cur.getStr("Notes"));
                comp.bindInt(14, cur.getInt("Printer"));
                comp.bindInt(15, cur.getInt("Unity"));
                comp.bindInt(16, cur.getInt("IndexOffer"));
                comp.bindStr(17, cur.getStr("BatchNumber"));
                comp.bindGuid(18, cur.getGuid("VatGUID"));
                comp.bindDateTime(19, cur.getDateTime("ModifiedDate"));
                comp.bindGuid(20, cur.getGuid("UserGUID"));
                comp.bindGuid(21, cur.getGuid("ParentGUID"));

                comp.executeInsert();

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Same push pattern as syncOfflinePos, for PosBonds, which have no item rows. New bonds are
    // numbered within their BondsPatternsGUID. Updates also carry IsRecycleBin.
    private void syncOfflinePosBonds() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from PosBonds " +
                    " order by Number ";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("PosBonds", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    int number = getNewNumberBond(cur.getGuid("BondsPatternsGUID"));

                    q = " insert into PosBonds " +
                            " (" +
                            "Number, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, " +
                            "Debit, Credit, VAT, IsExport, ExportGUID, GUID, DeviceSave, IsRecycleBin, " +
                            "ModifiedDate, EditorGUID, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindDate(2, cur.getDate("Date"));
                    comp.bindStr(3, cur.getStr("Notes"));
                    comp.bindGuid(4, cur.getGuid("BondsPatternsGUID"));
                    comp.bindGuid(5, cur.getGuid("AccountGUID"));
                    comp.bindGuid(6, cur.getGuid("ContraAccGUID"));
                    comp.bindDouble(7, cur.getDouble("Debit"));
                    comp.bindDouble(8, cur.getDouble("Credit"));
                    comp.bindDouble(9, cur.getDouble("VAT"));
                    comp.bindBool(10, cur.getBool("IsExport"));
                    comp.bindGuid(11, cur.getGuid("ExportGUID"));
                    comp.bindGuid(12, guid);
                    comp.bindInt(13, cur.getInt("DeviceSave"));
                    comp.bindBool(14, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(15, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(16, cur.getGuid("EditorGUID"));
                    comp.bindGuid(17, cur.getGuid("UserGUID"));
                } else {
                    q = " update PosBonds set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "IsRecycleBin = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID = ? " +
                            " where GUID = ? ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindBool(3, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(4, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(5, cur.getGuid("UserGUID"));
                    comp.bindGuid(6, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                ArbDbGlobal.conSyncMaster().execSQL("delete from PosBonds where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Same push pattern for Bills, numbering new bills within their BillsPatternsGUID. Updates
    // touch Date, Notes, IsRecycleBin, ModifiedDate and UserGUID, and items are then replaced
    // through syncOfflineBillItems.
    private void syncOfflineBills() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from Bills " +
                    " order by Number";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("Bills", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    int number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + sqlText(cur.getGuid("BillsPatternsGUID")) + "'") + 1;

                    q = " insert into Bills " +
                            " (" +
                            "Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, " +
                            "StoreGUID, CostGUID, CurrencyGUID, CurrencyVal, Total, TotalNet, Disc, " +
                            "DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, PaymentID, " +
                            "PayCash, PayBank, TotalMats, Paid, NumberRegester, Color, IsPrinted, " +
                            "IsImport, EntryGUID, GUID, DeviceSave, IsRecycleBin, ModifiedDate, " +
                            "EditorGUID, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindDate(2, cur.getDate("Date"));
                    comp.bindStr(3, cur.getStr("Notes"));
                    comp.bindGuid(4, cur.getGuid("BillsPatternsGUID"));
                    comp.bindInt(5, cur.getInt("PayType"));
                    comp.bindGuid(6, cur.getGuid("CustGUID"));
                    comp.bindGuid(7, cur.getGuid("CustAccGUID"));
                    comp.bindGuid(8, cur.getGuid("StoreGUID"));
                    comp.bindGuid(9, cur.getGuid("CostGUID"));
                    comp.bindGuid(10, cur.getGuid("CurrencyGUID"));
                    comp.bindDouble(11, cur.getDouble("CurrencyVal"));
                    comp.bindDouble(12, cur.getDouble("Total"));
                    comp.bindDouble(13, cur.getDouble("TotalNet"));
                    comp.bindDouble(14, cur.getDouble("Disc"));
                    comp.bindDouble(15, cur.getDouble("DiscCelsius"));
                    comp.bindDouble(16, cur.getDouble("Extra"));
                    comp.bindDouble(17, cur.getDouble("ExtraCelsius"));
                    comp.bindDouble(18, cur.getDouble("Tax"));
                    comp.bindDouble(19, cur.getDouble("TaxCelsius"));
                    comp.bindDouble(20, cur.getDouble("Payment"));
                    comp.bindInt(21, cur.getInt("PaymentID"));
                    comp.bindDouble(22, cur.getDouble("PayCash"));
                    comp.bindDouble(23, cur.getDouble("PayBank"));
                    comp.bindDouble(24, cur.getDouble("TotalMats"));
                    comp.bindDouble(25, cur.getDouble("Paid"));
                    comp.bindStr(26, cur.getStr("NumberRegester"));
                    comp.bindInt(27, cur.getInt("Color"));
                    comp.bindBool(28, cur.getBool("IsPrinted"));
                    comp.bindBool(29, cur.getBool("IsImport"));
                    comp.bindGuid(30, cur.getGuid("EntryGUID"));
                    comp.bindGuid(31, guid);
                    comp.bindInt(32, cur.getInt("DeviceSave"));
                    comp.bindBool(33, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(34, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(35, cur.getGuid("EditorGUID"));
                    comp.bindGuid(36, cur.getGuid("UserGUID"));
                } else {
                    q = " update Bills set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "IsRecycleBin = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID = ? " +
                            " where GUID = ? ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindBool(3, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(4, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(5, cur.getGuid("UserGUID"));
                    comp.bindGuid(6, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                syncOfflineBillItems(guid);
                ArbDbGlobal.conSyncMaster().execSQL("delete from BillItems where ParentGUID = '" + sqlText(guid) + "'");
                ArbDbGlobal.conSyncMaster().execSQL("delete from Bills where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Unlike syncOfflinePosItems, app-side items are cleared only when the sync store holds at
    // least one item for this bill. With none locally, the existing app items stay. ParentGUID is
    // bound from the argument rather than the row.
    private void syncOfflineBillItems(String billsGUID)throws Exception {
        if (ArbDbGlobal.conSyncMaster().getCount("BillItems", "ParentGUID = '" + sqlText(billsGUID) + "'") > 0)
            ArbDbGlobal.conAppMaster().execSQL("delete from BillItems where ParentGUID = '" + sqlText(billsGUID) + "'");

        String q = "";

        q = " SELECT * " +
                "from BillItems" +
                " where ParentGUID = '" + sqlText(billsGUID) + "' " +
                " order by Number";

        ArbDbCursor cur = null;
        try {
            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                ArbDbStatement comp = null;

                q = " insert into BillItems " +
                        " (" +
                        "Number, MaterialGUID, Unity, Qty, Price, VAT, BonusQty, Disc, DiscCelsius, " +
                        "Extra, ExtraCelsius, Notes, CostGUID, StoreGUID, BatchNumber, VatGUID, " +
                        "Printer, GUID, ParentGUID, ExpireDate, ModifiedDate, UserGUID" +
                        ") values (" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                        ") ";

                comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                comp.bindInt(1, cur.getInt("Number"));
                comp.bindGuid(2, cur.getGuid("MaterialGUID"));
                comp.bindInt(3, cur.getInt("Unity"));
                comp.bindDouble(4, cur.getDouble("Qty"));
                comp.bindDouble(5, cur.getDouble("Price"));
                comp.bindDouble(6, cur.getDouble("VAT"));
                comp.bindDouble(7, cur.getDouble("BonusQty"));
                comp.bindDouble(8, cur.getDouble("Disc"));
                comp.bindDouble(9, cur.getDouble("DiscCelsius"));
                comp.bindDouble(10, cur.getDouble("Extra"));
                comp.bindDouble(11, cur.getDouble("ExtraCelsius"));
                comp.bindStr(12, cur.getStr("Notes"));
                comp.bindGuid(13, cur.getGuid("CostGUID"));
                comp.bindGuid(14, cur.getGuid("StoreGUID"));
                comp.bindStr(15, cur.getStr("BatchNumber"));
                comp.bindGuid(16, cur.getGuid("VatGUID"));
                comp.bindInt(17, cur.getInt("Printer"));
                comp.bindGuid(18, cur.getGuid("GUID"));
                comp.bindGuid(19, billsGUID);
                comp.bindDateTime(20, cur.getDateTime("ExpireDate"));
                comp.bindDateTime(21, cur.getDateTime("ModifiedDate"));
                comp.bindGuid(22, cur.getGuid("UserGUID"));

                comp.executeInsert();

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Same push pattern for EntryBonds. New entries take the next Number across the whole table
    // (empty filter), and their EntryBondsItems are replaced before the local rows are deleted.
    private void syncOfflineEntry() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from EntryBonds " +
                    " order by Number";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("EntryBonds", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    int number = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;

                    q = " insert into EntryBonds " +
                            " (" +
                            "Number, Date, Notes, GUID, CurrencyGUID, CurrencyVal, IsEntryStart, " +
                            "IsRecycleBin, ModifiedDate, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindDate(2, cur.getDate("Date"));
                    comp.bindStr(3, cur.getStr("Notes"));
                    comp.bindGuid(4, guid);
                    comp.bindGuid(5, cur.getGuid("CurrencyGUID"));
                    comp.bindDouble(6, cur.getDouble("CurrencyVal"));
                    comp.bindBool(7, cur.getBool("IsEntryStart"));
                    comp.bindBool(8, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(9, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(10, cur.getGuid("UserGUID"));
                } else {
                    q = " update EntryBonds set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "IsRecycleBin = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID = ? " +
                            " where GUID = ? ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindBool(3, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(4, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(5, cur.getGuid("UserGUID"));
                    comp.bindGuid(6, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                syncOfflineEntryItems(guid);
                ArbDbGlobal.conSyncMaster().execSQL("delete from EntryBondsItems where ParentGUID = '" + sqlText(guid) + "'");
                ArbDbGlobal.conSyncMaster().execSQL("delete from EntryBonds where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Clears app-side items only when local items exist, then copies each local EntryBondsItems
    // row in Number order under entryGUID.
    private void syncOfflineEntryItems(String entryGUID)throws Exception {
        if (ArbDbGlobal.conSyncMaster().getCount("EntryBondsItems", "ParentGUID = '" + sqlText(entryGUID) + "'") > 0)
            ArbDbGlobal.conAppMaster().execSQL("delete from EntryBondsItems where ParentGUID = '" + sqlText(entryGUID) + "'");

        String q = "";

        q = " SELECT * " +
                "from EntryBondsItems" +
                " where ParentGUID = '" + sqlText(entryGUID) + "' " +
                " order by Number";

        ArbDbCursor cur = null;
        try {
            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                ArbDbStatement comp = null;

                q = " insert into EntryBondsItems " +
                        " (" +
                        "Number, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, " +
                        "CurrencyVal, Notes, ParentVatGUID, GUID, ParentGUID, ModifiedDate, UserGUID" +
                        ") values (" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                        ") ";

                comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                comp.bindInt(1, cur.getInt("Number"));
                comp.bindGuid(2, cur.getGuid("AccountGUID"));
                comp.bindGuid(3, cur.getGuid("ContraAccGUID"));
                comp.bindDouble(4, cur.getDouble("Debit"));
                comp.bindDouble(5, cur.getDouble("Credit"));
                comp.bindGuid(6, cur.getGuid("CostGUID"));
                comp.bindGuid(7, cur.getGuid("CurrencyGUID"));
                comp.bindDouble(8, cur.getDouble("CurrencyVal"));
                comp.bindStr(9, cur.getStr("Notes"));
                comp.bindGuid(10, cur.getGuid("ParentVatGUID"));
                comp.bindGuid(11, cur.getGuid("GUID"));
                comp.bindGuid(12, entryGUID);
                comp.bindDateTime(13, cur.getDateTime("ModifiedDate"));
                comp.bindGuid(14, cur.getGuid("UserGUID"));

                comp.executeInsert();

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Same push pattern for Bonds, numbered within BondsPatternsGUID. Bonds have no item table
    // here, so only the header row moves.
    private void syncOfflineBonds() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from Bonds " +
                    " order by Number";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("Bonds", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    int number = ArbDbGlobal.getMaxNumber("Bonds", "BondsPatternsGUID = '" + sqlText(cur.getGuid("BondsPatternsGUID")) + "'") + 1;

                    q = " insert into Bonds " +
                            " (" +
                            "Number, Date, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, " +
                            "CurrencyVal, GUID, DeviceSave, IsRecycleBin, ModifiedDate, EditorGUID, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindDate(2, cur.getDate("Date"));
                    comp.bindStr(3, cur.getStr("Notes"));
                    comp.bindGuid(4, cur.getGuid("BondsPatternsGUID"));
                    comp.bindGuid(5, cur.getGuid("AccountGUID"));
                    comp.bindGuid(6, cur.getGuid("EntryGUID"));
                    comp.bindGuid(7, cur.getGuid("CurrencyGUID"));
                    comp.bindDouble(8, cur.getDouble("CurrencyVal"));
                    comp.bindGuid(9, cur.getGuid("GUID"));
                    comp.bindInt(10, cur.getInt("DeviceSave"));
                    comp.bindBool(11, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(12, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(13, cur.getGuid("EditorGUID"));
                    comp.bindGuid(14, cur.getGuid("UserGUID"));
                } else {
                    q = " update Bonds set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "IsRecycleBin = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID = ? " +
                            " where GUID = ? ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindBool(3, cur.getBool("IsRecycleBin"));
                    comp.bindDateTime(4, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(5, cur.getGuid("UserGUID"));
                    comp.bindGuid(6, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                ArbDbGlobal.conSyncMaster().execSQL("delete from Bonds where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Same push pattern for AssembleOperation. The number within AssemblePatternsGUID is computed
    // for every row, but only the insert uses it.
    private void syncOfflineAssemble() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from AssembleOperation" +
                    " order by Number";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                int number = ArbDbGlobal.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = '" + sqlText(cur.getGuid("AssemblePatternsGUID")) + "'") + 1;

                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("AssembleOperation", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    q = " insert into AssembleOperation " +
                            " (" +
                            "Number, Date, BillInGUID, BillOutGUID, AssemblePatternsGUID, Notes, GUID, " +
                            "ModifiedDate, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindDate(2, cur.getDate("Date"));
                    comp.bindGuid(3, cur.getGuid("BillInGUID"));
                    comp.bindGuid(4, cur.getGuid("BillOutGUID"));
                    comp.bindGuid(5, cur.getGuid("AssemblePatternsGUID"));
                    comp.bindStr(6, cur.getStr("Notes"));
                    comp.bindGuid(7, cur.getGuid("GUID"));
                    comp.bindDateTime(8, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(9, cur.getGuid("UserGUID"));
                }else {
                    // @GUID is the fifth parameter
                    q = " update AssembleOperation set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID =  ?" +
                            " where GUID = @GUID ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindDateTime(3, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(4, cur.getGuid("UserGUID"));
                    comp.bindGuid(5, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                ArbDbGlobal.conSyncMaster().execSQL("delete from AssembleOperation where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    // Same push pattern for TransferOperation, numbered within TransferPatternsGUID. The update
    // changes Date, Notes, ModifiedDate and UserGUID only.
    private void syncOfflineTransfer() throws Exception {
        ArbDbCursor cur = null;
        try {
            String q = "";

            q = " SELECT * " +
                    "from TransferOperation" +
                    " order by Number";

            cur = ArbDbGlobal.conSyncMaster().rawQuery(q);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                int number = ArbDbGlobal.getMaxNumber("TransferOperation", "TransferPatternsGUID = '" + sqlText(cur.getGuid("TransferPatternsGUID")) + "'") + 1;

                String guid = cur.getGuid("GUID");

                boolean isInsert = false;
                ArbDbStatement comp = null;

                if (ArbDbGlobal.conAppMaster().getCount("TransferOperation", "GUID = '" + sqlText(guid) + "'") == 0) {
                    isInsert = true;

                    q = " insert into TransferOperation " +
                            " (" +
                            "Number, Date, BillInGUID, BillOutGUID, TransferPatternsGUID, Notes, GUID, " +
                            "ModifiedDate, UserGUID" +
                            ") values (" +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?" +
                            ") ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindInt(1, number);
                    comp.bindDate(2, cur.getDate("Date"));
                    comp.bindGuid(3, cur.getGuid("BillInGUID"));
                    comp.bindGuid(4, cur.getGuid("BillOutGUID"));
                    comp.bindGuid(5, cur.getGuid("TransferPatternsGUID"));
                    comp.bindStr(6, cur.getStr("Notes"));
                    comp.bindGuid(7, cur.getGuid("GUID"));
                    comp.bindDateTime(8, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(9, cur.getGuid("UserGUID"));
                }else {
                    // @GUID is the fifth parameter
                    q = " update TransferOperation set " +
                            " Date = ?, " +
                            "Notes = ?, " +
                            "ModifiedDate = ?, " +
                            "UserGUID =  ?" +
                            " where GUID = @GUID ";

                    comp = ArbDbGlobal.conAppMaster().compileStatement(q);
                    comp.bindDate(1, cur.getDate("Date"));
                    comp.bindStr(2, cur.getStr("Notes"));
                    comp.bindDateTime(3, cur.getDateTime("ModifiedDate"));
                    comp.bindGuid(4, cur.getGuid("UserGUID"));
                    comp.bindGuid(5, guid);
                }
                if (isInsert)
                    comp.executeInsert();
                else
                    comp.executeUpdate();

                ArbDbGlobal.conSyncMaster().execSQL("delete from TransferOperation where GUID = '" + sqlText(guid) + "'");

                cur.moveToNext();
            }
        }finally {
            if (cur != null) cur.close();
        }
    }

    private void backupOffline() {
    }

    // Single-table form; the empty second name skips the second import.
    public static void showSyncOffline2(ArbDbStyleActivity activity, String tableName, String maxGUID) {
        showSyncOffline2(activity, tableName, "", maxGUID);
    }

    // Acts only after openConSync1 has set isSyncStartup and when the connection type is not
    // SQLite2. Otherwise the call does nothing. Errors creating or starting the work are logged.
    public static void showSyncOffline2(final ArbDbStyleActivity activity, final String tableName1, final String tableName2, final String maxGUID) {
        try {
            if(ArbDbGlobal.isSyncStartup == true) {
                if (ArbDbGlobal.getTypeCon() != ArbSQLClass.TypeSQL.SQLite2) {
                    ArbDbSyncOffline syncOffline = new ArbDbSyncOffline();
                    syncOffline.syncOfflineCard(activity, tableName1, tableName2, maxGUID);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB193", e);
        }
    }

    // Runs on a background thread behind a progress dialog. tableName1 is imported with maxGUID
    // and tableName2 with an empty maxGUID, both with the parent filter through ArbDbImportTable,
    // and an empty name is skipped. The import results are not checked: the activity's quit() is
    // always posted to the UI thread, and the dialog is dismissed in finally.
    private void syncOfflineCard(final ArbDbStyleActivity activity, final String tableName1, final String tableName2, final String maxGUID) {
        final ProgressDialog dialog = ProgressDialog.show(activity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);

        Thread td = new Thread() {
            public void run() {
                try {
                    ArbDbGlobal.addMes("SyncOffline: " + tableName1);
                    ArbDbGlobal.addMes("SyncOffline: " + tableName2);

                    if (! tableName1.equals(""))
                        importTable1(tableName1, false, true, maxGUID);

                    if (! tableName2.equals(""))
                        importTable1(tableName2, false, true, "");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activity.quit();
                            }catch (Exception e) {
                                ArbDbGlobal.addError("DB197", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB197", e);
                } finally {
                    dialog.dismiss();
                }
            }
        };
        td.start();
    }

}
