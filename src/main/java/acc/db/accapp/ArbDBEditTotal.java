package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Total shown in an edit-field frame. The screen computes it, so the user cannot type into it.
 */
public class ArbDBEditTotal extends ArbDBEditText {

    public ArbDBEditTotal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setFocusable(false);
    }
}
