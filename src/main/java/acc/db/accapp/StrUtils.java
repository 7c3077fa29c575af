package acc.db.accapp;

/**
 * String building for SQL text.
 */
public final class StrUtils {

    private StrUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Appends parts to builder and returns the whole text. */
    public static String appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
