package acc.db.accapp;

/**
 * A pick-from-a-list dialog, tracked by whether it is showing; DismissDispatcher (any other kind)
 * marks it closed.
 */
public class ListDialog {
	public boolean showing;

	public static void handleDismiss(ListDialog dialog) {
		dialog.showing = false;
	}
}
