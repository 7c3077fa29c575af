package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Reads the saved fund movement of the pattern for the fund account and date into the screen's
 * rows, then rebuilds its list (loadFundList posts TaskRunnable 28). Mode 0 loads the screen;
 * mode 1 follows a change of the fund account (FundValueHandler) once the screen is ready, and
 * shows the new account's rows in place of the old ones.
 */
public final class FundLoadThread extends Thread {
    public final MovementFund fund;
    public final String accountGuid;
    public final String date;
    public final int mode;

    public FundLoadThread(MovementFund fund, String accountGuid, String date, int mode) {
        this.fund = fund;
        this.accountGuid = accountGuid;
        this.date = date;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            if (mode == 0 || fund.isReady) {
                readItems(fund, accountGuid, date);
                fund.loadFundList(accountGuid, date, mode == 1);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1710", e, fund.errorTag);
        } finally {
            fund.closeDialogWait(null);
        }
    }

    /**
     * The Bonds row of the fund movement (pattern, fund account, date), as {bond GUID, entry GUID},
     * or null when none was saved.
     */
    static String[] findBond(MovementFund fund, String accountGuid, String date) {
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select GUID, EntryGUID from Bonds "
                + " where BondsPatternsGUID = ? and AccountGUID = ? and Date = ?"
                + " and IsRecycleBin = 0 order by Number desc ", fund.patternGuid, accountGuid, date);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new String[]{cursor.getGuid("GUID"), cursor.getGuid("EntryGUID")};
        } finally {
            cursor.close();
        }
    }

    /**
     * Fills fund.items with the rows saved for the fund account and date: the entry lines of the
     * other accounts (the fund's own lines mirror them). No saved movement gives no rows.
     */
    static void readItems(MovementFund fund, String accountGuid, String date) {
        int count = 0;
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            String[] bond = findBond(fund, accountGuid, date);
            if (bond != null) {
                String name = AppGlobals.getNameField();
                ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select EntryBondsItems.GUID as GUID, "
                        + " EntryBondsItems.AccountGUID as AccountGUID, EntryBondsItems.Debit as Debit, "
                        + " EntryBondsItems.Credit as Credit, EntryBondsItems.Notes as Notes, "
                        + " EntryBondsItems.CostGUID as CostGUID, Accounts.Code as Code, Accounts." + name + " as Name, "
                        + " Coalesce(Cost." + name + ", '') as CostName "
                        + " from EntryBondsItems "
                        + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                        + " left join Cost on Cost.GUID = EntryBondsItems.CostGUID "
                        + " where EntryBondsItems.ParentGUID = ? and EntryBondsItems.AccountGUID <> ?"
                        + " order by EntryBondsItems.Number ", bond[1], accountGuid);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast() && count < fund.items.length) {
                        FundItem item = new FundItem();
                        item.level = count + 1;
                        item.guid = cursor.getGuid("GUID");
                        item.accountGuid = cursor.getGuid("AccountGUID");
                        item.code = cursor.getStr("Code");
                        item.name = cursor.getStr("Name");
                        item.debit = cursor.getDouble("Debit");
                        item.credit = cursor.getDouble("Credit");
                        item.note = cursor.getStr("Notes");
                        item.costGuid = cursor.getGuid("CostGUID");
                        item.costName = cursor.getStr("CostName");
                        fund.items[count] = item;
                        count++;
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        fund.itemCount = count - 1;
    }
}
