package acc.db.accapp;

import android.content.Context;

/**
 * The rows of a document screen's list (the favourites), read by load() and shown from the next
 * notifyDataSetChanged.
 */
public class RowsAdapter extends RecordAdapter {
    public RowsAdapter(Context context) {
        super(context);
    }
}
