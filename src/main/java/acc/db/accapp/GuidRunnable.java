package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Puts a GUID into a picker field on the UI thread. Mode 2 puts back a stored choice.
 */
public final class GuidRunnable implements Runnable {
	public final GuidEdit edit;
	public final String guid;
	public final int mode;

	public GuidRunnable(GuidEdit edit, String guid, int mode) {
		this.edit = edit;
		this.guid = guid;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			switch (mode) {
			case 2:
				edit.setGUID(guid);
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2703", e);
		}
	}
}
