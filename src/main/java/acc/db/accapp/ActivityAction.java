package acc.db.accapp;

/**
 * Carries a screen to a DeferredAction (12 and 20) that works on it.
 */
public final class ActivityAction {
	public final Object activity;

	public ActivityAction(Object activity) {
		this.activity = activity;
	}
}
