package acc.db.accapp;

/**
 * The materials screen whose list is to be loaded again.
 */
public final class ReloadHolder {
    public final ListMaterials materials;

    public ReloadHolder(ListMaterials materials) {
        this.materials = materials;
    }
}
