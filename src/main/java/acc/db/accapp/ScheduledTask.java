package acc.db.accapp;

import android.os.Handler;

import app.tasks.TaskRunner;

import java.util.TimerTask;

/**
 * A timer tick: runs on the Timer's thread, so it posts its work through the handler.
 * Code 0 is the tick of the SyncScheduler target (TaskRunner 1).
 */
public final class ScheduledTask extends TimerTask {
    public final Object target;
    public final Handler handler;
    public final int code;

    public ScheduledTask(Object target, Handler handler, int code) {
        this.target = target;
        this.handler = handler;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                handler.post(new TaskRunner(this, 1));
                break;
        }
    }
}
