/*
 * Groups six TextView cells and applies one background color, text color or strike-through setting
 * to all of them at once. Every cell must be assigned before any method is called.
 */
package acc.db.accapp;

import android.graphics.Paint;
import android.widget.TextView;

public final class LabelGroup {
    public TextView cell1;
    public TextView cell2;
    public TextView cell3;
    public TextView cell4;
    public TextView cell5;
    public TextView cell6;

    public LabelGroup() {
        super();
    }

    public final void setBackgrounds(int p_Color) {
        cell1.setBackgroundColor(p_Color);
        cell2.setBackgroundColor(p_Color);
        cell3.setBackgroundColor(p_Color);
        cell4.setBackgroundColor(p_Color);
        cell5.setBackgroundColor(p_Color);
        cell6.setBackgroundColor(p_Color);
    }

    public final void setTextColors(int p_Color) {
        cell1.setTextColor(p_Color);
        cell2.setTextColor(p_Color);
        cell3.setTextColor(p_Color);
        cell4.setTextColor(p_Color);
        cell5.setTextColor(p_Color);
        cell6.setTextColor(p_Color);
    }

    /**
     * ORs the strike-through flag into each cell's existing paint flags, so other flags are kept.
     */
    public final void strikeThrough() {
        cell1.setPaintFlags(cell1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        cell2.setPaintFlags(cell2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        cell3.setPaintFlags(cell3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        cell4.setPaintFlags(cell4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        cell5.setPaintFlags(cell5.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        cell6.setPaintFlags(cell6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Setting the flags to 0 clears every paint flag on each cell, not only strike-through.
     */
    public final void clearStrikeThrough() {
        cell1.setPaintFlags(0);
        cell2.setPaintFlags(0);
        cell3.setPaintFlags(0);
        cell4.setPaintFlags(0);
        cell5.setPaintFlags(0);
        cell6.setPaintFlags(0);
    }
}
