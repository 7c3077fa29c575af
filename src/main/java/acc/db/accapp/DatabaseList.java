/*
 * Each load clears both lists, optionally registers stray .db files found in the app's database
 * folder, reads the visible names from AppGlobals.database and the subfolders of the program
 * folder, then sets new adapters on both views. A database tap stores its name in Settings, saves
 * the start settings, closes the current database and opens the program. A backup tap shows a
 * dialog whose buttons go to FileActionClickListener and whose dismissal goes to DismissDispatcher
 * 0. A long press hides the database and reloads without scanning files.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The database management lists of the start screen: the databases (rows of table db that are
 * not hidden; a tap opens one, a long press hides it) and the backup folders of the program folder
 * (a tap offers to delete or set aside one).
 */
public final class DatabaseList extends DialogHost implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public final AppInstance activity;
	public final ListView listView;
	public final ListView backupsView;
	/**
	 * Positions from both ListViews index straight into these lists, because each adapter is built
	 * from them.
	 */
	public final ArrayList<String> names = new ArrayList<String>();
	public final ArrayList<String> backups = new ArrayList<String>();

	public DatabaseList(AppInstance activity, ListView listView, ListView backupsView) {
		this.activity = activity;
		this.listView = listView;
		this.backupsView = backupsView;
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		backupsView.setOnItemClickListener(this);
	}

	@Override
	public void refresh() {
		reload(true);
	}

	/** withFiles first lists the database files of the app that table db does not have yet. */
	public void reload(boolean withFiles) {
		// The lists are cleared outside the try, so a failure part way still reaches the adapter
		// lines and shows what was read so far.
		names.clear();
		backups.clear();
		try {
			File folder = activity.getDatabasePath("databases.db").getParentFile();
			// With withFiles false or no parent folder, files stays null and the scan is skipped.
			File[] files = withFiles && folder != null ? folder.listFiles() : null;
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					// The registry file itself is skipped; a file "shop.db" is registered as
					// "shop".
					if (name.endsWith(".db") && !name.equals("databases.db")) {
						AppGlobals.registerDatabase(activity, name.substring(0, name.length() - 3), file);
					}
				}
			}
			// When the registry is missing or will not open, names stays empty and the list shows
			// nothing.
			if (AppGlobals.database != null && AppGlobals.database.open()) {
				ArbDbCursor cursor = AppGlobals.database.rawQuery("select Name from db where IsView = 1 order by Name");
				try {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						names.add(cursor.getStr("Name"));
					}
				} finally {
					cursor.close();
				}
			}
			File[] folders = AppMode.getProgramFolder().listFiles();
			if (folders != null) {
				for (File f : folders) {
					if (f.isDirectory()) {
						backups.add(f.getName());
					}
				}
			}
			// Only the backups need sorting, because the query already orders the names.
			Collections.sort(backups);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2310", e);
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		backupsView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, backups));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Both views share this listener, so parent tells which one was tapped.
			if (parent == listView) {
				Settings.databaseName = names.get(position);
				activity.saveStartSettings();
				activity.closeDB();
				// The new name is stored and saved before the current database is closed and the
				// program opened again.
				activity.openProgram();
				return;
			}
			String path = backups.get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(path);
			builder.setPositiveButton(activity.getLang(R.string.delete), new FileActionClickListener(path, 0));
			builder.setNeutralButton(activity.getLang(R.string.rename), new FileActionClickListener(path, 1));
			builder.setNegativeButton(activity.getLang(R.string.cancel), null);
			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(new DismissDispatcher(this, 0));
			dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2311", e);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ArbDbStatement st = AppGlobals.database.compileStatement(" update db set IsView = 0 where Name = ? ");
			st.bindStr(1, names.get(position));
			st.executeUpdate();
			// reload(false) skips the file scan and only lists the rows again.
			reload(false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2312", e);
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
