/*
 * Holds a single TextView reference, assigned directly by its user.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class LabelHolder {
    public TextView label;

    public LabelHolder() {
        super();
    }
}
