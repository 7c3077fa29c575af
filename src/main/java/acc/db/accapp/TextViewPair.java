/*
 * Pairs a title TextView with a value TextView; both start null.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextViewPair {
    public TextView titleView;
    public TextView valueView;

    public TextViewPair() {
        super();
    }
}
