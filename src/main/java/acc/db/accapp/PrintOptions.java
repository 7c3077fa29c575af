package acc.db.accapp;

/**
 * How reports are printed.
 */
public final class PrintOptions {

    /** Print at once, without showing the preview first. */
    public static boolean isDirectPrint;

    private PrintOptions() {
    }
}
