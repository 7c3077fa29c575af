/*
 * Keeps the names of the company database's tables in one fixed order, and derives codes for new
 * rows. newCode asks the shared database, through AppGlobals, for the largest Code in a table
 * under an optional filter, and returns one more as text.
 */
package acc.db.accapp;

/**
 * The tables of the company database (res/raw/schema.sql), and codes for new rows.
 */
public final class DbTables {

    /**
     * Every table. Options comes last, so the developer's full import and clear (the first 86)
     * leave the settings alone.
     */
    public static final String[] tableNames = {
            "ListOptions",
            "Translation",
            "Users",
            "UserPower",
            "UserAcc",
            "UserStatus",
            "Devices",
            "Roles",
            "RolesItems",
            "Branchs",
            "Currency",
            "CurrencyBulletin",
            "ExchangeCurrency",
            "Accounts",
            "AccountItems",
            "Cost",
            "CostItems",
            "FiscalYears",
            "Reconciliation",
            "PaymentTerms",
            "Printers",
            "Taxes",
            "Stores",
            "StoreItems",
            "Parts",
            "PartItems",
            "Groups",
            "GroupItems",
            "Property",
            "PropertyItems",
            "Materials",
            "BarcodeMat",
            "AssembleMaterial",
            "Prices",
            "PriceBranch",
            "StoresInventory",
            "StoresPos",
            "Notes",
            "NotesCancel",
            "Showrooms",
            "Tables",
            "Hosts",
            "Customers",
            "Addy",
            "Patients",
            "Appointments",
            "Employees",
            "SalarySystems",
            "SalaryItems",
            "EmployeesPermanence",
            "Fav",
            "Gallery",
            "Images",
            "BillsPatterns",
            "BondsPatterns",
            "TransferPatterns",
            "AssemblePatterns",
            "PosPatterns",
            "PosBondsPatterns",
            "OffersForm",
            "OffersFormItems",
            "OffersFormWithout",
            "OffersFormSource",
            "EntryBonds",
            "EntryBondsItems",
            "Bills",
            "BillItems",
            "Bonds",
            "TransferOperation",
            "AssembleOperation",
            "Pos",
            "PosItems",
            "PosBonds",
            "Inventory",
            "InventoryItems",
            "Requests",
            "RequestsItems",
            "Delivery",
            "Drawer",
            "VisitsList",
            "Locations",
            "CallLog",
            "Messages",
            "Alerts",
            "Gifts",
            "BackupLog",
            "Options"
    };

    /**
     * Holds only static members, so no instance is made.
     */
    private DbTables() {
    }

    /** The next free numeric Code among the rows of table matching where ("" for all); 1 when none. */
    public static String newCode(String table, String where) {
        // Code is cast to an integer before the maximum is taken, so codes compare as numbers
        // rather than as text. With codes "9" and "10", the maximum is 10 rather than "9", and the
        // result is "11".
        return Integer.toString(AppGlobals.getDb().getValueMax(table, "cast(Code as integer)", where) + 1);
    }
}
