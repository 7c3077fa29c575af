package acc.db.accapp;

/**
 * One line of a bill before it is saved: quantity in base units, unitQuantity as the user gave it
 * in the unit shown, position the material's row in the list it came from.
 */
public final class BillItem {
    public String materialGUID = "00000000-0000-0000-0000-000000000000";
    public double price;
    public double quantity;
    public int position;
    public double unitQuantity;
}
