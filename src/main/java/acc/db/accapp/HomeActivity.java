package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;
import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * The program's main screen after login: the licence panel and the list of the program's screens,
 * each opened by its Intent; the sync jobs; the fund movement once per bond pattern. A long press on
 * the title opens the database tools (TaskRunner 13).
 */
public class HomeActivity extends HostActivity implements AdapterView.OnItemClickListener, View.OnLongClickListener {

	/** Label and screen, in the order shown. */
	static final Object[][] SCREENS = {
			{R.string.title_materials, ListMaterials.class},
			{R.string.manual_inventory, ManualInventory.class},
			{R.string.home_entry_bonds, EntryBonds.class},
			{R.string.home_bonds, Bonds.class},
			{R.string.home_favorites, FavoritesActivity.class},
			{R.string.home_currency, CurrencyForm.class},
			{R.string.home_exchange_currencies, ExchangeCurrencies.class},
			{R.string.home_cost, CostForm.class},
			{R.string.home_reconciliation, ReconciliationBalance.class},
			{R.string.home_pos_order, PosOrder.class},
			{R.string.home_pos_sales, PosSales.class},
			{R.string.home_pos_search, PosSearch.class},
			{R.string.home_pos_admin, PosAdmin.class},
			{R.string.home_migrate_billing, MigrateBilling.class},
			{R.string.ledger_title, LedgerReport.class},
			{R.string.movements_summary_title, MovementsSummaryReport.class},
			{R.string.arb_menu_visited_list, VisitedList.class},
			{R.string.home_map_delivery, MapDelivery.class},
			{R.string.home_search, ResultCallback.class},
			{R.string.home_users, CardUsers.class},
			{R.string.home_fingerprint, ChangeFingerprint.class},
			{R.string.home_employee_permanence, EmployeePermanence.class},
			{R.string.home_branches, CardBranchs.class},
			{R.string.title_printers, CardPrinters.class},
			{R.string.home_roles, RoleSystem.class},
			{R.string.home_role_screen, RoleSystemScreen.class},
			{R.string.title_import_export, ImportExport.class},
			{R.string.title_settings, SettingMain.class},
			{R.string.home_rename, SettingRename.class},
			{R.string.home_colors, ColorPickerScreen.class},
			{R.string.home_recycling, RecyclingDatabase.class},
			{R.string.home_update, WiFiEx.class},
			{R.string.home_idle_screen, WaitScreen.class},
	};

	/** Jobs listed after the screens: the quick sync, the branch sync, the big offline sync. */
	static final int[] JOBS = {R.string.home_sync, R.string.home_sync_branches, R.string.home_sync_offline};

	public StatusPanel statusPanel;
	/** Armed while a company server is set up; null otherwise. */
	public SyncScheduler syncScheduler;
	public final ArrayList<Intent> intents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.home_activity);
			GuidUtils.current = this;
			TextView title = (TextView) findViewById(R.id.home_title);
			ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select Name from Users where GUID = ?",
					getExtrasGUID("UserGUID"));
			try {
				title.setText(getLang(R.string.app_name) + (cursor.moveToFirst() ? " - " + cursor.getStr("Name") : ""));
			} finally {
				cursor.close();
			}
			title.setOnLongClickListener(this);
			ArrayList<String> labels = new ArrayList<String>();
			for (Object[] screen : SCREENS) {
				labels.add(getLang((Integer) screen[0]));
				intents.add(new Intent(this, (Class<?>) screen[1]));
			}
			for (int job : JOBS) {
				labels.add(getLang(job));
				intents.add(null);
			}
			cursor = AppGlobals.getDb().rawQuery("select GUID, " + AppGlobals.getNameField() + " as Name from BondsPatterns order by Number");
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					labels.add(getLang(R.string.home_fund_movement) + ": " + cursor.getStr("Name"));
					intents.add(new Intent(this, MovementFund.class).putExtra("PatternsGUID", cursor.getGuid("GUID")));
				}
			} finally {
				cursor.close();
			}
			ListView list = (ListView) findViewById(R.id.home_list);
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
			list.setOnItemClickListener(this);
			statusPanel = new StatusPanel(this, (TextView) findViewById(R.id.home_status));
			statusPanel.refresh();
			// Its first tick does the sync at start when the user wants it.
			if (!Settings.serverDbPath.trim().equals("") && SyncHelper.getInstance().isActive()) {
				syncScheduler = new SyncScheduler(this);
				syncScheduler.pending = Settings.isSyncStartup2;
				AppGlobals.timer.schedule(new ScheduledTask(syncScheduler, new Handler(), 0), 0L);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc2313", e, errorTag);
		}
	}

	@Override
	protected void onDestroy() {
		if (syncScheduler != null) {
			syncScheduler.enabled = false;
		}
		if (GuidUtils.current == this) {
			GuidUtils.current = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = intents.get(position);
			if (intent == null) {
				startJob(position - SCREENS.length);
				return;
			}
			startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2314", e, errorTag);
		}
	}

	/** Starts job (an index of JOBS) on its worker; the syncs that copy many tables show a wait dialog. */
	void startJob(int job) {
		switch (job) {
			case 0:
				new ActionThread(this, ProgressDialog.show(this, "", getLang(R.string.wait), true), 8).start();
				break;
			case 1:
				new ActionThread(this, this, 2).start();
				break;
			case 2:
				new SyncWorker(SyncHelper.getInstance(), this, SyncMode.Auto,
						ProgressDialog.show(this, "", getLang(R.string.wait), true), 1).start();
				break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		runOnUiThread(new TaskRunner(this, 13));
		return true;
	}

	/** A setting changed: the user's values are read again and the screen is built anew. */
	public void changeSetting() {
		try {
			AppFlags.reloadUserSettings();
			recreate();
		} catch (Exception e) {
			ArbGlobal.addError("Acc2315", e, errorTag);
		}
	}
}
