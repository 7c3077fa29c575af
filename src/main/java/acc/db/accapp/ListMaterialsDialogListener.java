package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The "Yes" of the manual inventory prompts. Every new quantity is already saved in its store's
 * in or out bill. 0 (save) keeps those bills and starts new ones for the next changes; 1 (delete)
 * deletes the bills of this session, so the quantities go back to what they were. The list then
 * loads again.
 */
public final class ListMaterialsDialogListener implements DialogInterface.OnClickListener {
    public final ListMaterials list;
    public final int mode;

    public ListMaterialsDialogListener(ListMaterials list, int mode) {
        this.list = list;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            switch (mode) {
                case 0:
                    list.loadStores();
                    list.runOnUiThread(new TaskRunnable(new ReloadHolder(list), 12));
                    break;
                case 1:
                    deleteBills();
                    list.loadStores();
                    list.runOnUiThread(new TaskRunnable(new ReloadHolder(list), 15));
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5110", e);
        }
    }

    private void deleteBills() throws Exception {
        if (list.storeRows == null) {
            return;
        }
        ArbDbSQL sql = AppGlobals.getDb();
        if (!sql.transactionBegin()) {
            return;
        }
        try {
            for (StoreRow row : list.storeRows) {
                AppMode.deleteBill(row.inBillGUID);
                AppMode.deleteBill(row.outBillGUID);
            }
            sql.transactionSuccess();
        } catch (Exception e) {
            sql.transactionRollback();
            throw e;
        }
    }
}
