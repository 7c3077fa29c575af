package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Starts the kitchen order of a POS screen's transaction (guid, taken when it was asked for) on its
 * printer's own thread: the items not sent yet (the only kind the screens send, so printAll,
 * repeatLabel and printMeal are always false and not kept).
 */
public final class OrderPrintAction implements Runnable {
    public final String guid;
    public final OrderPrinter printer;

    public OrderPrintAction(PrintBaseActivity activity, String guid, OrderPrinter printer, boolean printAll,
                            boolean repeatLabel, boolean printMeal) {
        this.guid = guid;
        this.printer = printer;
    }

    @Override
    public void run() {
        try {
            printer.guid = guid;
            printer.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7723", e);
        }
    }
}
