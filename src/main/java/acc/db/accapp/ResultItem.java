package acc.db.accapp;

/**
 * The totals of a report, as the result panel shows them.
 */
public final class ResultItem {
    public final String text;

    public ResultItem(String text) {
        this.text = text;
    }
}
