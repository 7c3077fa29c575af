package acc.db.accapp;

/** One row of a fund movement: an account with its debit or credit against the fund. */
public final class FundItem {
    /** 1-based position of the row. */
    public int level;
    /** The row's own GUID; saved as the GUID of its entry line. */
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public String code = "";
    public String name = "";
    public double debit;
    public double credit;
    public String note = "";
    public String costName = "";
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public boolean selected;
}
