package acc.db.accapp;

/**
 * Values written into SQL text as literals, only where the text takes no parameters: the reports'
 * stored procedure calls (EXECUTE ...) and the IN lists spliced into report and sync SQL (from
 * GuidUtils.getTreeGuids, SyncWorker's row GUID). All other SQL binds its values as arguments.
 */
public final class SqlLiteral {

    private SqlLiteral() {
    }

    /** 'text' with its quotes doubled; null is ''. */
    public static String text(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /** A GUID; null or "" is the all-zero GUID. */
    public static String guid(String value) {
        if (value == null || value.equals("")) {
            value = "00000000-0000-0000-0000-000000000000";
        }
        return text(value);
    }

    public static String bool(boolean value) {
        return value ? "1" : "0";
    }

    /** A comma list such as "a,b" passed as one text value, for the procedure to split. */
    public static String ofList(String list) {
        return text(list);
    }
}
