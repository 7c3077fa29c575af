package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The buttons of a settings screen, by mode: 3 saves the screen's values, 4 asks the time of day
 * the clicked TextView shows.
 */
public final class UiHelper implements View.OnClickListener {
	public final AppFlags screen;
	public final int mode;

	public UiHelper(AppFlags screen, int mode) {
		this.screen = screen;
		this.mode = mode;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (mode) {
			case 3:
				screen.save();
				break;
			case 4:
				new TimeDialog(screen, (TextView) view).show();
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2707", e);
		}
	}
}
