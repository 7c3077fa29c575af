package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with an icon before its text.
 */
public class ArbDbButton extends Button {

    public ArbDbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The icon goes on the reading side of the text, so it follows right-to-left layouts. */
    public void setIcon(int drawableRes) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
