package acc.db.accapp;

/**
 * A button disabled while a job runs; TaskRunnable 26 enables it again when the job ends.
 */
public final class ButtonHolder {
    public final Object button;

    public ButtonHolder(Object button) {
        this.button = button;
    }
}
