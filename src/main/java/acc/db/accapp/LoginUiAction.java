package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows on the start screen (AppGlobals.mainActivity) where a login stands: 1 running, 0 ended
 * without anyone getting in.
 */
public final class LoginUiAction implements Runnable {
	public final int code;

	public LoginUiAction(int code) {
		this.code = code;
	}

	@Override
	public void run() {
		try {
			AppGlobals.mainActivity.showLoginState(code == 1);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2301", e);
		}
	}
}
