package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * "Yes" of AppFlags.showConfirmDialog: the user accepts the negative quantities, so the screen
 * saves. A settings screen prints nothing, so printAfter changes nothing.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final AppFlags activity;

	public ConfirmClickListener(AppFlags activity, boolean printAfter) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			activity.save();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2705", e);
		}
	}
}
