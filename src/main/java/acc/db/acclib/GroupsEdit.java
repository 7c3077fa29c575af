package acc.db.acclib;

import acc.db.accapp.GuidEdit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Material group chosen from Groups, which form a tree through ParentGUID.
 */
public class GroupsEdit extends GuidEdit {

    public GroupsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** isLeafOnly offers only the groups that have no sub-groups. */
    public void setup(Activity activity, boolean isLeafOnly) {
        String filter = "";
        if (isLeafOnly) {
            filter = " GUID not in (select ParentGUID from Groups where ParentGUID is not null) ";
        }
        start(activity, "Groups", filter);
    }
}
