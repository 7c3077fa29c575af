/*
 * Runs on the UI thread with a number a SyncWorker computed and writes it into the worker's owner
 * screen; the cast means code 0 works only when that owner is an UpdateTransferAmount.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The UI end of a SyncWorker job. 0: shows the transfer amount on UpdateTransferAmount.
 */
public final class UiUpdateRunnable implements Runnable {
    public final SyncWorker source;
    public final double amount;
    public final int code;

    public UiUpdateRunnable(SyncWorker source, double amount, int code) {
        this.source = source;
        this.amount = amount;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            switch (code) {
                case 0:
                    ((UpdateTransferAmount) source.owner).amountView.setText(AppMode.formatNumber(amount, false));
                    break;
            }
        } catch (Exception e) {
            // A wrong owner or a missing view ends up here and is only logged.
            ArbGlobal.addError("Acc1741", e);
        }
    }
}
