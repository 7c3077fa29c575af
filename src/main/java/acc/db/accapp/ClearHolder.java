package acc.db.accapp;

/**
 * The manual inventory screen after a count, and the count to list again.
 */
public final class ClearHolder {
    public final ManualInventory inventory;
    public final String guid;

    public ClearHolder(ManualInventory inventory, String guid) {
        this.inventory = inventory;
        this.guid = guid;
    }
}
