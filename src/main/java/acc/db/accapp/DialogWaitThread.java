/*
 * Runs a payment confirmation for a PosTouchBase screen off the calling thread. It checks
 * connectivity, shows a message when offline or calls confirmPayment otherwise, and then closes
 * the wait dialog tied to the view. Both switch branches follow these same steps, so the mode
 * value does not change the outcome.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogWaitThread extends Thread {
    public final int mode;
    public final PosTouchBase activity;
    public final View view;

    public DialogWaitThread(PosTouchBase activity, View view, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    View view = this.view;
                    PosTouchBase activity = this.activity;
                    try {
                        if (!AppGlobals.isConnected(activity)) {
                            activity.showMes(2131887548);
                        } else {
                            PosTouchBase.confirmPayment(activity, view);
                        }
                    } catch (Exception e) {
                        // Any exception from the connectivity check or confirmPayment is logged
                        // under this code and not rethrown, so the thread ends quietly.
                        ArbGlobal.addError("Acc713", e);
                    } finally {
                        // Being in finally, the wait dialog closes on every path: offline,
                        // confirmed or failed.
                        activity.closeDialogWait(view);
                    }
                    return;
                }
            default:
                {
                    View view = this.view;
                    PosTouchBase activity = this.activity;
                    try {
                        if (!AppGlobals.isConnected(activity)) {
                            activity.showMes(2131887548);
                        } else {
                            PosTouchBase.confirmPayment(activity, view);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc713", e);
                    } finally {
                        activity.closeDialogWait(view);
                    }
                    return;
                }
        }
    }
}
