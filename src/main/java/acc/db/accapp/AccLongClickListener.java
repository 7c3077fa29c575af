package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Long clicks on the materials screen: 0 on the record icon deletes the manual inventory bills
 * after asking; 1 on the caption under the filters opens the manual inventory count, or in app
 * mode 7, where the caption reads "next material", selects the next material.
 */
public final class AccLongClickListener implements View.OnLongClickListener {
    public final ListMaterials list;
    public final int mode;

    public AccLongClickListener(ListMaterials list, int mode) {
        this.list = list;
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            switch (mode) {
                case 0:
                    ListMaterials.confirmDelete(list);
                    return true;
                case 1:
                    if (AppMode.currentMode == 7) {
                        ScanHandler handler = list.scanHandler;
                        if (handler != null && handler.selected + 1 < handler.getCount()) {
                            handler.selectPosition(handler.selected + 1);
                        }
                    } else {
                        list.startActivity(new Intent(list, ManualInventory.class));
                    }
                    return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5104", e);
        }
        return false;
    }
}
