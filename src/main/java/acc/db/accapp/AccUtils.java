package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;

/**
 * Accounting helpers of the report screens.
 */
public final class AccUtils {

    /** Saved sort orders of the lists, by list name. */
    public static final GridSettings.Store gridSettingsStore = new GridSettings.Store();

    private AccUtils() {
    }

    /**
     * The cost center and those one level below it, as a quoted IN list: the ledger's opening
     * balance takes the same costs, so that the running balance agrees with the rows.
     */
    public static String getCostGUIDs(String costGuid, boolean includeSelf) {
        return GuidUtils.getTreeGuids("Cost", costGuid, includeSelf, 1);
    }

    /**
     * The date of the account's latest reconciliation when it is later than date, else date: a
     * ledger from a reconciliation starts at the agreed balance.
     */
    public static String getReconciliationDate(String date, String accountGuid) {
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select max(Date) as Date from Reconciliation "
                + " where AccountGUID = ?", accountGuid);
        try {
            if (cursor.moveToFirst()) {
                String last = cursor.getStr("Date");
                if (!last.equals("") && last.compareTo(date) > 0) {
                    return last;
                }
            }
        } finally {
            cursor.close();
        }
        return date;
    }
}
