package acc.db.accapp;

import android.app.TimePickerDialog;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Locale;

/**
 * Asks a settings screen's time of day: the picker starts at the time the view shows ("HH:mm")
 * and the picked time goes back into the view as a change to save.
 */
public final class TimeDialog {
	public final AppFlags screen;
	public final TextView view;

	public TimeDialog(AppFlags screen, TextView view) {
		this.screen = screen;
		this.view = view;
	}

	public void show() {
		int hour = 0;
		int minute = 0;
		String[] parts = view.getText().toString().split(":");
		if (parts.length >= 2) {
			try {
				hour = Integer.parseInt(parts[0].trim());
				minute = Integer.parseInt(parts[1].trim());
			} catch (NumberFormatException e) {
				// Not a time yet: the picker starts at midnight.
			}
		}
		new TimePickerDialog(screen, new TimeSetListener(this), hour, minute, true).show();
	}

	public void setTime(int hour, int minute) {
		try {
			view.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
			screen.markChanged(true);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2708", e);
		}
	}
}
