package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The balance of the POS cash box (the cash account of the default POS pattern) over posted entries.
 * Jobs that move money through it read it again (e.g. bill migration, TaskRunnable 27).
 */
public final class CashBalance {
    public volatile double value;

    /** Reads the balance again; reason names the job that asked, for the log. */
    public void reloadBalance(String reason) {
        try {
            ArbDbSQL sql = AppGlobals.getDb();
            String account = sql.getValueGuid("PosPatterns", "DefCashAccGUID", "GUID = ?", AppFlags.posPatternsDef);
            // The balance is logged under reason.
            value = AccountUtils.getTransferAmount(account, reason, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc7780", e);
        }
    }
}
