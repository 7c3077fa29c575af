package acc.db.accapp;

/**
 * A document screen that is loaded in steps: its header, its rows, then the state of its controls.
 * reload starts the steps again; refreshTotals recomputes what is summed from the rows.
 */
public interface DocumentView {
    void reload();

    void loadHeader();

    void loadRows();

    void updateControls();

    void refreshTotals();
}
