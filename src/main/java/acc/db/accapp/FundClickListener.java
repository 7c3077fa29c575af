/*
 * Routes taps on the fund movement screen's buttons, chosen by mode, to MovementFund or to two
 * actions handled here. The sum action adds up the rows in memory and shows one total. Removing a
 * row changes fund.items and fund.itemCount directly and then rebuilds the list, so the saved data
 * changes only when the movement is next saved.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The buttons of the fund movement screen: 0 refresh, 1 a sum icon (its tag: 0 debits, 1 credits,
 * 2 the net), 2 add the row being entered, 3 remove the selected row, 4 origin.
 */
public final class FundClickListener implements View.OnClickListener {
    public final MovementFund fund;
    /**
     * Selects the action. Any value from 4 up opens the origin.
     */
    public final int mode;

    public FundClickListener(MovementFund fund, int mode) {
        this.fund = fund;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (mode) {
                case 0:
                    fund.clickRefresh(v);
                    break;
                case 1:
                    // The button's tag must be an Integer, or the cast throws and the tap is only
                    // logged.
                    showSum(((Integer) v.getTag()).intValue());
                    break;
                case 2:
                    fund.clickAddItems(v);
                    break;
                case 3:
                    removeSelected();
                    break;
                default:
                    fund.clickOriginItems(v);
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1730", e, fund.errorTag);
        }
    }

    private void showSum(int which) {
        double debit = 0;
        double credit = 0;
        // itemCount is the index of the last row, so the loop includes it. With no rows it is -1
        // and every sum shows 0.
        for (int i = 0; i <= fund.itemCount; i++) {
            debit += fund.items[i].debit;
            credit += fund.items[i].credit;
        }
        int title;
        double value;
        if (which == 0) {
            title = R.string.debit;
            value = debit;
        } else if (which == 1) {
            title = R.string.credit;
            value = credit;
        } else {
            title = R.string.total;
            // Example: debits 150 and credits 40 give a net of 110.
            value = debit - credit;
        }
        fund.showMesDialog(title, AppMode.formatNumber(value, false));
    }

    /** Takes the selected row out; the rows after it move up one place. */
    private void removeSelected() {
        // The row stays when the pattern is not allowed or cannot be edited.
        if (!(AppMode.isPatternAllowed(fund.patternGuid) && AppMode.isPatternEditable(fund.patternGuid))) {
            fund.showMes(R.string.pattern_not_allowed);
            return;
        }
        FundListAdapter list = fund.fundList;
        // A valid selection is an index from 0 to itemCount.
        if (list == null || list.selectedIndex < 0 || list.selectedIndex > fund.itemCount) {
            fund.showMes(R.string.select_row_first);
            return;
        }
        // Example: with rows 0, 1 and 2 (itemCount 2), removing 0 moves row 1 to 0 with level 1
        // and row 2 to 1 with level 2.
        for (int i = list.selectedIndex; i < fund.itemCount; i++) {
            fund.items[i] = fund.items[i + 1];
            fund.items[i].level = i + 1;
        }
        // Clears the old last slot so that no row appears twice, and the count then drops by one.
        fund.items[fund.itemCount] = null;
        fund.itemCount--;
        // Rebuilds the list for the current fund account and date, passing false as
        // FundLoadThread's mode 0 does.
        fund.loadFundList(fund.accountEdit.getGUID(), fund.dateEdit.getDate(), false);
    }
}
