package acc.db.accapp;

/**
 * The lines of the entry shown on the entry screen. Publishing new lines (DeferredAction 3) also
 * refreshes the entry's header on that screen.
 */
public class ItemsAdapter extends RecordAdapter {
    public final EntryBonds activity;

    public ItemsAdapter(EntryBonds activity) {
        super(activity);
        this.activity = activity;
    }
}
