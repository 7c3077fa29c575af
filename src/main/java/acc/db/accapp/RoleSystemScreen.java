package acc.db.accapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The role (turn) display for customers: the numbers of RoleSystem in a grid, read again
 * every AppFlags.timerScreenSaver tenths of a second while the screen is in front (DelayedTask 6,
 * DeferredAction 19).
 */
public class RoleSystemScreen extends AccActivity {
	public volatile boolean isRunning;
	public GridView gridView;
	public ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(R.string.title_role_system);
			gridView = new GridView(this);
			gridView.setNumColumns(GridView.AUTO_FIT);
			gridView.setColumnWidth(240);
			gridView.setGravity(Gravity.CENTER);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			gridView.setAdapter(adapter);
			setContentView(gridView);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2713", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			refresh(this);
			isRunning = true;
			AppGlobals.timer.schedule(new DelayedTask(this, new Handler(), 6), AppFlags.timerScreenSaver * 100);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2714", e);
		}
	}

	@Override
	protected void onPause() {
		// The pending tick finds isRunning off and schedules no other.
		isRunning = false;
		super.onPause();
	}

	/** Reads the roles again and shows them; on the UI thread. */
	public static void refresh(RoleSystemScreen screen) {
		try {
			screen.adapter.clear();
			screen.adapter.addAll(RoleSystem.loadRows(screen));
		} catch (Exception e) {
			ArbGlobal.addError("Acc2715", e);
		}
	}
}
