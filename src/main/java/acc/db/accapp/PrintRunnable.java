package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The end of a kitchen order on the order screen (ActionThread 17), on the UI thread: code 0 it may
 * not be posted, so nothing is printed; 1 the ticket drawn from the transaction is sent, and the
 * transaction is marked as sent so that its table shows it.
 */
public final class PrintRunnable implements Runnable {
    public final Object source;
    public final int code;

    public PrintRunnable(Object source, int code) {
        this.source = source;
        this.code = code;
    }

    @Override
    public void run() {
        app.tasks.ActionThread thread = (app.tasks.ActionThread) source;
        PosOrder order = (PosOrder) thread.target;
        try {
            switch (code) {
                case 0:
                    order.orderPrint = null;
                    break;
                case 1:
                    if (order.orderPrint == null || !order.orderPrint.print()) {
                        order.showMes(R.string.pos_nothing_to_print);
                        break;
                    }
                    ArbDbStatement st = AppGlobals.getDb().compileStatement("update Pos set Printer = 1 where GUID = ?");
                    st.bindGuid(1, (String) thread.argument);
                    st.executeUpdate();
                    order.refreshTables();
                    new PosOrderTask(order, false, false).start();
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7727", e);
        }
    }
}
