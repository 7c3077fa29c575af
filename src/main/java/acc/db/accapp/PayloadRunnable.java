package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Posted to a screen by a worker thread: source is the posting thread (or screen), payload what it
 * loaded.
 */
public final class PayloadRunnable implements Runnable {
	public final Object source;
	public final Object payload;
	public final int code;

	public PayloadRunnable(Object source, Object payload, int code) {
		this.source = source;
		this.payload = payload;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			switch (code) {
			case 28:
				// The POS transactions of the admin screen.
				((PosAdmin) ((app.tasks.ActionThread) source).target).listView.setAdapter((ItemAdapter) payload);
				break;
			case 1: { // the licence status text, HTML
				StatusPanel panel = (StatusPanel) ((app.tasks.ActionThread) source).target;
				panel.text = (String) payload;
				panel.setState(3);
				break;
			}
			case 2: { // the update server's answer
				WiFiEx.CheckThread check = (WiFiEx.CheckThread) source;
				check.screen.statusText.setText((String) payload);
				check.screen.downloadButton.setEnabled(check.found);
				break;
			}
			case 3: // the branch's name
				((CardBranchs) source).nameText.setText((String) payload);
				break;
			// The selected material with its quantity at the materials list's new date.
			case 19: {
				ListMaterials list = ((ListMaterialsClickListener) ((app.tasks.ActionThread) source).target).list;
				SelectedMaterial material = (SelectedMaterial) payload;
				ScanHandler handler = list.scanHandler;
				if (handler == null) {
					break;
				}
				for (int i = 0; i < handler.shown.size(); i++) {
					if (handler.shown.get(i).guid.equals(material.guid)) {
						handler.shown.get(i).qty = material.qty;
						handler.selectPosition(i);
						break;
					}
				}
				break;
			}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc901", e);
		}
	}
}
