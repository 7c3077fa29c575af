package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Refreshes the order screen on the UI thread. code 10: the tables' colours and the lines (the
 * periodic refresh; resetList shows the lines from the top); 11: the number and total shown.
 */
public final class RefreshAction implements Runnable {
    public final boolean resetList;
    public final int code;
    public final PosOrder screen;

    public RefreshAction(boolean resetList, int code, PosOrder screen) {
        this.resetList = resetList;
        this.code = code;
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            switch (code) {
                case 10:
                    screen.refreshTables();
                    new PosOrderTask(screen, resetList, false).start();
                    break;
                case 11:
                    screen.showTotal();
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc7726", e);
        }
    }
}
