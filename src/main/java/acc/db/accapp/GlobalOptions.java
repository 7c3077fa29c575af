package acc.db.accapp;

/**
 * Options passed to the company server's report procedures.
 */
public final class GlobalOptions {

    /** Goods are valued at the price of their last purchase. */
    public static boolean m_bIsUseLastCard = true;

    private GlobalOptions() {
    }
}
