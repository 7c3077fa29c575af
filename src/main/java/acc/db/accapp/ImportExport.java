/*
 * Builds an import/export screen of table lists and an action list, then dispatches item taps by
 * matching each item's displayed text. Table labels open a file picker with request codes 5 to 18,
 * and onActivityResult hands the chosen path and that code to a FileTaskThread behind a progress
 * dialog. Export, import and clear actions walk the per-table check boxes and call TableFiles for
 * each checked table, first saving the check states as per-user isSync settings. Those states are
 * also saved on finish and restored after the lists are built. Static helpers create fallback
 * group and part rows and attach materials that lack them.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public class ImportExport extends FormActivity {

	/**
	 * Each table label is both the text shown in the lists and the key used to find its check box
	 * and to match taps in clickPart, so it must be filled before the lists are built or the
	 * settings loaded; two labels that translate to the same text would make clickPart always take
	 * the earlier one.
	 */
	public String accountsLabel = "";
	public String customersLabel = "";
	public String hostsLabel = "";
	public String tablesLabel = "";
	public String partsLabel = "";
	public String groupsLabel = "";
	public String materialsLabel = "";
	public String storesLabel = "";
	public String notesLabel = "";
	public String printersLabel = "";
	public String taxesLabel = "";
	public String employeesLabel = "";
	public String salarySystemLabel = "";
	public String galleryLabel = "";

	/**
	 * Action texts stay empty unless onCreate assigns them; clickPart compares the tapped item
	 * text against them, starting with exportItem.
	 */
	public String exportItem = "";
	public String importItem = "";
	public String clearItem = "";
	public String fullImportItem = "";
	public String fullClearItem = "";
	public String demoItem = "";
	public String clearStatusItem = "";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_export_layout);

		// The outer try covers the whole setup, while the inner one logs a failure in building the
		// lists as Acc119 and still lets the settings load, permission request and colouring below
		// run.
		try {

			setLayoutColorAndLang();

			TextView settingsItem = findViewById(R.id.menuSettings);
			settingsItem.setText(AppGlobals.getLangText(R.string.title_settings));
			settingsItem.setOnClickListener(new TextClickListener(5));
			settingsItem.setOnLongClickListener(new LongClickListener(this, 1));

			ImageView settingsButton = findViewById(R.id.buttonSettings);
			settingsButton.setOnClickListener(new ActionClickListener(this, 20));

			try {

				restartButtonMain();

				LinearLayout panel1 = findViewById(R.id.importExportPanel);

				// Labels are loaded before any list is built because the same strings become the
				// item texts here and the check-box lookup keys in loadSyncSettings.
				accountsLabel = AppGlobals.getLangText(R.string.title_accounts);
				customersLabel = AppGlobals.getLangText(R.string.title_customers);
				hostsLabel = AppGlobals.getLangText(R.string.title_hosts);
				tablesLabel = AppGlobals.getLangText(R.string.title_tables);
				partsLabel = AppGlobals.getLangText(R.string.title_parts);
				groupsLabel = AppGlobals.getLangText(R.string.title_groups);
				materialsLabel = AppGlobals.getLangText(R.string.title_materials);
				storesLabel = AppGlobals.getLangText(R.string.title_stores);
				notesLabel = AppGlobals.getLangText(R.string.title_notes);
				printersLabel = AppGlobals.getLangText(R.string.title_printers);
				taxesLabel = AppGlobals.getLangText(R.string.title_taxes);
				employeesLabel = AppGlobals.getLangText(R.string.title_employees);
				salarySystemLabel = AppGlobals.getLangText(R.string.title_salary_systems);
				galleryLabel = AppGlobals.getLangText(R.string.title_gallery);

				String[] items1;
				String[] items2;

				items1 = new String[]{
						accountsLabel,
						customersLabel,
						hostsLabel,
						tablesLabel,
						partsLabel,
						groupsLabel,
						materialsLabel,
						storesLabel,
						notesLabel,
						printersLabel,
						taxesLabel,
						employeesLabel,
						salarySystemLabel,
						galleryLabel
				};

				// The export and import table lists are left out in modes 13, 4 and 14; the same
				// three-mode test appears twice more below and must be kept in step with this one.
				if (!(AppMode.currentMode == 13 || AppMode.currentMode == 4 || AppMode.currentMode == 14)) {
					panel1.addView(getPartMain(AppGlobals.getLangText(R.string.title_export), items1, items1, false, false));
				}

				items2 = new String[]{
						accountsLabel,
						customersLabel,
						hostsLabel,
						tablesLabel,
						partsLabel,
						groupsLabel,
						materialsLabel,
						storesLabel,
						notesLabel,
						printersLabel,
						taxesLabel,
						employeesLabel,
						salarySystemLabel,
						galleryLabel
				};

				if (!(AppMode.currentMode == 13 || AppMode.currentMode == 4 || AppMode.currentMode == 14)) {
					panel1.addView(getPartMain(AppGlobals.getLangText(R.string.title_import), items2, items2, true, false));
				}

				exportItem = AppGlobals.getLangText(R.string.title_export_data);
				importItem = AppGlobals.getLangText(R.string.title_import);
				clearItem = AppGlobals.getLangText(R.string.title_clear_app);
				clearStatusItem = AppGlobals.getLangText(R.string.title_clear_status);

				// Without ArbDeveloper.isApp the full import, full clear and demo entries keep
				// their empty text.
				if (ArbDeveloper.isApp) {
					fullImportItem = AppGlobals.getLangText(R.string.title_full_import);
					fullClearItem = AppGlobals.getLangText(R.string.title_full_clear);
					demoItem = AppGlobals.getLangText(R.string.title_demo_app);
				}

				// Modes 14, 13 and 4 have no check-box part, so the four actions that read it go too.
				if (AppMode.currentMode == 14 || AppMode.currentMode == 13 || AppMode.currentMode == 4) {
					exportItem = "" ;
					importItem = "" ;
					clearItem = "" ;
					clearStatusItem = "" ;
				}

				// The action list always has eight entries, including the "-" entry and any texts
				// left empty by the mode and developer checks above.
				String[] items4 = new String[]{exportItem, importItem, clearItem, clearStatusItem, "-", fullImportItem, fullClearItem, demoItem};
				panel1.addView(getPartMain(AppGlobals.getLangText(R.string.title_import_export), items4, items4, true, false));

			}
			catch (Exception e) {
				ArbGlobal.addError("Acc119", e);
			}

			// Runs only after the lists are added because it looks up the check boxes by label; an
			// exception from those lookups is logged as Acc334 inside loadSyncSettings.
			loadSyncSettings();

			GuidUtils.instance.permissionWRITE_EXTERNAL_STORAGE();

			setLayoutMainColor();
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc334", e);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled. The request code that clickPart passed to pickFile
		// comes back here and is forwarded to the thread with the picked path; a result without a
		// data URI throws a NullPointerException that is logged as Acc352.
		if (resultCode == ImportExport.RESULT_OK) {
			try {
				String path = data.getData().getPath();

				// The indeterminate progress dialog is handed to the thread together with the
				// path, so the file work runs in FileTaskThread rather than in this callback.
				ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true);

				new FileTaskThread(this, requestCode, path, dialog).start();
			}
			catch (Exception e) {

				ArbGlobal.addError("Acc352", e);
			}
		}
	}

	@Override
	public final boolean clickPart(PartItem itemList) {
		// Taps are matched by comparing the item text first with each action text and then with
		// each table label, in this order, and the first match wins. The method returns true in
		// every case, including no match and a caught exception, which is logged as Acc334.
		try {
			if (itemList.text.equals(exportItem)) {
				exportChecked();
				return true;
			}
			if (itemList.text.equals(importItem)) {
				importChecked();
				return true;
			}
			if (itemList.text.equals(clearItem)) {
				clearChecked();
				return true;
			}
			if (itemList.text.equals(clearStatusItem)) {
				// Deletes every UserStatus row in one statement; the check boxes play no part
				// here.
				AppGlobals.getDb().execSQL("delete from UserStatus");
				return true;
			}
			if (itemList.text.equals(fullImportItem)) {
				// Imports the first 86 entries of DbTables.tableNames in order. An exception from
				// any table, including an array shorter than 86, stops the loop and is logged as
				// Acc082, and the earlier tables stay imported.
				try {
					TableFiles filesTool = new TableFiles(AppGlobals.getDb(), StorageInfo.get());
					String[] tables = DbTables.tableNames;
					for (int index = 0; index < 86; index++) {
						filesTool.importTable(tables[index], false);
					}
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc082", e);
				}
				return true;
			}
			if (itemList.text.equals(fullClearItem)) {
				// Clears the first 86 entries of DbTables.tableNames the same way; a failure stops
				// at that table and is logged as Acc083, with the earlier tables already cleared.
				try {
					TableFiles filesTool = new TableFiles(AppGlobals.getDb(), StorageInfo.get());
					String[] tables = DbTables.tableNames;
					for (int index = 0; index < 86; index++) {
						filesTool.clearTable(tables[index]);
					}
				}
				catch (Exception e) {
					ArbGlobal.addError("Acc083", e);
				}
				return true;
			}

			if (itemList.text.equals(demoItem)) {
				GuidUtils.instance.startDemoDB(this);
				return true;
			}

			// the request code tells onActivityResult which table list was picked
			if (itemList.text.equals(accountsLabel)) {
				AppGlobals.pickFile(this, 5);
				return true;
			}
			if (itemList.text.equals(customersLabel)) {
				AppGlobals.pickFile(this, 6);
				return true;
			}
			if (itemList.text.equals(hostsLabel)) {
				AppGlobals.pickFile(this, 7);
				return true;
			}
			if (itemList.text.equals(tablesLabel)) {
				AppGlobals.pickFile(this, 8);
				return true;
			}
			if (itemList.text.equals(partsLabel)) {
				AppGlobals.pickFile(this, 9);
				return true;
			}
			if (itemList.text.equals(groupsLabel)) {
				AppGlobals.pickFile(this, 10);
				return true;
			}
			if (itemList.text.equals(materialsLabel)) {
				AppGlobals.pickFile(this, 11);
				return true;
			}
			if (itemList.text.equals(storesLabel)) {
				AppGlobals.pickFile(this, 12);
				return true;
			}
			if (itemList.text.equals(notesLabel)) {
				AppGlobals.pickFile(this, 13);
				return true;
			}
			if (itemList.text.equals(printersLabel)) {
				AppGlobals.pickFile(this, 14);
				return true;
			}
			if (itemList.text.equals(taxesLabel)) {
				AppGlobals.pickFile(this, 15);
				return true;
			}
			if (itemList.text.equals(employeesLabel)) {
				AppGlobals.pickFile(this, 16);
				return true;
			}
			if (itemList.text.equals(salarySystemLabel)) {
				AppGlobals.pickFile(this, 17);
				return true;
			}
			if (itemList.text.equals(galleryLabel)) {
				AppGlobals.pickFile(this, 18);
				return true;
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc334", e);
		}
		return true;
	}

	/**
	 * Stores each check box as the string "true" or "false" under its isSync key for the current
	 * user GUID. The keys are written in a fixed order, and an exception, such as a check box that
	 * cannot be found, skips the remaining keys and is logged as Acc335.
	 */
	public final void saveSyncSettings() {
		try {
			Settings.setValue("isSyncAccounts", Boolean.toString(getCheckBoxPart(accountsLabel, accountsLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncCustomers", Boolean.toString(getCheckBoxPart(customersLabel, customersLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncHosts", Boolean.toString(getCheckBoxPart(hostsLabel, hostsLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncTables", Boolean.toString(getCheckBoxPart(tablesLabel, tablesLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncParts", Boolean.toString(getCheckBoxPart(partsLabel, partsLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncGroups", Boolean.toString(getCheckBoxPart(groupsLabel, groupsLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncMaterials", Boolean.toString(getCheckBoxPart(materialsLabel, materialsLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncStores", Boolean.toString(getCheckBoxPart(storesLabel, storesLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncNotes", Boolean.toString(getCheckBoxPart(notesLabel, notesLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncPrinters", Boolean.toString(getCheckBoxPart(printersLabel, printersLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncTaxes", Boolean.toString(getCheckBoxPart(taxesLabel, taxesLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncEmployees", Boolean.toString(getCheckBoxPart(employeesLabel, employeesLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncSalarySystem", Boolean.toString(getCheckBoxPart(salarySystemLabel, salarySystemLabel).isChecked()), Settings.getUserGUID());
			Settings.setValue("isSyncGallery", Boolean.toString(getCheckBoxPart(galleryLabel, galleryLabel).isChecked()), Settings.getUserGUID());
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc335", e);
		}
	}

	/**
	 * Saving before super.finish keeps the check states whenever the screen closes through finish.
	 */
	@Override
	public final void finish() {
		saveSyncSettings();
		super.finish();
	}

	public final void exportChecked() {
		// The selection is saved before it is acted on, so the stored settings match the chosen
		// tables even if an export below fails.
		saveSyncSettings();

		try {
			// Tables are handled in a fixed order; the first exception stops the rest and is
			// logged as Acc169, so earlier tables stay exported. The hard-coded table names can
			// differ from the setting keys, for example SalarySystems against isSyncSalarySystem.
			TableFiles filesTool = new TableFiles(AppGlobals.getDb(), StorageInfo.get());

			if (getCheckBoxPart(accountsLabel, accountsLabel).isChecked()) {
				filesTool.exportTable("Accounts");
			}
			if (getCheckBoxPart(customersLabel, customersLabel).isChecked()) {
				filesTool.exportTable("Customers");
			}
			if (getCheckBoxPart(hostsLabel, hostsLabel).isChecked()) {
				filesTool.exportTable("Hosts");
			}
			if (getCheckBoxPart(tablesLabel, tablesLabel).isChecked()) {
				filesTool.exportTable("Tables");
			}
			if (getCheckBoxPart(partsLabel, partsLabel).isChecked()) {
				filesTool.exportTable("Parts");
			}
			if (getCheckBoxPart(groupsLabel, groupsLabel).isChecked()) {
				filesTool.exportTable("Groups");
			}
			if (getCheckBoxPart(materialsLabel, materialsLabel).isChecked()) {
				filesTool.exportTable("Materials");
			}
			if (getCheckBoxPart(storesLabel, storesLabel).isChecked()) {
				filesTool.exportTable("Stores");
			}
			if (getCheckBoxPart(notesLabel, notesLabel).isChecked()) {
				filesTool.exportTable("Notes");
			}
			if (getCheckBoxPart(printersLabel, printersLabel).isChecked()) {
				filesTool.exportTable("Printers");
			}
			if (getCheckBoxPart(taxesLabel, taxesLabel).isChecked()) {
				filesTool.exportTable("Taxes");
			}
			if (getCheckBoxPart(employeesLabel, employeesLabel).isChecked()) {
				filesTool.exportTable("Employees");
			}
			if (getCheckBoxPart(salarySystemLabel, salarySystemLabel).isChecked()) {
				filesTool.exportTable("SalarySystems");
			}
			if (getCheckBoxPart(galleryLabel, galleryLabel).isChecked()) {
				filesTool.exportTable("Gallery");
			}

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc169", e);
		}

	}

	public final void clearChecked() {
		// Clears in the same order as exportChecked; a failure stops the remaining tables and is
		// logged as Acc078, leaving the earlier checked tables cleared.
		saveSyncSettings();

		try {
			TableFiles filesTool = new TableFiles(AppGlobals.getDb(), StorageInfo.get());

			if (getCheckBoxPart(accountsLabel, accountsLabel).isChecked()) {
				filesTool.clearTable("Accounts");
			}
			if (getCheckBoxPart(customersLabel, customersLabel).isChecked()) {
				filesTool.clearTable("Customers");
			}
			if (getCheckBoxPart(hostsLabel, hostsLabel).isChecked()) {
				filesTool.clearTable("Hosts");
			}
			if (getCheckBoxPart(tablesLabel, tablesLabel).isChecked()) {
				filesTool.clearTable("Tables");
			}
			if (getCheckBoxPart(partsLabel, partsLabel).isChecked()) {
				filesTool.clearTable("Parts");
			}
			if (getCheckBoxPart(groupsLabel, groupsLabel).isChecked()) {
				filesTool.clearTable("Groups");
			}
			if (getCheckBoxPart(materialsLabel, materialsLabel).isChecked()) {
				filesTool.clearTable("Materials");
			}
			if (getCheckBoxPart(storesLabel, storesLabel).isChecked()) {
				filesTool.clearTable("Stores");
			}
			if (getCheckBoxPart(notesLabel, notesLabel).isChecked()) {
				filesTool.clearTable("Notes");
			}
			if (getCheckBoxPart(printersLabel, printersLabel).isChecked()) {
				filesTool.clearTable("Printers");
			}
			if (getCheckBoxPart(taxesLabel, taxesLabel).isChecked()) {
				filesTool.clearTable("Taxes");
			}
			if (getCheckBoxPart(employeesLabel, employeesLabel).isChecked()) {
				filesTool.clearTable("Employees");
			}
			if (getCheckBoxPart(salarySystemLabel, salarySystemLabel).isChecked()) {
				filesTool.clearTable("SalarySystems");
			}
			if (getCheckBoxPart(galleryLabel, galleryLabel).isChecked()) {
				filesTool.clearTable("Gallery");
			}

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc078", e);
		}

	}

	public final void importChecked() {
		// Imports in the same order as exportChecked and passes false to every importTable call; a
		// failure stops the remaining tables and is logged as Acc080.
		saveSyncSettings();

		try {
			TableFiles filesTool = new TableFiles(AppGlobals.getDb(), StorageInfo.get());

			if (getCheckBoxPart(accountsLabel, accountsLabel).isChecked()) {
				filesTool.importTable("Accounts", false);
			}
			if (getCheckBoxPart(customersLabel, customersLabel).isChecked()) {
				filesTool.importTable("Customers", false);
			}
			if (getCheckBoxPart(hostsLabel, hostsLabel).isChecked()) {
				filesTool.importTable("Hosts", false);
			}
			if (getCheckBoxPart(tablesLabel, tablesLabel).isChecked()) {
				filesTool.importTable("Tables", false);
			}
			if (getCheckBoxPart(partsLabel, partsLabel).isChecked()) {
				filesTool.importTable("Parts", false);
			}
			if (getCheckBoxPart(groupsLabel, groupsLabel).isChecked()) {
				filesTool.importTable("Groups", false);
			}
			if (getCheckBoxPart(materialsLabel, materialsLabel).isChecked()) {
				filesTool.importTable("Materials", false);
			}
			if (getCheckBoxPart(storesLabel, storesLabel).isChecked()) {
				filesTool.importTable("Stores", false);
			}
			if (getCheckBoxPart(notesLabel, notesLabel).isChecked()) {
				filesTool.importTable("Notes", false);
			}
			if (getCheckBoxPart(printersLabel, printersLabel).isChecked()) {
				filesTool.importTable("Printers", false);
			}
			if (getCheckBoxPart(taxesLabel, taxesLabel).isChecked()) {
				filesTool.importTable("Taxes", false);
			}
			if (getCheckBoxPart(employeesLabel, employeesLabel).isChecked()) {
				filesTool.importTable("Employees", false);
			}
			if (getCheckBoxPart(salarySystemLabel, salarySystemLabel).isChecked()) {
				filesTool.importTable("SalarySystems", false);
			}
			if (getCheckBoxPart(galleryLabel, galleryLabel).isChecked()) {
				filesTool.importTable("Gallery", false);
			}

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc080", e);
		}

	}

	/**
	 * Restores each check box from its isSync setting and checks it when no value is stored. A
	 * failed lookup stops the remaining boxes, which keep their current state, and is logged as
	 * Acc334.
	 */
	public final void loadSyncSettings() {
		try {

			getCheckBoxPart(accountsLabel, accountsLabel).setChecked(Settings.getBool("isSyncAccounts", true));
			getCheckBoxPart(customersLabel, customersLabel).setChecked(Settings.getBool("isSyncCustomers", true));
			getCheckBoxPart(hostsLabel, hostsLabel).setChecked(Settings.getBool("isSyncHosts", true));
			getCheckBoxPart(tablesLabel, tablesLabel).setChecked(Settings.getBool("isSyncTables", true));
			getCheckBoxPart(partsLabel, partsLabel).setChecked(Settings.getBool("isSyncParts", true));
			getCheckBoxPart(groupsLabel, groupsLabel).setChecked(Settings.getBool("isSyncGroups", true));
			getCheckBoxPart(materialsLabel, materialsLabel).setChecked(Settings.getBool("isSyncMaterials", true));
			getCheckBoxPart(storesLabel, storesLabel).setChecked(Settings.getBool("isSyncStores", true));
			getCheckBoxPart(notesLabel, notesLabel).setChecked(Settings.getBool("isSyncNotes", true));
			getCheckBoxPart(printersLabel, printersLabel).setChecked(Settings.getBool("isSyncPrinters", true));
			getCheckBoxPart(taxesLabel, taxesLabel).setChecked(Settings.getBool("isSyncTaxes", true));
			getCheckBoxPart(employeesLabel, employeesLabel).setChecked(Settings.getBool("isSyncEmployees", true));
			getCheckBoxPart(salarySystemLabel, salarySystemLabel).setChecked(Settings.getBool("isSyncSalarySystem", true));
			getCheckBoxPart(galleryLabel, galleryLabel).setChecked(Settings.getBool("isSyncGallery", true));

		}
		catch (Exception e) {

			ArbGlobal.addError("Acc334", e);
		}
	}

	/**
	 * Inserts one Parts row and returns its new GUID so the caller can point materials at it. Its
	 * number is one above the last, for example 42 after 41. Name and LatinName are both Export,
	 * or, when a part named Export already exists, a name built from Export and the new code;
	 * Notes is empty and IsView is 1.
	 */
	public static String createPart() throws Exception {
		int number;
		int lastId = AppGlobals.getLastNumber("Parts", "");
		number = lastId + 1;

		String code = DbTables.newCode("Parts", "");
		String guid = ArbSQLGlobal.newGuid();

		int count = AppGlobals.getDb().getCount("Parts", "Name='Export'");
		String name = "Export";
		if (count > 0) {
			name = StrUtils.concat("Export", code);
		}

		String queryInsert = StrUtils.appendAll(new StringBuilder(" Insert into Parts  (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID)  values (")
				.append(Integer.toString(number)).append(", '").append(code).append("', '").append(name).append("', '").append(name)
				.append("', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '")
				.append(AppGlobals.getDateTimeNow()).append("', '"), AppGlobals.userGuid, "', '", guid, "') ");

		AppGlobals.getDb().execSQL(queryInsert);

		return guid;
	}

	/**
	 * Inserts one Groups row with the given name and returns its new GUID, numbered one above the
	 * last as in createPart. If a group with that name already exists, the name is replaced by one
	 * built from Export and the new code, so the given name is dropped rather than suffixed.
	 */
	public static String createGroup(String name) throws Exception {

		int number;
		int lastId = AppGlobals.getLastNumber("Groups", "");
		number = lastId + 1;

		String code = DbTables.newCode("Groups", "");

		String guid = ArbSQLGlobal.newGuid();

		// The name is quote-doubled for the existence test as well, so a name such as O'Brien is
		// compared as written.
		int count = AppGlobals.getDb().getCount("Groups", "Name='" + name.replace("'", "''") + "'");
		if (count > 0) {
			name = StrUtils.concat("Export", code);
		}

		// single quotes doubled so the name stays a valid SQL literal
		String sqlName = name.replace("'", "''");

		String queryInsert = StrUtils.appendAll(new StringBuilder(" Insert into Groups  (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, IsWeb, IsViewPos, IsViewWaiters, ParentGUID, ModifiedDate, UserGUID, GUID)  values (")
				.append(Integer.toString(number)).append(", '").append(code).append("', '").append(sqlName).append("', '").append(sqlName)
				.append("', '', 0, -1, 1, 1, 1, 1, '00000000-0000-0000-0000-000000000000', '")
				.append(AppGlobals.getDateTimeNow()).append("', '"), AppGlobals.userGuid, "', '", guid, "') ");

		AppGlobals.getDb().execSQL(queryInsert);

		return guid;
	}

	/**
	 * Fills in group and part links for materials whose GroupGUID or PartGUID is null or the
	 * all-zero GUID, groups first. Ungrouped materials are grouped by Notes, null counting as
	 * empty; each distinct value gets one new group named after it, or Export for the empty value,
	 * and its materials then point at that group with Notes cleared. For example, with no such
	 * groups yet, ungrouped rows with notes Drinks, Drinks and null yield two groups, Drinks and
	 * Export.
	 */
	public static void assignMissingGuids(ImportExport iE) {
		try {

			int missingCount = AppGlobals.getDb().getCount("Materials", " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");
			if (missingCount > 0) {
				String query = " select COALESCE(Notes, '') as Notes from Materials "
						+ " where "
						+ " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' "
						+ " group by COALESCE(Notes, '') ";
				ArbDbCursor missingMaterials = null;
				try {
					missingMaterials = AppGlobals.getDb().rawQuery(query);

					// The cursor is walked to its end; an exception inside the loop is logged as
					// Acc026, the cursor is closed in finally, and the part step below still runs.
					missingMaterials.moveToFirst();

					while (!missingMaterials.isAfterLast()) {

						String notes = missingMaterials.getStr("Notes");
						String groupName = "Export";
						if (!notes.equals(""))
							groupName = notes;
						String groupGuid = createGroup(groupName);
						// Rows are selected by the same missing-group test plus the current notes
						// value, quote-doubled, so each pass touches only the materials that
						// belong to the group just created.
						query = " update Materials set "
								+ " GroupGUID = '" + groupGuid + "' , "
								+ " Notes = '' "
								+ " where "
								+ " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' "
								+ " and COALESCE(Notes, '') = '" + notes.replace("'", "''") + "'";
						AppGlobals.getDb().execSQL(query);

						missingMaterials.moveToNext();
					}
				}
				catch (Exception e) {

					ArbGlobal.addError("Acc026", e);
				}
				finally {
					if (missingMaterials != null) missingMaterials.close();
				}
			}

			// Counted again after the group step; any exception from here on, including from
			// createPart, is logged as Acc473.
			missingCount = AppGlobals.getDb().getCount("Materials", " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");
			if (missingCount > 0) {
				// One part is created for all of these materials together, not one per material.
				String partGuid = createPart();
				String query = " update Materials set "
						+ " PartGUID = '" + partGuid + "' "
						+ " where "
						+ " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";

				AppGlobals.getDb().execSQL(query);
			}
		}
		catch (Exception e) {

			ArbGlobal.addError("Acc473", e);
		}
	}

}
