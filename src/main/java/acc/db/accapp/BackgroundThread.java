package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background work by mode for the screen or listener in target.
 */
public final class BackgroundThread extends Thread {
	public final Object target;
	public final int mode;

	public BackgroundThread(Object target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			switch (mode) {
			case 18:
				// The rows of a role list (RoleSystem).
				((RoleSystem) target).loadAdapter();
				break;
			case 19: { // the currency exchanges, shown by TaskRunnable 8
				ExchangeCurrencies screen = (ExchangeCurrencies) target;
				screen.loadList();
				screen.runOnUiThread(new TaskRunnable(new HostHolder(screen, screen.adapter), 8));
				screen.runOnUiThread(new DeferredAction(screen.adapter, 25));
				break;
			}
			case 21:
				((CardBranchs) target).loadBranch();
				break;
			case 22:
				((CardMaterials) target).loadItems();
				break;
			case 23: { // the users, shown by TaskRunnable 4
				CardUsers screen = (CardUsers) target;
				screen.adapter.loadUsers();
				screen.runOnUiThread(new TaskRunnable(screen.adapter, 4));
				break;
			}
			case 24: { // the materials found, shown by TaskRunnable 9
				ResultCallback screen = (ResultCallback) target;
				screen.adapter.search(screen.searchText);
				screen.runOnUiThread(new TaskRunnable(screen.adapter, 9));
				break;
			}
			case 20: { // the reconciliations, shown by DeferredAction 12
				ReconciliationBalance screen = (ReconciliationBalance) target;
				screen.loadList();
				screen.runOnUiThread(new DeferredAction(new ActivityAction(screen), 12));
				screen.runOnUiThread(new DeferredAction(screen.adapter, 13));
				break;
			}
			case 27: { // a printer search on the printer card
				CardPrinters card = (CardPrinters) target;
				printing.PrinterSettings found = card.findPrinter();
				if (found == null) {
					card.runOnUiThread(new app.tasks.TaskRunner(this, 27));
				} else {
					// Any kind past 28 hands the TaskContext to TaskRunner 28 on the card's UI thread.
					new app.tasks.TaskRunner(new TaskContext(card, found, null), 29).run();
					card.runOnUiThread(new CardPrinters.SearchEnd(card));
				}
				break;
			}
			case 28: { // the stored printer of the printer card
				CardPrinters card = (CardPrinters) target;
				new app.tasks.TaskRunner(new TaskContext(card, CardPrinters.loadPrinter(card.printerGuid), null), 29).run();
				break;
			}
			case 1:
				// A document screen's reload: its steps run on the UI thread (TaskRunner 4).
				((BaseDocumentActivity) target).runOnUiThread(new app.tasks.TaskRunner(this, 4));
				break;
			case 17: { // the licence server's answer for a status panel
				StatusPanel panel = (StatusPanel) target;
				Licensing.check(panel.activity);
				panel.activity.runOnUiThread(new app.tasks.TaskRunner(panel, 17));
				break;
			}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc903", e);
		}
	}
}
