package acc.db.accapp;

/**
 * An edit dialog of a screen, tracked by whether it is showing. When it is dismissed
 * (DismissDispatcher 2), the keyboard it used is hidden and it is no longer showing.
 */
public class EditorDialog {
	public final AccActivity activity;
	public boolean showing;

	public EditorDialog(AccActivity activity) {
		this.activity = activity;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}
}
