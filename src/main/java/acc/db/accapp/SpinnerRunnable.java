package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Selects a position of a spinner on the UI thread. Mode 4 puts back a stored choice; a stored
 * position the list no longer has leaves the choice as it is.
 */
public final class SpinnerRunnable implements Runnable {
	public final IndexSpinner spinner;
	public final int index;
	public final int mode;

	public SpinnerRunnable(IndexSpinner spinner, int index, int mode) {
		this.spinner = spinner;
		this.index = index;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			switch (mode) {
			case 4:
				if (index >= 0 && index < spinner.getCount()) {
					spinner.setSelection(index);
				}
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2702", e);
		}
	}
}
