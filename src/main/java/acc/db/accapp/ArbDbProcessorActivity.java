/*
 * Shows the open database's path, size in KB and table count, and runs an integrity check or a
 * compaction on a Worker thread behind a wait dialog. onCreate wires both buttons to onClick,
 * which shows the wait dialog and starts a Worker; the Worker closes the dialog and shows its
 * result text, or the exception's text, in a message box.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

/**
 * The database tools: the open database's file, size and tables; a check of its integrity and
 * compacting it, each run on a worker with the result shown in a message box.
 */
public class ArbDbProcessorActivity extends AccActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.processor);
			findViewById(R.id.processor_check).setOnClickListener(this);
			findViewById(R.id.processor_compact).setOnClickListener(this);
			showInfo();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2318", e, errorTag);
		}
	}

	public void showInfo() {
		File file = AppGlobals.dbFile;
		ArbDbSQL sql = AppGlobals.getDb();
		// The table count comes from the sqlite_master rows of type 'table'; sizes are whole KB,
		// e.g. 1,536,000 bytes / 1024 = 1500.
		String text = file == null || sql == null ? getLang(R.string.database_not_opened)
				: getString(R.string.processor_info, file.getPath(), file.length() / 1024,
						sql.getCount("sqlite_master", "type = 'table'"));
		((TextView) findViewById(R.id.processor_result)).setText(text);
	}

	@Override
	public void onClick(View view) {
		showDialogWait(view, R.string.processing, false);
		// Any button other than compact gives mode 0, the check.
		new Worker(this, view, view.getId() == R.id.processor_compact ? 1 : 0).start();
	}

	/** Mode 0 checks the database, 1 compacts it. */
	static final class Worker extends Thread {
		public final ArbDbProcessorActivity activity;
		public final View button;
		public final int mode;

		Worker(ArbDbProcessorActivity activity, View button, int mode) {
			this.activity = activity;
			this.button = button;
			this.mode = mode;
		}

		@Override
		public void run() {
			String result;
			try {
				ArbDbSQL sql = AppGlobals.getDb();
				if (mode == 0) {
					StringBuilder text = new StringBuilder();
					ArbDbCursor cursor = sql.rawQuery("pragma integrity_check");
					try {
						// SQLite's integrity_check gives one row per problem found, or a single
						// "ok" row; the rows are joined one per line.
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
							text.append(cursor.getStr("integrity_check")).append('\n');
						}
					} finally {
						cursor.close();
					}
					result = text.toString().trim();
				} else {
					// The size is read before vacuum so the message can show it before and after.
					long before = AppGlobals.dbFile.length();
					sql.execSQL("vacuum");
					result = activity.getString(R.string.processor_compacted, before / 1024, AppGlobals.dbFile.length() / 1024);
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc2319", e, activity.errorTag);
				result = e.toString();
			}
			// Reached after both success and failure, so the wait dialog is always closed.
			activity.closeDialogWait(button);
			activity.showMesDialog(result);
		}
	}
}
