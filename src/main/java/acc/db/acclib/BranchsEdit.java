/*
 * Offers every branch of Branchs through GuidEdit, with no filter; execute binds the field to the
 * hosting activity.
 */
package acc.db.acclib;

import acc.db.accapp.GuidEdit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Branch chosen from Branchs.
 */
public class BranchsEdit extends GuidEdit {

    public BranchsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(Activity activity) {
        start(activity, "Branchs", "");
    }
}
