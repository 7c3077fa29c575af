package acc.db.accapp;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import app.tasks.ActionThread;

/**
 * The steps of the licence status shown in view: 0 nothing, 1 asking the licence server, 2
 * counting what the demo has used (ActionThread 1), 3 shown.
 */
public abstract class StatusUpdater {
	public final Activity activity;
	public final TextView view;
	public volatile int state;
	/** The status as HTML, made by ActionThread 1. */
	public volatile String text = "";

	public StatusUpdater(Activity activity, TextView view) {
		this.activity = activity;
		this.view = view;
	}

	/** On the UI thread. */
	public void setState(int state) {
		this.state = state;
		if (state == 3) {
			view.setText(Html.fromHtml(text));
		} else if (state != 0) {
			view.setText(activity.getString(R.string.wait));
		}
		if (state == 2) {
			new ActionThread(this, null, 1).start();
		}
	}
}
