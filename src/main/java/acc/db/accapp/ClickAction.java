/*
 * Click handler for a RecyclingDatabase screen: type 0 opens the options through
 * AppGlobals.showOptions and logs any failure, and every other type finishes the activity.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClickAction implements View.OnClickListener {
    public final RecyclingDatabase database;
    public final int type;

    public ClickAction(RecyclingDatabase database, int type) {
        this.type = type;
        this.database = database;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                try {
                    AppGlobals.showOptions(database);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc632", ex);
                }
                break;
            default:
                // Any type other than 0, negatives included, reaches finish, and this call has no
                // catch around it.
                database.finish();
                break;
        }
    }
}
