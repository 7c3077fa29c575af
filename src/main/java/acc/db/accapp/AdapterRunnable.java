package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows a list loaded by a worker on its screen, on the UI thread. code 4: the transactions of bill
 * migration (source is ActionThread 16), laid out in the session's language.
 */
public final class AdapterRunnable implements Runnable {
    public final Object source;
    public final ItemAdapter adapter;
    public final SessionInfo info;
    public final int code;

    public AdapterRunnable(Object source, ItemAdapter adapter, SessionInfo info, int code) {
        this.source = source;
        this.adapter = adapter;
        this.info = info;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            switch (code) {
                case 4: {
                    MigrateBilling billing = (MigrateBilling) ((app.tasks.ActionThread) source).target;
                    billing.adapter = adapter;
                    billing.listView.setLayoutDirection(info.language == 1 ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                    billing.listView.setAdapter(adapter);
                    break;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7752", e);
        }
    }
}
