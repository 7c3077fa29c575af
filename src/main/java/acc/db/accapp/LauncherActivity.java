package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The part of the start screen that lets a user in.
 */
public abstract class LauncherActivity extends AccActivity {

	/**
	 * Logs in the user named userName (or userTitle, the name in the other language) if password
	 * is theirs and the user is not hidden. Any thread.
	 */
	public boolean setUserSql(String userName, String userTitle, String password) {
		ArbDbSQL sql = AppGlobals.getDb();
		if (sql == null) {
			return false;
		}
		ArbDbCursor cursor = null;
		try {
			cursor = sql.rawQuery("select GUID, Password from Users where IsView = 1 and (Name in (?1, ?2)"
					+ " or LatinName in (?1, ?2)) order by Number", userName, userTitle);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (cursor.getStr("Password").equals(password == null ? "" : password)) {
					AppGlobals.userGuid = cursor.getGuid("GUID");
					ArbGlobal.addMes("login: " + userName);
					return true;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2300", e, errorTag);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
