package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The fund account of the movement changed (FundValueHandler): mode 1 reads the rows saved for
 * the new account and date, and shows them in place of the old account's rows.
 */
public final class FundTransferThread extends Thread {
    public final MovementFund fund;
    public final String accountGuid;
    public final String date;
    public final int mode;

    public FundTransferThread(MovementFund fund, String accountGuid, String date, int mode) {
        this.fund = fund;
        this.accountGuid = accountGuid;
        this.date = date;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            switch (mode) {
                case 1:
                    if (!fund.isReady) {
                        break;
                    }
                    FundLoadThread.readItems(fund, accountGuid, date);
                    fund.loadFundList(accountGuid, date, true);
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1711", e, fund.errorTag);
        } finally {
            fund.closeDialogWait(null);
        }
    }
}
