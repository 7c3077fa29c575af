package acc.db.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * The renames of the program's words (table Translation): each row shows the word (Code) and the
 * name it is shown under in the user's language. The rows are read when the adapter is made, off
 * the UI thread (ActionThread 23).
 */
public final class RenameAdapter extends BaseAdapter {
	public final SettingRename activity;
	public final ArrayList<String> words = new ArrayList<String>();
	public final ArrayList<String> names = new ArrayList<String>();

	public RenameAdapter(SettingRename activity) {
		this.activity = activity;
		String nameColumn = AppGlobals.getNameField();
		ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select Code, " + nameColumn
				+ " as NameRename from Translation where IsView = 1 order by Number, Code");
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				words.add(cursor.getStr("Code"));
				names.add(cursor.getStr("NameRename"));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(16, 12, 16, 12);
		TextView word = new TextView(activity);
		word.setText(words.get(position));
		row.addView(word, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView name = new TextView(activity);
		name.setText(names.get(position));
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}
}
