package acc.db.accapp;

/** Told which bond was picked in a list. */
public interface ItemListener {
    void openBondPosition(BondSelectedEvent e);
}
