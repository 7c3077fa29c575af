/*
 * Settings screen that shows and edits the app's general options: language, font size, layout
 * flags, which modules are on, point-of-sale type, fiscal dates, company details and a company
 * card image. onCreate looks up every widget, startSettingComponent hides or disables sections by
 * app mode, demo state and admin rights, and setSettingComponent copies the values held in fields
 * inherited from Setting into the widgets. writeSettingComponent copies the widget states back
 * into those same inherited fields. The company image is chosen through a file-manager result,
 * scaled to 500 by 250, and stored under companyGUID; deleting it resets that GUID and shows a
 * placeholder.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import acc.db.accapp.AppMode;
import acc.db.accapp.ArbDBEditText;
import acc.db.acclib.BranchsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.LanguageSpinner;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbImage;

public class SettingGeneral extends Setting {

	// Component GUI
	private LanguageSpinner spinnerLanguage;
	private RadioButton radioSmallFont;
	private RadioButton radioMediumFont;
	private RadioButton radioLargeFont;
	private CheckBox checkUseRightLang;
	private CheckBox checkAlignRightAuto;
	private CheckBox checkLogoBig;
	private CheckBox checkLockFiscalYear;
	private CheckBox checkDeleteFinalDB;
	private CheckBox checkKeepScreen;
	private CheckBox checkAutoRotate;
	private CheckBox checkVerticalMain;
	private CheckBox checkPartPos;
	private CheckBox checkPartCurrency;
	private CheckBox checkPartCostCenter;

	private CheckBox checkPartHR;
	private CheckBox checkPartEMR;
	private CheckBox checkPartAppointments;
	private RadioButton radioPosSales;
	private RadioButton radioPosRestaurant;
	private RadioButton radioPosHotels;
	private RadioButton radioPosSaloon;
	private BranchsEdit editBranchDef;
	private CalendarEdit editBeginningDate;
	private CalendarEdit editClosingDate;

	private ArbDBEditText editCompanyName;

	private ArbDBEditText editCompanyInformation;
	private ArbDBEditText editBranchInformation;
	private ArbDBEditText editTaxNumber;
	private ArbDBEditText editPrinterInformation;

	private ImageView imageCard1;
	private Bitmap bmpCard1;


	// OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below; otherwise each lookup returns
		// null and the first cast widget throws.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_general);

		try {
			// =========== imageMenu ===================

			((ImageView) findViewById(R.id.imageMenu))
					.setOnClickListener(new menu_click());

			TextView textTitle = ((TextView) findViewById(R.id.textTitle));
			textTitle.setText(R.string.general_setting);
			textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
			textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());

			// ====== start GUI =============

			Global.setLayoutLang(this, R.id.layout_main);

			Global.setColorLayout(this, R.id.layout_main, true);

			// spinnerLanguage
			spinnerLanguage = ((LanguageSpinner) findViewById(R.id.spinnerLanguage));
			// The spinner is prepared here, before setSettingComponent selects indexLangUser in
			// it.
			spinnerLanguage.execute(this);

			radioSmallFont = (RadioButton) findViewById(R.id.radioSmallFont);
			radioMediumFont = (RadioButton) findViewById(R.id.radioMediumFont);
			radioLargeFont = (RadioButton) findViewById(R.id.radioLargeFont);
			checkUseRightLang = (CheckBox) findViewById(R.id.checkUseRightLang);
			checkAlignRightAuto = (CheckBox) findViewById(R.id.checkAlignRightAuto);
			checkLogoBig = (CheckBox) findViewById(R.id.checkLogoBig);
			checkLockFiscalYear = (CheckBox) findViewById(R.id.checkLockFiscalYear);
			checkDeleteFinalDB = (CheckBox) findViewById(R.id.checkDeleteFinalDB);
			// This box is disabled for every user. startSettingComponent only ever disables
			// widgets, so nothing on this screen turns it back on.
			checkDeleteFinalDB.setEnabled(false);

			checkKeepScreen = (CheckBox) findViewById(R.id.checkKeepScreen);
			checkAutoRotate = (CheckBox) findViewById(R.id.checkAutoRotate);
			checkVerticalMain = (CheckBox) findViewById(R.id.checkVerticalMain);

			checkPartPos = (CheckBox) findViewById(R.id.checkPartPos);
			checkPartCurrency = (CheckBox) findViewById(R.id.checkPartCurrency);
			checkPartCostCenter = (CheckBox) findViewById(R.id.checkPartCostCenter);
			checkPartHR = (CheckBox) findViewById(R.id.checkPartHR);
			checkPartEMR = (CheckBox) findViewById(R.id.checkPartEMR);
			checkPartAppointments = (CheckBox) findViewById(R.id.checkPartAppointments);

			radioPosSales = (RadioButton) findViewById(R.id.radioPosSales);
			radioPosRestaurant = (RadioButton) findViewById(R.id.radioPosRestaurant);
			radioPosHotels = (RadioButton) findViewById(R.id.radioPosHotels);
			radioPosSaloon = (RadioButton) findViewById(R.id.radioPosSaloon);

			// Each widget must be found before startSettingComponent and setSettingComponent run,
			// because both read these fields directly and would fail on a null.
			editBeginningDate = ((CalendarEdit) findViewById(R.id.editBeginningDate));
			// Both calendars are initialised (init) before setSettingComponent sets their dates.
			editBeginningDate.init(this);

			editClosingDate = ((CalendarEdit) findViewById(R.id.editClosingDate));
			editClosingDate.init(this);

			editCompanyName = (ArbDBEditText) findViewById(R.id.editCompanyName);
			editCompanyInformation = (ArbDBEditText) findViewById(R.id.editCompanyInformation);
			editBranchInformation = (ArbDBEditText) findViewById(R.id.editBranchInformation);
			editTaxNumber = (ArbDBEditText) findViewById(R.id.editTaxNumber);
			editPrinterInformation = (ArbDBEditText) findViewById(R.id.editPrinterInformation);
			editBranchDef = (BranchsEdit) findViewById(R.id.editBranchDef);
			// The branch editor is set up before setSettingComponent passes it branchDef through
			// setGUID.
			editBranchDef.execute(this);

			// Set Component for
			startSettingComponent();

			// The stored settings are loaded into the widgets before the change listeners below
			// are attached. With Android check boxes and radio buttons, setChecked fires any
			// listener already attached, so loading them later would report changes the user never
			// made.
			setSettingComponent();

			checkKeepScreen.setOnCheckedChangeListener(changeSettingMes);
			checkAutoRotate.setOnCheckedChangeListener(changeSettingMes);
			checkVerticalMain.setOnCheckedChangeListener(changeSettingMes);

			checkPartPos.setOnCheckedChangeListener(changeSettingMes);
			checkPartCurrency.setOnCheckedChangeListener(changeSettingMes);
			checkPartCostCenter.setOnCheckedChangeListener(changeSettingMes);
			checkPartHR.setOnCheckedChangeListener(changeSettingMes);
			checkPartEMR.setOnCheckedChangeListener(changeSettingMes);
			checkPartAppointments.setOnCheckedChangeListener(changeSettingMes);
			radioPosSales.setOnCheckedChangeListener(changeSettingMes);
			radioPosRestaurant.setOnCheckedChangeListener(changeSettingMes);
			radioPosHotels.setOnCheckedChangeListener(changeSettingMes);
			radioPosSaloon.setOnCheckedChangeListener(changeSettingMes);

		} catch (Exception e) {
			// Any failure while building the screen is logged under this code, and then
			// errorSettingClose is called instead of leaving a half-built screen.
			Global.addError("Acc330", e);
			errorSettingClose();
		}

	}

	// Set Component for
	private void startSettingComponent() {

		((TextView) findViewById(R.id.textPartApp00)).setOnLongClickListener(new parts_click());

		// In demo mode the optional modules and the large-logo option are locked, and the branch
		// sections are hidden.
		if (ArbDbSecurity.isDemo()) {

			checkPartCurrency.setEnabled(false);
			checkPartCostCenter.setEnabled(false);
			checkPartHR.setEnabled(false);
			checkPartEMR.setEnabled(false);
			checkPartAppointments.setEnabled(false);

			checkLogoBig.setEnabled(false);

			findViewById(R.id.layoutBranchDef).setVisibility(View.GONE);
			findViewById(R.id.layoutBranchInformation).setVisibility(View.GONE);

		}

		// Any mode other than these five loses the tax, POS-type, module and company sections
		// entirely. For example, SmartPos passes this test and keeps its company fields, but the
		// SmartPos block below still hides its module and branch sections.
		if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account
				&& ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1
				&& ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS
				&& ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos
				&& ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified) {

			findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);

			findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
			findViewById(R.id.radioTypePos).setVisibility(View.GONE);

			findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
			findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);


			findViewById(R.id.layoutCompanyName).setVisibility(View.GONE);

			findViewById(R.id.layoutCompanyInformation).setVisibility(View.GONE);
			findViewById(R.id.layoutTaxNumber).setVisibility(View.GONE);
			findViewById(R.id.layoutPrinterInformation).setVisibility(View.GONE);

			findViewById(R.id.layoutCompanyImage).setVisibility(View.GONE);



		}

		// POS keeps its company fields but cannot toggle modules.
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
			findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
			findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);

		}

		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
			findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
			findViewById(R.id.radioTypePos).setVisibility(View.GONE);

			findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
			findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);

			findViewById(R.id.layoutConstantsApp).setVisibility(View.GONE);
			findViewById(R.id.layoutBranchDef).setVisibility(View.GONE);
			findViewById(R.id.layoutBranchInformation).setVisibility(View.GONE);
		}

		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
			findViewById(R.id.checkPartHR).setVisibility(View.GONE);
		}

		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
			findViewById(R.id.checkPartPos).setVisibility(View.GONE);
			findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
			findViewById(R.id.radioTypePos).setVisibility(View.GONE);
		}

		// The fiscal-year lock is shown only in Account and Business1 modes. In every other mode
		// it is hidden, whatever the user's admin status.
		if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account
				&& ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1) {
			checkLockFiscalYear.setVisibility(View.GONE);
		}

		// Users who are not admins can still see the fiscal options but cannot change them.
		if (!AppMode.isAdmin()) {
			checkLockFiscalYear.setEnabled(false);

			checkDeleteFinalDB.setEnabled(false);

			editBeginningDate.setEnabled(false);
			editClosingDate.setEnabled(false);
		}

		// Image
		setImageCompany();

	}

	// Set Component
	private void setSettingComponent() {
		// Each widget is set from its inherited field. The radio groups are driven by comparisons,
		// so exactly one of them is checked only when the stored value matches one of the listed
		// cases.
		spinnerLanguage.setSelection(indexLangUser);

		radioSmallFont.setChecked(typeSize == ArbDbClass.TypeSize.Small);
		radioMediumFont.setChecked(typeSize == ArbDbClass.TypeSize.Medium);
		radioLargeFont.setChecked(typeSize == ArbDbClass.TypeSize.Large);

		checkUseRightLang.setChecked(isUseRightLang);
		checkAlignRightAuto.setChecked(isAlignRightAuto);
		checkLogoBig.setChecked(isLogoBig);
		checkLockFiscalYear.setChecked(isLockFiscalYear);
		checkDeleteFinalDB.setChecked(isDeleteFinalDB);
		checkKeepScreen.setChecked(isKeepScreen);
		checkAutoRotate.setChecked(isAutoRotate);
		checkVerticalMain.setChecked(isVerticalMain);

		checkPartPos.setChecked(isPartPos);
		checkPartAppointments.setChecked(isPartAppointments);
		// partPosType runs from 0 to 3 in the order Sales, Restaurant, Hotels, Saloon. A value
		// outside that range leaves all four buttons unchecked.
		radioPosSales.setChecked(partPosType == 0);
		radioPosRestaurant.setChecked(partPosType == 1);
		radioPosHotels.setChecked(partPosType == 2);
		radioPosSaloon.setChecked(partPosType == 3);
		checkPartHR.setChecked(isPartHR);
		checkPartCurrency.setChecked(isPartCurrency);
		checkPartCostCenter.setChecked(isPartCostCenter);
		checkPartEMR.setChecked(isPartEMR);
		editBeginningDate.setDate(beginningDate);
		editClosingDate.setDate(closingDate);

		editCompanyName.setText(companyName);
		editCompanyInformation.setText(companyInformation);
		editBranchInformation.setText(branchInformation);
		editBranchDef.setGUID(branchDef);
		editTaxNumber.setText(taxNumber);
		editPrinterInformation.setText(printerInformation);
	}

	// Write Component
	@Override
	public void writeSettingComponent() {
		// The parent class writes its own settings first, then the fields for this screen are
		// overwritten.
		super.writeSettingComponent();

		// An exception partway through is only logged. Fields assigned before the failure keep
		// their new values, and the later ones keep their old values.
		try {

			isUseRightLang = checkUseRightLang.isChecked();
			isAlignRightAuto = checkAlignRightAuto.isChecked();
			isLogoBig = checkLogoBig.isChecked();
			isLockFiscalYear = checkLockFiscalYear.isChecked();
			isDeleteFinalDB = checkDeleteFinalDB.isChecked();

			isKeepScreen = checkKeepScreen.isChecked();
			isAutoRotate = checkAutoRotate.isChecked();
			isVerticalMain = checkVerticalMain.isChecked();

			isPartPos = checkPartPos.isChecked();
			isPartAppointments = checkPartAppointments.isChecked();
			// If no POS radio is checked, partPosType keeps its previous value and is not reset.
			if (radioPosSales.isChecked())
				partPosType = 0;
			else if (radioPosRestaurant.isChecked())
				partPosType = 1;
			else if (radioPosHotels.isChecked())
				partPosType = 2;
			else if (radioPosSaloon.isChecked())
				partPosType = 3;
			isPartCurrency = checkPartCurrency.isChecked();
			isPartCostCenter = checkPartCostCenter.isChecked();
			isPartHR = checkPartHR.isChecked();
			isPartEMR = checkPartEMR.isChecked();
			beginningDate = editBeginningDate.getDate();
			closingDate = editClosingDate.getDate();

			companyName = editCompanyName.getStr();

			companyInformation = editCompanyInformation.getStr();
			branchInformation = editBranchInformation.getStr();
			branchDef = editBranchDef.getGUID();
			taxNumber = editTaxNumber.getStr();
			printerInformation = editPrinterInformation.getStr();
			indexLangUser = spinnerLanguage.getIndex();

			// Large is the fallback. If neither Small nor Medium is checked, for example when all
			// three buttons are unchecked, typeSize becomes Large.
			if (radioSmallFont.isChecked())
				typeSize = ArbDbClass.TypeSize.Small;
			else if (radioMediumFont.isChecked())
				typeSize = ArbDbClass.TypeSize.Medium;
			else
				typeSize = ArbDbClass.TypeSize.Large;

		} catch (Exception e) {
			Global.addError("Acc330", e);
		}

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
								 Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only request code 5, the image picked from the file manager, is handled here. All other
		// codes get only the call to super above.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {// 5 image

				try {

					bmpCard1 = ArbImage.getBitmapSdcard(this,
							imageReturnedIntent);

					if (bmpCard1 != null) {
						imageCard1.setImageBitmap(bmpCard1);
						findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);

						// Save
						companyGUID = Global.newGuid();
						saveImage1();
					}
				} catch (Exception e) {
					Global.addError("Acc657", e);
				}

			}
		}

	}

	// Only one image system
	private void loadImage1(String imageGUID) {
		// Shows the stored image for the given GUID, or the placeholder card if none loads. The
		// delete control is shown only when a real image is displayed.
		try {

			Bitmap bmp = ArbDbSdcard.loadImageSystem(imageGUID);

			if (bmp == null) {
				imageCard1.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);

			} else {
				imageCard1.setImageBitmap(bmp);
				findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
			}
			// The in-memory bitmap is dropped because the view now shows the stored copy.
			// saveImage1 therefore does nothing until a new image is picked.
			bmpCard1 = null;

		} catch (Exception e) {
			Global.addError("Acc658", e);
		}
	}

	// Resize to 500*250 and save under companyGUID
	private void saveImage1() {
		// Does nothing when no bitmap is held. The image is resized only if its size is not
		// exactly 500 by 250; for example, a 1000 by 500 image is scaled before saving, while a
		// 500 by 250 image is saved as it is.
		try {
			if (bmpCard1 != null) {
				if (bmpCard1.getWidth() != 500
						|| bmpCard1.getHeight() != 250)
					bmpCard1 = ArbImage.getResizedBitmap(bmpCard1, 500.0F, 250.0F);
				ArbDbSdcard.saveImageSystem(bmpCard1, companyGUID);
			}

		} catch (Exception e) {
			Global.addError("Acc660", e);
		}
	}

	private void deleteImage1() {
		try {
			// Removes the stored file for the current GUID, then sets companyGUID to the same
			// fixed constant that the delete click passes to loadImage1.
			ArbDbSdcard.deleteImage(companyGUID);

			companyGUID = "00000000-0000-0000-0000-000000000000";

		} catch (Exception e) {
			Global.addError("Acc661", e);
		}
	}

	private void setImageCompany() {

		imageCard1 = (ImageView) findViewById(R.id.imageCard);
		// These tags tell image_click what was tapped: 1 opens the file manager and 0 deletes the
		// image.
		imageCard1.setTag(1);
		TextView textCardImage = (TextView) findViewById(R.id.textCardImage);
		// The required size is appended to the label on a new line.
		textCardImage.setText(textCardImage.getText().toString() + "\n500*250");

		ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
		imageDeleteImage.setTag(0);

		// Images can be chosen or deleted only when the main database type is SQLite2 or MySQL.
		// For any other type the card is not clickable and the delete icon is hidden, so the image
		// can only be viewed.
		if (Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 || Global.getTypeMain() == ArbSQLClass.TypeSQL.MySQL) {

			imageCard1.setOnClickListener(new image_click());
			imageDeleteImage.setOnClickListener(new image_click());

		} else {

			imageDeleteImage.setVisibility(View.GONE);
		}

		// This runs at the end of startSettingComponent, so the current company image is shown
		// when the screen opens.
		loadImage1(companyGUID);
	}

	private class image_click implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is unboxed directly, so a view without an Integer tag would throw here. Only
			// the two views tagged in setImageCompany get this listener.
			int iTag = (Integer) v.getTag();

			if (iTag == 1) {
				Global.openFileManger(SettingGeneral.this);
			} else if (iTag == 0) {
				// The file is deleted first, then the view reloads with the reset GUID so the
				// placeholder appears and the delete control is hidden.
				deleteImage1();
				loadImage1("00000000-0000-0000-0000-000000000000");
			}

		}
	}

	/**
	 * Opens the system folder picker with request code 12. onActivityResult in this class acts
	 * only on code 5, so this result is left to the call to super.
	 */
	public void clickDocumentExternal(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			SettingGeneral.this.startActivityForResult(i, 12);

		} catch (Exception e) {
			Global.addError("Acc458", e);
		}
	}

	/**
	 * Same folder picker as clickDocumentExternal, but with request code 11.
	 */
	public void clickDocumentSDCard(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			SettingGeneral.this.startActivityForResult(i, 11);

		} catch (Exception e) {
			Global.addError("Acc458", e);
		}
	}

	// parts_click
	public class parts_click implements android.view.View.OnLongClickListener {
		/**
		 * A long press on the module title reveals the hidden module section. Returning true marks
		 * the long click as handled, so Android does not also deliver a normal click.
		 */
		@Override
		public boolean onLongClick(View v) {
			try {
				findViewById(R.id.layoutPartHide).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Global.addError("Acc655", e);
			}

			return true;
		}

	}


}
