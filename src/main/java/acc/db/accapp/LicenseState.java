package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * What the licence allows. A copy that is not registered is a demo: one user, and at most
 * demoLimit() documents; at the limit nothing more is posted, and past it (data brought in by
 * import or sync) the demo is locked.
 */
public final class LicenseState {

	public static final class Info {
		/** More users than the licence allows. */
		public volatile boolean limitReached;
	}

	public static final Info info = new Info();

	private LicenseState() {
	}

	public static boolean isDemo() {
		return !Licensing.isRegistered();
	}

	public static int demoLimit() {
		return AppMode.sellerID == 12 ? 1000 : 100;
	}

	public static boolean isLocked() {
		return isDemo() && AppGlobals.getUsedCount() > demoLimit();
	}

	/** Reads the users of the open database against the licence's limit. */
	public static void refresh() {
		info.limitReached = isDemo() && AppGlobals.getDb().getCount("Users", "IsView = 1") > 1;
	}

	public static String getStatusText() {
		if (!isDemo()) {
			return AppGlobals.getLangText(R.string.license_registered);
		}
		if (isLocked()) {
			return AppGlobals.getLangText(R.string.license_locked);
		}
		return AppGlobals.getLangText(R.string.license_demo) + " " + AppGlobals.getUsedCount() + " / " + demoLimit();
	}

	/** The demo's notice; its OK records that the user has read it this session (DialogButtonListener 9). */
	public static Dialog createNotice(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(AppGlobals.getLangText(R.string.license_notice) + "\n" + getStatusText());
		builder.setPositiveButton(AppGlobals.getLangText(R.string.ok), new DialogButtonListener(9));
		return builder.create();
	}
}
