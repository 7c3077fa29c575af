package acc.db.accapp;

/**
 * The materials screen whose new list is ready, and the row to select in it (-1: none).
 */
public final class ListMaterialsHolder {
    public final ListMaterials materials;
    public final int position;

    public ListMaterialsHolder(ListMaterials materials, int position) {
        this.materials = materials;
        this.position = position;
    }
}
