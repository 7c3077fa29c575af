package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs on the UI thread once a screen's work is done. Mode 1 follows a transfer of the screen's
 * inputs: the wait dialog goes and the screen is laid out again with the values put back.
 */
public final class ScreenRefreshRunnable implements Runnable {
	public final AccActivity activity;
	public final int mode;

	public ScreenRefreshRunnable(AccActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			switch (mode) {
			case 1:
				activity.closeDialogWait(null);
				activity.getWindow().getDecorView().requestLayout();
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2701", e);
		}
	}
}
