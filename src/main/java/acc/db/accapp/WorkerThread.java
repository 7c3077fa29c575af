package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background work by mode for owner.
 */
public final class WorkerThread extends Thread {
	public final Object owner;
	public final int mode;

	public WorkerThread() {
		this(null, 0);
	}

	public WorkerThread(Object owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			switch (mode) {
			case 27: {
				// Bill migration: the posted POS transactions become bills, then the screen and the
				// cash balance read them again (TaskRunnable 27).
				MigrateBilling screen = (MigrateBilling) owner;
				try {
					screen.migrate();
				} catch (Exception e) {
					ArbGlobal.addError("Acc7753", e);
					screen.showMesDialog(R.string.error, String.valueOf(e.getMessage()));
				} finally {
					screen.closeDialogWait(null);
				}
				screen.runOnUiThread(new TaskRunnable(screen, 27));
				break;
			}
			case 0:
				// No owner: writes the values that waited for a database into the open one.
				Settings.commitSettings();
				break;
			case 3: {
				// Refresh asked in a report's dialog: the data loads here, then shows (TaskRunner 22).
				ReportActivity report = ((DialogClickListener) owner).activity;
				report.loadData();
				report.runOnUiThread(new app.tasks.TaskRunner(this, 22));
				break;
			}
			case 11: {
				// Stores the new fingerprint of the user, then the screen shows it (TaskRunnable 3).
				ChangeFingerprint screen = (ChangeFingerprint) owner;
				ArbDbStatement st = AppGlobals.getDb().compileStatement(
						" update Users set Fingerprint = ?, ModifiedDate = ? where GUID = ? ");
				st.bindStr(1, screen.newFingerprint);
				st.bindDateTime(2, AppGlobals.getDateTimeNow());
				st.bindGuid(3, screen.userGuid);
				st.executeUpdate();
				screen.runOnUiThread(new TaskRunnable(this, 3));
				break;
			}
			case 23: {
				// Counts the barcode of the manual inventory: found, the field clears and the list
				// loads again (TaskRunnable 22); not found, the field keeps it and the focus (23).
				ManualInventory inventory = (ManualInventory) owner;
				if (inventory.addCount(inventory.pendingBarcode)) {
					inventory.runOnUiThread(new TaskRunnable(new ClearHolder(inventory, inventory.inventoryGUID), 22));
				} else {
					inventory.showMes(R.string.material_not_found);
					inventory.runOnUiThread(new TaskRunnable(this, 23));
				}
				break;
			}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc904", e);
		}
	}
}
