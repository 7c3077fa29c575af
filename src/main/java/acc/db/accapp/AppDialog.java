package acc.db.accapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of the app: its own title line above the layout layoutRes. mode 0 is the only kind
 * there is.
 */
public class AppDialog extends Dialog {
	public final int mode;
	public final TextView titleView;

	public AppDialog(Context context, int layoutRes, int mode) {
		super(context);
		this.mode = mode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(24, 24, 24, 8);
		root.addView(titleView);
		LayoutInflater.from(context).inflate(layoutRes, root, true);
		setContentView(root);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
}
