/*
 * Binds the field to the Stores table through GuidEdit.start with an empty filter, so every store
 * is offered.
 */
package acc.db.acclib;

import acc.db.accapp.GuidEdit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Store chosen from Stores.
 */
public class StoresEdit extends GuidEdit {

    public StoresEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Activity activity) {
        start(activity, "Stores", "");
    }
}
