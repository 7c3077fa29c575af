/*
 * One listener serves both the screen's buttons and the archive question. The archive button's
 * onClick builds the question and passes this object as its "Yes" listener, so the answer returns
 * into onClick(DialogInterface, int). That method runs the update and then reloads the list.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Buttons of the visited list. Mode 0 (archive) asks, then marks every open visit of the user as
 * done (IsConform), which strikes it through in the list; mode 1 closes the screen.
 */
public final class VisitedListAction implements View.OnClickListener, DialogInterface.OnClickListener {
    public final VisitedList list;
    public final int mode;

    public VisitedListAction(VisitedList list, int mode) {
        this.list = list;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (mode) {
                case 0:
                    // The "No" button has no listener, so it only closes the question and nothing
                    // is written.
                    new AlertDialog.Builder(list)
                            .setMessage(list.getLang(R.string.visits_archive_question))
                            .setPositiveButton(list.getLang(R.string.Yes), this)
                            .setNegativeButton(list.getLang(R.string.NO), null)
                            .show();
                    break;
                case 1:
                    list.finish();
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3106", e);
        }
    }

    /** "Yes" to the archive question. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The IsConform = false condition limits the update to open visits, so rows already
            // done keep their earlier ModifiedDate. Only the signed-in user's rows
            // (AppGlobals.userGuid) change.
            ArbDbStatement st = AppGlobals.getDb().compileStatement(
                    " update VisitsList set IsConform = ?, ModifiedDate = ? where UserGUID = ? and IsConform = ? ");
            st.bindBool(1, true);
            st.bindDateTime(2, AppGlobals.getDateTimeNow());
            st.bindGuid(3, AppGlobals.userGuid);
            st.bindBool(4, false);
            st.executeUpdate();
            // The list is read again after the update so the rows just marked show their new
            // state.
            list.loadVisitedList();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3107", e);
        }
    }
}
