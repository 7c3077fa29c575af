package acc.db.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.tasks.TaskRunner;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The login dialog's buttons. Code 0: the login button (tag 1) or the exit button (tag 0); code 1:
 * the extra line of an unregistered local database, which leads to the database list.
 */
public final class LoginClickListener implements View.OnClickListener {
	public final LoginPrompt prompt;
	public final int code;

	public LoginClickListener(LoginPrompt prompt, int code) {
		this.prompt = prompt;
		this.code = code;
	}

	@Override
	public void onClick(View view) {
		try {
			AppInstance app = AppGlobals.mainActivity;
			if (code == 1) {
				new TaskRunner(prompt, 7).run();
				LoginTask.complete();
				app.showDatabaseManagement(false, "");
				return;
			}
			if (Integer.valueOf(0).equals(view.getTag())) {
				new TaskRunner(prompt, 7).run();
				LoginTask.complete();
				app.closeAll();
				return;
			}
			String user = ((EditText) prompt.dialog.findViewById(R.id.login_user_edit)).getText().toString().trim();
			String pass = ((EditText) prompt.dialog.findViewById(R.id.login_password_edit)).getText().toString();
			if (!app.setUserSql(user, user, pass)) {
				app.runOnUiThread(new LoginErrorDialog(app));
				return;
			}
			Settings.userName = user;
			Settings.rememberUser = ((CheckBox) prompt.dialog.findViewById(R.id.login_remember_check)).isChecked();
			Settings.password = Settings.rememberUser ? AppGlobals.encrypt(pass) : "";
			app.saveStartSettings();
			// A demo shows its notice once the login dialog has gone; the app loads when it is read.
			if (LicenseState.isDemo() && !AppGlobals.session.accepted) {
				prompt.nextDialog = LicenseState.createNotice(app);
				prompt.nextDialog.setOnDismissListener((LoginTask) prompt);
				prompt.showNext = true;
				new TaskRunner(prompt, 7).run();
				return;
			}
			new TaskRunner(prompt, 7).run();
			LoginTask.finishLogin((LoginTask) prompt);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2302", e);
		}
	}
}
