package acc.db.accapp;

import acc.db.acclib.PricePolicySpinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Account balances and stock values, read from posted documents only.
 */
public final class AccountUtils {

    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    private AccountUtils() {
    }

    /**
     * The account and the accounts below it, down to depth levels (0: all), as a quoted IN list.
     */
    public static String getAccountTreeGuids(int depth, String accountGuid, boolean includeSelf) {
        return GuidUtils.getTreeGuids("Accounts", accountGuid, includeSelf, depth);
    }

    /**
     * What a fund (cash box or bank account) holds and so can be transferred: debit minus credit of
     * its posted entries; with userOnly, only the entries of the logged-in user.
     */
    public static double getTransferAmount(String fundGuid, String fundName, boolean userOnly) {
        String sql = " select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance "
                + " from EntryBonds inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                + " where EntryBondsItems.AccountGUID = ?"
                + " and EntryBonds.IsPosted = 1 and EntryBonds.IsRecycleBin = 0 ";
        if (userOnly) {
            sql += " and EntryBonds.UserGUID = ?";
        }
        ArbDbCursor cursor = userOnly ? AppGlobals.getDb().rawQuery(sql, fundGuid, AppGlobals.userGuid)
                : AppGlobals.getDb().rawQuery(sql, fundGuid);
        try {
            double balance = cursor.moveToFirst() ? cursor.getDouble("Balance") : 0;
            ArbGlobal.addMes("transfer amount " + fundName + ": " + balance);
            return balance;
        } finally {
            cursor.close();
        }
    }

    /**
     * The value of the goods in stock at dateTo, from posted bills (dateFrom is not needed: stock
     * counts from the first bill). fieldPrice is a price column ("Materials.PriceConsumer"); with
     * isCost, or with "PriceNull", goods are valued at cost instead, by the PricePolicySpinner
     * index: costIndex 0 the first purchase price, 1 the last, 2 the average. costGuid (not the
     * all-zero GUID) limits the bills to that cost center and those below it.
     */
    public static double getGoodsValue(String fieldPrice, boolean isCost, String dateFrom, String dateTo,
                                       String costGuid, int costIndex) {
        // posted may stand twice in the query; numbered arguments bind each value once.
        String posted = " Bills.IsPosted = 1 and Bills.IsRecycleBin = 0 and Bills.Date <= ?1";
        if (!costGuid.equals(ZERO_GUID)) {
            posted += " and Bills.CostGUID in (" + GuidUtils.treeSql("Cost", "?2") + ") ";
        }
        String lines = " from BillItems "
                + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";

        // Purchases, sale returns and goods in add stock; the other bill types take it away.
        String stock = " select BillItems.MaterialGUID as MaterialGUID, "
                + " sum(case when BillsPatterns.BillType in (0, 3, 4) then BillItems.Qty + BillItems.BonusQty "
                + " else -(BillItems.Qty + BillItems.BonusQty) end) as Qty "
                + lines + " where " + posted + " group by BillItems.MaterialGUID ";

        String purchases = lines + " where BillsPatterns.BillType = 0 "
                + " and BillItems.MaterialGUID = Stock.MaterialGUID and " + posted;
        String price;
        if (isCost || fieldPrice.equals("PriceNull")) {
            if (costIndex == PricePolicySpinner.POLICY_AVERAGE) {
                price = "(select sum(BillItems.Qty * BillItems.Price) / nullif(sum(BillItems.Qty), 0) " + purchases + ")";
            } else {
                String order = costIndex == PricePolicySpinner.POLICY_FIRST ? "" : " desc";
                price = "(select BillItems.Price " + purchases + " order by Bills.Date" + order + ", Bills.Number" + order + " limit 1)";
            }
        } else {
            price = fieldPrice;
        }

        String sql = " select Coalesce(sum(Stock.Qty * Coalesce(" + price + ", 0)), 0) as Value "
                + " from (" + stock + ") as Stock "
                + " inner join Materials on Materials.GUID = Stock.MaterialGUID ";
        ArbDbCursor cursor = costGuid.equals(ZERO_GUID) ? AppGlobals.getDb().rawQuery(sql, dateTo)
                : AppGlobals.getDb().rawQuery(sql, dateTo, costGuid);
        try {
            return cursor.moveToFirst() ? cursor.getDouble("Value") : 0;
        } finally {
            cursor.close();
        }
    }
}
