/*
 * A single Runnable that runs one of many follow-up steps, chosen by the type code given to its
 * constructor. Each branch casts target to the class it needs and does one job: it focuses a view,
 * refreshes an adapter, attaches an adapter to a list, ticks a timer, closes the database, or ends
 * a printer transaction. Most branches catch and log failures with ArbGlobal.addError under a
 * fixed code. The timer branches (4, 7, 19) schedule a fresh DelayedTask on AppGlobals.timer on
 * each pass while a flag on their screen stays set. The class also serves as a MediaPlayer
 * completion listener, which frees the players it starts.
 */
package acc.db.accapp;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import printing.PrinterTask;
import printing.ReceiptPrinter;
import app.tasks.ActionThread;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public final class DeferredAction implements Runnable, MediaPlayer.OnCompletionListener {
    /**
     * type picks the branch in run, and target must be the class that branch casts to. With a
     * wrong pairing the cast throws, and most branches catch and log that.
     */
    public final int type;
    public final Object target;

    public DeferredAction(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Frees the player passed in. Case 6 registers this object on each touch-sound player, so the
     * player is released when playback ends.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                try {
                    ((FocusRequest) target).owner.focusView.requestFocus();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                }
                break;
            case 1:
                try {
                    ((OrderPrinter) target).execute();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1084", ex);
                }
                break;
            case 2:
                try {
                    ((RecordAdapter) target).notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
                break;
            case 3:
                // Case 3 refreshes the items adapter first and then the activity that owns it.
                ItemsAdapter itemsAdapter = (ItemsAdapter) target;
                try {
                    itemsAdapter.notifyDataSetChanged();
                    itemsAdapter.activity.refresh();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
                break;
            case 4:
                // Case 4 is a tick for the OrderMonitor held as the DelayedTask's target.
                DelayedTask orderTimer = (DelayedTask) target;
                try {
                    OrderMonitor monitor = (OrderMonitor) orderTimer.target;
                    if (!monitor.isEnableOrder) {
                        ArbGlobal.addMes("Exit isEnableOrder: False");
                    } else {
                        // idleCount rises once per tick and is not reset here, so once it passes
                        // AppFlags.timerScreenSaver × 10, onIdle runs on this tick and on each
                        // later one. With timerScreenSaver 3 the limit is 30, and the 31st counted
                        // tick is the first to call onIdle.
                        monitor.idleCount++;
                        if (monitor.idleCount > AppFlags.timerScreenSaver * 10) {
                            monitor.onIdle();
                        }
                        // A new Handler and DelayedTask are built on each pass and scheduled 1000
                        // ms ahead. When isEnableOrder is false, this branch only logs and
                        // schedules nothing.
                        Handler h = new Handler();
                        AppGlobals.timer.schedule(new DelayedTask(monitor, h, 4), 1000);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc696", ex);
                }
                break;
            case 5:
                AppDialog appDialog = (AppDialog) target;
                try {
                    // The dialog is cancelled only if it is still showing, so a dialog the user
                    // already closed is left alone.
                    if (appDialog.isShowing()) appDialog.cancel();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc503", ex);
                }
                break;
            case 6:
                // Case 6 runs after the order lines load. It attaches the adapter and then posts
                // an AdapterAction to the UI thread: code 0 when resetList is set, otherwise code
                // 1, but only if the adapter's position is not 0.
                final PosOrderTask orderTask = (PosOrderTask) target;
                try {
                    final PosOrder posOrder = (PosOrder) orderTask.activity;
                    posOrder.listView.setAdapter(posOrder.adapter);
                    if (orderTask.resetList) {
                        final OrderLinesAdapter linesAdapter = ((PosOrder) orderTask.activity).adapter;
                        AdapterAction action = new AdapterAction(linesAdapter, 0);
                        linesAdapter.activity.runOnUiThread(action);

                    } else {
                        final OrderLinesAdapter linesAdapter = ((PosOrder) orderTask.activity).adapter;
                        if (linesAdapter.position != 0) {
                            AdapterAction action = new AdapterAction(linesAdapter, 1);
                            linesAdapter.activity.runOnUiThread(action);
                        }
                    }

                    if (posOrder.adapter.soundEnabled) {
                        // MediaPlayer.create returns null on failure. The next call then throws, and
                        // the catch below logs it. The player is released when its sound ends.
                        MediaPlayer mp = MediaPlayer.create(posOrder, R.raw.touch_select);
                        mp.setOnCompletionListener(this);
                        mp.start();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc270", ex);
                }
                break;
            case 7:
                DelayedTask posTimer = (DelayedTask) target;
                try {
                    // Case 7 counts ticks in timerCount while isTimerRunning is set. When the
                    // count passes AppFlags.updateTime it goes back to 0 and a RefreshAction is
                    // posted; with updateTime 5, the sixth tick triggers the refresh.
                    PosOrder posOrder = (PosOrder) posTimer.target;
                    if (posOrder.isTimerRunning) {
                        posOrder.timerCount++;
                        if (posOrder.timerCount > AppFlags.updateTime) {
                            posOrder.timerCount = 0;
                            posOrder.runOnUiThread(new RefreshAction(false, 10, posOrder));
                        }
                        // The flag is read again because runOnUiThread runs the action at once
                        // when called on the UI thread. If that run cleared the flag, no further
                        // tick is scheduled.
                        if (posOrder.isTimerRunning) {
                            Handler h = new Handler();
                            AppGlobals.timer.schedule(new DelayedTask(posOrder, h, 5), 1000);
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc270", ex);
                }
                break;
            // Cases 8 and 10 reload the screen held by a VisitRunnable and have no catch, so a
            // failure here leaves run.
            case 8:
                ((PosSales) ((VisitRunnable) target).target).reload();
                break;
            case 9:
                try {
                    SearchFocus searchFocus = (SearchFocus) target;
                    ((PosSearch) searchFocus.activity).searchEdit.requestFocus();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                }
                break;
            case 10:
                ((PosTouchBase) ((VisitRunnable) target).target).reload();
                break;
            case 11:
                try {
                    ((ReportTable) target).notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
                break;
            case 12:
                ReconciliationBalance reconciliation = (ReconciliationBalance) ((ActivityAction) target).activity;
                try {
                    reconciliation.listView.setAdapter(reconciliation.adapter);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc805", ex);
                }
                break;
            case 13:
                try {
                    ((RecordAdapter) target).notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
                break;
            case 14:
                // Reading ArbDeveloper.isApp is guarded on its own. If it throws, the error is
                // logged and the branch stops before the database is touched.
                boolean isApp;
                try {
                    isApp = ArbDeveloper.isApp;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1148", ex);
                    break;
                }
                DatabaseAction databaseAction = (DatabaseAction) target;
                try {
                    // The worker's SQL text is logged between the start and end markers only when
                    // isApp is true.
                    if (isApp) {
                        ArbGlobal.addMes("RecyclingDatabase: Start------------------------------------------------------");
                        ArbGlobal.addMes(databaseAction.activity.worker.mesSQL);
                        ArbGlobal.addMes("RecyclingDatabase: End------------------------------------------------------");
                    }
                    RecyclingDatabase database = databaseAction.activity;
                    // The fiscal-year lock setting is written only in recycle mode with lockCheck
                    // ticked, and before closeDB. After that the database is closed, database
                    // management is shown with the message for the current mode, and the activity
                    // finishes.
                    if (database.recycleMode && database.lockCheck.isChecked()) {
                        Settings.setValue("isLockFiscalYear", "true", "00000000-0000-0000-0000-000000000000");
                    }
                    AppGlobals.mainActivity.closeDB();
                    AppGlobals.mainActivity.showDatabaseManagement(false, RecyclingDatabase.getMessage(database, database.recycleMode));
                    databaseAction.activity.finish();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1148", ex);
                }
                break;
            case 15:
                DatabaseAction exportAction = (DatabaseAction) target;
                try {
                    ArbGlobal.addMes("ExportDatabase: Start------------------------------------------------------");
                    ArbGlobal.addMes("ExportDatabase: End------------------------------------------------------");
                    // Case 15 closes the database and shows the timed variant of the
                    // database-management screen before it finishes the activity.
                    AppGlobals.mainActivity.closeDB();
                    RecyclingDatabase database = exportAction.activity;
                    AppGlobals.mainActivity.showDatabaseManagementTime(false, RecyclingDatabase.getMessage(database, database.recycleMode));
                    exportAction.activity.finish();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1146", ex);
                }
                break;
            case 16:
                // Case 16 ignores target and only starts a new WorkerThread.
                new WorkerThread().start();
                break;
            case 17:
                ActionThread previewThread = (ActionThread) target;
                try {
                    ReportPreview reportPreview = (ReportPreview) previewThread.target;
                    // The list frame is made visible and the adapter attached in every case; the
                    // checks below only add to that.
                    reportPreview.findViewById(R.id.list_frame).setVisibility(View.VISIBLE);
                    reportPreview.listView.setAdapter(reportPreview.adapter);
                    // An empty preview (adapter count 0) disables the five table buttons. Nothing
                    // in this branch turns them back on when the count is not zero.
                    if (reportPreview.adapter.count == 0) {
                        reportPreview.findViewById(R.id.edit_table).setEnabled(false);
                        reportPreview.findViewById(R.id.view_table).setEnabled(false);
                        reportPreview.findViewById(R.id.find_table).setEnabled(false);
                        reportPreview.findViewById(R.id.add_table).setEnabled(false);
                        reportPreview.findViewById(R.id.delete_table).setEnabled(false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1051", ex);
                }
                break;
            case 18:
                try {
                    RoleSystem roleSystem = (RoleSystem) target;
                    roleSystem.listView.setAdapter(roleSystem.adapter);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc464", ex);
                }
                break;
            case 19:
                // Case 19 refreshes the role screen while isRunning is set. It then schedules a
                // new DelayedTask after timerScreenSaver × 100 ms, so 3 gives 300 ms.
                DelayedTask roleTimer = (DelayedTask) target;
                try {
                    RoleSystemScreen roleSystemScreen = (RoleSystemScreen) roleTimer.target;
                    if (roleSystemScreen.isRunning) {
                        RoleSystemScreen.refresh(roleSystemScreen);
                        Handler h = new Handler();
                        AppGlobals.timer.schedule(new DelayedTask(roleSystemScreen, h, 6), AppFlags.timerScreenSaver * 100);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1201", ex);
                }
                break;
            case 20:
                try {
                    // Case 20 closes the database, shows the timed management screen with the
                    // time-problem text, and then quits the settings screen.
                    AppGlobals.mainActivity.closeDB();
                    AppGlobals.mainActivity.showDatabaseManagementTime(false, AppGlobals.getLangText(R.string.arb_database_problem_time));
                    ((SettingMain) ((ActivityAction) target).activity).quit();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc935", ex);
                }
                break;
            case 21:
                ActionThread renameThread = (ActionThread) target;
                SettingRename settingRename = (SettingRename) renameThread.target;
                settingRename.listView.setAdapter(settingRename.adapter);
                break;
            case 22:
                try {
                    ((RowsAdapter) target).notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
                break;
            case 23:
                try {
                    // Case 23 ignores target and starts a TaskThread built with code 4.
                    TaskThread taskThread = new TaskThread(4);
                    taskThread.start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc276", ex);
                }
                break;
            case 24:
                ActionThread visitedThread = (ActionThread) target;
                VisitedList visitedList = (VisitedList) visitedThread.target;
                visitedList.listView.setAdapter(visitedList.adapter);
                break;
            case 25:
                try {
                    ((RecordAdapter) target).notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
                break;
            default:
                // Every type not listed above lands here, and target must then be a PrinterTask
                // whose owner is a ReceiptPrinter.
                PrinterTask printerTask = (PrinterTask) target;
                final ReceiptPrinter receiptPrinter = (ReceiptPrinter) printerTask.owner;
                if (receiptPrinter.printer != null) {
                    // A failing endTransaction is logged, but afterTransaction, releasePrinter and
                    // clearing inTransaction still run. When printer is null, none of these steps
                    // happen.
                    try {
                        receiptPrinter.printer.endTransaction();
                    } catch (Exception ex) {
                        ArbGlobal.addError("Printer006", ex);
                    }
                    receiptPrinter.afterTransaction();
                    receiptPrinter.releasePrinter();
                    receiptPrinter.inTransaction = false;
                }
                break;
        }
    }
}
