package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Brings a line of the order lines into view on the UI thread: code 0 the first (a new list),
 * 1 the adapter's position (the line just added), drawn as chosen.
 */
public final class AdapterAction implements Runnable {
    public final OrderLinesAdapter adapter;
    public final int code;

    public AdapterAction(OrderLinesAdapter adapter, int code) {
        this.adapter = adapter;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            PosTouchBase screen = (PosTouchBase) adapter.activity;
            switch (code) {
                case 0:
                    adapter.selected = -1;
                    screen.listView.setSelection(0);
                    break;
                case 1:
                    adapter.selected = adapter.position;
                    screen.listView.setSelection(adapter.position);
                    break;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7724", e);
        }
    }
}
