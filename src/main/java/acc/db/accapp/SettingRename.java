package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import app.tasks.ActionThread;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The list of renamed words. The rows are read behind a wait dialog (ActionThread 23), which
 * hands the adapter to the list on the UI thread (DeferredAction 21).
 */
public class SettingRename extends AccActivity {
	public ListView listView;
	public RenameAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(R.string.title_renames);
			listView = new ListView(this);
			setContentView(listView);
			ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true, false);
			new ActionThread(this, dialog, 23).start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2711", e);
		}
	}
}
