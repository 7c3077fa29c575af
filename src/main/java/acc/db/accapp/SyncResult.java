package acc.db.accapp;

/**
 * What DbSyncer did with one table.
 */
public final class SyncResult {
    /** Rows read from the source and written to the target. */
    public int count;
    /** Rows the target refused; they are logged and the copy goes on without them. */
    public int failed;
    /** A fast sync found the table unchanged and copied nothing. */
    public boolean skipped;

    public boolean isOk() {
        return failed == 0;
    }
}
