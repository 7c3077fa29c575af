package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/** Passes the color picked in ArbColorPickerDialog on to the screen's target. */
public final class ColorPickListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickerScreen screen;

    public ColorPickListener(ColorPickerScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void colorSelected(Integer color) {
        // screen.target must be set before a color is picked. The color is passed on unchanged.
        this.screen.target.applyColor(color);
    }
}
