package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs on the UI thread after a settings screen saved. theme and fullScreen are the values the
 * screen was built with; code 2 marks the screen saved and builds it again when the saved theme or
 * full-screen choice differs, since both take effect only when a screen is created.
 */
public final class ThemeApplier implements Runnable {
	public final AppFlags screen;
	public final int theme;
	public final boolean fullScreen;
	public final int code;

	public ThemeApplier(AppFlags screen, int theme, boolean fullScreen, int code) {
		this.screen = screen;
		this.theme = theme;
		this.fullScreen = fullScreen;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			switch (code) {
			case 2:
				screen.markChanged(false);
				if (theme != Settings.styleIndex || fullScreen != Settings.fullScreen) {
					screen.recreate();
				}
				break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2706", e);
		}
	}
}
