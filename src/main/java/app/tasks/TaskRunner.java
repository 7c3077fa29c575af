/*
 * Performs one small action per kind, mostly UI work that other threads post to the main thread:
 * redrawing adapters, reloading documents, building and closing the login dialog, the exit backup
 * flow and filling printer settings. Each branch casts payload, or fields of it, to the type it
 * needs, so the payload must match the kind. Kind 1 keeps itself alive by scheduling a new
 * ScheduledTask on AppGlobals.timer every 15 seconds while the scheduler stays enabled. Any kind
 * outside 0–28 is the first of two steps: it posts a kind-28 runner wrapping itself to the printer
 * card's UI thread. Most failures are logged with ArbGlobal.addError under a fixed code, but
 * several branches have no try and let exceptions reach the caller.
 */
package app.tasks;

import acc.db.accapp.ArbDBEditText;
import acc.db.accapp.ArbDbProcessorActivity;
import acc.db.accapp.SyncWorker;
import acc.db.accapp.Bonds;
import acc.db.accapp.AppMode;
import acc.db.accapp.CardBranchs;
import acc.db.accapp.CardMaterials;
import acc.db.accapp.CardPrinters;
import acc.db.accapp.BaseDocumentActivity;
import acc.db.accapp.ActivityExtra;
import acc.db.accapp.GuidEdit;
import acc.db.accapp.DialogClickListener;
import acc.db.accapp.AppInstance;
import acc.db.accapp.HomeActivity;
import acc.db.accapp.ResultCallback;
import acc.db.accapp.Licensing;
import acc.db.accapp.DismissDispatcher;
import acc.db.accapp.Settings;
import acc.db.accapp.ReportActivity;
import acc.db.accapp.StatusUpdater;
import acc.db.accapp.RefreshTask;
import acc.db.accapp.AccActivity;
import acc.db.accapp.SyncHelper;
import acc.db.accapp.BackupMaker;
import acc.db.accapp.DialogButtonListener;
import acc.db.accapp.AppDialog;
import acc.db.accapp.DocumentTask;
import acc.db.accapp.ItemsAdapter;
import acc.db.accapp.BackgroundThread;
import acc.db.accapp.WorkerThread;
import acc.db.accapp.AppGlobals;
import acc.db.accapp.ScheduledTask;
import acc.db.accapp.DocumentView;
import acc.db.accapp.RowsAdapter;
import acc.db.accapp.ButtonLongClickListener;
import acc.db.accapp.SyncScheduler;
import acc.db.accapp.TaskContext;
import acc.db.accapp.LoginClickListener;
import acc.db.accapp.LoginPrompt;
import acc.db.accapp.EntryRequest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

// Runs one of several small actions on a payload, selected by kind.
public final class TaskRunner implements Runnable {
   /**
    * Kinds 0 to 28 have their own branches; any other value falls to the default branch.
    */
   public final int kind;
   /**
    * Its type depends on kind; several kinds read the real target from a field of a wrapper
    * object.
    */
   public final Object payload;

   public TaskRunner(Object payload, int kind) {
      super();
      this.kind = kind;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // Kind 0 is posted by BillColorizer.colorBills once the item colors are written.
         case 0:
            try {
               ((BillColorizer) payload).notifyDataSetChanged();
            } catch (Exception e) {
               ArbGlobal.addError("Acc018", e);
            }

            return;
         // Kind 1 flushes pending work only when the scheduler is enabled, then schedules the next
         // run 15000 ms later; once the scheduler is disabled, the chain stops.
         case 1: {
            ScheduledTask task = (ScheduledTask) payload;

            try {
               SyncScheduler scheduler = (SyncScheduler) task.target;
               if (scheduler.enabled) {
                  if (scheduler.pending) {
                     scheduler.flush();
                  }

                  SyncScheduler next = (SyncScheduler) task.target;
                  // getClass() only forces a NullPointerException when target is null, which the
                  // catch then logs.
                  next.getClass();
                  // The no-argument Handler binds to the current thread's Looper, so this kind
                  // must run on a thread that has one.
                  Handler handler = new Handler();
                  AppGlobals.timer.schedule(new ScheduledTask(next, handler, 0), 15000L);
               }
            } catch (Exception e) {
               ArbGlobal.addError("Acc1197", e);
            }

            return;
         }
         // Kinds 2 and 3 have no try, so a failing reload or refresh reaches whatever ran this
         // runner.
         case 2:
            ((DocumentView) ((DocumentTask) payload).owner).reload();
            return;
         case 3:
            ((DocumentView) ((ActionThread) payload).target).refreshTotals();
            return;
         // Kind 4 loads the header, then the rows, then the controls; a failure stops the
         // remaining steps.
         case 4: {
            BackgroundThread thread = (BackgroundThread) payload;

            try {
               ((DocumentView) thread.target).loadHeader();
               ((DocumentView) thread.target).loadRows();
               ((DocumentView) thread.target).updateControls();
            } catch (Exception e) {
               ArbGlobal.addError("DB009", e);
            }

            return;
         }
         // Kind 5 starts a kind-1 BackgroundThread on the activity; getClass() throws first if the
         // payload is null.
         case 5: {
            BaseDocumentActivity activity = (BaseDocumentActivity) payload;
            activity.getClass();
            (new BackgroundThread(activity, 1)).start();
            return;
         }
         // Kind 6 shows the text translated when AppGlobals.lang is set, and unchanged when it is
         // null.
         case 6: {
            ArbLang lang;
            try {
               lang = AppGlobals.lang;
            } catch (Exception e) {
               ArbGlobal.addError("DB132", e);
               return;
            }

            String text = (String) payload;

            try {
               if (lang == null) {
                  AppGlobals.showText(text);
                  return;
               }

               AppGlobals.showText(AppGlobals.translate(text));
            } catch (Exception e) {
               ArbGlobal.addError("DB132", e);
            }

            return;
         }
         // Kind 7 closes the dialog that kind 8 stored on the prompt. The keyboard is hidden even
         // if dismissing fails.
         case 7: {
            LoginPrompt prompt = (LoginPrompt) payload;
            prompt.getClass();

            try {
               Dialog dialog = prompt.dialog;
               if (dialog != null) {
                  dialog.dismiss();
               }
            } catch (Exception e) {
               ArbGlobal.addError("DB083", e);
            }

            AppGlobals.activity.hideKeyboard();
            return;
         }
         // Kind 8 receives an ActionThread whose target is the LoginPrompt to build.
         case 8: {
            LoginPrompt prompt = (LoginPrompt) ((ActionThread) payload).target;
            prompt.getClass();

            try {
               // Stored on the prompt so that kind 7 can dismiss it later.
               prompt.dialog = new AppDialog(AppGlobals.activity, 2131558463, 0);
               String title = AppGlobals.getLangText(2131887396);
               // In a remote session, a second text is appended to the title after " / ".
               if (AppGlobals.session.remote) {
                  title = title + " / " + AppGlobals.getLangText(2131887990);
               }

               prompt.dialog.setTitleText(title);
               ArbDBEditText userEdit = (ArbDBEditText) prompt.dialog.findViewById(2131362931);
               ArbDBEditText passwordEdit = (ArbDBEditText) prompt.dialog.findViewById(2131362824);
               // A non-empty saved user name wins; otherwise the default is "Admin", or its
               // localized form when Settings.indexLangUser is 1.
               String defaultUser = "Admin";
               if (Settings.indexLangUser == 1) {
                  defaultUser = "مدير";
               }

               // In shared mode, except when AppMode.currentMode is 10, the default becomes "General" or
               // its localized form.
               if (AppGlobals.isSharedMode() && AppMode.currentMode != 10) {
                  defaultUser = "General";
                  if (Settings.indexLangUser == 1) {
                     defaultUser = "عام";
                  }
               }

               // With an empty saved name, indexLangUser 0, shared mode and mode 5, the field
               // shows "General".
               userEdit.setText(Settings.userName.equals("") ? defaultUser : Settings.userName);
               Button loginButton = (Button) prompt.dialog.findViewById(2131362056);
               // Both buttons share a kind-0 LoginClickListener; their tags, 1 and 0, are the only
               // difference.
               loginButton.setTag(1);
               loginButton.setOnClickListener(new LoginClickListener(prompt, 0));
               Button exitButton = (Button) prompt.dialog.findViewById(2131362017);
               exitButton.setTag(0);
               exitButton.setOnClickListener(new LoginClickListener(prompt, 0));
               exitButton.setOnLongClickListener(new ButtonLongClickListener(prompt, 4));
               TextView infoText = (TextView) prompt.dialog.findViewById(2131364935);

               boolean showExtra;
               try {
                  int mode = AppMode.currentMode;
                  // Mode 12, no registration, a local session and a MySQL database show the extra
                  // section; a remote session or any other database type hides it.
                  showExtra = (mode == 1 || mode == 12 || mode == 13 || mode == 11)
                        && !Licensing.isRegistered()
                        && !AppGlobals.session.remote
                        && (AppGlobals.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2
                              || AppGlobals.getDb().typeSQL == ArbSQLClass.TypeSQL.MySQL);
               } catch (Exception e) {
                  // A failure here only hides the extra section; the dialog is still built.
                  ArbGlobal.addError("DB084", e);
                  showExtra = false;
               }

               if (showExtra) {
                  prompt.dialog.findViewById(2131363554).setVisibility(View.VISIBLE);
                  TextView extraText = (TextView) prompt.dialog.findViewById(2131364699);
                  extraText.setOnClickListener(new LoginClickListener(prompt, 1));
               }

               // The dismiss listener is attached before show(). Neither Back nor a touch outside
               // closes the dialog, so only the buttons can close it.
               prompt.dialog.setOnDismissListener(new DismissDispatcher(prompt, 1));
               // The prompt refreshes before show(), while the dialog exists but is not yet
               // visible.
               prompt.refresh();
               prompt.dialog.setCanceledOnTouchOutside(false);
               prompt.dialog.setCancelable(false);
               prompt.dialog.show();
            } catch (Exception e) {
               // If any step fails, the dialog is not shown, although prompt.dialog may already
               // hold it.
               ArbGlobal.addError("DB331", e);
            }

            return;
         }
         // Kind 9 re-enables the view and cancels the progress dialog. Errors are swallowed, and
         // if setEnabled throws, the cancel is skipped.
         case 9: {
            TaskContext context = (TaskContext) payload;

            try {
               ((View) context.target).setEnabled(true);
               ((ProgressDialog) context.progressDialog).cancel();
            } catch (Exception ignored) {
            }

            return;
         }
         case 10:
            ((ArbDBEditText) payload).setText("");
            AppGlobals.showMessage(2131887496);
            return;
         // Kind 11 reuses SyncWorker's fields: owner is the AppInstance, context the activity
         // class and payload the extras.
         case 11:
            try {
               SyncWorker worker = (SyncWorker) payload;
               ((AppInstance) worker.owner).showActivity((Class) worker.context, (ActivityExtra[]) worker.payload);
            } catch (Exception e) {
               ArbGlobal.addError("DB351", e);
            }

            return;
         // Kind 12 passes false and the thread's argument string to the database management
         // screen.
         case 12: {
            ActionThread thread = (ActionThread) payload;
            ((AppInstance) thread.target).showDatabaseManagement(false, (String) thread.argument);
            return;
         }
         // Kind 13 opens the processor activity; a failed start is ignored.
         case 13: {
            Context context = (HomeActivity) payload;

            try {
               context.startActivity(new Intent(context, ArbDbProcessorActivity.class));
            } catch (Exception ignored) {
            }

            return;
         }
         // Kind 14 only sets the loaded flag; a second run changes nothing.
         case 14: {
            GuidEdit edit = (GuidEdit) payload;
            if (!edit.loaded) {
               edit.loaded = true;
            }

            return;
         }
         // Kinds 15 and 16 read the same EntryRequest fields but call different receivers:
         // GuidEdit.openEntry and ResultCallback.showEntry.
         case 15:
            try {
               EntryRequest request = (EntryRequest) payload;
               ((GuidEdit) request.receiver).openEntry(request.title, request.code, (Class) request.activityClass);
            } catch (Exception e) {
               ArbGlobal.addError("DB358", e);
            }

            return;
         case 16:
            try {
               EntryRequest request = (EntryRequest) payload;
               ((ResultCallback) request.receiver).showEntry(request.title, request.code, (Class) request.activityClass);
               return;
            } catch (Exception e) {
               ArbGlobal.addError("DB358", e);
               return;
            }
         case 17:
            ((StatusUpdater) payload).setState(2);
            return;
         // Kind 18 runs the exit flow: an optional backup, then a dialog that cannot be canceled
         // and has two buttons.
         case 18: {
            SyncWorker worker = (SyncWorker) payload;
            ((SyncHelper) worker.owner).getClass();

            boolean backupOnExit;
            try {
               backupOnExit = Settings.backupOnExit;
            } catch (Exception e) {
               ArbGlobal.addError("DB400", e);
               return;
            }

            AccActivity activity = (AccActivity) worker.context;

            try {
               boolean backedUp = true;
               // The backup runs only when backup-on-exit is set, a database file exists and the
               // SyncHelper instance is active. A failed backup shows its message but the flow
               // continues.
               if (backupOnExit && null != AppGlobals.dbFile && SyncHelper.getInstance().isActive()) {
                  try {
                     AppMode.sendFile(activity, BackupMaker.create(activity, AppGlobals.dbFile, true, true));
                  } catch (Exception e) {
                     ArbGlobal.addError("DB400", e);
                     AppGlobals.showError(e.getMessage());
                  }
               } else {
                  backedUp = false;
               }

               AppGlobals.showMessage(2131887619);
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setMessage(AppGlobals.getLangText(2131887619));
               builder.setCancelable(false);
               builder.setPositiveButton(AppGlobals.getLangText(2131886150), new DialogButtonListener(17));
               builder.setNeutralButton(AppGlobals.getLangText(2131886125), new DialogButtonListener(18));
               builder.create().show();
               // When no backup was attempted, the sync helper closes right after the dialog
               // opens; after an attempt, it stays open.
               if (!backedUp) {
                  SyncHelper.close();
               }

               return;
            } catch (Exception e) {
               ArbGlobal.addError("DB400", e);
            }

            return;
         }
         // Kind 19 quits the activity held in SyncWorker.payload, not in its context field.
         case 19:
            try {
               ((AccActivity) ((SyncWorker) payload).payload).quit();
               return;
            } catch (Exception e) {
               ArbGlobal.addError("DB197", e);
               return;
            }
         // Kinds 20 and 21 redraw two adapter types and log under the same code.
         case 20:
            try {
               ((ItemsAdapter) payload).notifyDataSetChanged();
               return;
            } catch (Exception e) {
               ArbGlobal.addError("Acc345", e);
               return;
            }
         case 21:
            try {
               ((RowsAdapter) payload).notifyDataSetChanged();
               return;
            } catch (Exception e) {
               ArbGlobal.addError("Acc345", e);
               return;
            }
         // Kinds 22 to 24 refresh data through a wrapper's owner or target, without a try.
         case 22:
            ((DialogClickListener) ((WorkerThread) payload).owner).activity.refreshData();
            return;
         case 23:
            ((ReportActivity) ((RefreshTask) payload).target).refreshData();
            return;
         case 24:
            ((Bonds) ((RefreshTask) payload).target).refreshData();
            return;
         // Kind 25 applies the four bitmaps already stored on the branch card.
         case 25: {
            CardBranchs branchs = (CardBranchs) payload;
            branchs.applyScreenBitmap(branchs.screenBitmap);
            branchs.applyPhoto0Bitmap(branchs.photo0Bitmap);
            branchs.applyPhoto1Bitmap(branchs.photo1Bitmap);
            branchs.applyPhoto2Bitmap(branchs.photo2Bitmap);
            return;
         }
         case 26:
            try {
               CardMaterials materials = (CardMaterials) payload;
               materials.itemsList.setAdapter(materials.itemsAdapter);
               return;
            } catch (Exception e) {
               ArbGlobal.addError("Acc345", e);
               return;
            }
         // Kind 27 resets the address field, enables it and hides the progress bar.
         case 27: {
            BackgroundThread thread = (BackgroundThread) payload;
            ((CardPrinters) thread.target).addressEdit.setText("");
            ((CardPrinters) thread.target).addressEdit.setEnabled(true);
            ((CardPrinters) thread.target).progressBar.setVisibility(View.GONE);
            return;
         }
         // Kind 28 is reached only through the default branch, so its payload is another runner
         // whose payload is the TaskContext.
         case 28: {
            TaskRunner runner = (TaskRunner) payload;
            TaskContext context = (TaskContext) runner.payload;
            ((CardPrinters) context.host).addressEdit.setText(((printing.PrinterSettings) context.target).address);
            int connectionType = ((printing.PrinterSettings) context.target).connectionType;
            CardPrinters printers = (CardPrinters) context.host;
            printers.modelSpinner.setSelection(((printing.PrinterSettings) context.target).model);
            // Type 1 selects position 0, type 2 selects 1, type 3 selects 2, and any other type
            // also selects 1. For type 2, an address such as "TCP:" plus host is shown without the
            // prefix.
            if (connectionType == 1) {
               printers.connectionSpinner.setSelection(0);
               ArbGlobal.addMes("TypeConnection: Bluetooth");
            }
            else if (connectionType == 2) {
               printers.connectionSpinner.setSelection(1);
               ArbGlobal.addMes("TypeConnection: Network");
               printers.addressEdit.setText(((printing.PrinterSettings) context.target).address.replace("TCP:", ""));
            }
            else if (connectionType == 3) {
               printers.connectionSpinner.setSelection(2);
               ArbGlobal.addMes("TypeConnection: USB");
            }
            else {
               printers.connectionSpinner.setSelection(1);
               ArbGlobal.addMes("TypeConnection: None");
            }
            return;
         }
         // This runner's own payload must be a TaskContext whose host is the printer card; the
         // wrapping runner does the work on that card's UI thread.
         default:
            try {
               ((CardPrinters) ((TaskContext) payload).host).runOnUiThread(new TaskRunner(this, 28));
            } catch (Exception e) {
               ArbGlobal.addError("Acc452", e);
            }
            return;
      }
   }
}
