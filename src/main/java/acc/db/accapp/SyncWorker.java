/*
 * Runs one of several background jobs on its own thread and hands results back to the UI through
 * runOnUiThread. The untyped owner, context, payload and dialog fields hold different objects in
 * each mode, and run() casts them. Mode 0 loads the app, mode 1 syncs the source database into the
 * target, mode 2 copies one table and its dependent rows, mode 3 computes a transfer amount, mode
 * 4 builds an inventory loader, and any other mode inserts a visit record. Every mode except 3
 * closes its progress dialog in a finally block.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Background worker; {@link #mode} selects the job that {@link #run()} does.
 */
public final class SyncWorker extends Thread {

    /** Selects the job done in run(). */
    public final int mode;

    /**
     * These four fields mean different things in each mode. What the constructor is given must
     * match the casts in run(), or the cast fails at run time.
     */
    public final Object owner;
    public final Object context;
    public final Object payload;
    public final KeyEvent.Callback dialog;

    /** Generic constructor. */
    public SyncWorker(Object owner, Object context, Serializable payload, KeyEvent.Callback dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.payload = payload;
        this.dialog = dialog;
    }

    /** Constructor for the offline sync of one table (mode 2). */
    public SyncWorker(String tableName, AccActivity activity, String rowGUID, ProgressDialog dialog) {
        // The fields are stored crosswise: the table name goes in context, the activity in payload
        // and the GUID list in owner, because case 2 reads them that way.
        this.mode = 2;
        this.context = tableName;
        this.payload = activity;
        this.owner = rowGUID;
        this.dialog = dialog;
    }

    /**
     * Runs the full sync. It checks the source connection, prepares the sync, picks fast or full
     * mode, copies a list of tables inside one target transaction and finishes the sync.
     */
    private void runBigSync() {
        AccActivity act = (AccActivity) context;
        SyncHelper host = (SyncHelper) owner;
        ProgressDialog progressDialog = (ProgressDialog) dialog;
        try {
            // The progress globals are reset before any early return, so a status display starts
            // from empty text and a ratio of 1.0.
            AppGlobals.syncText = "";
            AppGlobals.syncRatio = 1.0;
            // With no source connection the worker reports offline sync and returns; the finally
            // block still dismisses the dialog.
            if (AppGlobals.sourceSql() == null) {
                AppGlobals.showStatus(R.string.StringOfflineSync);
                return;
            }
            if (!AppGlobals.sourceSql().checkConnect()) {
                return;
            }

            // Set before prepareSync, but finally clears it only when AppMode.currentMode is 2. In
            // other modes it stays true.
            ArbSQLClient.isBigSync = true;
            boolean blnOK = SyncHelper.prepareSync(act);
            if (!blnOK) {
                return;
            }
            SyncMode nSyncModeT = (SyncMode) payload;
            // Auto uses Settings.isSyncFast, but turns fast off when canSyncFast fails or
            // noFastSync is set. Full is never fast, and every other SyncMode is always fast.
            boolean blnAutoFast;
            if (nSyncModeT == SyncMode.Auto) {
                blnAutoFast = Settings.isSyncFast;
                if (blnAutoFast) {
                    if (!SyncHelper.canSyncFast(host)) {
                        blnAutoFast = false;
                    }
                    if (AppGlobals.noFastSync) {
                        blnAutoFast = false;
                    }
                }
            } else if (nSyncModeT != SyncMode.Full) {
                blnAutoFast = true;
            } else {
                blnAutoFast = false;
            }
            if (!blnAutoFast) {
                AppGlobals.showStatus(R.string.StringConnecting);
            } else {
                AppGlobals.showStatus(R.string.StringConnectingFast);
            }
            ArbGlobal.addMes("******isFast: " + blnAutoFast);
            boolean blnOK2 = true;

            // Tables are copied only while dataLoaded is false. Otherwise blnOK2 stays true and
            // only the status and flags from above take effect.
            if (!AppGlobals.state.dataLoaded) {

                // Mode 12 drops the closing group of tables added under hasAccDocs. Fav is added
                // only when fiscal years are used in modes 1, 11 or 12.
                boolean hasAccDocs = AppMode.currentMode != 12;
                boolean itemsCost = Settings.useCost;
                boolean employees = Settings.useEmployees;
                boolean propertys = Settings.useProperty || Settings.usePropertyItems;
                boolean articles = Settings.useFiscalYears && (AppMode.currentMode == 1 || AppMode.currentMode == 12 || AppMode.currentMode == 11);

                DbSyncer myDbSql = new DbSyncer(AppGlobals.sourceSql(), AppGlobals.targetSql());

                myDbSql.setOnProgress(new ActionRunnable(this, 4));

                // The fiscal year is synced first, outside the table transaction, unless the
                // isLockFiscalYear option reads as true; the option defaults to "false".
                if (Settings.useFiscalYears && !ArbConvert.StrToBool(Settings.getOption(AppGlobals.sourceSql(), "isLockFiscalYear", "false", "00000000-0000-0000-0000-000000000000"))) {
                    SyncHelper.prepareFiscalYear(host);
                    SyncHelper.syncFiscalYear(host, myDbSql);
                }

                List<SyncTable> listTables = new ArrayList<SyncTable>();

                String strCond1 = " KeyName <> 'TimeZoneDB' and (UserGUID = '00000000-0000-0000-0000-000000000000')";
                strCond1 = strCond1 + " or (UserGUID = '" + AppGlobals.userGuid + "')";
                // With shared options the user filter is dropped, and only TimeZoneDB rows are
                // left out.
                if (Settings.sharedOptions) {
                    strCond1 = " KeyName <> 'TimeZoneDB'";
                }
                SyncTable rowTable1 = new SyncTable("Options");
                rowTable1.condition = strCond1;
                listTables.add(rowTable1);

                // This filter becomes the secondCondition of a SyncTable built without a name, so
                // it applies only to that entry's second table. With shared options it matches
                // every row.
                String strCond2 = "(1 = 1)";
                strCond2 = strCond2 + " and (ParentGUID = '" + AppGlobals.userGuid + "')";
                if (Settings.sharedOptions) {
                    strCond2 = "(1 = 1)";
                }
                SyncTable rowTable2 = new SyncTable();
                rowTable2.secondCondition = strCond2;
                listTables.add(rowTable2);

                SyncTable rowTableT1 = new SyncTable("PaymentTerms");
                // Only payment terms tied to a customer's account or to a bill pattern are copied.
                rowTableT1.condition = " RefGUID in (select AccountGUID from Customers) or RefGUID in (select GUID from BillsPatterns) ";
                listTables.add(rowTableT1);

                listTables.add(new SyncTable("Currency"));
                listTables.add(new SyncTable("CurrencyBulletin"));
                listTables.add(new SyncTable("Branchs"));
                listTables.add(new SyncTable("ListOptions"));
                listTables.add(new SyncTable("Translation"));
                listTables.add(new SyncTable("Printers"));
                listTables.add(new SyncTable("BillsPatterns"));
                listTables.add(new SyncTable("BondsPatterns"));
                listTables.add(new SyncTable("TransferPatterns"));
                listTables.add(new SyncTable("AssemblePatterns"));
                listTables.add(new SyncTable("Stores", "StoreItems"));
                listTables.add(new SyncTable("Hosts"));
                listTables.add(new SyncTable("Groups", "GroupItems"));
                listTables.add(new SyncTable("Parts", "PartItems"));
                listTables.add(new SyncTable("Taxes"));
                listTables.add(new SyncTable("Prices"));

                listTables.add(new SyncTable(0));
                listTables.add(new SyncTable((Object) null));
                listTables.add(new SyncTable("Accounts", "AccountItems"));
                listTables.add(new SyncTable("Addy"));
                listTables.add(new SyncTable("Customers"));

                // The optional tables follow the settings read above, so a feature that is turned
                // off is not synced.
                if (articles) {
                    listTables.add(new SyncTable("Fav"));
                }
                if (propertys) {
                    listTables.add(new SyncTable("Property", "PropertyItems"));
                }
                if (itemsCost) {
                    listTables.add(new SyncTable("Cost", "CostItems"));
                }
                if (employees) {
                    listTables.add(new SyncTable("Employees"));
                }
                if (hasAccDocs) {
                    listTables.add(new SyncTable("PosPatterns"));
                    listTables.add(new SyncTable("PosBondsPatterns"));
                    listTables.add(new SyncTable("Notes"));
                    listTables.add(new SyncTable("NotesCancel"));
                    listTables.add(new SyncTable("Tables"));
                    listTables.add(new SyncTable("Showrooms"));
                }

                // All table copies share one target transaction. A failure anywhere rolls back
                // every table in the list, clears blnOK2 and shows the exception message.
                AppGlobals.targetSql().transactionBegin();
                try {
                    for (int i = 0; i < listTables.size(); i++) {
                        // Each entry's second to sixth tables are synced only when its main table
                        // succeeded, and an empty name means there is no such table. Only the
                        // second table gets a condition. The results of the dependent syncs are
                        // not checked.
                        SyncResult result = myDbSql.syncTable(listTables.get(i).table, listTables.get(i).condition, blnAutoFast);

                        if (!listTables.get(i).secondTable.equals("") && result.isOk()) {
                            myDbSql.syncTable(listTables.get(i).secondTable, listTables.get(i).secondCondition, blnAutoFast);
                        }

                        if (!listTables.get(i).thirdTable.equals("") && result.isOk()) {
                            myDbSql.syncTable(listTables.get(i).thirdTable, "", blnAutoFast);
                        }
                        if (!listTables.get(i).fourthTable.equals("") && result.isOk()) {
                            myDbSql.syncTable(listTables.get(i).fourthTable, "", blnAutoFast);
                        }
                        if (!listTables.get(i).fifthTable.equals("") && result.isOk()) {
                            myDbSql.syncTable(listTables.get(i).fifthTable, "", blnAutoFast);
                        }

                        if (!listTables.get(i).sixthTable.equals("") && result.isOk()) {
                            myDbSql.syncTable(listTables.get(i).sixthTable, "", blnAutoFast);
                        }
                    }
                    AppGlobals.targetSql().transactionSuccess();
                } catch (Exception e) {
                    blnOK2 = false;
                    ArbGlobal.addError("DB106", e);
                    AppGlobals.targetSql().transactionRollback();
                    AppGlobals.showStatusText(e.getMessage());
                }
                // finishSync runs after either commit or rollback, but it is skipped on the early
                // returns above.
                SyncHelper.finishSync(act, AppGlobals.targetSql());
            }
            // Only a failed Auto sync posts task 18 to the UI; a failed sync in a mode chosen by
            // the user does not.
            if (!blnOK2 && nSyncModeT == SyncMode.Auto) {
                act.runOnUiThread(new TaskRunner(this, 18));
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB273", e);
        } finally {
            if (AppMode.currentMode == 2) {
                ArbSQLClient.isBigSync = false;
                ArbGlobal.addMes("isBigSync: False");
            }
            try {
                // An error while dismissing the dialog is logged on its own, so it cannot escape
                // the thread.
                progressDialog.dismiss();
            } catch (Exception e) {
                ArbGlobal.addError("DB336", e);
            }
        }
    }


    @Override
    public void run() {
        switch (mode) {
            case 0: {
                AppInstance app = (AppInstance) owner;
                ProgressDialog pd = (ProgressDialog) dialog;
                try {
                    // If loading fails the worker shows the error and returns; the finally block
                    // still cancels the dialog, and task 11 is not posted.
                    if (!AppGlobals.loadApp(app)) {
                        app.showMes(R.string.loadError);
                        return;
                    }
                    app.runOnUiThread(new TaskRunner(this, 11));

                } catch (Exception e) {
                    ArbGlobal.addError("DB352", e);
                } finally {
                    pd.cancel();
                }
                break;
            }

            case 1:
                runBigSync();
                break;

            case 2: {
                Activity activity = (AccActivity) payload;
                ProgressDialog pd = (ProgressDialog) dialog;
                String tableName = (String) context;
                String rowGUID = (String) owner;
                try {
                    ArbGlobal.addMes("SyncOffline: " + tableName);

                    // This job uses the syncSourceSql and syncTargetSql globals rather than the
                    // databases used by runBigSync.
                    DbSyncer myDbSQL = new DbSyncer(AppGlobals.syncSourceSql, AppGlobals.syncTargetSql);

                    // rowGUID is pasted into an IN list, so it must already be comma-separated
                    // quoted GUIDs. An empty value copies the main table whole, with the rows tied
                    // to each of its rows.
                    String strCond3 = rowGUID.equals("") ? "" : " GUID in (" + rowGUID + ")";
                    myDbSQL.copyTable(tableName, strCond3, true, false);
                    // From here on, rowGUID is either the caller's GUID list or a subquery over
                    // the whole table, so each dependent condition below covers the same rows as
                    // the main copy. For example, Stores with an empty rowGUID copies StoreItems
                    // where ParentGUID in (select GUID from Stores).
                    if (rowGUID.equals("")) {
                        rowGUID = "select GUID from " + tableName;
                    }

                    if (tableName.equals("Materials")) {
                        myDbSQL.copyTable("BarcodeMat", " MaterialGUID in (" + rowGUID + ")", true, false);
                        myDbSQL.copyTable("AssembleMaterial", " ParentGUID in (" + rowGUID + ")", true, false);
                    } else if (tableName.equals("Customers")) {
                        // For customers, the linked rows are their accounts, found through
                        // Customers.AccountGUID rather than through a ParentGUID column.
                        String strCond5 = " GUID in (select Customers.AccountGUID from Customers where Customers.GUID in (" + rowGUID + ")) ";
                        myDbSQL.copyTable("Accounts", strCond5, true, false);
                    } else if (tableName.equals("Accounts")) {
                        String strCond6 = " ParentGUID in (" + rowGUID + ")";
                        myDbSQL.copyTable("AccountItems", strCond6, true, false);
                    } else if (tableName.equals("Stores")) {
                        String strCond6 = " ParentGUID in (" + rowGUID + ")";
                        myDbSQL.copyTable("StoreItems", strCond6, true, false);
                    } else if (tableName.equals("Cost")) {
                        String strCond6 = " ParentGUID in (" + rowGUID + ")";
                        myDbSQL.copyTable("CostItems", strCond6, true, false);
                    } else if (tableName.equals("Groups")) {
                        String strCond6 = " ParentGUID in (" + rowGUID + ")";
                        myDbSQL.copyTable("GroupItems", strCond6, true, false);
                    } else if (tableName.equals("Parts")) {
                        String strCond6 = " ParentGUID in (" + rowGUID + ")";
                        myDbSQL.copyTable("PartItems", strCond6, true, false);
                    } else if (tableName.equals("Property")) {
                        String strCond6 = " ParentGUID in (" + rowGUID + ")";
                        myDbSQL.copyTable("PropertyItems", strCond6, true, false);
                    } else if (tableName.equals("OffersForm")) {
                        myDbSQL.copyTable("OffersFormItems", " ParentGUID in (" + rowGUID + ")", true, false);
                        myDbSQL.copyTable("OffersFormWithout", " ParentGUID in (" + rowGUID + ")", true, false);
                        myDbSQL.copyTable("OffersFormSource", " ParentGUID in (" + rowGUID + ")", true, false);
                    } else if (tableName.equals("TransferPatterns")) {
                        // Transfer and assemble patterns copy the bill patterns that they
                        // reference as their in and out patterns.
                        String strCond6 = " GUID in (select PatternsInGUID from TransferPatterns where GUID in (" + rowGUID + "))";
                        strCond6 = strCond6 + " or GUID in (select PatternsOutGUID from TransferPatterns where GUID in (" + rowGUID + ")) ";
                        myDbSQL.copyTable("BillsPatterns", strCond6, true, false);
                    } else if (tableName.equals("AssemblePatterns")) {
                        String strCond6 = " GUID in (select PatternsInGUID from AssemblePatterns where GUID in (" + rowGUID + "))";
                        strCond6 = strCond6 + " or GUID in (select PatternsOutGUID from AssemblePatterns where GUID in (" + rowGUID + ")) ";
                        myDbSQL.copyTable("BillsPatterns", strCond6, true, false);
                    }

                    // A failure to post task 19 is logged under its own code, and the copies
                    // already made are kept.
                    try {
                        activity.runOnUiThread(new TaskRunner(this, 19));
                    } catch (Exception e) {
                        ArbGlobal.addError("DB193", e);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB197", e);
                } finally {
                    pd.dismiss();
                }
                break;
            }

            case 3:
                try {
                    // This mode has no progress dialog. The amount is computed on this thread and
                    // handed to UiUpdateRunnable on the UI thread.
                    final UpdateTransferAmount host = (UpdateTransferAmount) owner;
                    final String fundSafeGUID = (String) context;
                    String fundSafeName = (String) payload;
                    final double amountTransfer = AccountUtils.getTransferAmount(fundSafeGUID, fundSafeName, false);
                    host.runOnUiThread(new UiUpdateRunnable(this, amountTransfer, 0));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc857", e);
                }
                break;

            case 4: {
                ProgressDialog pd = (ProgressDialog) dialog;
                ManualInventory inventory = (ManualInventory) owner;
                try {
                    // isLoading is true only while the loader is built. The finally block clears
                    // it whether or not the build succeeded.
                    inventory.isLoading = true;
                    inventory.loader = new InventoryLoader(inventory, inventory.listSource, (String) context, (String) payload, inventory.listFilter);
                    inventory.runOnUiThread(new TaskRunnable(this, 21));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1179", e);
                } finally {
                    inventory.isLoading = false;
                    pd.cancel();
                }
                break;
            }

            default: {
                ProgressDialog pd = (ProgressDialog) dialog;
                String strNewGUID = ArbSQLGlobal.newGuid();
                try {
                    // Without a connection the worker returns without inserting; the dialog is
                    // still cancelled, and no UI task is posted.
                    if (!AppGlobals.getDb().checkConnect()) {
                        return;
                    }

                    String strCond = " UserGUID = '" + AppGlobals.userGuid + "' and Date = '" + AppGlobals.getDateNow() + "'";

                    // The visit number counts up per user per day: if today's highest Number for
                    // this user is 4, the new visit gets 5.
                    int lngTempNumber = AppGlobals.getDb().getValueMax("VisitsList", "Number", strCond) + 1;

                    ArbDbStatement st = AppGlobals.getDb().compileStatement(" insert into VisitsList  (GUID, Number, Date, CustomerGUID, Notes, Latitude, Longitude, IsConform, ModifiedDate, UserGUID) values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    st.bindGuid(1, strNewGUID);
                    st.bindInt(2, lngTempNumber);
                    st.bindDate(3, AppGlobals.getDateNow());
                    st.bindGuid(4, (String) context);
                    st.bindStr(5, (String) payload);
                    // Latitude and Longitude are stored as "0", and IsConform is false.
                    st.bindStr(6, "0");
                    st.bindStr(7, "0");
                    st.bindBool(8, false);
                    st.bindDateTime(9, AppGlobals.getDateTimeNow());
                    st.bindGuid(10, AppGlobals.userGuid);
                    st.executeInsert();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc753", e);
                    // On failure the worker returns before posting to the UI; the finally block
                    // still cancels the dialog first.
                    return;
                } finally {
                    pd.cancel();
                }
                // The GUID made before the insert is handed to the UI task, so the screen can
                // refer to the new visit; owner must be a VisitedList.
                Runnable r = new VisitRunnable(this, strNewGUID, 14);
                ((VisitedList) owner).runOnUiThread(r);
                break;
            }
        }
    }
}
