package acc.db.accapp;

import java.io.File;

/**
 * Where tables are exported to and imported from.
 */
public final class StorageInfo {

    private StorageInfo() {
    }

    /** The Tables folder of the program folder, made when missing. */
    public static File get() {
        File folder = new File(AppMode.getProgramFolder(), "Tables");
        folder.mkdirs();
        return folder;
    }
}
