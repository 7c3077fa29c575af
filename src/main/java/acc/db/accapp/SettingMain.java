/*
 * Builds the settings screen in code and copies values between it and the static Settings and
 * AppFlags fields: applySettings puts the stored values into the spinners, text fields and the 0/1
 * flags of the ToggleAdapter rows, and initLayout reads them back into those fields. onCreate lays
 * out the views, fills them through applySettings and only then attaches the spinner listener.
 * onItemSelected marks a change whenever the picked language or theme differs from the stored one.
 * Each flag's row and position must agree in three places: the ToggleItem labels, applySettings
 * and initLayout.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.acclib.LanguageSpinner;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The settings screen a user opens: language, theme, the merge time and the on/off options of the
 * user in rows (ToggleAdapter). Save stores them (AppFlags.save); closing with a change not saved
 * asks first (AppFlags.finish).
 */
public class SettingMain extends AppFlags implements AdapterView.OnItemSelectedListener {
	public LanguageSpinner spinnerLanguage;
	public IndexSpinner spinnerStyle;
	public TextView textMergeTime;
	public ArbDBEditText editServerDb;
	public ListView listView;
	/**
	 * Its items array follows the order of the ToggleItem rows built in onCreate, and
	 * applySettings and initLayout index it by that order.
	 */
	public ToggleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(R.string.title_settings);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			Button buttonSave = new Button(this);
			buttonSave.setId(R.id.setting_save);
			buttonSave.setText(R.string.settings_save);
			buttonSave.setOnClickListener(uiHelper);
			layout.addView(buttonSave);

			TextView labelLanguage = new TextView(this);
			labelLanguage.setText(R.string.setting_language);
			layout.addView(labelLanguage);
			spinnerLanguage = new LanguageSpinner(this, null);
			spinnerLanguage.setId(R.id.setting_language);
			spinnerLanguage.execute(this);
			layout.addView(spinnerLanguage);

			TextView labelStyle = new TextView(this);
			labelStyle.setText(R.string.setting_style);
			layout.addView(labelStyle);
			spinnerStyle = new IndexSpinner(this, null);
			spinnerStyle.setId(R.id.setting_style);
			ArrayAdapter<CharSequence> styles = ArrayAdapter.createFromResource(this, R.array.styles,
					android.R.layout.simple_spinner_item);
			styles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerStyle.setAdapter(styles);
			layout.addView(spinnerStyle);

			TextView labelMergeTime = new TextView(this);
			labelMergeTime.setText(R.string.setting_merge_time);
			layout.addView(labelMergeTime);
			textMergeTime = new TextView(this);
			textMergeTime.setId(R.id.setting_merge_time);
			textMergeTime.setPadding(16, 16, 16, 16);
			// The merge time is not typed in: a tap goes to a UiHelper of mode 4. The text shown
			// here is what initLayout stores as Settings.mergeTime.
			textMergeTime.setOnClickListener(new UiHelper(this, 4));
			layout.addView(textMergeTime);

			TextView labelServerDb = new TextView(this);
			labelServerDb.setText(R.string.setting_server_db);
			layout.addView(labelServerDb);
			editServerDb = new ArbDBEditText(this, null);
			editServerDb.setId(R.id.setting_server_db);
			layout.addView(editServerDb);

			// Each ToggleItem takes a row title and then its flag labels in order: the first label
			// after the title belongs to firstFlag, the next to secondFlag, and so on. Rows hold
			// five, three or two flags. For example, the show-quantity label is
			// items[1].secondFlag, which maps to Settings.isShowQty.
			adapter = new ToggleAdapter(this, new ToggleItem[]{
					new ToggleItem(getLang(R.string.setting_row_screen), getLang(R.string.setting_right_lang),
							getLang(R.string.setting_align_right), getLang(R.string.setting_keep_screen),
							getLang(R.string.setting_hide_keyboard), getLang(R.string.setting_show_icons)),
					new ToggleItem(getLang(R.string.setting_row_show), getLang(R.string.setting_show_code),
							getLang(R.string.setting_show_qty), getLang(R.string.setting_show_price),
							getLang(R.string.setting_show_processes), getLang(R.string.setting_show_arrows)),
					new ToggleItem(getLang(R.string.setting_row_new_after), getLang(R.string.setting_after_add),
							getLang(R.string.setting_after_modify), getLang(R.string.setting_after_print)),
					new ToggleItem(getLang(R.string.setting_row_numbers), getLang(R.string.setting_format_system),
							getLang(R.string.setting_thousands_commas)),
					new ToggleItem(getLang(R.string.setting_row_sync), getLang(R.string.setting_sync_startup),
							getLang(R.string.setting_sync_fast), getLang(R.string.setting_backup_on_exit)),
					new ToggleItem(getLang(R.string.setting_row_print), getLang(R.string.setting_print_preview),
							getLang(R.string.setting_print_bold), getLang(R.string.setting_print_bill)),
			});
			listView = new ListView(this);
			listView.setId(R.id.setting_list);
			listView.setAdapter(adapter);
			// A height of 0 with weight 1 makes the list fill whatever space the fields above
			// leave, and the list scrolls inside that space.
			layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			setContentView(layout);

			// The stored values are selected before the listeners are attached. onItemSelected
			// also compares against the stored values, so filling the screen does not mark it
			// changed.
			applySettings();
			spinnerLanguage.setOnItemSelectedListener(this);
			spinnerStyle.setOnItemSelectedListener(this);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2717", e);
		}
	}

	/** A language or theme other than the stored one is a change to save. */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only a difference marks a change. Picking the stored value again does not clear a mark
		// that was already made.
		if (spinnerLanguage.getIndex() != Settings.indexLangUser || spinnerStyle.getIndex() != Settings.styleIndex) {
			markChanged(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void applySettings() {
		// An out-of-range index leaves the spinner's current selection. For example, a stored 3
		// with only 3 entries (indices 0 to 2) is skipped.
		if (Settings.indexLangUser >= 0 && Settings.indexLangUser < spinnerLanguage.getCount()) {
			spinnerLanguage.setSelection(Settings.indexLangUser);
		}
		if (Settings.styleIndex >= 0 && Settings.styleIndex < spinnerStyle.getCount()) {
			spinnerStyle.setSelection(Settings.styleIndex);
		}
		textMergeTime.setText(Settings.mergeTime);
		editServerDb.setText(Settings.serverDbPath);
		// flag turns each boolean into the 0 or 1 that a ToggleItem holds. This row and position
		// mapping must mirror the one in initLayout.
		ToggleItem[] items = adapter.items;
		items[0].firstFlag = flag(Settings.isUseRightLang);
		items[0].secondFlag = flag(Settings.isAlignRightAuto);
		items[0].thirdFlag = flag(Settings.isKeepScreen);
		items[0].fourthFlag = flag(Settings.isAutoHideKeyboard);
		items[0].fifthFlag = flag(Settings.isShowIcon);
		items[1].firstFlag = flag(Settings.isShowCode);
		items[1].secondFlag = flag(Settings.isShowQty);
		items[1].thirdFlag = flag(AppFlags.isShowPrice);
		items[1].fourthFlag = flag(Settings.isShowProcesses);
		items[1].fifthFlag = flag(Settings.isShowArrowsMoveRecords);
		items[2].firstFlag = flag(Settings.isNewAfterAdd);
		items[2].secondFlag = flag(Settings.isNewAfterModified);
		items[2].thirdFlag = flag(Settings.isNewAfterPrint);
		items[3].firstFlag = flag(Settings.isFormatNumSystem);
		items[3].secondFlag = flag(Settings.isThousandsCommas);
		items[4].firstFlag = flag(Settings.isSyncStartup2);
		items[4].secondFlag = flag(Settings.isSyncFast);
		items[4].thirdFlag = flag(Settings.backupOnExit);
		items[5].firstFlag = flag(AppFlags.isPrintPreview);
		items[5].secondFlag = flag(Settings.isPrintBoldFont);
		items[5].thirdFlag = flag(AppFlags.isPrintBill);
		// Redraws the rows so the flags just set become visible.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initLayout() {
		// A new language rewrites the names in the database into it.
		if (spinnerLanguage.getIndex() != Settings.indexLangUser) {
			DbLangSync.syncTableNames(spinnerLanguage.getIndex());
			DbLangSync.syncLanguage(this, AppGlobals.getDb(), spinnerLanguage.getIndex(), true, true);
		}
		Settings.indexLangUser = spinnerLanguage.getIndex();
		Settings.styleIndex = spinnerStyle.getIndex();
		Settings.mergeTime = textMergeTime.getText().toString();
		Settings.serverDbPath = editServerDb.getStr();
		// The server file is the device's: kept with the start settings, not in the Options a sync replaces.
		if (AppGlobals.mainActivity != null) {
			// Runs after serverDbPath is assigned, so the new path is what gets saved. When there
			// is no main activity, this call is skipped.
			AppGlobals.mainActivity.saveStartSettings();
		}
		ToggleItem[] items = adapter.items;
		// A flag counts as on only when it is exactly 1; any other value stores false.
		Settings.isUseRightLang = items[0].firstFlag == 1;
		Settings.isAlignRightAuto = items[0].secondFlag == 1;
		Settings.isKeepScreen = items[0].thirdFlag == 1;
		Settings.isAutoHideKeyboard = items[0].fourthFlag == 1;
		Settings.isShowIcon = items[0].fifthFlag == 1;
		Settings.isShowCode = items[1].firstFlag == 1;
		Settings.isShowQty = items[1].secondFlag == 1;
		AppFlags.isShowPrice = items[1].thirdFlag == 1;
		Settings.isShowProcesses = items[1].fourthFlag == 1;
		Settings.isShowArrowsMoveRecords = items[1].fifthFlag == 1;
		Settings.isNewAfterAdd = items[2].firstFlag == 1;
		Settings.isNewAfterModified = items[2].secondFlag == 1;
		Settings.isNewAfterPrint = items[2].thirdFlag == 1;
		Settings.isFormatNumSystem = items[3].firstFlag == 1;
		Settings.isThousandsCommas = items[3].secondFlag == 1;
		Settings.isSyncStartup2 = items[4].firstFlag == 1;
		Settings.isSyncFast = items[4].secondFlag == 1;
		Settings.backupOnExit = items[4].thirdFlag == 1;
		AppFlags.isPrintPreview = items[5].firstFlag == 1;
		Settings.isPrintBoldFont = items[5].secondFlag == 1;
		AppFlags.isPrintBill = items[5].thirdFlag == 1;
	}

	/**
	 * Turns a stored boolean into the 1 or 0 that a ToggleItem flag holds. initLayout reverses it
	 * by comparing each flag with 1.
	 */
	private static int flag(boolean on) {
		return on ? 1 : 0;
	}
}
