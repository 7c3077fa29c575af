package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * "Yes" of AppFlags.showConfirmDialog: the user accepts the negative quantities, so the screen
 * saves, and prints afterwards when the caller asked for it.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final AppFlags activity;
	public final boolean printAfter;

	public ConfirmClickListener(AppFlags activity, boolean printAfter) {
		this.activity = activity;
		this.printAfter = printAfter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			activity.save(printAfter);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2705", e);
		}
	}
}
