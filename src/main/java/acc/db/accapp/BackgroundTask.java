package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Stores, restores or deletes the tagged inputs under the layout source off the UI thread; the
 * restored values reach the views through runOnUiThread (AppFlags.transferViewValues).
 */
public final class BackgroundTask extends Thread {
	public final AccActivity activity;
	public final int source;
	public final String key;
	public final boolean store;
	public final boolean delete;

	public BackgroundTask(AccActivity activity, int source, String key, boolean store, boolean delete) {
		this.activity = activity;
		this.source = source;
		this.key = key;
		this.store = store;
		this.delete = delete;
	}

	@Override
	public void run() {
		try {
			AppFlags.transferViewValues(activity, source, key, store, delete);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2700", e);
		}
	}
}
