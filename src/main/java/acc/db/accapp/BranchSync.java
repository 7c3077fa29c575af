package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;

/**
 * Brings the company's branches and their material prices from the server into the database on
 * the device. Errors reach the caller.
 */
public final class BranchSync {

    private BranchSync() {
    }

    /** fast skips the tables whose rows did not change; activity is told when rows came. */
    public static void load(AccActivity activity, boolean fast) {
        SyncHelper.getInstance();
        ArbDbSQL source = AppGlobals.sourceSql();
        ArbDbSQL target = AppGlobals.targetSql();
        if (source == null || target == null || source == target || !source.checkConnect() || !target.checkConnect()) {
            return;
        }
        DbSyncer syncer = new DbSyncer(source, target);
        SyncResult branches = syncer.syncTable("Branchs", "", fast);
        if (branches.isOk()) {
            syncer.syncTable("PriceBranch", "", fast);
        }
        if (!branches.skipped && activity != null) {
            activity.showMes(R.string.StringBranchesSynced);
        }
    }
}
