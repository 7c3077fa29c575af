package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;
import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import java.io.File;
import java.io.IOException;

/**
 * The launcher screen: opens the database (ActionThread 6), logs a user in (LoginTask), loads the
 * app (SyncWorker 0) and opens the main screen. When the database cannot be opened it shows the
 * database management: the list of databases and the backup folders. It stays under the
 * program's screens, which come back to it when a database is closed.
 */
public class AppInstance extends LauncherActivity implements View.OnClickListener {
	private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

	public TextView statusText;
	public StatusPanel statusPanel;
	public DatabaseList databaseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.app_instance);
			AppGlobals.mainActivity = this;
			AppGlobals.activity = this;
			loadStartSettings();
			statusText = (TextView) findViewById(R.id.start_status);
			statusPanel = new StatusPanel(this, (TextView) findViewById(R.id.license_status));
			databaseList = new DatabaseList(this, (ListView) findViewById(R.id.database_list),
					(ListView) findViewById(R.id.backups_list));
			findViewById(R.id.start_title).setOnLongClickListener(new ViewLongClickListener(databaseList, 0));
			findViewById(R.id.database_title).setOnLongClickListener(new ViewLongClickListener(databaseList, 1));
			findViewById(R.id.start_login_button).setOnClickListener(this);
			openProgram();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2305", e, errorTag);
		}
	}

	@Override
	protected void onDestroy() {
		if (AppGlobals.mainActivity == this) {
			AppGlobals.mainActivity = null;
		}
		super.onDestroy();
	}

	// The values needed before any database is open live in the app's preferences.

	private void loadStartSettings() {
		SharedPreferences p = getSharedPreferences("start", MODE_PRIVATE);
		Settings.databaseName = p.getString("databaseName", "main");
		Settings.userName = p.getString("userName", "");
		Settings.password = p.getString("password", "");
		Settings.rememberUser = p.getBoolean("rememberUser", false);
		Settings.serverDbPath = p.getString("serverDbPath", "");
	}

	public void saveStartSettings() {
		getSharedPreferences("start", MODE_PRIVATE).edit()
				.putString("databaseName", Settings.databaseName)
				.putString("userName", Settings.userName)
				.putString("password", Settings.password)
				.putBoolean("rememberUser", Settings.rememberUser)
				.putString("serverDbPath", Settings.serverDbPath)
				.apply();
	}

	/** Opens Settings.databaseName and goes on to the login. UI thread. */
	public void openProgram() {
		findViewById(R.id.cartView).setVisibility(View.GONE);
		statusText.setText(getLang(R.string.database_opening) + " " + Settings.databaseName);
		ProgressDialog prog = ProgressDialog.show(this, "", getLang(R.string.database_opening), true);
		new ActionThread(this, prog, 6).start();
	}

	/** On the worker. A file that is there but cannot be opened may be recovered. */
	public ConnectionState openConnection() {
		File file = getDatabasePath(Settings.databaseName + ".db");
		boolean existed = file.exists();
		if (AppGlobals.openDatabase(this, Settings.databaseName)) {
			return ConnectionState.Open;
		}
		return existed ? ConnectionState.Recovery : ConnectionState.Error;
	}

	/** The names dictionary of the user's language (AppGlobals.lang). On the worker. */
	public void reloadLanguageDB() throws IOException {
		int index = Settings.indexLangUser;
		ArbLang lang = new ArbLang(this);
		lang.load(R.raw.acc_en, R.raw.acc_ar, ArbInfo.getFileLangAcc(this, index), index == 0
				? ArbLang.TConvertType.None : (index == 1 ? ArbLang.TConvertType.EngToArb : ArbLang.TConvertType.EngToLat));
		AppGlobals.lang = lang;
	}

	/** The database is open: the licence panel and the login. Any thread. */
	public void showProgram() {
		runOnUiThread(new StartStep(this, 0, null, false));
	}

	/** After a login: loads the app (SyncWorker 0), which then opens the main screen. Any thread. */
	public void loadProgram() {
		runOnUiThread(new StartStep(this, 2, null, false));
	}

	/** TaskRunner 11, once the app has loaded. */
	public void showActivity(Class cls, ActivityExtra[] extras) {
		Intent intent = new Intent(this, cls);
		for (ActivityExtra extra : extras) {
			intent.putExtra(extra.key, extra.value);
		}
		statusText.setText("");
		startActivity(intent);
	}

	/** LoginUiAction: a login running, or ended without anyone getting in. */
	public void showLoginState(boolean running) {
		statusText.setText(getLang(running ? R.string.login_running : R.string.login_stopped));
		findViewById(R.id.start_login_button).setVisibility(running ? View.GONE : View.VISIBLE);
	}

	// Database management. Callable from any thread; the screen changes on the UI thread.

	public void showDatabaseManagement(String dbName, String message) {
		if (message == null || message.equals("")) {
			message = getLang(R.string.database_not_opened) + ": " + dbName;
		}
		showDatabaseManagement(true, message);
	}

	public void showDatabaseManagement(Exception e) {
		showDatabaseManagement(Settings.databaseName, e.getMessage() == null ? e.toString() : e.getMessage());
	}

	/** withFiles also lists database files found on the device that the list does not have. */
	public void showDatabaseManagement(boolean withFiles, String message) {
		runOnUiThread(new StartStep(this, 1, message, withFiles));
	}

	/** The same after a second, for a screen that is closing (ActionThread 7, then TaskRunner 12). */
	public void showDatabaseManagementTime(boolean withFiles, String message) {
		new ActionThread(this, message, 7).start();
	}

	/**
	 * Socket mode (GuidUtils.isSocketMode): the kitchen order of POS transaction guid is asked of the
	 * company server's print service, which takes its jobs from the server's PrintRequests table.
	 */
	public void setPrintOrderSocket(String guid) throws Exception {
		addPrintRequest(0, guid, "", false, false);
	}

	/**
	 * The same for the ticket of POS transaction guid, dated date, as a repeat or not; editionFlag
	 * tells the server the app runs as edition 2 (AppMode.currentMode).
	 */
	public void setPrintPosSocket(String guid, String date, boolean repeat, boolean editionFlag) throws Exception {
		addPrintRequest(1, guid, date, repeat, editionFlag);
	}

	private void addPrintRequest(int type, String guid, String date, boolean repeat, boolean editionFlag) throws Exception {
		ArbDbSQL sql = AppGlobals.getDb();
		if (sql == null || !sql.checkConnect()) {
			throw new Exception(getLang(R.string.no_connection));
		}
		arb.mhm.arbsqlserver.ArbDbStatement st = sql.compileStatement("insert into PrintRequests (GUID, Type, RefGUID, Date,"
				+ " IsRepeat, EditionFlag, DeviceSave, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		st.bindGuid(1, arb.mhm.arbsqlserver.ArbSQLGlobal.newGuid());
		st.bindInt(2, type);
		st.bindGuid(3, guid);
		st.bindStr(4, date == null ? "" : date);
		st.bindBool(5, repeat);
		st.bindBool(6, editionFlag);
		st.bindStr(7, android.os.Build.MODEL);
		st.bindDateTime(8, AppGlobals.getDateTimeNow());
		st.bindGuid(9, AppGlobals.userGuid);
		st.executeInsert();
	}

	/** Closes the open database; whoever was logged in is logged out. */
	public void closeDB() {
		ArbDbSQL sql = AppGlobals.session.connection;
		AppGlobals.session.connection = null;
		AppGlobals.dbFile = null;
		AppGlobals.userGuid = ZERO_GUID;
		if (sql != null) {
			sql.close();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			int id = view.getId();
			if (id == R.id.start_login_button) {
				if (AppGlobals.getDb() != null) {
					LoginTask.start(this);
				} else {
					openProgram();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2306", e, errorTag);
		}
	}

	/** The UI work of the steps above: 0 login, 1 database management, 2 load the app. */
	static final class StartStep implements Runnable {
		public final AppInstance app;
		public final int step;
		public final String message;
		public final boolean withFiles;

		StartStep(AppInstance app, int step, String message, boolean withFiles) {
			this.app = app;
			this.step = step;
			this.message = message;
			this.withFiles = withFiles;
		}

		@Override
		public void run() {
			try {
				switch (step) {
					case 0:
						app.statusPanel.refresh();
						LoginTask.start(app);
						break;
					case 1:
						app.statusText.setText("");
						((TextView) app.findViewById(R.id.database_message)).setText(message);
						app.findViewById(R.id.cartView).setVisibility(View.VISIBLE);
						app.findViewById(R.id.start_login_button).setVisibility(AppGlobals.getDb() != null ? View.VISIBLE : View.GONE);
						app.databaseList.reload(withFiles);
						// A program screen in front goes, so the list is seen.
						if (AppGlobals.activity != app) {
							app.startActivity(new Intent(app, AppInstance.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
						}
						break;
					default: {
						app.statusText.setText(app.getLang(R.string.Loading));
						ProgressDialog pd = ProgressDialog.show(app, "", app.getLang(R.string.Loading), true);
						ActivityExtra[] extras = {new ActivityExtra("UserGUID", AppGlobals.userGuid)};
						new SyncWorker(app, HomeActivity.class, extras, pd, 0).start();
						break;
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc2307", e, app.errorTag);
			}
		}
	}
}
