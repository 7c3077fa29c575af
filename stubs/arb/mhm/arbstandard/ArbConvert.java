// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbConvert: conversions between
// the strings kept in settings and the database and Java values.
package arb.mhm.arbstandard;

public final class ArbConvert {
    private ArbConvert() {
    }

    /** "true" (any case) or "1" is true; anything else, null included, is false. */
    public static boolean StrToBool(String value) {
        if (value == null) return false;
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** Booleans are stored as 1/0 in SQL. */
    public static String BoolToSql(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Lenient: it is fed empty fields and formatted text such as "1,234.50", so grouping commas
     * and spaces are ignored and anything unreadable is 0.
     */
    public static double StrToDouble(String value) {
        if (value == null) return 0;
        String v = value.replace(",", "").replace(" ", "").trim();
        if (v.isEmpty()) return 0;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
