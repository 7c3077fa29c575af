package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The last step of the quick sync: the company's own image (its logo, the Images row keyed by
 * Settings.companyInfoGUID) from the server into db. Runs on the caller's thread.
 */
public final class SyncTask {
    public final ArbDbSQL db;

    public SyncTask(ArbDbSQL db) {
        this.db = db;
    }

    public void execute() {
        try {
            ArbDbSQL source = AppGlobals.sourceSql();
            String guid = Settings.companyInfoGUID;
            // When db is the server itself there is nothing to bring over.
            if (source == null || db == null || source == db || guid == null
                    || guid.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            if (!source.checkConnect()) {
                return;
            }
            new DbSyncer(source, db).copyTable("Images", " GUID = ?", true, false, guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc4407", e);
        }
    }
}
