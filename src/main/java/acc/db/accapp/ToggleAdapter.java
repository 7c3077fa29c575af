package acc.db.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of ToggleItems: each row shows the item's name and a check box per flag. A tap flips the
 * flag through ToggleClickListener, which marks host changed and redraws the list.
 */
public final class ToggleAdapter extends BaseAdapter {
	/** ToggleClickListener's mode for the first to fifth flag. */
	private static final int[] FLAG_MODES = {4, 0, 3, 2, 1};

	public final AppFlags host;
	public final ToggleItem[] items;

	public ToggleAdapter(AppFlags host, ToggleItem[] items) {
		this.host = host;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToggleItem item = items[position];
		LinearLayout row = new LinearLayout(host);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(16, 8, 16, 8);
		TextView name = new TextView(host);
		name.setText(item.name);
		row.addView(name);
		LinearLayout flags = new LinearLayout(host);
		flags.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < item.labels.length && i < FLAG_MODES.length; i++) {
			CheckBox box = new CheckBox(host);
			box.setText(item.labels[i]);
			box.setChecked(item.getFlag(i) == 1);
			// The listener finds the item by the tag.
			box.setTag(position);
			box.setOnClickListener(new ToggleClickListener(this, FLAG_MODES[i]));
			flags.addView(box);
		}
		row.addView(flags);
		return row;
	}
}
