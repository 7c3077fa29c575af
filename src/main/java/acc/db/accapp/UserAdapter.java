/*
 * Loads users into RecordAdapter's records as rows of Name, Code and IsAdmin, sorted by Number.
 * getView reads row[0], row[1] and row[2] in that order and builds each row in code, reusing a
 * recycled view only when its tag is a TextViewPair.
 */
package acc.db.accapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The users list: the name over the code, "(admin)" after an administrator's code.
 */
public class UserAdapter extends RecordAdapter {

    public UserAdapter(Context context) {
        super(context);
    }

    /** On a worker: the users, shown from the next notifyDataSetChanged. */
    public void loadUsers() {
        // The name column comes from AppGlobals.getNameField() and is aliased as Name, so the
        // field list can name it the same way whichever column is chosen.
        load(" select GUID, Code, " + AppGlobals.getNameField() + " as Name, IsAdmin from Users order by Number ",
                new String[]{"Name", "Code", "IsAdmin"});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewPair pair;
        View view = convertView;
        if (view == null || !(view.getTag() instanceof TextViewPair)) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.VERTICAL);
            line.setPadding(16, 12, 16, 12);
            pair = new TextViewPair();
            pair.titleView = new TextView(context);
            pair.valueView = new TextView(context);
            line.addView(pair.titleView);
            line.addView(pair.valueView);
            line.setTag(pair);
            view = line;
        } else {
            pair = (TextViewPair) view.getTag();
        }
        String[] row = records.get(position);
        pair.titleView.setText(row[0]);
        // Both "1" and "true" (any case) mark an administrator; any other value, for example "0",
        // shows the code alone.
        boolean admin = row[2].equals("1") || row[2].equalsIgnoreCase("true");
        pair.valueView.setText(admin ? row[1] + " (" + context.getString(R.string.users_admin) + ")" : row[1]);
        return view;
    }
}
