/*
 * Holds the views of one list row (six text columns, an icon and the row's container) so they can
 * be recolored together.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHighlighter {
    public TextView firstColumn;
    public TextView secondColumn;
    public TextView thirdColumn;
    public TextView fourthColumn;
    public TextView fifthColumn;
    public TextView sixthColumn;
    public ImageView icon;
    public LinearLayout rowContainer;

    /**
     * Paints the container and all six columns but not the icon. Every one of these fields must be
     * set first, since a null one throws NullPointerException.
     */
    public final void setRowBackground(int color) {
        rowContainer.setBackgroundColor(color);
        firstColumn.setBackgroundColor(color);
        secondColumn.setBackgroundColor(color);
        thirdColumn.setBackgroundColor(color);
        fourthColumn.setBackgroundColor(color);
        fifthColumn.setBackgroundColor(color);
        sixthColumn.setBackgroundColor(color);
    }

    /**
     * Changes the text color of the six columns only; the container and icon are untouched.
     */
    public final void setRowTextColor(int color) {
        firstColumn.setTextColor(color);
        secondColumn.setTextColor(color);
        thirdColumn.setTextColor(color);
        fourthColumn.setTextColor(color);
        fifthColumn.setTextColor(color);
        sixthColumn.setTextColor(color);
    }
}
