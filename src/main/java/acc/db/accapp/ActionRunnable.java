package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A callback by code; source is the object that hands it on.
 */
public final class ActionRunnable implements Runnable {
	public final Object source;
	public final int code;

	public ActionRunnable(Object source, int code) {
		this.source = source;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			switch (code) {
			// Sync progress, called on the copying thread: it comes back to itself on the UI
			// thread to show AppGlobals.syncText and syncRatio in the worker's dialog.
			case 4: {
				SyncWorker worker = (SyncWorker) source;
				if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
					((android.app.Activity) worker.context).runOnUiThread(this);
					break;
				}
				((android.app.ProgressDialog) worker.dialog).setMessage(AppGlobals.syncText + "  "
						+ Math.round(AppGlobals.syncRatio * 100) + "%");
				break;
			}
			// The materials list options, as checked in MultiChoiceTask: show the unit, show the
			// date, manual inventory, sort descending.
			case 18: {
				ListMaterials list = ((ListMaterialsClickListener) source).list;
				boolean[] checks = MultiChoiceTask.confirmed.selection;
				list.unitySpinner.setVisibility(checks[0] ? android.view.View.VISIBLE : android.view.View.GONE);
				list.findViewById(R.id.lay_calender).setVisibility(checks[1] ? android.view.View.VISIBLE : android.view.View.GONE);
				AppFlags.isShowManualInventory = checks[2];
				Settings.setBool("isShowManualInventory", checks[2]);
				GridSettings grid = AccUtils.gridSettingsStore.get(Settings.materialsGridName);
				grid.sortDirect = checks[3] ? 1 : 0;
				grid.save();
				list.reloadData(-1);
				break;
			}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc905", e);
		}
	}
}
