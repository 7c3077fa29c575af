/*
 * Shows a login-failure alert on the LauncherActivity when run. When AppGlobals.isOldVersion is
 * set, the text gains lines with the server version and this app's version code. The two buttons
 * go to LoginErrorClick with codes 0 and 1, and any failure is logged.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public final class LoginErrorDialog implements Runnable {

    public final LauncherActivity activity;

    public LoginErrorDialog(final LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            String text = activity.getLang(2131887940);
            if (AppGlobals.isOldVersion) {
                text += "\n" + activity.getLang(R.string.arb_mes_version_less_server_cannot_login);
                text += "\n" + activity.getLang(R.string.arb_server_version) + ": " + AppGlobals.serverVersion;
                text += "\n" + activity.getLang(R.string.arb_application_version) + ": " + ArbGlobal.getVersionCode(activity);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(text);
            // The dialog is not cancelable, so back or an outside tap won't close it and one of
            // its two buttons must be pressed.
            alert.setCancelable(false);
            alert.setPositiveButton(activity.getLang(2131886150), new LoginErrorClick(this, 0));
            alert.setNegativeButton(activity.getLang(2131886820), new LoginErrorClick(this, 1));
            AlertDialog dialog = alert.create();
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1008", ex);
        }
    }

}
