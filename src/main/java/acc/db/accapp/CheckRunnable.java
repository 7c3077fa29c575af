package acc.db.accapp;

import android.widget.CompoundButton;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Puts back a stored checked state on the UI thread: mode 12 a check box, 11 a radio button.
 */
public final class CheckRunnable implements Runnable {
	public final boolean checked;
	public final int mode;
	public final CompoundButton button;

	public CheckRunnable(boolean checked, int mode, CompoundButton button) {
		this.checked = checked;
		this.mode = mode;
		this.button = button;
	}

	@Override
	public void run() {
		try {
			switch (mode) {
			case 11:
			case 12:
				button.setChecked(checked);
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2704", e);
		}
	}
}
