package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Puts a value into a view or screen on the UI thread; target is the view, screen or posting thread.
 */
public final class VisitRunnable implements Runnable {
	public final Object target;
	public final Object value;
	public final int code;

	public VisitRunnable(Object target, Object value, int code) {
		this.target = target;
		this.value = value;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			switch (code) {
			case 15: {
				// A POS screen after a post shows transaction value: the sales screen by
				// DeferredAction 8, the others by 10.
				PosTouchBase pos = (PosTouchBase) target;
				pos.currentGuid = (String) value;
				new DeferredAction(this, pos instanceof PosSales ? 8 : 10).run();
				break;
			}
			case 7:
				// The totals of a report preview (ActionThread 21).
				((ResultPanel) ((app.tasks.ActionThread) target).target).show((ResultItem) value);
				break;
			// A restored input of a screen (AppFlags.transferLayoutValues): value is the stored text.
			case 8:
				((CalendarEdit) target).setDate((String) value);
				break;
			case 9:
			case 10:
				((ArbDBEditText) target).setText((String) value);
				break;
			case 13: {
				// The downloaded update (value, a File) goes to the package installer.
				android.app.Activity host = (android.app.Activity) ((app.tasks.ActionThread) target).argument;
				android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(android.net.Uri.fromFile((java.io.File) value), "application/vnd.android.package-archive");
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
				host.startActivity(intent);
				break;
			}
			case 14:
				// A visit was recorded (value is its GUID): load the list again so it shows.
				((VisitedList) ((SyncWorker) target).owner).loadVisitedList();
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc902", e);
		}
	}
}
