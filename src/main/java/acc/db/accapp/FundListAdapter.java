package acc.db.accapp;

import android.widget.ListView;

/**
 * The rows of a fund movement against the fund account accountGuid on date; the cost column shows
 * when the pattern uses cost centers. The other pattern flags change nothing in the list.
 */
public final class FundListAdapter extends ItemsListAdapter {
    public final String accountGuid;
    public final String date;

    public FundListAdapter(MovementFund activity, ListView listView, FundItem[] items, int count, String accountGuid,
                           String date, boolean isTransfer, boolean isPattern, boolean isCostCenter, boolean isCostAccBoth) {
        super(activity, listView, items, count);
        this.accountGuid = accountGuid;
        this.date = date;
        this.isCostColumn = isCostCenter;
    }
}
