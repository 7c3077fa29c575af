package acc.db.accapp;

import java.io.Serializable;

/**
 * One Intent extra for a screen opened after the app has loaded (AppInstance.showActivity).
 */
public final class ActivityExtra implements Serializable {
	public final String key;
	public final String value;

	public ActivityExtra(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
