/*
 * Handles dialog button presses by a fixed code. Codes 0, 4, 6, 7, 11, 15, 20, 23 and 24 cancel
 * the dialog, 9 sets AppGlobals.session.accepted, 17 restarts the app, and 18 closes everything
 * unless ArbDeveloper.isSql is set. Every other code does nothing, including codes missing from
 * the switch.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbDeveloper;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int code;

    public DialogButtonListener(int code) {
        this.code = code;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        switch (this.code) {
            case 0:
                dialog.cancel();
                break;
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                dialog.cancel();
                break;
            // Several codes, such as 6, 9, 11, 15, 17, 20 and 23, run their one action and then
            // fall into an empty case that only breaks.
            case 6:
                dialog.cancel();
            case 5:
                break;
            case 7:
                dialog.cancel();
                break;
            case 9:
                AppGlobals.session.accepted = true;
            case 8:
                break;
            case 11:
                dialog.cancel();
            case 10:
                break;
            case 15:
                dialog.cancel();
            case 12:
            case 13:
            case 14:
                break;
            case 17:
                AppGlobals.activity.restartApp();
            case 16:
                break;
            case 18:
                // Code 18 closes all only when ArbDeveloper.isSql is false; otherwise the press
                // has no effect.
                if (!ArbDeveloper.isSql) {
                    AppGlobals.activity.closeAll();
                }
                break;
            case 20:
                dialog.cancel();
            case 19:
                break;
            case 23:
                dialog.cancel();
            case 21:
            case 22:
                break;
            case 24:
                dialog.cancel();
                break;
        }
    }
}
