package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A filter field of the screen in front got a new row: 4 the group and 5 the store of the
 * materials list, which then loads again; 6 the store of the manual inventory, which then opens
 * that store's count.
 */
public final class SetGuidListener implements ValueCallback {
    public final int mode;

    public SetGuidListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void handle(BondSelectedEvent event, String text) {
        try {
            AccActivity activity = AppGlobals.activity;
            switch (mode) {
                case 4:
                case 5:
                    if (activity instanceof ListMaterials) {
                        ((ListMaterials) activity).reloadData(-1);
                    }
                    break;
                case 6:
                    if (activity instanceof ManualInventory) {
                        ManualInventory inventory = (ManualInventory) activity;
                        inventory.listFilter = inventory.storesEdit.getGUID();
                        inventory.runOnUiThread(new TaskRunnable(new HostHolder(inventory, null), 20));
                    }
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5106", e);
        }
    }
}
