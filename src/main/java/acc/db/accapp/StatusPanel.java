package acc.db.accapp;

import android.app.Activity;
import android.widget.TextView;

/**
 * The licence panel of a screen: asks the licence server (BackgroundThread 17, then TaskRunner
 * 17), then shows how much of the demo is used against its limit, or the licence's state.
 */
public final class StatusPanel extends StatusUpdater {

	public StatusPanel(Activity activity, TextView view) {
		super(activity, view);
	}

	public void refresh() {
		if (state == 1 || state == 2) {
			return;
		}
		setState(1);
		new BackgroundThread(this, 17).start();
	}
}
