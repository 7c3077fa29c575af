package acc.db.accapp;

/**
 * Asks for the input focus for owner's focusView once the screen is laid out (DeferredAction 0).
 */
public final class FocusRequest {
    public final ResultCallback owner;

    public FocusRequest(ResultCallback owner) {
        this.owner = owner;
    }
}
