package acc.db.accapp;

/**
 * Carries the recycling screen to DeferredAction 14 (recycled) and 15 (exported).
 */
public final class DatabaseAction {
	public final RecyclingDatabase activity;

	public DatabaseAction(RecyclingDatabase activity) {
		this.activity = activity;
	}
}
