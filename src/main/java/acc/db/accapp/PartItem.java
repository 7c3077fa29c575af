package acc.db.accapp;

/**
 * One clickable row of a FormActivity part, handed to clickPart. key is the row's key as given to
 * getPartMain, text the words shown on it.
 */
public final class PartItem {
    public final String key;
    public final String text;

    public PartItem(String key, String text) {
        this.key = key;
        this.text = text;
    }
}
