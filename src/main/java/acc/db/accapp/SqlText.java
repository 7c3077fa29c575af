package acc.db.accapp;

/**
 * Joins pieces of SQL text.
 */
public final class SqlText {

    private SqlText() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** sql followed by value, e.g. appendInt(2, "StateBill < ") gives "StateBill < 2". */
    public static String appendInt(int value, String sql) {
        return sql + value;
    }
}
