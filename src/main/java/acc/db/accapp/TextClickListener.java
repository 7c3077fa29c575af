package acc.db.accapp;

import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Tap on the title text of a screen (mode 5): the title is not an input, so a tap on it closes
 * the soft keyboard of the screen it belongs to. Mode 6: the material card's button that copies
 * the material from the company server.
 */
public final class TextClickListener implements View.OnClickListener {
    public final int mode;

    public TextClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (mode) {
                case 5: {
                    Context context = v.getContext();
                    if (context instanceof AccActivity) {
                        ((AccActivity) context).hideKeyboard();
                    }
                    break;
                }
                case 6:
                    ((CardMaterials) v.getContext()).copyFromServer();
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3101", e);
        }
    }
}
