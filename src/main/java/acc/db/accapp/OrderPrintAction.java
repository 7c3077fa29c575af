package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Starts the kitchen order of a POS screen's transaction (guid, taken when it was asked for) on its
 * printer's own thread.
 */
public final class OrderPrintAction implements Runnable {
    public final PrintBaseActivity activity;
    public final String guid;
    public final OrderPrinter printer;
    public final boolean printAll;
    public final boolean repeatLabel;
    public final boolean printMeal;

    public OrderPrintAction(PrintBaseActivity activity, String guid, OrderPrinter printer, boolean printAll,
                            boolean repeatLabel, boolean printMeal) {
        this.activity = activity;
        this.guid = guid;
        this.printer = printer;
        this.printAll = printAll;
        this.repeatLabel = repeatLabel;
        this.printMeal = printMeal;
    }

    @Override
    public void run() {
        try {
            printer.guid = guid;
            printer.printAll = printAll;
            printer.repeatLabel = repeatLabel;
            printer.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7723", e);
        }
    }
}
