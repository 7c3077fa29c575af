package acc.db.accapp;

/**
 * The POS search screen whose search field takes the focus (DeferredAction 9).
 */
public final class SearchFocus {
    public final Object activity;

    public SearchFocus(PosSearch activity) {
        this.activity = activity;
    }
}
