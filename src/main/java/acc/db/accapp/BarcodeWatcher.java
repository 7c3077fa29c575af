package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 9: the text typed in the materials screen's barcode field narrows the list to the materials
 * whose code, name or barcode contains it.
 */
public final class BarcodeWatcher implements TextWatcher {
    public final ListMaterials list;
    public final int mode;
    // Each load of the list adds a watcher; only the one of the list now shown acts.
    private final ScanHandler handler;

    public BarcodeWatcher(ListMaterials list, int mode) {
        this.list = list;
        this.mode = mode;
        this.handler = list.scanHandler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            switch (mode) {
                case 9:
                    if (handler != null && list.scanHandler == handler) {
                        handler.filter(s.toString());
                    }
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5109", e);
        }
    }
}
