package acc.db.accapp;

import android.widget.ListView;

/**
 * The rows of a fund movement against the fund account accountGuid on date.
 */
public final class FundListAdapter extends ItemsListAdapter {
    public final MovementFund activity;
    public final String accountGuid;
    public final String date;
    /** The rows were read again because the fund account changed. */
    public final boolean isTransfer;
    /** The pattern is of type 5 (employee accounts). */
    public final boolean isPattern;
    public final boolean isCostCenter;
    public final boolean isCostAccBoth;

    public FundListAdapter(MovementFund activity, ListView listView, FundItem[] items, int count, String accountGuid,
                           String date, boolean isTransfer, boolean isPattern, boolean isCostCenter, boolean isCostAccBoth) {
        super(activity, listView, items, count);
        this.activity = activity;
        this.accountGuid = accountGuid;
        this.date = date;
        this.isTransfer = isTransfer;
        this.isPattern = isPattern;
        this.isCostCenter = isCostCenter;
        this.isCostAccBoth = isCostAccBoth;
        this.isCostColumn = isCostCenter;
    }
}
