package acc.db.accapp;

/**
 * One table of the big sync and up to five tables that depend on it. An empty name means no
 * table; only the main and the second table take a condition ("" for all rows).
 */
public final class SyncTable {
    public String table = "";
    public String condition = "";
    public String secondTable = "";
    public String secondCondition = "";
    public String thirdTable = "";
    public String fourthTable = "";
    public String fifthTable = "";
    public String sixthTable = "";

    public SyncTable(String table) {
        this.table = table;
    }

    public SyncTable(String table, String secondTable) {
        this.table = table;
        this.secondTable = secondTable;
    }

    /** The users with their permissions and accounts; the caller limits the permissions by secondCondition. */
    public SyncTable() {
        this.table = "Users";
        this.secondTable = "UserPower";
        this.thirdTable = "UserAcc";
    }

    /** The materials with their barcodes, assemblies, branch prices and stock. The int only selects this constructor. */
    public SyncTable(int materials) {
        this.table = "Materials";
        this.secondTable = "BarcodeMat";
        this.thirdTable = "AssembleMaterial";
        this.fourthTable = "PriceBranch";
        this.fifthTable = "StoresInventory";
        this.sixthTable = "StoresPos";
    }

    /** The offers with their items, exclusions and sources. The argument only selects this constructor. */
    public SyncTable(Object offers) {
        this.table = "OffersForm";
        this.secondTable = "OffersFormItems";
        this.thirdTable = "OffersFormWithout";
        this.fourthTable = "OffersFormSource";
    }
}
