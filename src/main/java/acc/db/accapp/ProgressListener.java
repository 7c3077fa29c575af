package acc.db.accapp;

/**
 * The material and store a new quantity is written for.
 */
public final class ProgressListener {
    public String storeGUID;
    public String materialGUID;

    public ProgressListener(String storeGUID, String materialGUID) {
        this.storeGUID = storeGUID;
        this.materialGUID = materialGUID;
    }
}
