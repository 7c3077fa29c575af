package acc.db.accapp;

/**
 * A screen part that opens dialogs which change what it shows: once one is dismissed
 * (DismissDispatcher 0), the part reads its data again.
 */
public abstract class DialogHost {

	public abstract void refresh();

	public static void afterDismiss(DialogHost host) {
		host.refresh();
	}
}
