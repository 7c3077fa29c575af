package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Adds one balance line to ListMaterials inside a transaction off the UI thread, then posts task
 * 14 back to it.
 */
public final class MaterialsUpdateThread extends Thread {
    public final boolean enabled;

    public final ListMaterials materials;
    public final double sign;
    public final ProgressListener listener;
    public final int index;
    public final double quantity;
    public final ProgressDialog dialog;
    public final int mode;

    public MaterialsUpdateThread(ListMaterials materials, double sign, ProgressListener listener, int index, double quantity, ProgressDialog dialog, int mode) {
        this.materials = materials;
        this.sign = sign;
        this.listener = listener;
        this.index = index;
        this.quantity = quantity;
        this.dialog = dialog;
        enabled = true;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // If no transaction starts, it returns at once; finally still runs.
            if (!AppGlobals.getDb().transactionBegin()) {
                return;
            }
            materials.addBalanceLine(sign, listener, index, quantity);
            AppGlobals.getDb().transactionSuccess();
        } catch (Exception e) {
            AppGlobals.getDb().transactionRollback();
            ArbGlobal.addError("Acc134", e);
        } finally {
            // Runs after commit, rollback or a transaction that did not start, so the dialog
            // closes and task 14 is posted in every case.
            dialog.cancel();
            Runnable task = new TaskRunnable(this, 14);
            materials.runOnUiThread(task);
        }
    }
}
