/*
 * Runs one background job on its own thread, chosen by the integer action code given to the
 * constructor along with a target object and an argument whose classes depend on that code. run()
 * switches on the code; most branches cast target to a screen or helper, do database, network or
 * loading work off the UI thread, then hand any result back through runOnUiThread with a small
 * runnable that carries this thread and its own numeric code. Failures are logged through
 * ArbGlobal.addError with a per-branch tag. Many branches treat argument as a ProgressDialog and
 * cancel or dismiss it in a finally block, so the wait indicator closes whether the work succeeds
 * or throws. Codes 18 to 24 call private helpers, and any code outside 0 to 24 loads the visited
 * list.
 */
package app.tasks;

import acc.db.accapp.AccActivity;
import acc.db.accapp.AdapterRunnable;
import acc.db.accapp.AppFlags;
import acc.db.accapp.AppGlobals;
import acc.db.accapp.AppInstance;
import acc.db.accapp.AppMode;
import acc.db.accapp.BondLoader;
import acc.db.accapp.BondSelectedEvent;
import acc.db.accapp.BranchSync;
import acc.db.accapp.ConnectionCheck;
import acc.db.accapp.ConnectionState;
import acc.db.accapp.DeferredAction;
import acc.db.accapp.EntryBonds;
import acc.db.accapp.FavoritesActivity;
import acc.db.accapp.FavoritesSwitch;
import acc.db.accapp.HostActivity;
import acc.db.accapp.ItemAdapter;
import acc.db.accapp.LicenseState;
import acc.db.accapp.ListMaterialsClickListener;
import acc.db.accapp.LoginTask;
import acc.db.accapp.LoginUiAction;
import acc.db.accapp.MapDelivery;
import acc.db.accapp.MigrateBilling;
import com.taldavik.accapp.OrderPrint;
import acc.db.accapp.PayloadRunnable;
import acc.db.accapp.PosAdmin;
import acc.db.accapp.PosOrder;
import acc.db.accapp.PosTouchBase;
import acc.db.accapp.PrintRunnable;
import acc.db.accapp.R;
import acc.db.accapp.RecoveryDialog;
import acc.db.accapp.RenameAdapter;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.ReportTable;
import acc.db.accapp.ResultItem;
import acc.db.accapp.ResultPanel;
import acc.db.accapp.SelectedMaterial;
import acc.db.accapp.SessionInfo;
import acc.db.accapp.SettingRename;
import acc.db.accapp.Settings;
import acc.db.accapp.StatusPanel;
import acc.db.accapp.SyncHelper;
import acc.db.accapp.SyncTask;
import acc.db.accapp.TaskRunnable;
import acc.db.accapp.ThemeApplier;
import acc.db.accapp.UpdateInfo;
import acc.db.accapp.VisitRunnable;
import acc.db.accapp.VisitedList;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public final class ActionThread extends Thread {
	/**
	 * Selects the branch taken in run(); it is fixed at construction, so each thread performs
	 * exactly one job.
	 */
	public final int action;
	/**
	 * Object the job works on; run() casts it to the class that matches action, for example
	 * LoginTask for code 5.
	 */
	public final Object target;
	/**
	 * Extra input whose class also depends on action: usually a ProgressDialog, but also a String,
	 * View, activity or event in some branches.
	 */
	public final Object argument;
	
	/**
	 * Parameters come in the order target, argument, action, which differs from the field order.
	 */
	public ActionThread(Object target, Object arg, int action) {
		super();
		this.action = action;
		this.target = target;
		this.argument = arg;
	}
	
	/**
	 * Builds the item adapter in the session language on this thread, then passes it to the admin
	 * screen through a PayloadRunnable with code 28; the dialog is cancelled even if building
	 * fails.
	 */
	private void prepareAdmin() {
		PosAdmin admin = (PosAdmin) target;
		ProgressDialog flg = (ProgressDialog) argument;
		try {
			SessionInfo info = AppMode.getSessionInfo();
			ItemAdapter ad = new ItemAdapter(admin, info.language);
			PayloadRunnable x = new PayloadRunnable(this,ad,28);
			admin.runOnUiThread(x);
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc526",e);
		}
		finally {
			flg.cancel();
		}
	}
	
	/**
	 * Posts the transaction named by argument inside one database transaction, so an exception
	 * rolls back the row updates and the post together. When canPost refuses, no transaction is
	 * begun and only the cannot_post message is shown.
	 */
	private void runTransaction() {
		String transac = (String) argument;
		PosTouchBase pos = (PosTouchBase) target;
		try {
			if (AppGlobals.canPost(pos)) {
				AppGlobals.getDb().transactionBegin();
				// The row refresh runs both before and after postTransaction, and both calls sit
				// inside the same transaction.
				pos.updateRow(-1,transac);
				pos.postTransaction(false, false);
				pos.updateRow(-1,transac);
				AppGlobals.getDb().transactionSuccess();
			}
			else
				pos.showMes(R.string.cannot_post);
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc713", e);
			AppGlobals.getDb().transactionRollback();
			pos.showMesDialog(R.string.error,String.valueOf(e
					.getMessage()));
		}
		finally {
			// The wait dialog is closed on every path, including refusal and rollback.
			pos.closeDialogWait(null);
		}
	}
	
	/**
	 * Finds the table list view and builds the ReportTable from the report's rows, fields and
	 * title off the UI thread; DeferredAction code 17 then runs on the UI thread with the prepared
	 * adapter.
	 */
	private void setupListView() {
		ProgressDialog flg = (ProgressDialog) argument;
		ReportPreview report = (ReportPreview) target;
		try {
			report.listView = (ListView) report
					.findViewById(R.id.lvTable);	
			report.adapter = new ReportTable(report, report.listView,
					report.getRows(), report.fields, report.title);
			DeferredAction ad = new DeferredAction(this,17);
			report.runOnUiThread(ad);
		}

		catch (Exception e) {
			ArbGlobal.addError("Acc1041", e);
		}
		finally {
			flg.cancel();
		}
	}
	
	/**
	 * Loads the result on this thread; a null result posts nothing, but the dialog is still
	 * cancelled.
	 */
	private void showResult() {
		ResultPanel panel = (ResultPanel) target;
		ProgressDialog flg = (ProgressDialog) argument;
		try {
			ResultItem result = panel.activity.loadResult();
			if(result!= null){
				VisitRunnable ad = new VisitRunnable(this,result,7);
				panel.activity.runOnUiThread(ad);
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc454", e);
		}
		finally {
			flg.cancel();
		}
	}
	
	/**
	 * Reads the style index and full-screen flag before initLayout and saving, and hands those
	 * values to ThemeApplier code 2 on the UI thread.
	 */
	private void refreshMain() {
		AppFlags base = (AppFlags) target;
		try {
			Thread.sleep(1);
			int theme = Settings.styleIndex;
			boolean scr = Settings.fullScreen;
			base.initLayout();
			AppFlags.saveUserSettings();
			ThemeApplier ad = new ThemeApplier(base,theme, scr,2);
			base.runOnUiThread(ad);
			((ProgressDialog) argument).cancel();
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc526", e);
		}
	}
	
	private void initSettings() {
		ProgressDialog dialog = (ProgressDialog) argument;
		SettingRename set = (SettingRename) target;
		try {
			set.adapter = new RenameAdapter(set);
			DeferredAction ad = new DeferredAction(this,21);
			set.runOnUiThread(ad);
		}

		catch (Exception e) {
			ArbGlobal.addError("Acc1175", e);
		}
		finally {
			dialog.cancel();
		}
	}
	
	/**
	 * Downloads the update package into the public Downloads folder. For a fileName of "app" the
	 * saved file is "app.apk", and the URL is baseUrl followed by that same name. Here argument is
	 * the HostActivity, not a dialog; the dialog dismissed at the end belongs to the UpdateInfo.
	 */
	private void downloadUpdate() {
		UpdateInfo up = (UpdateInfo) target;
		try {
			ArbGlobal.addMes("downloadUpdate: 00");
			String urlStr = up.baseUrl + up.fileName + ".apk";
			ArbGlobal.addMes(urlStr);
			URL url = new URL(urlStr);

			ArbGlobal.addMes("downloadUpdate: 01");
			File destination = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File file = new File(destination + "//" + up.fileName
					+ ".apk");
			ArbGlobal.addMes(file.getPath());
			// An existing file of the same name is deleted first, so the copy writes a new file.
			if (file.exists()) {
				file.delete();
			}

			ArbGlobal.addMes("downloadUpdate: 02");
			InputStream is = url.openConnection().getInputStream();
			ArbFile.copyFileSystem(is, file);
			ArbGlobal.addMes("downloadUpdate: Full");
			AppGlobals.addLog("downloadUpdate: Full");
			// VisitRunnable code 13 receives the downloaded file on the host activity's UI thread.
			VisitRunnable ad = new VisitRunnable(this,file,13);
			((HostActivity) argument).runOnUiThread(ad);

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc1152", e);
		}
		finally {
			up.progressDialog.dismiss();
		}
	}
	
	@Override
	public void run() {
		switch (this.action) {
		case 0: {
			try {
				((BillColorizer) this.target)
						.colorBills((String) this.argument);
			}
			catch (Exception e) {
				// After a failure the database connection is checked again.
				ArbGlobal.addError("Acc231", e);
				AppGlobals.getDb().checkConnect();
			}
			break;
		}
		case 1: {
			try {
				String msg = "";
				// In demo mode the text shows the used count and a limit, 1000 when sellerID is 12
				// and 100 otherwise, each wrapped in a coloured font tag; for a count of 40 and
				// seller 5 it shows 40 and then 100. Outside demo mode the license status text is
				// used.
				if (LicenseState.isDemo()) {
					int cnt = AppGlobals.getUsedCount();
					ArbGlobal.addMes("isDemo: " + "True");
					msg = AppGlobals.getLangText(R.string.max_allowed)
							+ ": <font color='#312783'>" + Integer.toString(cnt)
							+ "</font> "
							+ AppGlobals.getLangText(R.string.request_success) + " <font color='#1b5d1b'>"
							+ Integer.toString(AppMode.sellerID == 12 ? 1000 : 100)
							+ "</font>";
				}
				else {
					msg = LicenseState.getStatusText();
				}
				PayloadRunnable ad = new PayloadRunnable(this,msg,1);
				((StatusPanel) this.target).activity.runOnUiThread(ad);
			}
			catch (Exception e) {
				ArbGlobal.addError("DB054", e);
			}
			break;
		}
		case 2: {
			try {
				// Only argument is used here, as the activity handed to the branch loader; target
				// is ignored.
				BranchSync.load((AccActivity) this.argument, false);
			}
			catch (Exception e) {
				ArbGlobal.addError("DB055", e);
			}
			break;
		}
		case 3: {
			FavoritesActivity fav = (FavoritesActivity) this.target;
			try {
				fav.loadFavorites((String) this.argument);
			}
			catch (Exception e) {
				ArbGlobal.addError("DB209", e);
			}
			finally {
				// The wait dialog is closed whether or not loading the favorites succeeds.
				fav.closeDialogWait(null);
			}
			break;
		}
		case 4: {
			// The view passed in is handed to closeDialogWait when the check ends.
			View toUn = (View) this.argument;
			FavoritesActivity fav = (FavoritesActivity) this.target;
			try {
				boolean con = AppGlobals.getDb().checkConnect();
				if (con) {
					// TaskRunner code 3 is posted only when the connection check returns true.
					Runnable run = new TaskRunner(this,3);
					fav.runOnUiThread(run);
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("DB457", e, fav.errorTag);
			}
			finally {
				fav.closeDialogWait(toUn);
			}
			break;
		}
		case 5: { // Login
			LoginTask login = (LoginTask) this.target;
			ProgressDialog dialog = (ProgressDialog) this.argument;
			try {
				// Marks the login as running and notifies the main UI through LoginUiAction(1)
				// before any checks.
				login.running = true;
				AppGlobals.mainActivity
						.runOnUiThread(new LoginUiAction(1));
				try {
					if (LicenseState.isLocked()) {
						LoginTask.complete();
						// This break leaves the whole switch case from inside the try; the outer
						// finally still cancels the dialog.
						break;
					}
				}
				catch (Exception e) {
					ArbGlobal.addError("DB405", e);
				}

				// Stays true until one of the automatic logins below succeeds; if it is still true
				// after finishLogin, TaskRunner code 8 is posted.
				boolean needToReqLoginInfo = true;
				if (!LoginTask.tryLogin(login)) {
					// A failed login is handled in order: user limit reached, then demo outside
					// mode 0, then the automatic login attempts.
					if (LicenseState.info.limitReached) {
						AppGlobals.mainActivity.showMesDialog(R.string.max_emp_msg);
						LoginTask.complete();
					}
					else if (AppMode.currentMode != 0 && LicenseState.isDemo()) {
						AppGlobals.mainActivity
								.showMesDialog(R.string.account_demo_not_activated);
						LoginTask.complete();
					}
					else {
						// Only on the main device in demo mode: with no users a message is shown,
						// and with exactly one user a fixed administrator name and title are tried
						// with an empty password.
						if (AppGlobals.isMainDevice() && LicenseState.isDemo()) {
							int cnt = AppGlobals.getDb().getCount("Users");
							if (cnt == 0) {
								for (int i = 0; i < 10; i++) {
									AppGlobals
											.showMessage(R.string.msg_system_new_empty_users);
								}
							}
							else if (cnt == 1) {
								String userName = "Admin";
								ArbGlobal
										.addMes("ArbDbLogin: " + userName);
								String userTitle = "مدير";
								String pass = "";
								userName = userName.trim();
								userTitle = userTitle.trim();
								// setUserSql returning true means the automatic login worked, so
								// no login prompt is requested.
								boolean toReq = !AppGlobals.mainActivity
										.setUserSql(userName,
												userTitle, pass);
								if (!toReq)
									needToReqLoginInfo = false;
							}
						}
						// Remembered credentials are tried only when a user name is saved and
						// rememberUser is on; the stored password is decrypted first, and the user
						// name also serves as the title.
						if (needToReqLoginInfo && !Settings.userName
								.equals("")
								&& Settings.rememberUser) {
							String userName = Settings.userName;
							String pass = Settings.password;
							pass = AppGlobals.decrypt(pass);
							String userTitle = Settings.userName;
							boolean toReq = !AppGlobals.mainActivity
									.setUserSql(userName, userTitle, pass);
							if (!toReq)
								needToReqLoginInfo = false;
						}
						LoginTask.finishLogin(login);
						if (needToReqLoginInfo) {
							Runnable run = new TaskRunner(this,8);
							AppGlobals.mainActivity.runOnUiThread(run);
						}
					}
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("DB042", e);
			}
			finally {
				dialog.cancel();
			}
			break;
		}
		case 6: { // ReloadLng
			ProgressDialog prog = (ProgressDialog) this.argument;
			AppInstance inst = (AppInstance) this.target;
			try {
				// Waits one second before opening the connection.
				Thread.sleep(1000);
				ConnectionState openCon = inst
						.openConnection();
				// An open connection reloads the language data and shows the program. Any other
				// state opens database management, adding a recovery dialog for Recovery or the
				// last error text for Error when that text is not empty.
				if (openCon == ConnectionState.Open) {
					inst.reloadLanguageDB();
					inst.showProgram();
				}
				else {
					inst.showDatabaseManagement(Settings.databaseName,"");
					if (openCon == ConnectionState.Recovery) {
						RecoveryDialog assit = new RecoveryDialog();
						assit.mode = 0;
						assit.show(inst);
					}
					else if (openCon == ConnectionState.Error) {
						if (!AppGlobals.lastError
								.equals("")) {
							inst.showMesDialog(AppGlobals.lastError);
						}
					}
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("DB204", e);
				// An exception also ends in database management, this time given the exception
				// itself.
				inst.showDatabaseManagement(e);
			}
			finally {
				prog.cancel();
			}
			break;
		}
		case 7: {
			AppInstance inst = (AppInstance) this.target;
			try {
				// After a one-second pause TaskRunner code 12 is posted to the instance's UI
				// thread.
				ArbGlobal.sleepThread(1000);
				inst.runOnUiThread(new TaskRunner(this, 12));
			}
			catch (Exception e) {
				ArbGlobal.addError("DB204", e);
			}
			break;
		}
		case 8: { // Sync
			ProgressDialog dialog = (ProgressDialog) this.argument;
			try {
				boolean con = AppGlobals.getDb().checkConnect();
				// Syncing runs only when the connection check succeeds: four tables in a fixed
				// order, then a SyncTask over the database.
				if (con) {
					SyncHelper.syncTable("Groups", "", "", "", "");
					SyncHelper.syncTable("Materials", "", "", "", "");
					SyncHelper.syncTable("Notes", "", "", "", "");
					// Branchs is the one table passed four GUID column names.
					SyncHelper.syncTable("Branchs", "ScreenGUID", "Photo00GUID", "Photo01GUID", "Photo02GUID");
					new SyncTask(AppGlobals.getDb())
							.execute();
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("DB316", e);
			}
			finally {
				dialog.dismiss();
			}
			break;
		}
		case 9: {
			View toUn = (View) this.argument;
			EntryBonds bonds = (EntryBonds) this.target;
			// The GUID and row position are read before the work starts, so the update and the
			// refresh both use these captured values.
			String guid = bonds.currentGuid;
			int pos = bonds.currentPosition;
			try {
				boolean allow = AppGlobals.canPost(bonds);
				if (allow) {
					if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
						ArbDbStatement sq = AppGlobals.getDb()
								.compileStatement(" update EntryBonds set "
										+ " IsPosted = ?, "
										+ " ModifiedDate = ?, "
										+ " UserGUID = ? "
										+ " where GUID = ? ");
						// m counts parameter slots from 1 to 4 in placeholder order: posted flag,
						// current time, current user, then the GUID in the where clause.
						int m = 1;
						sq.bindBool(m++,true);
						sq.bindDateTime(m++,AppGlobals.getDateTimeNow());
						sq.bindGuid(m++,AppGlobals.userGuid);
						sq.bindGuid(m++,guid);
						sq.executeUpdate();
						// Refreshes the changed row at the captured position before the saved
						// message is shown.
						bonds.updateRow(pos, guid);
						bonds.showMes(R.string.done_saveing);
					}
				}
				else {
					bonds.closeDialogWait(toUn);
					AppGlobals.showMessage(R.string.error);
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc419", e);
			}
			finally {
				bonds.closeDialogWait(toUn);
			}
			break;
		}
		case 10: {
			ConnectionCheck check = (ConnectionCheck) this.target;
			ProgressDialog dialog = (ProgressDialog) this.argument;
			try {
				// The connect result is stored in check.connected before TaskRunnable code 10 is
				// posted, so the UI side reads the new value.
				check.connected = check.client
						.connect(1);
				TaskRunnable run = new TaskRunnable(this,10);
				check.activity.runOnUiThread(run);

			}
			catch (Exception e) {
				ArbGlobal.addError("Acc358", e);
			}
			finally {
				dialog.cancel();
			}
			break;
		}
		case 11: {
			BondLoader load = (BondLoader) this.target;
			try {
				Thread.sleep(1);
				// The selected-bond event in argument drives the load.
				load.loadBond((BondSelectedEvent) this.argument);
				// The loader's own dialog is cancelled only when closeAfterLoad is set; otherwise
				// it stays open.
				if (Settings.closeAfterLoad) {
					load.progressDialog.cancel();
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc254", e);
			}
			break;
		}
		case 12: {
			ListMaterialsClickListener load = (ListMaterialsClickListener) this.target;
			ProgressDialog progress = (ProgressDialog) this.argument;
			try {
				SelectedMaterial fm = load.list.getSelectedMaterial();
				if (fm != null) {
					// PayloadRunnable code 19 is posted only for a non-null selection; the
					// progress dialog closes either way.
					PayloadRunnable ad  = new PayloadRunnable(this,fm,19);
					load.list.runOnUiThread(ad);
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc454", e);
			}
			finally {
				progress.cancel();
			}
			break;
		}
		case 13: {
				ProgressDialog dialog = (ProgressDialog) this.argument;
				try {
					((HostActivity) this.target).addDemoData();
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc528", e);
				}
				finally {
					dialog.cancel();
				}
				break;
			}
		case 14: { // AutoFav
			ProgressDialog dialog = (ProgressDialog) this.argument;
			try {
				// f holds the requested new state, the opposite of the current one. A database
				// check is made only when switching favorites on. Starting from false, f becomes
				// true and is kept only if refreshFavorites returns true; starting from true, f
				// becomes false with no check.
				boolean f = !Settings.isFavMain;
				if (!f || (f && AppGlobals.getDb().checkConnect())) {
					FavoritesSwitch load = (FavoritesSwitch) this.target;
					// switching on only sticks when the favorites could be loaded
					boolean v = f && load.activity
							.refreshFavorites(true);
					f = v;
					// The new value is both stored in Settings and saved under isFavMain before
					// TaskRunnable code 18 updates the UI.
					Settings.isFavMain = f;
					Settings.saveBoolean("isFavMain",f);
					TaskRunnable ad = new TaskRunnable(this,18);
					load.activity.runOnUiThread(ad);
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc997", e);
			}
			finally {
				dialog.cancel();
			}
			break;
		}
		case 15: {
			ProgressDialog dialog = (ProgressDialog) this.argument;
			try {
				MapDelivery.loadMap((MapDelivery) this.target);
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc526", e);
			}
			finally {
				dialog.cancel();
			}
			break;
		}
		case 16: {
			ProgressDialog dialog = (ProgressDialog) this.argument;
			MigrateBilling billing = (MigrateBilling) this.target;
			try {
				SessionInfo info = AppMode.getSessionInfo();
				ItemAdapter ad = new ItemAdapter(billing, info.language);
				// AdapterRunnable code 4 carries both the adapter and the session info to the UI
				// thread.
				AdapterRunnable x = new AdapterRunnable(this,ad,info,4);
				billing.runOnUiThread(x);
				
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc526", e);
			}
			finally {
				dialog.cancel();
			}
			break;
		}
		case 17: {
			PosOrder order = (PosOrder) this.target;
			try {
				boolean allow = AppGlobals.canPost(order);
				Runnable ad = null;
				// A runnable is posted on both paths: PrintRunnable code 0 when posting is
				// refused, code 1 after an OrderPrint is built from the transaction string in
				// argument and the order's print settings.
				if (!allow) {
					order.showMes(R.string.cannot_post);
					order.closeDialogWait(null);
					ad = new PrintRunnable(this,0);
				}
				else {
					String transac = (String) this.argument;
					order.orderPrint = new OrderPrint(order, transac, order.printSettings);
					ad = new PrintRunnable(this,1);
				}
				order.runOnUiThread(ad);
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc1221", e);
			}
			finally {
				order.closeDialogWait(null);
			}
			break;
		}
		case 18: {
			prepareAdmin();
			break;
		}
		case 19: {
			runTransaction();
			break;
		}
		case 20: {
			this.setupListView();
			break;
		}
		case 21: {
			this.showResult();
			break;
		}
		case 22: {
			this.refreshMain();
			break;
		}
		case 23: {
			this.initSettings();
			break;
		}
		case 24: {
			this.downloadUpdate();
			break;
		}
		default: {
			ProgressDialog dialog = (ProgressDialog) this.argument;
			VisitedList visited = (VisitedList) this.target;
			try {
				// loading is true while the adapter is built and is reset in finally, even when
				// building throws.
				visited.loading = true;
				visited.adapter = new ItemAdapter(visited, visited.listView);
				// DeferredAction code 24 attaches the new adapter on the UI thread.
				DeferredAction ad = new DeferredAction(this,24);
				visited.runOnUiThread(ad);
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc1172", e);
			}
			finally {
				visited.loading = false;
				dialog.cancel();
			}
			break;
		}
		}
	}

}
