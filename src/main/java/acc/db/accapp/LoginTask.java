package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.tasks.ActionThread;

/**
 * One login, run by ActionThread 5: first without asking (the session's user, the demo's single
 * user, the remembered user), then by the login dialog. Only one runs at a time. A login by hand
 * in a demo ends when the demo's notice is dismissed.
 */
public class LoginTask extends LoginPrompt implements DialogInterface.OnDismissListener {
	private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

	/** The login under way, or the last one. */
	public static volatile LoginTask current;

	public final AppInstance activity;
	public volatile boolean running;

	public LoginTask(AppInstance activity) {
		this.activity = activity;
	}

	/** Starts a login unless one is running; on the UI thread. */
	public static void start(AppInstance activity) {
		LoginTask task = current;
		if (task != null && task.running) {
			return;
		}
		task = new LoginTask(activity);
		current = task;
		ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getLang(R.string.login_running), true);
		new ActionThread(task, dialog, 5).start();
	}

	/** The login ended without anyone getting in: the start screen offers it again. */
	public static void complete() {
		LoginTask task = current;
		if (task != null) {
			task.running = false;
			task.activity.runOnUiThread(new LoginUiAction(0));
		}
	}

	/**
	 * Reads the licence's limits, then lets in the user already logged in this session (a second
	 * start of the screen) if that user still exists. False when someone must log in.
	 */
	public static boolean tryLogin(LoginTask task) {
		LicenseState.refresh();
		if (LicenseState.info.limitReached || AppGlobals.userGuid.equals(ZERO_GUID)) {
			return false;
		}
		if (AppGlobals.getDb().getCount("Users", "GUID = ? and IsView = 1", AppGlobals.userGuid) == 0) {
			AppGlobals.userGuid = ZERO_GUID;
			return false;
		}
		finishLogin(task);
		return true;
	}

	/** Ends the login; when someone got in, the app loads and shows its main screen. */
	public static void finishLogin(LoginTask task) {
		task.running = false;
		if (!AppGlobals.userGuid.equals(ZERO_GUID)) {
			task.activity.loadProgram();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finishLogin(this);
	}
}
