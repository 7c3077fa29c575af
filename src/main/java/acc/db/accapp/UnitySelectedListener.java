/*
 * Ignores the chosen position and id: any selection on a ListMaterials screen posts TaskRunnable
 * 16 with that screen's scanHandler to the UI thread, and nothing happens while no handler exists.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The unit of the materials list changed: the rows show their quantities in it.
 */
public final class UnitySelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Spinners on other screens are skipped, so the cast below cannot fail.
            if (parent.getContext() instanceof ListMaterials) {
                ListMaterials list = (ListMaterials) parent.getContext();
                if (list.scanHandler != null) {
                    list.runOnUiThread(new TaskRunnable(list.scanHandler, 16));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5108", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
