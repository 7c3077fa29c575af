package acc.db.accapp;

/**
 * The record chosen in a list or a GUID field: its GUID, and the value the chooser passes on (the
 * same GUID for a GUID field).
 */
public final class BondSelectedEvent {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String value = "";
}
