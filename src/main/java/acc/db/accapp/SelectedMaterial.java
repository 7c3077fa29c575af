package acc.db.accapp;

/**
 * One material of the materials list: its barcodes, its units and its quantity in base units at
 * the list's date. position is its row in the whole list.
 */
public final class SelectedMaterial {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String code = "";
    public String name = "";
    /** Materials.Barcode to Barcode5 and the BarcodeMat rows, upper case. */
    public String[] barcodes = new String[0];
    /** Index 0 is the base unit; factors give base units per unit. */
    public String[] unitNames = new String[UNITS];
    public double[] unitFacts = new double[UNITS];
    public volatile double qty;
    public int position = -1;

    static final int UNITS = 5;

    /** The factor of unit index, or 1 when the material has no such unit. */
    public double getFact(int index) {
        if (index <= 0 || index >= UNITS || unitFacts[index] <= 0 || unitNames[index] == null || unitNames[index].equals("")) {
            return 1;
        }
        return unitFacts[index];
    }

    /** The name of unit index, or of the base unit when the material has no such unit. */
    public String getUnitName(int index) {
        if (index <= 0 || index >= UNITS || unitNames[index] == null || unitNames[index].equals("")) {
            return unitNames[0] == null ? "" : unitNames[0];
        }
        return unitNames[index];
    }

    /** True when code is the material's code or one of its barcodes. */
    public boolean hasCode(String code) {
        String upper = code.trim().toUpperCase(java.util.Locale.US);
        if (upper.equals("")) {
            return false;
        }
        if (this.code.toUpperCase(java.util.Locale.US).equals(upper)) {
            return true;
        }
        for (String barcode : barcodes) {
            if (barcode.equals(upper)) {
                return true;
            }
        }
        return false;
    }
}
