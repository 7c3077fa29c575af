package acc.db.accapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.content.pm.PackageManager;
import android.os.Build;

import app.tasks.ActionThread;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * A screen that hosts the program's own jobs while it is in front (GuidUtils.instance): the demo
 * data, the storage permission.
 */
public abstract class HostActivity extends AccActivity {

	/** Where the device is goes to Locations every LOCATION_INTERVAL ms while this is true. */
	public volatile boolean isLocationRunning;
	static final long LOCATION_INTERVAL = 60000L;

	@Override
	protected void onResume() {
		super.onResume();
		GuidUtils.instance = this;
		if (AppFlags.isSaveLocation && !isLocationRunning) {
			isLocationRunning = true;
			scheduleLocation(this);
		}
	}

	@Override
	protected void onPause() {
		isLocationRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (GuidUtils.instance == this) {
			GuidUtils.instance = null;
		}
		super.onDestroy();
	}

	public void close() {
		finish();
	}

	/**
	 * Adds where the device is now to Locations: type 1 a tick of the tracking, 2 a delivery map
	 * publishing its driver; refGuid the record it belongs to. An unknown place is saved as "0",
	 * as the visits do.
	 */
	public void saveLocation(int type, String refGuid) {
		String latitude = "0";
		String longitude = "0";
		if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid())
				== PackageManager.PERMISSION_GRANTED) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
			if (best != null) {
				latitude = Double.toString(best.getLatitude());
				longitude = Double.toString(best.getLongitude());
			}
		}
		ArbDbStatement st = AppGlobals.getDb().compileStatement(" insert into Locations "
				+ " (GUID, DateTime, Latitude, Longitude, Type, RefGUID, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?)");
		st.bindGuid(1, ArbSQLGlobal.newGuid());
		st.bindDateTime(2, AppGlobals.getDateTimeNow());
		st.bindStr(3, latitude);
		st.bindStr(4, longitude);
		st.bindInt(5, type);
		st.bindGuid(6, refGuid);
		st.bindDateTime(7, AppGlobals.getDateTimeNow());
		st.bindGuid(8, AppGlobals.userGuid);
		st.executeInsert();
	}

	/** Schedules the next location tick (DelayedTask 7, then TaskRunnable 17) while tracking runs. */
	public static void scheduleLocation(HostActivity host) {
		if (host.isLocationRunning) {
			AppGlobals.timer.schedule(new DelayedTask(host, new Handler(), 7), LOCATION_INTERVAL);
		}
	}

	/** Asks for it where it is needed to write the program folder (Android 6 to 10). */
	public void permissionWRITE_EXTERNAL_STORAGE() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	/** Adds the demo data to the open database (ActionThread 13), waiting on activity. */
	public void startDemoDB(Activity activity) {
		ProgressDialog dialog = ProgressDialog.show(activity, "", getLang(R.string.wait), true);
		new ActionThread(this, dialog, 13).start();
	}

	/** On the worker: the statements of res/raw/demo_data.sql, all or none. */
	public void addDemoData() throws Exception {
		ArbDbSQL sql = AppGlobals.getDb();
		AppGlobals.runScript(this, R.raw.demo_data, sql);
		ArbGlobal.addMes("demo data: " + sql.getCount("Materials") + " materials");
		AppGlobals.showMessage(R.string.demo_done);
	}
}
