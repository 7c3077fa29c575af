package acc.db.accapp;

/**
 * A job's screen (host), the thing it works on (target: the view it disabled, or what it loaded)
 * and the wait dialog shown meanwhile, handed to the UI task that ends the job.
 */
public final class TaskContext {
    public final Object host;
    public final Object target;
    public final Object progressDialog;

    public TaskContext(Object host, Object target, Object progressDialog) {
        this.host = host;
        this.target = target;
        this.progressDialog = progressDialog;
    }
}
