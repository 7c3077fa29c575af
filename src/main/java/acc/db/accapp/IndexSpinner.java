package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose value is the position of its choice, e.g. an option list from android:entries.
 */
public class IndexSpinner extends Spinner {

    public IndexSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** -1 when the list is empty. */
    public int getIndex() {
        return getSelectedItemPosition();
    }
}
