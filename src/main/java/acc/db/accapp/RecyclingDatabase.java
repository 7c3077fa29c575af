package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Recycling starts a new fiscal year: a copy of the open database, listed beside it, keeps the
 * cards and settings and drops the documents; the lock box locks the old year. Export copies the
 * database into the program folder. Either way the database is then closed and the database list
 * shows the result (DeferredAction 14 and 15).
 */
public class RecyclingDatabase extends AccActivity implements View.OnClickListener {

	/** The documents of a year; a recycled database starts without them. */
	static final String[] DOCUMENT_TABLES = {"EntryBonds", "EntryBondsItems", "Bills", "BillItems", "Bonds",
			"TransferOperation", "AssembleOperation", "Pos", "PosItems", "PosBonds", "Inventory", "InventoryItems",
			"Requests", "RequestsItems", "Delivery", "Drawer", "VisitsList", "Reconciliation", "EmployeesPermanence"};

	public Worker worker;
	public boolean recycleMode;
	public CheckBox lockCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.recycling_database);
			((TextView) findViewById(R.id.recycle_info)).setText(getString(R.string.recycle_info, Settings.databaseName));
			lockCheck = (CheckBox) findViewById(R.id.recycle_lock_check);
			findViewById(R.id.recycle_button).setOnClickListener(this);
			findViewById(R.id.export_button).setOnClickListener(this);
			findViewById(R.id.recycle_options_button).setOnClickListener(new ClickAction(this, 0));
			findViewById(R.id.recycle_close_button).setOnClickListener(new ClickAction(this, 1));
		} catch (Exception e) {
			ArbGlobal.addError("Acc2316", e, errorTag);
		}
	}

	@Override
	public void onClick(View view) {
		if (worker != null && worker.isAlive()) {
			return;
		}
		recycleMode = view.getId() == R.id.recycle_button;
		showDialogWait(view, R.string.processing, false);
		worker = new Worker(this, recycleMode, view);
		worker.start();
	}

	/** What the worker did, for the database list. */
	public static String getMessage(RecyclingDatabase activity, boolean recycleMode) {
		Worker w = activity.worker;
		if (!w.error.equals("")) {
			return activity.getLang(R.string.error) + ": " + w.error;
		}
		return activity.getString(recycleMode ? R.string.recycle_done : R.string.export_done, w.target);
	}

	public static final class Worker extends Thread {
		public final RecyclingDatabase activity;
		public final boolean recycle;
		public final View button;
		/** The statements run on the copy, logged by a developer build. */
		public volatile String mesSQL = "";
		/** The new database's name, or the exported file. */
		public volatile String target = "";
		public volatile String error = "";

		Worker(RecyclingDatabase activity, boolean recycle, View button) {
			this.activity = activity;
			this.recycle = recycle;
			this.button = button;
		}

		@Override
		public void run() {
			try {
				String name = Settings.databaseName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
				File file = recycle ? activity.getDatabasePath(name + ".db") : new File(AppMode.getProgramFolder(), name + ".db");
				target = recycle ? name : file.getPath();
				// A consistent copy of the open database, made by SQLite itself.
				AppGlobals.getDb().execSQL("vacuum into ?", file.getPath());
				if (recycle) {
					ArbDbSQL copy = new ArbDbSQL(file.getPath());
					if (!copy.open()) {
						throw new IllegalStateException("cannot open " + file.getPath());
					}
					StringBuilder mes = new StringBuilder();
					copy.transactionBegin();
					try {
						for (String table : DOCUMENT_TABLES) {
							String s = "delete from " + table;
							copy.execSQL(s);
							mes.append(s).append(";\n");
						}
						copy.transactionSuccess();
					} catch (Exception e) {
						copy.transactionRollback();
						throw e;
					} finally {
						copy.close();
					}
					mesSQL = mes.toString();
					AppGlobals.registerDatabase(activity, name, file);
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc2317", e, activity.errorTag);
				error = e.getMessage() == null ? e.toString() : e.getMessage();
			}
			activity.closeDialogWait(button);
			activity.runOnUiThread(new DeferredAction(new DatabaseAction(activity), recycle ? 14 : 15));
		}
	}
}
