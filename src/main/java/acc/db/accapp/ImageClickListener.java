/*
 * Handles taps on the visited list's header icons: the mode fixed at construction decides whether
 * a tap closes the screen or loads the list again, and any exception is logged under one error
 * code instead of being thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Header icons of the visited list: mode 0 goes back, mode 1 loads the list again.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final VisitedList list;
    public final int mode;

    public ImageClickListener(VisitedList list, int mode) {
        this.list = list;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        try {
            // A mode other than 0 or 1 makes the tap do nothing.
            switch (mode) {
                case 0:
                    list.finish();
                    break;
                case 1:
                    list.loadVisitedList();
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3105", e);
        }
    }
}
