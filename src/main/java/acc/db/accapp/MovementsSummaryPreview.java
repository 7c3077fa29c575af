/*
 * Fills a seven-row summary table for the report's dateFrom to dateTo range. It reads bill totals
 * by bill type, ledger debit and credit sums from posted bonds not linked to bills, and a goods
 * value from AccountUtils. Filters come from intent extras: a cost GUID widened to its cost tree,
 * an account GUID widened to its account tree for bonds only, and a prepared patternsWhere GUID
 * list. Net rows are differences; for example, invoices of 1000 and returns of 150 give a net of
 * 850.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

@SuppressWarnings("unused")
public class MovementsSummaryPreview extends ReportPreview {

    // extras
    public String  costGuid;
    /**
     * isCost, costIndex and fieldPrice are only passed on to AccountUtils.getGoodsValue.
     */
    public boolean isCost = false;
    public int     costIndex = 0;
    public String  fieldPrice = "";

    @Override
    public final void fillReport(ReportTable reportTable) {
        try {
            /*
             * extras
             */
            costGuid = getExtrasGUID("costGUID");
            // Filters only the bonds query; the bill totals ignore it.
            final String accountGuid = getExtrasGUID("accountGUID");
            final String patternsWhere = getExtrasStr("patternsWhere");
            isCost = getExtrasBool("isCost");
            costIndex = getExtrasInt("indexCost");
            fieldPrice = getExtrasStr("fieldPrice");
            // Totals start at 0, so a bill type with no rows shows 0.
            double billsInvoice = 0;
            double billsInvoiceReturn = 0;
            double billsPurchase = 0;
            double billsPurchaseReturn = 0;
            double amountLedgerDebit = 0;
            double amountLedgerCredit = 0;
            // read bills
            String sqlSub;
            String sql;
            // ------- bills----------------------------------------------------------------------------------------------------------------------------------------
            sql = " select " +
                    "   BillsPatterns.BillType,  " +
                    "   sum(Bills.TotalFinal) as TotalFinal " +
                    " from Bills " +
                    "  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
            sql += "  " +
                    " where (Bills.Date >= '" + dateFrom + "' and Bills.Date <= '" + dateTo + "') ";
            sql += " " + // BillsPatterns
                    " and (BillsPatterns.BillType = 0" +
                    " or BillsPatterns.BillType = 1" +
                    " or BillsPatterns.BillType = 2" +
                    " or BillsPatterns.BillType = 3" +
                    ") ";
            // Only bill patterns with Type 1 are counted, and only posted bills that are not in
            // the recycle bin.
            sql += " and (BillsPatterns.Type = 1) ";
            sql += " and (Bills.IsPosted = 1) ";
            sql += " and (Bills.IsRecycleBin = 0) ";
            // An all-zero GUID means no cost filter; otherwise the cost and its subtree are
            // matched.
            if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (Bills.CostGUID in (" + GuidUtils.getCostTreeGuids(costGuid, true) + ")) ";
            }
            // An empty string means every pattern is included.
            if (!patternsWhere.equals("")) {
                sql += " and Bills.BillsPatternsGUID in (" + patternsWhere + ")";
            }
            // Grouping gives at most one row per bill type, which is mapped as 0 purchase, 1
            // invoice, 2 purchase return and 3 invoice return.
            sql += " group by BillsPatterns.BillType ";
            ArbDbCursor rs;
            rs = AppGlobals.getDb().rawQuery(sql);
            try {
                rs.moveToFirst();
                while (!rs.isAfterLast()) {
                    final int    billType = rs.getInt("BillType");
                    final double billTotal = rs.getDouble("TotalFinal");
                    if (billType == 0) {
                        billsPurchase = billTotal;
                    } else if (billType == 1) {
                        billsInvoice = billTotal;
                    } else if (billType == 2) {
                        billsPurchaseReturn = billTotal;
                    } else if (billType == 3) {
                        billsInvoiceReturn = billTotal;
                    }
                    rs.moveToNext();
                }
            }
            finally {
                rs.close();
            }
            /*
             * ---------------------  bonds ---------------------
             */
            sql = " select  " +
                    "   sum(EntryBondsItems.Debit) as Debit, " +
                    "   sum(EntryBondsItems.Credit) as Credit " +
                    " from Bonds " +
                    " inner join EntryBonds on EntryBonds.GUID = Bonds.EntryGUID " +
                    " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID " +
                    " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID ";
            sql += " where (EntryBonds.Date >= '" + dateFrom + "' and EntryBonds.Date <= '" + dateTo + "') ";
            sql += " and (Bonds.IsRecycleBin = 0) ";
            sql += " and (EntryBonds.IsPosted = 1) ";
            sqlSub = " select EntryGUID from Bills ";
            // Entries referenced by any bill's EntryGUID are left out, so amounts already in the
            // bill totals are not added again.
            sql += " and EntryBonds.GUID not in (" + sqlSub + ") ";
            if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (EntryBondsItems.CostGUID in (" + GuidUtils.getCostTreeGuids(costGuid, true) + ")) ";
            }
            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountTreeGuids(0, accountGuid, true) + ") ";
            }
            if (!patternsWhere.equals("")) {
                // Coalesce turns a bond with no pattern into the all-zero GUID, so it matches only
                // if patternsWhere contains that GUID.
                sql += " and (Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') in (" + patternsWhere + ") )";
            }
            ArbDbCursor rsBonds;
            rsBonds = AppGlobals.getDb().rawQuery(sql);
            try {
                rsBonds.moveToFirst();
                // Without group by the sums form a single row; the loop keeps that row's values.
                while (!rsBonds.isAfterLast()) {
                    amountLedgerDebit = rsBonds.getDouble("Debit");
                    amountLedgerCredit = rsBonds.getDouble("Credit");
                    rsBonds.moveToNext();
                }
            }
            finally {
                rsBonds.close();
            }
            final double goodsValue = AccountUtils.getGoodsValue(fieldPrice,  isCost, dateFrom, dateTo, costGuid, costIndex);
            // fill report table
            int r;
            int c;
            // Cells are indexed [column][row]; c moves across label/value pairs within each row.
            r = 0; c = 0;
            reportTable.cells[c++][r] = getLabel(2131888342); // invoice
            reportTable.cells[c++][r] = AppMode.formatNumber(billsInvoice, false);
            reportTable.cells[c++][r] = getLabel(2131888349);  // return invoice
            reportTable.cells[c++][r] = AppMode.formatNumber(billsInvoiceReturn, false);
            r = 1; c = 0;
            double net;
            net = billsInvoice - billsInvoiceReturn;
            reportTable.cells[c++][r] = getLabel(2131887933);
            reportTable.cells[c++][r] = AppMode.formatNumber(net, false);
            r = 2; c = 0;
            reportTable.cells[c++][r] = getLabel(2131888240);
            reportTable.cells[c++][r] = AppMode.formatNumber(billsPurchase, false);
            reportTable.cells[c++][r] = getLabel(2131888242); // return purchase
            reportTable.cells[c++][r] = AppMode.formatNumber(billsPurchaseReturn, false);
            r = 3; c = 0;
            net = billsPurchase - billsPurchaseReturn;
            reportTable.cells[c++][r] = getLabel(2131887932);
            reportTable.cells[c++][r] = AppMode.formatNumber(net, false);
            r = 4; c = 0;
            reportTable.cells[c++][r] = getLabel(2131888273);
            reportTable.cells[c++][r] = AppMode.formatNumber(amountLedgerDebit, false);
            reportTable.cells[c++][r] = getLabel(2131888065);
            reportTable.cells[c++][r] = AppMode.formatNumber(amountLedgerCredit, false);
            r = 5; c = 0;
            // Net ledger is debit minus credit; for example, 500 and 200 give 300.
            net = amountLedgerDebit - amountLedgerCredit;
            reportTable.cells[c++][r] = getLabel(2131887930);
            reportTable.cells[c++][r] = AppMode.formatNumber(net, false);
            r = 6; c = 0;
            reportTable.cells[c++][r] = getLabel(2131888809);
            reportTable.cells[c++][r] = AppMode.formatNumber(goodsValue, false);
        }
        catch (Exception e) {
            // Any failure is logged as Acc025 and the remaining cells are left unfilled.
            ArbGlobal.addError("Acc025", e);
        }
    }

}
