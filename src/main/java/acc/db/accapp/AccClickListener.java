package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Clicks on the materials screen's icons; mode 1 is the record icon, which saves the manual
 * inventory after asking.
 */
public final class AccClickListener implements View.OnClickListener {
    public final ListMaterials list;
    public final int mode;

    public AccClickListener(ListMaterials list, int mode) {
        this.list = list;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (mode) {
                case 1:
                    ListMaterials.confirmSave(list);
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5103", e);
        }
    }
}
