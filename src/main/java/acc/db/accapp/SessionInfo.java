package acc.db.accapp;

/**
 * What a screen building its lists needs to know of the session: the user's language index
 * (Settings.indexLangUser; 1 is Arabic).
 */
public final class SessionInfo {
	public final int language;

	public SessionInfo(int language) {
		this.language = language;
	}
}
