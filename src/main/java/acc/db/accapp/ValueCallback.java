package acc.db.accapp;

/** Receives a selection event together with a text. */
public interface ValueCallback {
    /**
     * FundValueHandler ignores the text and reads event.value.
     */
    void handle(BondSelectedEvent event, String text);
}
