package acc.db.accapp;

/**
 * Reads an on/off option of the logged-in user from the settings store.
 */
public final class FlagReader {

    private FlagReader() {
    }

    /** The stored flag key in the current user's scope, or def when it was never stored. */
    public static boolean readFlag(String key, boolean def) {
        return Settings.getBool(key, def);
    }
}
