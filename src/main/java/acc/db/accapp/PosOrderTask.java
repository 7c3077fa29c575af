package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Reads the lines of the order screen's transaction off the UI thread; DeferredAction 6 then shows
 * them (from the top when resetList, else at the line just added when touched).
 */
public final class PosOrderTask extends Thread {
    public final Object activity;
    public final boolean resetList;
    public final boolean touched;

    public PosOrderTask(PosOrder activity, boolean resetList, boolean touched) {
        this.activity = activity;
        this.resetList = resetList;
        this.touched = touched;
    }

    @Override
    public void run() {
        PosOrder order = (PosOrder) activity;
        try {
            // One read at a time: a read started before a line was added cannot be shown last.
            synchronized (order) {
                OrderLinesAdapter lines = new OrderLinesAdapter(order, order.currentGuid);
                lines.position = touched ? lines.getCount() - 1 : 0;
                lines.soundEnabled = touched;
                order.adapter = lines;
                order.runOnUiThread(new DeferredAction(this, 6));
                order.runOnUiThread(new RefreshAction(false, 11, order));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7725", e);
        }
    }
}
