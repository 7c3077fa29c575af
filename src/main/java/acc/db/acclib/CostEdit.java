/*
 * Binds the field to the Cost table through GuidEdit.start with an empty filter, so every cost
 * centre is offered.
 */
package acc.db.acclib;

import acc.db.accapp.GuidEdit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Cost centre chosen from Cost.
 */
public class CostEdit extends GuidEdit {

    public CostEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        start(activity, "Cost", "");
    }
}
