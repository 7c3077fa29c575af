package acc.db.accapp;

/**
 * Carries the entry screen to TaskRunnable 7, which reloads its entries.
 */
public final class EntryHolder {
    public final Object bonds;

    public EntryHolder(Object bonds) {
        this.bonds = bonds;
    }
}
