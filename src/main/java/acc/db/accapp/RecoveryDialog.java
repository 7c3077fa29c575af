package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

/**
 * Offered when the database file is there but cannot be opened. Mode 0: the damaged file is set
 * aside (kept as name_time.bad beside it) and a new database of that name is made.
 */
public final class RecoveryDialog implements Runnable, DialogInterface.OnClickListener {
	public int mode;
	public Activity activity;

	/** Any thread. */
	public void show(Activity activity) {
		this.activity = activity;
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.recovery_message, Settings.databaseName));
			builder.setPositiveButton(activity.getString(R.string.recovery_new), this);
			builder.setNegativeButton(activity.getString(R.string.cancel), null);
			builder.create().show();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2308", e);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			File file = activity.getDatabasePath(Settings.databaseName + ".db");
			File aside = new File(file.getParentFile(), Settings.databaseName + "_" + System.currentTimeMillis() + ".bad");
			if (!file.renameTo(aside)) {
				AppGlobals.showError(activity.getString(R.string.database_not_opened) + ": " + file.getPath());
				return;
			}
			AppGlobals.mainActivity.openProgram();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2309", e);
		}
	}
}
