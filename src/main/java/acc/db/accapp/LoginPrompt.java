package acc.db.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The login dialog (built by TaskRunner 8). After a login by hand, a demo shows its notice next
 * (DialogChain), until the user has accepted it in this session.
 */
public class LoginPrompt extends DialogChain {
	public AppDialog dialog;

	/** Fills what TaskRunner 8 leaves: the licence line and the remember box. */
	public void refresh() {
		((TextView) dialog.findViewById(R.id.login_info_text)).setText(LicenseState.getStatusText());
		((CheckBox) dialog.findViewById(R.id.login_remember_check)).setChecked(Settings.rememberUser);
	}
}
