package acc.db.accapp;

/**
 * A message prepared on one thread and shown by another: its kind, a title and a line under it.
 */
public final class DialogMessage {
    /** 0 is a plain information message. */
    public final int type;
    public String title = "";
    public String subtitle = "";

    public DialogMessage(int type) {
        this.type = type;
    }
}
