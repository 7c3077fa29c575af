package acc.db.accapp;

/** The rows the next PrintThread prints: the screen points it at its list's adapter first. */
public final class ReportPrinter {
    public volatile ItemsListAdapter adapter;
}
