package acc.db.accapp;

/**
 * How a big sync copies the server's tables: Auto is fast when the settings and the last sync
 * allow it, Full always copies every row, Fast skips the tables whose rows did not change.
 */
public enum SyncMode {
    Auto,
    Full,
    Fast
}
