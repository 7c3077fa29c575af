// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbColorPickerDialog: a plain
// dialog of colour swatches; a tap passes the colour to the listener and closes the dialog.
package arb.mhm.arbstandard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ArbColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    public static final int[] PALETTE = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY,
            Color.WHITE, Color.RED, 0xFFFF8800, Color.YELLOW,
            Color.GREEN, 0xFF1B5D1B, Color.CYAN, Color.BLUE,
            0xFF000080, Color.MAGENTA, 0xFF800080, 0xFF8B4513,
    };

    public final OnColorSelectedListener listener;

    public ArbColorPickerDialog(Context context, Integer color, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;

        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (final int c : PALETTE) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(c);
            // The chosen colour gets a thick frame; the thin one keeps white visible on white.
            boolean chosen = color != null && color == c;
            shape.setStroke(chosen ? margin : 1, chosen ? Color.BLACK : Color.GRAY);
            swatch.setBackground(shape);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(c);
                }
            });
            grid.addView(swatch);
        }
        setView(grid);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    /** Closes the dialog and tells the listener the colour. */
    public void pick(int c) {
        dismiss();
        if (listener != null) listener.colorSelected(c);
    }
}
