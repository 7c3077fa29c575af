/*
 * Dispatches a dialog's dismiss on kind: 0 goes to DialogHost, 1 shows the chained next dialog if
 * showNext is set, 2 hides the keyboard and clears the editor's showing flag, and any other value
 * goes to ListDialog.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {


	public final int kind;
	public final Object target;

	public DismissDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The target is cast to the type that matches kind, so a mismatched pair throws
		// ClassCastException only when the dialog closes.
		switch (kind) {
			case 0: DialogHost.afterDismiss((DialogHost) target); break;
			case 1: {
				DialogChain helper = (DialogChain) target;

				if (helper.showNext) {
					helper.nextDialog.show();
				}
				break;
			}
			case 2: {
				EditorDialog editor = (EditorDialog) target;

				editor.activity.hideKeyboard();
				editor.setShowing(false);
				break;
			}
			default: ListDialog.handleDismiss((ListDialog) target); break;
		}
	}
}
