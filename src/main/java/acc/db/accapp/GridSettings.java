package acc.db.accapp;

/**
 * Sort order of a list, kept per list name in the user's settings. sortColumn of the materials
 * list: 0 code, 1 name, 2 quantity; sortDirect 0 ascending, 1 descending.
 */
public final class GridSettings {
    public final String name;
    public int sortColumn;
    public int sortDirect;

    public GridSettings(String name) {
        this.name = name;
    }

    public void save() {
        Settings.setInt(name + "_sortColumn", sortColumn);
        Settings.setInt(name + "_sortDirect", sortDirect);
    }

    /** Reads the stored sort order of a list; unknown lists sort by their first column, ascending. */
    public static final class Store {
        public GridSettings get(String name) {
            GridSettings settings = new GridSettings(name);
            settings.sortColumn = Settings.getInt(0, name + "_sortColumn");
            settings.sortDirect = Settings.getInt(0, name + "_sortDirect");
            return settings;
        }
    }
}
