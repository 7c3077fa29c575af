package acc.db.accapp;

import android.content.Context;
import android.provider.Settings.Secure;

import arb.mhm.arbstandard.ArbLicenseServer;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The answer of the licence server for this device. It is asked off the UI thread (check); until
 * it says yes, the copy is not registered.
 */
public final class Licensing {
	private static volatile boolean registered;

	private Licensing() {
	}

	public static boolean isRegistered() {
		return registered;
	}

	/** Asks the licence server; may take as long as the network does. */
	public static boolean check(Context context) {
		try {
			String device = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			registered = ArbLicenseServer.isRegistered(context, context.getPackageName(), device == null ? "" : device);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2304", e);
		}
		return registered;
	}
}
