package acc.db.accapp;

/**
 * A screen and the task or value loaded for it, handed to a runnable.
 */
public final class HostHolder {
	public final Object host;
	public final Object task;

	public HostHolder(Object host, Object task) {
		this.host = host;
		this.task = task;
	}
}
