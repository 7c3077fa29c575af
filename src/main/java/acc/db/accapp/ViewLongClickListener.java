/*
 * Handles long presses for a DatabaseList. which 0 shows the cart view in the owner's activity and
 * refreshes; any other value sets IsView = 1 on every row of table db and then calls
 * reload(false).
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ViewLongClickListener implements View.OnLongClickListener {

    public final int which;
    public final DatabaseList owner;

    public ViewLongClickListener(final DatabaseList owner, final int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (which) {
            case 0:
                try {
                    owner.activity.findViewById(R.id.cartView).setVisibility(View.VISIBLE);
                    owner.refresh();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB172", ex);
                }
                // Returning true consumes the long press, so Android doesn't fire a click for it
                // as well. Failures are logged, not rethrown.
                return true;
            default:
                try {
                    AppGlobals.database.execSQL("update db set IsView = 1");
                    owner.reload(false);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB246", ex);
                }
                return true;
        }
    }
}
