/*
 * Writes or prints the fund movement that MovementFund holds in memory, on a worker thread. Saving
 * copies the screen's rows, then checks the fund account, finds any saved movement with findBond
 * and checks that posting is allowed. Inside one database transaction it inserts, updates or
 * deletes the Bonds row and its EntryBonds header, then rewrites every entry line. Each path,
 * whether it succeeds, stops early or fails, ends by closing the wait dialog, and the screen is
 * closed only after a save that counts as done.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 1 saves the fund movement shown on the screen; mode 0 prints it (flag: share instead).
 * A fund movement is one Bonds row per pattern, fund account and date, with its entry: for each
 * row, a line of the row's account and a mirrored line of the fund account.
 */
public final class FundActionThread extends Thread {
    /**
     * The all-zero GUID that the fund account field holds when no account has been chosen.
     */
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public final MovementFund fund;
    public final String date;
    public final String dateTime;
    /** Save: close the screen afterwards. Print: share instead of printing. */
    public final boolean flag;
    /**
     * 1 saves; any other value prints or shares.
     */
    public final int mode;

    public FundActionThread(MovementFund fund, String date, String dateTime, boolean flag, int mode) {
        this.fund = fund;
        this.date = date;
        this.dateTime = dateTime;
        this.flag = flag;
        this.mode = mode;
    }

    /**
     * Runs on its own thread, so every result reaches the user through fund's message and dialog
     * methods.
     */
    @Override
    public void run() {
        switch (mode) {
            case 1:
                save();
                break;
            default:
                try {
                    fund.printData(flag);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1712", e, fund.errorTag);
                } finally {
                    // Runs even when printing throws, so the wait dialog never stays up after a
                    // print.
                    fund.closeDialogWait(null);
                }
                break;
        }
    }

    /**
     * Sets saved only when nothing remains to be kept, so the finally block can close the screen
     * safely when flag asks for it.
     */
    private void save() {
        MovementFund f = fund;
        boolean saved = false;
        try {
            String accountGuid = f.accountEdit.getGUID();
            // itemCount is the index of the last row, not a count: with three rows it is 2 and
            // rows gets length 3. With no rows it is -1, so rows is empty.
            FundItem[] rows = new FundItem[f.itemCount + 1];
            System.arraycopy(f.items, 0, rows, 0, rows.length);
            // With no fund account nothing can be written, but an empty screen still counts as
            // saved.
            if (accountGuid.equals(ZERO_GUID)) {
                // With no rows there is nothing to keep, so leaving is not held up.
                saved = rows.length == 0;
                if (!saved) {
                    AppGlobals.showMessage(R.string.MustSelectAccount);
                }
                return;
            }
            ArbDbSQL db = AppGlobals.getDb();
            // Yields {Bonds GUID, entry GUID} of the newest movement that is not in the recycle
            // bin for this pattern, account and date, or null.
            String[] bond = FundLoadThread.findBond(f, accountGuid, date);
            // There is nothing saved and nothing to save, so the result is treated as saved
            // without touching the database.
            if (bond == null && rows.length == 0) {
                saved = true;
                return;
            }
            // Writes refused, or a demo at its limit of documents.
            if (!AppGlobals.canPost(f)) {
                f.showMes(R.string.cannot_post);
                return;
            }
            db.transactionBegin();
            try {
                if (rows.length == 0) {
                    // bond is non-null here, because the no-bond, no-rows case has already
                    // returned.
                    deleteBond(db, bond);
                } else {
                    // An update reuses the existing entry, so the movement keeps its numbers, and
                    // the lines are then written from scratch.
                    String entryGuid = bond == null ? insertBond(db, accountGuid) : updateBond(db, bond);
                    insertLines(db, entryGuid, accountGuid, rows);
                }
                db.transactionSuccess();
            } catch (Exception e) {
                // Undoes every write of this save before the outer catch logs the error and
                // reports it.
                db.transactionRollback();
                throw e;
            }
            saved = true;
            f.showMes(R.string.done_saveing);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1713", e, f.errorTag);
            f.showMes(R.string.error);
        } finally {
            // Runs on every path, including the early returns. The screen closes only when the
            // save counts as done and flag is set.
            f.closeDialogWait(null);
            if (saved && flag) {
                f.finish();
            }
        }
    }

    /** A new entry and its Bonds row; returns the entry's GUID. */
    private String insertBond(ArbDbSQL db, String accountGuid) {
        // The entry and the Bonds row share one "now" for ModifiedDate and use currency rate 1,
        // and neither is posted or in the recycle bin.
        String entryGuid = ArbSQLGlobal.newGuid();
        String now = AppGlobals.getDateTimeNow();
        ArbDbStatement entry = db.compileStatement(" insert into EntryBonds (GUID, Number, Date, DateTime, Notes, "
                + " CurrencyGUID, CurrencyVal, IsPosted, IsRecycleBin, ModifiedDate, UserGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        int i = 1;
        entry.bindGuid(i++, entryGuid);
        // Entry numbers run across all entries: if the highest is 41, this one gets 42.
        entry.bindInt(i++, AppGlobals.getLastNumber("EntryBonds", "") + 1);
        entry.bindDate(i++, date);
        entry.bindDateTime(i++, dateTime);
        entry.bindStr(i++, fund.patternName);
        entry.bindGuid(i++, AppGlobals.currency.guid);
        entry.bindDouble(i++, 1);
        entry.bindBool(i++, false);
        entry.bindBool(i++, false);
        entry.bindDateTime(i++, now);
        entry.bindGuid(i++, AppGlobals.userGuid);
        entry.executeInsert();

        ArbDbStatement bond = db.compileStatement(" insert into Bonds (GUID, Number, Date, DateTime, Notes, "
                + " BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal, IsRecycleBin, "
                + " ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        i = 1;
        bond.bindGuid(i++, ArbSQLGlobal.newGuid());
        // Bonds numbers run separately for each pattern: if this pattern's highest number is 7,
        // the new row gets 8, whatever other patterns hold.
        bond.bindInt(i++, AppGlobals.getLastNumber("Bonds", "BondsPatternsGUID = ?", fund.patternGuid) + 1);
        bond.bindDate(i++, date);
        bond.bindDateTime(i++, dateTime);
        bond.bindStr(i++, fund.patternName);
        bond.bindGuid(i++, fund.patternGuid);
        bond.bindGuid(i++, accountGuid);
        bond.bindGuid(i++, entryGuid);
        bond.bindGuid(i++, AppGlobals.currency.guid);
        bond.bindDouble(i++, 1);
        bond.bindBool(i++, false);
        bond.bindDateTime(i++, now);
        bond.bindGuid(i++, AppGlobals.userGuid);
        bond.executeInsert();
        return entryGuid;
    }

    /** Stamps an existing movement and drops its old lines; returns its entry's GUID. */
    private String updateBond(ArbDbSQL db, String[] bond) {
        String now = AppGlobals.getDateTimeNow();
        // Date is left as it is, because findBond matched the movement by date.
        ArbDbStatement update = db.compileStatement(" update Bonds set DateTime = ?, ModifiedDate = ?, EditorGUID = ? where GUID = ? ");
        update.bindDateTime(1, dateTime);
        update.bindDateTime(2, now);
        update.bindGuid(3, AppGlobals.userGuid);
        update.bindGuid(4, bond[0]);
        update.executeUpdate();
        ArbDbStatement entry = db.compileStatement(" update EntryBonds set DateTime = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
        entry.bindDateTime(1, dateTime);
        entry.bindDateTime(2, now);
        entry.bindGuid(3, AppGlobals.userGuid);
        entry.bindGuid(4, bond[1]);
        entry.executeUpdate();
        // Drops the old lines, so that insertLines does not add a second copy of them.
        ArbDbStatement lines = db.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
        lines.bindGuid(1, bond[1]);
        lines.executeUpdate();
        return bond[1];
    }

    /** Every row removed: the movement goes, for good when the pattern deletes finally, else to the recycle bin. */
    private void deleteBond(ArbDbSQL db, String[] bond) {
        // Deletes the children before the parents: first the lines, then the entry, then the Bonds
        // row.
        if (fund.isDeleteFinal) {
            ArbDbStatement lines = db.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
            lines.bindGuid(1, bond[1]);
            lines.executeUpdate();
            ArbDbStatement entry = db.compileStatement(" delete from EntryBonds where GUID = ? ");
            entry.bindGuid(1, bond[1]);
            entry.executeUpdate();
            ArbDbStatement row = db.compileStatement(" delete from Bonds where GUID = ? ");
            row.bindGuid(1, bond[0]);
            row.executeUpdate();
        } else {
            // Here the lines are kept and only the entry and Bonds row are flagged. findBond skips
            // flagged rows, so the next save for this date inserts a new movement.
            String now = AppGlobals.getDateTimeNow();
            ArbDbStatement entry = db.compileStatement(" update EntryBonds set IsRecycleBin = ?, ModifiedDate = ? where GUID = ? ");
            entry.bindBool(1, true);
            entry.bindDateTime(2, now);
            entry.bindGuid(3, bond[1]);
            entry.executeUpdate();
            ArbDbStatement row = db.compileStatement(" update Bonds set IsRecycleBin = ?, ModifiedDate = ?, EditorGUID = ? where GUID = ? ");
            row.bindBool(1, true);
            row.bindDateTime(2, now);
            row.bindGuid(3, AppGlobals.userGuid);
            row.bindGuid(4, bond[0]);
            row.executeUpdate();
        }
    }

    /**
     * Two lines per row: the row's account with its own debit or credit, and the fund account
     * with the same amount on the other side, each naming the other as contra account.
     */
    private void insertLines(ArbDbSQL db, String entryGuid, String accountGuid, FundItem[] rows) {
        // Compiled once and bound again for each line, since every line binds all fifteen
        // parameters.
        ArbDbStatement line = db.compileStatement(" insert into EntryBondsItems (GUID, ParentGUID, Number, "
                + " AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, "
                + " Date, DateTime, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        String now = AppGlobals.getDateTimeNow();
        int number = 0;
        for (FundItem row : rows) {
            for (int side = 0; side < 2; side++) {
                boolean own = side == 0;
                int i = 1;
                // The row keeps its GUID on its own line, so a reload finds the same rows.
                line.bindGuid(i++, own ? row.guid : ArbSQLGlobal.newGuid());
                line.bindGuid(i++, entryGuid);
                line.bindInt(i++, ++number);
                // Example: fund F and a row for account A with debit 100. Line one is A, contra F,
                // debit 100, credit 0. Line two is F, contra A, debit 0, credit 100. The entry
                // therefore balances.
                line.bindGuid(i++, own ? row.accountGuid : accountGuid);
                line.bindGuid(i++, own ? accountGuid : row.accountGuid);
                line.bindDouble(i++, own ? row.debit : row.credit);
                line.bindDouble(i++, own ? row.credit : row.debit);
                // Both lines carry the row's cost center.
                line.bindGuid(i++, row.costGuid);
                line.bindGuid(i++, AppGlobals.currency.guid);
                line.bindDouble(i++, 1);
                line.bindStr(i++, row.note);
                line.bindDate(i++, date);
                line.bindDateTime(i++, dateTime);
                line.bindDateTime(i++, now);
                line.bindGuid(i++, AppGlobals.userGuid);
                line.executeInsert();
            }
        }
    }
}
