package acc.db.accapp;

/**
 * The idle timer of the order screen (DelayedTask 4, DeferredAction 4): after timerScreenSaver x 10
 * idle seconds the screen leaves the order it shows and waits for a table to be chosen.
 */
public final class OrderMonitor {
    public final PosOrder order;
    public volatile boolean isEnableOrder;
    /** Seconds since the user last touched the screen. */
    public int idleCount;

    public OrderMonitor(PosOrder order) {
        this.order = order;
    }

    /** Runs on every idle tick past the limit, so it only acts while an order is shown. */
    public void onIdle() {
        if (!order.currentGuid.equals(PosBaseActivity.ZERO_GUID) || !order.tableGuid.equals(PosBaseActivity.ZERO_GUID)) {
            order.showTable(-1);
        }
    }
}
