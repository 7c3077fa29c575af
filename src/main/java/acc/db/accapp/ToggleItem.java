package acc.db.accapp;

/**
 * One row of a ToggleAdapter: a name and up to five on/off flags (1 on, 0 off), each with its label.
 */
public final class ToggleItem {
	public final String name;
	/** Labels of the flags the row shows, first to fifth; their count is the count of flags shown. */
	public final String[] labels;
	public int firstFlag;
	public int secondFlag;
	public int thirdFlag;
	public int fourthFlag;
	public int fifthFlag;

	public ToggleItem(String name, String... labels) {
		this.name = name;
		this.labels = labels;
	}

	/** Flag index 0 is firstFlag, 4 is fifthFlag. */
	public int getFlag(int index) {
		switch (index) {
		case 0:
			return firstFlag;
		case 1:
			return secondFlag;
		case 2:
			return thirdFlag;
		case 3:
			return fourthFlag;
		default:
			return fifthFlag;
		}
	}
}
