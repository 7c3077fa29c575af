package acc.db.accapp;

import android.content.Context;

/**
 * The materials found by the search screen: code, name and unit. Found on a worker, shown from the
 * next notifyDataSetChanged (TaskRunnable 9).
 */
public class SearchAdapter extends RecordAdapter {
    public SearchAdapter(Context context) {
        super(context);
    }

    /** Materials whose code, name or Latin name holds text; at most Settings.showMaxSearch of them. */
    public void search(String text) {
        load(" select GUID, Code, " + AppGlobals.getNameField() + " as Name, Unity from Materials "
                + " where Code like ?1 or Name like ?1 or LatinName like ?1"
                + " order by " + (Settings.isSortSearchName ? AppGlobals.getNameField() : "Number") + " limit ?2",
                new String[]{"Code", "Name", "Unity"}, "%" + text.trim() + "%",
                Integer.toString(Math.max(1, Settings.showMaxSearch)));
    }
}
