package acc.db.accapp;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The role (turn) list: today's POS bills by their number of the day, oldest first, as the
 * customers are served. The rows are read off the UI thread (BackgroundThread 18) and shown by
 * DeferredAction 18.
 */
public class RoleSystem extends AccActivity {
	public ListView listView;
	public ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(R.string.title_role_system);
			listView = new ListView(this);
			setContentView(listView);
			new BackgroundThread(this, 18).start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2712", e);
		}
	}

	/**
	 * One text per bill in the roles: open bills only unless AppFlags.isShowPostedBillRole, none
	 * older than Settings.delayMinuteRole minutes when that is set, at most
	 * AppFlags.maximumRoleSystem2 when that is set; with AppFlags.isShowTypeRole the bill type
	 * follows the number.
	 */
	public static ArrayList<String> loadRows(AccActivity activity) {
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<String> args = new ArrayList<String>();
		args.add(AppGlobals.getDateNow());
		String where = " where Date = ? and IsRecycleBin = 0";
		if (!AppFlags.isShowPostedBillRole) {
			where += " and StateBill < " + PosTouchBase.STATE_POSTED;
		}
		if (Settings.delayMinuteRole > 0) {
			Date from = new Date(System.currentTimeMillis() - Settings.delayMinuteRole * 60000L);
			where += " and DateTime >= ?";
			args.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(from));
		}
		String sql = "select NumberDay, TypeBill from Pos" + where + " order by DateTime, NumberDay";
		if (AppFlags.maximumRoleSystem2 > 0) {
			sql += " limit ?";
			args.add(Integer.toString(AppFlags.maximumRoleSystem2));
		}
		int[] types = {R.string.type_bill_internal, R.string.type_bill_external, R.string.type_bill_other,
				R.string.type_bill_delivery};
		ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql, args.toArray(new String[0]));
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String row = Integer.toString(cursor.getInt("NumberDay"));
				int type = cursor.getInt("TypeBill");
				if (AppFlags.isShowTypeRole && type >= 0 && type < types.length) {
					row += "  " + activity.getLang(types[type]);
				}
				rows.add(row);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** Called off the UI thread: the adapter is set on the list by DeferredAction 18. */
	public void loadAdapter() {
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, loadRows(this));
		runOnUiThread(new DeferredAction(this, 18));
	}
}
