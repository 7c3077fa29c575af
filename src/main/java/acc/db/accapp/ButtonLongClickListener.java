package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ButtonLongClickListener implements View.OnLongClickListener {
	public final Object owner;
	public final int code;

	public ButtonLongClickListener(Object owner, int code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			switch (code) {
			case 16: { // long press on Add of a fund movement: what the fund holds to transfer
				MovementFund fund = (MovementFund) owner;
				android.content.Intent intent = new android.content.Intent(fund, UpdateTransferAmount.class);
				intent.putExtra("GUID", fund.accountEdit.getGUID());
				intent.putExtra("Name", fund.accountEdit.getName());
				fund.startActivity(intent);
				return true;
			}
			case 5: { // long press on a POS screen's Receipt: the receipt on the screen, not printed
				PosTouchBase pos = (PosTouchBase) owner;
				pos.printReceiptPreview(false, pos.currentGuid, false, false, null);
				return true;
			}
			case 4: { // long press on the login dialog's exit: the database list instead
				new app.tasks.TaskRunner(owner, 7).run();
				LoginTask.complete();
				AppGlobals.mainActivity.showDatabaseManagement(false, "");
				return true;
			}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc906", e);
		}
		return false;
	}
}
