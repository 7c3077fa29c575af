/*
 * Handles the login error prompt's buttons: code 0 clears the still-open login dialog's password
 * field for another try, and any other code closes that dialog, marks the login ended and closes
 * the app.
 */
package acc.db.accapp;

import android.content.DialogInterface;
import android.widget.EditText;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The login error's buttons: 0 tries again in the login dialog, which stays open; 1 gives up and
 * closes the app.
 */
public final class LoginErrorClick implements DialogInterface.OnClickListener {
	public final LoginErrorDialog owner;
	public final int code;

	public LoginErrorClick(LoginErrorDialog owner, int code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			LoginTask task = LoginTask.current;
			if (code == 0) {
				// The field is only touched while the login dialog is showing; otherwise retrying
				// does nothing.
				if (task != null && task.dialog != null && task.dialog.isShowing()) {
					EditText pass = (EditText) task.dialog.findViewById(R.id.login_password_edit);
					pass.setText("");
					pass.requestFocus();
				}
				return;
			}
			if (task != null && task.dialog != null) {
				task.dialog.dismiss();
			}
			LoginTask.complete();
			owner.activity.closeAll();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2303", e);
		}
	}
}
