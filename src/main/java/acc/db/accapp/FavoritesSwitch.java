package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import app.tasks.ActionThread;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The "favourites on the main screen" switch of the favourites screen. A click turns the setting
 * over on ActionThread 14, which only turns it on when the favourites can be loaded.
 */
public final class FavoritesSwitch extends PanelHolder implements View.OnClickListener, DialogInterface.OnDismissListener {
    public final FavoritesActivity activity;

    public FavoritesSwitch(FavoritesActivity activity, View panel) {
        super(panel);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.wait), true);
            dialog.setOnDismissListener(this);
            new ActionThread(this, dialog, 14).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1770", e, activity.errorTag);
        }
    }

    /** The thread has ended: the switch shows the setting as it now is. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.updateControls();
    }
}
