package acc.db.accapp;

/**
 * How the materials list is shown: unit and date bars, sort order, and its adapter.
 */
public final class SettingsBarParam {
    public boolean showUnity;
    public int sortColumn;
    public int sortDirect;
    public boolean showCalendar;
    public ScanHandler scanHandler;
}
