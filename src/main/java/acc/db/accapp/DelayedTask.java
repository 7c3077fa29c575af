package acc.db.accapp;

import android.os.Handler;

import java.util.TimerTask;

/**
 * A timer tick: runs on the Timer's thread, so it posts its work through the handler.
 * The first argument is read both as owner and as target.
 */
public final class DelayedTask extends TimerTask {
	public final Object owner;
	public final Object target;
	public final Handler handler;
	public final int code;

	public DelayedTask(Object owner, Handler handler, int code) {
		this.owner = owner;
		this.target = owner;
		this.handler = handler;
		this.code = code;
	}

	@Override
	public void run() {
		switch (code) {
		case 4:
			// The idle second of the order screen (OrderMonitor), on its UI thread.
			handler.post(new DeferredAction(this, 4));
			break;
		case 5:
			// The refresh second of the order screen (PosOrder), on its UI thread.
			handler.post(new DeferredAction(this, 7));
			break;
		case 3:
			// One second of the delivery map, on its UI thread.
			handler.post(new TaskRunnable(this, 25));
			break;
		case 7:
			// The next location of a host screen, unless it left the front meanwhile.
			if (((HostActivity) owner).isLocationRunning) {
				handler.post(new TaskRunnable(this, 17));
			}
			break;
		case 8:
			// The attendance the user asked for on an employee screen.
			handler.post(new TaskRunnable(this, 6));
			break;
		case 6:
			// The next refresh of a role system screen, on its UI thread.
			handler.post(new DeferredAction(this, 19));
			break;
		}
	}
}
