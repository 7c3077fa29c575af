package acc.db.accapp;

import android.view.KeyEvent;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The action key (Enter) in a barcode field: 4 finds the material on the materials screen, 5
 * counts it on the manual inventory screen.
 */
public final class AccEditorActionListener implements TextView.OnEditorActionListener {
    public final AccActivity activity;
    public final int mode;

    public AccEditorActionListener(AccActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter arrives twice, as key down and key up; act once.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        try {
            switch (mode) {
                case 4: {
                    ListMaterials list = (ListMaterials) activity;
                    String code = BarcodeParser.parse(view.getText().toString()).code;
                    if (!code.equals("") && list.scanHandler != null) {
                        list.scanHandler.searchMaterial(code);
                    }
                    return true;
                }
                case 5:
                    ((ManualInventory) activity).countBarcode();
                    return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5105", e);
        }
        return false;
    }
}
