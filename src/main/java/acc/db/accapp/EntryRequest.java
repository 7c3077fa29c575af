package acc.db.accapp;

/**
 * A request to open the screen activityClass with title, its result coming back under code to
 * receiver (a GuidEdit: TaskRunner 15, a ResultCallback: TaskRunner 16).
 */
public final class EntryRequest {
    public final Object receiver;
    public final String title;
    public final int code;
    public final Object activityClass;

    public EntryRequest(Object receiver, String title, int code, Object activityClass) {
        this.receiver = receiver;
        this.title = title;
        this.code = code;
        this.activityClass = activityClass;
    }
}
