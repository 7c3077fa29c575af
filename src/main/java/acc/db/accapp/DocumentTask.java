package acc.db.accapp;

/**
 * Carries a document screen to TaskRunner 2, which reloads it.
 */
public final class DocumentTask {
    public final Object owner;

    public DocumentTask(Object owner) {
        this.owner = owner;
    }
}
