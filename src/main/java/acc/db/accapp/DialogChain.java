package acc.db.accapp;

import android.app.Dialog;

/**
 * A dialog that may be followed by another: when it is dismissed (DismissDispatcher 1) and
 * showNext is set, nextDialog is shown.
 */
public class DialogChain {
	public boolean showNext;
	public Dialog nextDialog;
}
