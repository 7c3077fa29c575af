/*
 * Holds app-wide options as static fields and copies them to and from the Settings store, and also
 * serves as the abstract base activity for settings screens. reloadUserSettings fills the statics
 * from storage, and each read passes the field's current value (or a related field) as the
 * fallback. saveUserSettings writes them back under per-user or fixed GUID keys and then commits
 * once. Instances track unsaved input through the shared AppGlobals.activeForm slot, so finish can
 * ask before closing. transferLayoutValues copies the values of tagged views inside nested
 * LinearLayouts to or from named settings, and applies loaded values on the UI thread.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.TimeEdit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.tasks.ActionThread;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Concrete screens must supply initLayout and applySettings. The static fields are shared by the
 * whole process, so every screen and background thread sees the same values, and any change one of
 * them makes is visible to all the others at once.
 */
public abstract class AppFlags extends Settings {

	/**
	 * Each initializer is only the value in effect before reloadUserSettings runs. Fields that
	 * method reads keep their initializer when their key is absent, because the current value is
	 * passed as the fallback.
	 */
	public static boolean isShowHost = true;
	/**
	 * Read with getInt and written with setInt under the key "indexViewBill". The code here does
	 * not check its range.
	 */
	public static int indexViewBill = 1;
	public static boolean isShowGiftPos = true;
	/**
	 * Boolean flags such as this one are saved as the strings "true" or "false" through
	 * Boolean.toString, and FlagReader.readFlag reads them back.
	 */
	public static boolean isPrintPreview = true;
	/**
	 * reloadUserSettings replaces any stored value of zero or below with 1. For example, a stored
	 * 0 or -3 becomes 1. saveUserSettings stores the field as it stands.
	 */
	public static int countPrint = 1;
	public static boolean isAllowModifyAfterClosed = true;
	public static boolean isCodeSearchSearch;
	/**
	 * Kept at 1 or above on reload, like countPrint. A stored -1 is read as 1.
	 */
	public static int countPrintOrder = 1;
	public static boolean isOffersDiscount;
	public static boolean isScreenServiceMat = true;
	/**
	 * A per-user double. It is read and written with the current user's GUID, so each user keeps
	 * their own value.
	 */
	public static double numberAddQty = 1.0;
	public static boolean isOffersBonusPos;
	public static int colorGreen = 65280;
	/**
	 * saveUserSettings raises any value below 25 to 25, changing both this field and the stored
	 * copy. For example, 10 is saved as 25 and the field becomes 25. reloadUserSettings does not
	 * read it.
	 */
	public static int maxDaily = 100;
	public static boolean isOffersDiscountBill;
	public static int colorBlue = 255;
	public static int indexBackup;
	public static boolean isAccountSaveBill = true;
	public static int colorLightGray = 16119285;
	/**
	 * Barcode text settings are read with getStr and written with setStr. The string fallback
	 * keeps an empty initializer when the key is missing.
	 */
	public static String barcodeExample = "";
	public static boolean isOffersMaterials;
	public static int colorBlack;
	public static String barcodeBegin = "";
	public static boolean isOffersTotalMaterials;
	/**
	 * Saved under the key "limitAmountAlert2", not under the field name, so any lookup of this
	 * value must use that key.
	 */
	public static double limitAmountAlert;
	/**
	 * The barcode integer fields round-trip through getInt and setInt under keys spelled exactly
	 * like the fields, including their spelling.
	 */
	public static int barcodeCode;
	public static boolean isOffersMoreMats;
	public static boolean isShowClosePos;
	public static int barcodeQty;
	public static boolean isOffersShowUnity;
	public static boolean isShowPosScreen = true;
	public static int barcodePrice;
	public static boolean isShowAddressCust;
	public static boolean isAutoBackup = true;
	public static int barcodeProprty;
	public static boolean isShowCalculatorAfterPrinting;
	public static boolean isShowGroupsOneScreen;
	public static int barcodeProprtyColor;
	public static boolean isShowCalculatorAfterMaterial;
	public static boolean isShowGroupsOneScreenMenu = true;
	/**
	 * Account GUID defaults. reloadUserSettings reads each one with getGuid, using the field
	 * itself as the fallback, and saveUserSettings writes it back with setGuid.
	 */
	public static String accountBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
	public static boolean isShowPaymentPrint;
	public static boolean isShowBalancesQuick = true;
	public static String accountBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
	public static boolean isShowTypeBillPrint;
	public static boolean isShowManualInventory;
	public static String accountExpenses = "00000000-0000-0000-0000-000000000000";
	public static boolean isRestartNumberDay;
	public static boolean isGiftTaxtPrint;
	public static String accountRevenue = "00000000-0000-0000-0000-000000000000";
	public static boolean isQuickPriceTotal = true;
	public static boolean isPrintLatinOrderDef;
	/**
	 * Written with setGuidGlobal, not setGuid, so it is stored through a different call from the
	 * account GUIDs above.
	 */
	public static String openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
	public static boolean isNotShowGroups;
	public static boolean isShowAdditionalBill;
	public static String openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
	public static boolean isPrintLatinDefault;
	public static boolean isShowAdditionalBond;
	public static String posPatternsDef = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
	public static boolean isUsePosRequestsOnly;
	public static String showroomsDef = "00000000-0000-0000-0000-000000000000";
	public static String assemblePosDef = "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2";
	public static boolean isSaveLocation;
	public static String groupsPosDef = "00000000-0000-0000-0000-000000000000";
	public static String disassemblyPosDef = "9DC8CE8C-9377-9CD9-B2DD-88FD3D813CF3";
	public static int updateTime = 30;
	/**
	 * Round-trips through getInt and setInt under "alertPurchaseID". The initializer is kept until
	 * a stored value exists.
	 */
	public static int alertPurchaseID = -1;
	public static boolean isAllowCustNameRepeat;
	/**
	 * On reload the fallback is Settings.parentCustomerDef as it stands just before that field is
	 * itself refreshed, not this initializer. If no key is stored, this field therefore takes the
	 * previous customer parent value.
	 */
	public static String parentCustomerSupplierDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
	public static String clinicEmail = "";
	public static boolean isNumberRegesterMerge;
	public static boolean isCloseAfterDrawer;
	public static String parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
	public static String clinicMobile = "";
	public static boolean isShowCustomerTablesMap;
	public static boolean isShowOpenDrawer;
	public static String parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
	public static String clinicPhone = "";
	public static boolean isShowReturnsPayments;
	public static boolean isShowButtonPaid;
	public static String partDef = "00000000-0000-0000-0000-000000000000";
	public static String specialization = "";
	public static boolean isSourcePosStatement;
	public static boolean isAllowNegativeStocks;
	public static String patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
	public static String clinicAddress = "";
	public static boolean isOpenEntryPreviousBalance;
	public static boolean isBanningSaleZeroPrice = true;
	public static String patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
	public static String doctorName = "";
	public static boolean isShowSimpleCustomers;
	public static boolean isChangePriceTotalAcc = true;
	public static String patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
	public static boolean isManufacturedMaterial;
	public static boolean isActiveCallLog;
	public static boolean isChangePriceTotalPos;
	public static String patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
	public static boolean isUseUnityOneSales = true;
	public static boolean isSaveCallLog;
	public static boolean isEditTotalReadOnly;
	public static boolean isPrintBill = true;
	public static boolean isMatWorthlessWarning;
	public static boolean isShowCallLog;
	public static boolean isAccumulationMaterial = true;
	public static boolean isSaveDatePrinting = true;
	public static boolean isAllowPaymentHigherBill;
	public static boolean isAccumulationMaterialInPrinter;
	public static boolean isSavePrint;
	/**
	 * Saved with setIntUser under the fixed GUID literal, not under the user's GUID.
	 */
	public static int typeMatTaxSa25;
	public static int defSearchMaterialPOS = 1;
	/**
	 * Saved with setIntUser under the fixed GUID literal, in the same way as typeMatTaxSa25.
	 */
	public static int timerScreenSaver = 10;
	/** How the POS tables are listed (RecordListAdapter.listType): 1 tiles with the table icon, 0 rows of names. */
	public static int posTables = 1;
	/**
	 * Saved with setDouble under the fixed GUID literal. Together with maxActDay and lastActDay it
	 * is written only by saveUserSettings here.
	 */
	public static double maxActBalance = 2500.0;
	public static int startMonthBackup;
	public static boolean isTestPrintersStartup;
	public static int maxActDay = 35;
	/**
	 * A GUID string that is read and written with getGuid and setGuid under its own name.
	 */
	public static String printerBarcodeGUID = "00000000-0000-0000-0000-000000000000";
	public static boolean isPrintBalanceCust = true;
	public static int lastActDay = 350;
	public static int qtyDef = 1;
	public static boolean isPrintBalanceAcc = true;
	public static boolean isActHideTransfer;
	public static int phoneLengthDef;
	public static boolean isPrintBalanceOffline;
	public static boolean isUsePrinterEpsonOld;
	/**
	 * The grid counts below are read back by reloadUserSettings exactly as stored. Unlike
	 * countPrint, no minimum is applied, so a stored 0 stays 0.
	 */
	public static int groupCountMenu = 5;
	public static boolean isUseBranchNumber;
	public static boolean isUsePrinterSunmiOld;
	public static int groupCount = 5;
	public static boolean isPrintRemoteSystem;
	public static boolean isExtraOption;
	public static int materialCountMenu = 4;
	public static boolean isPrintOrdersDepartments;
	public static boolean isShowNameReportSend = true;
	public static int screenCountOrder = 3;
	public static boolean isAllowModifyAfterPrinting;
	public static boolean isShowButtonSavePos = true;
	public static boolean isTaxPrintQr;
	public static boolean isAllowModifyAfterSave;
	public static int typeMoveHR = 1;
	public static int materialCount = 4;
	public static boolean isShowTypeRole;
	public static boolean isTableTransferPrint;
	public static int maximumRoleSystem2 = 11;
	public static boolean isShowPostedBillRole;
	public static boolean isUsePriceLastCardReport = true;
	public static int typeRoleSystem;
	public static boolean isShowTotalNet = true;
	public static boolean isUsePriceLastCardCost;
	public static int tableCount = 5;
	public static boolean isSaveOrdersAdministrator = true;
	public static boolean isPermanenceHR;
	public static int roteCount = 5;
	public static boolean isSaveOrdersPassword;
	public static boolean isSecondExtraOption;
	public static int priceCount = 4;
	public static boolean isChangeTables = true;
	public static boolean isCloseAfterDeliver;
	public static int groupHeight = 10;
	public static boolean isUseBarcodeCard;
	public static boolean isShowCalculatorBank = true;
	public static int detailsWidth = 10;
	public static boolean isFieldCustomerPos = true;
	public static boolean isShowPrice = true;
	public static int indexViewRest = 4;
	public static boolean isShowMergeTable = true;

	/**
	 * SimpleDateFormat copies the digits and hyphens in "yyyy-01-01" literally, because only
	 * letters are pattern fields. Only the year is filled in, so any date in a given year gives
	 * that year followed by "-01-01".
	 */
	public static String getYearStartDate() {
		try {
			Date date = new Date();
			// Locale.US keeps the year in ASCII digits whatever the device locale is, so the
			// result always has the fixed yyyy-MM-dd shape.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-01-01", Locale.US);
			return sdf.format(date);
		} catch (Exception e) {
			// If formatting throws, the error is logged under "Acc326" and control falls through
			// to the fixed fallback string below.
			ArbGlobal.addError("Acc326", e);
		}
		return "2021-01-01";
	}

	/**
	 * Returns true when either hide flag is set. For example, hiding on POS only (true, false)
	 * still gives true, and the result is false only when both flags are false.
	 */
	public static boolean isMatWarehouseHidden() {
		return Settings.isMatWarehouseHidePos || Settings.isMatWarehouseHide;
	}

	/**
	 * Created with each instance, before onCreate runs, and passed this activity and the value 3.
	 */
	public final UiHelper uiHelper = new UiHelper(this, 3);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and full screen take effect only when set before the screen's views are made.
		setTheme(Settings.styleIndex == 1 ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light);
		super.onCreate(savedInstanceState);
		// Settings.fullScreen is read on every creation. Changing it affects only screens created
		// afterwards.
		if (Settings.fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onDestroy() {
		// markChanged(false) clears the shared slot only when this activity holds it. Without this
		// call a destroyed screen could stay in AppGlobals.activeForm and make later finish calls
		// ask about unsaved input.
		markChanged(false);
		super.onDestroy();
	}

	/** An input changed and is not saved yet: closing the screen asks first (finish). */
	public void markChanged(boolean changed) {
		// Passing true takes the shared slot even if another screen holds it. Passing false
		// releases the slot only when this screen is the holder. For example, if A marks true,
		// then B marks true, then A marks false, the slot still holds B.
		if (changed) {
			AppGlobals.activeForm = this;
		} else if (AppGlobals.activeForm == this) {
			AppGlobals.activeForm = null;
		}
	}

	/**
	 * Saves the screen behind a wait dialog (ActionThread 22): initLayout takes its inputs into the
	 * settings, saveUserSettings stores them.
	 */
	public void save() {
		try {
			// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
			// the save thread runs. The dialog is handed to ActionThread along with this activity.
			ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true, false);
			new ActionThread(this, dialog, 22).start();
		} catch (Exception e) {
			// If creating the dialog or starting the thread fails, the failure is logged under
			// "Acc2716" and nothing is saved.
			ArbGlobal.addError("Acc2716", e);
		}
	}

	/** Takes the screen's inputs into the settings before they are saved; runs off the UI thread. */
	public abstract void initLayout();

	public final void closeAndChangeSetting() {
		// Calls changeSetting on the shared GuidUtils instance before closing. super.finish then
		// closes directly and skips the unsaved-input prompt in the overridden finish.
		GuidUtils.current.changeSetting();
		super.finish();
	}

	@Override
	public final boolean quit() {
		super.finish();
		return true;
	}

	@Override
	public final void finish() {
		// The check is app-wide. If any screen, not only this one, holds the unsaved slot, closing
		// this screen brings up the prompt as well.
		if (AppGlobals.getActiveForm() == null) {
			super.finish();
			return;
		}
		try {
			AlertDialog.Builder builder = new  AlertDialog.Builder(this);
			builder.setMessage(getLang(R.string.CloseApp));
			// Not cancelable, so the back key and taps outside the dialog do nothing. The user
			// must press one of the three buttons.
			builder.setCancelable(false);
			// The positive and negative buttons share DialogClickListener with this activity and
			// codes 1 and 2. The neutral button uses DialogButtonListener with code 6 and gets no
			// activity reference.
			DialogInterface.OnClickListener dialogClickListener = new DialogClickListener(this, 1);
			builder.setPositiveButton(getLang(R.string.Yes), dialogClickListener);
			dialogClickListener = new DialogButtonListener(6);
			builder.setNeutralButton(getLang(R.string.NO), dialogClickListener);
			dialogClickListener = new DialogClickListener(this, 2);
			builder.setNegativeButton(getLang(R.string.Change), dialogClickListener);
			builder.create().show();
		} catch (Exception ex) {
			// A failure while building or showing the dialog is logged under "Acc458". In that
			// case the screen stays open, because super.finish is not reached.
			ArbGlobal.addError("Acc458",ex);
		}
	}

	/**
	 * Shows a non-cancelable confirmation for saving with a negative quantity. Yes goes to
	 * ConfirmClickListener, which carries printAfter, and No goes to DialogClickListener with code
	 * 0. There is no try block, so exceptions reach the caller.
	 */
	public static void showConfirmDialog(final AppFlags activity, final boolean printAfter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getLang(R.string.ConfirmSaveWithNegativeQty));
		builder.setCancelable(false);
		DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener(activity, printAfter);
		builder.setPositiveButton(activity.getLang(R.string.Yes), dialogClickListener);
		dialogClickListener = new DialogClickListener(activity, 0);
		builder.setNegativeButton(activity.getLang(R.string.NO), dialogClickListener);
		builder.create().show();
	}

	public static void reloadUserSettings() {
		// Logs the user GUID before any check, so every call leaves a trace, including calls that
		// return early.
		ArbGlobal.addMes("reloadSettingUser: " + Settings.getUserGUID());
		// When the user GUID equals this literal the method returns at once, and every field keeps
		// its current in-memory value.
		if (Settings.getUserGUID().equals("00000000-0000-0000-0000-000000000000"))
			return;
		// Runs only when the user differs from the last one. It first records and commits the new
		// lastUserGUID, then reloads the store, so the reads below see that user's data. A second
		// call for the same user skips the reload.
		if (!Settings.lastUserGUID.equals(Settings.getUserGUID())) {
			Settings.lastUserGUID = Settings.getUserGUID();
			Settings.commitSettings();
			Settings.reloadSettings();
		}
		// Read with getIntUser for an explicit user GUID. The current styleIndex is the fallback,
		// so the theme chosen in onCreate stays unless a stored value exists.
		Settings.styleIndex = Settings.getIntUser(Settings.styleIndex, "styleIndex", Settings.getUserGUID());
		// The fallback is indexLangDef, not the current indexLangUser. With no stored key, the
		// user language resets to the default language.
		Settings.indexLangUser = Settings.getInt(Settings.indexLangDef, "indexLangUser");
		// FlagReader.readFlag takes the key and a fallback. Each call keeps the field's current
		// value when the key is missing, so calling this method twice does not change anything.
		Settings.isUseLatinName = FlagReader.readFlag("isUseLatinName", Settings.isUseLatinName);
		// The fallback depends on indexLangUser, so this must stay after the language read. For
		// example, with indexLangUser 1 and no stored key this becomes true, and with 0 it becomes
		// false.
		Settings.isUseRightLang = FlagReader.readFlag("isUseRightLang", Settings.indexLangUser == 1);
		Settings.isAlignRightAuto = FlagReader.readFlag("isAlignRightAuto", Settings.isAlignRightAuto);
		Settings.isFormatNumSystem = FlagReader.readFlag("isFormatNumSystem", Settings.isFormatNumSystem);
		Settings.isThousandsCommas = FlagReader.readFlag("isThousandsCommas", Settings.isThousandsCommas);
		Settings.isUseWhatsappBusiness = FlagReader.readFlag("isUseWhatsappBusiness", Settings.isUseWhatsappBusiness);
		Settings.isShowCode = FlagReader.readFlag("isShowCode", Settings.isShowCode);
		Settings.isNewAfterAdd = FlagReader.readFlag("isNewAfterAdd", Settings.isNewAfterAdd);
		Settings.isNewAfterModified = FlagReader.readFlag("isNewAfterModified", Settings.isNewAfterModified);
		Settings.isNewAfterPrint = FlagReader.readFlag("isNewAfterPrint", Settings.isNewAfterPrint);
		Settings.isShowProcesses = FlagReader.readFlag("isShowProcesses", Settings.isShowProcesses);
		Settings.isUsePriceDistribution = FlagReader.readFlag("isUsePriceDistribution", Settings.isUsePriceDistribution);
		isShowButtonSavePos = FlagReader.readFlag("isShowButtonSavePos", isShowButtonSavePos);
		Settings.isKeepScreen = FlagReader.readFlag("isKeepScreen", Settings.isKeepScreen);
		Settings.isSyncStartup2 = FlagReader.readFlag("isSyncStartup2", Settings.isSyncStartup2);

		Settings.isSyncFast = FlagReader.readFlag("isSyncFast", Settings.isSyncFast);
		Settings.backupOnExit = FlagReader.readFlag("backupOnExit", Settings.backupOnExit);
		AppFlags.isSaveLocation = FlagReader.readFlag("isSaveLocation", AppFlags.isSaveLocation);
		Settings.isPrintBoldFont = FlagReader.readFlag("isPrintBoldFont", Settings.isPrintBoldFont);
		Settings.isUseLatinPrintAll = FlagReader.readFlag("isUseLatinPrintAll", Settings.isUseLatinPrintAll);
		Settings.isSortSearchName = FlagReader.readFlag("isSortSearchName", Settings.isSortSearchName);
		isCloseAfterDeliver = FlagReader.readFlag("isCloseAfterDeliver", isCloseAfterDeliver);
		isShowPrice = FlagReader.readFlag("isShowPrice", AppFlags.isShowPrice);
		Settings.isShowQty = FlagReader.readFlag("isShowQty", Settings.isShowQty);
		isShowHost = FlagReader.readFlag("isShowHost", isShowHost);
		isPrintPreview = FlagReader.readFlag("isPrintPreview", isPrintPreview);
		isCodeSearchSearch = FlagReader.readFlag("isCodeSearchSearch", AppFlags.isCodeSearchSearch);
		AppFlags.isPrintBill = FlagReader.readFlag("isPrintBill", AppFlags.isPrintBill);
		AppFlags.isSaveDatePrinting = FlagReader.readFlag("isSaveDatePrinting", AppFlags.isSaveDatePrinting);
		isAccumulationMaterial = FlagReader.readFlag("isAccumulationMaterial", isAccumulationMaterial);
		isTestPrintersStartup = FlagReader.readFlag("isTestPrintersStartup", AppFlags.isTestPrintersStartup);
		AppFlags.isActiveCallLog = FlagReader.readFlag("isActiveCallLog", AppFlags.isActiveCallLog);
		isSaveCallLog = FlagReader.readFlag("isSaveCallLog", AppFlags.isSaveCallLog);
		AppFlags.isShowCallLog = FlagReader.readFlag("isShowCallLog", AppFlags.isShowCallLog);
		Settings.isAutoHideKeyboard = FlagReader.readFlag("isAutoHideKeyboard", Settings.isAutoHideKeyboard);
		// getGuid takes the key first and the fallback second, the opposite of getInt, which takes
		// the fallback first and the key second.
		Settings.storeBalanceAllSearchGUID = Settings.getGuid("storeBalanceAllSearchGUID", Settings.storeBalanceAllSearchGUID);
		AppFlags.isPrintBalanceCust = FlagReader.readFlag("isPrintBalanceCust", AppFlags.isPrintBalanceCust);
		AppFlags.isPrintBalanceAcc = FlagReader.readFlag("isPrintBalanceAcc", AppFlags.isPrintBalanceAcc);
		AppFlags.isPrintBalanceOffline = FlagReader.readFlag("isPrintBalanceOffline", AppFlags.isPrintBalanceOffline);
		AppFlags.isPrintRemoteSystem = FlagReader.readFlag("isPrintRemoteSystem", AppFlags.isPrintRemoteSystem);
		AppFlags.isAllowModifyAfterPrinting = FlagReader.readFlag("isAllowModifyAfterPrinting", AppFlags.isAllowModifyAfterPrinting);
		AppFlags.isAllowModifyAfterSave = FlagReader.readFlag("isAllowModifyAfterSave", AppFlags.isAllowModifyAfterSave);
		Settings.isShowUnitySearch = FlagReader.readFlag("isShowUnitySearch", Settings.isShowUnitySearch);
		AppFlags.isShowTypeRole = FlagReader.readFlag("isShowTypeRole", AppFlags.isShowTypeRole);
		AppFlags.isSaveOrdersAdministrator = FlagReader.readFlag("isSaveOrdersAdministrator", AppFlags.isSaveOrdersAdministrator);
		AppFlags.isSaveOrdersPassword = FlagReader.readFlag("isSaveOrdersPassword", AppFlags.isSaveOrdersPassword);
		isChangeTables = FlagReader.readFlag("isChangeTables", isChangeTables);
		AppFlags.isUseBarcodeCard = FlagReader.readFlag("isUseBarcodeCard", AppFlags.isUseBarcodeCard);
		AppFlags.isFieldCustomerPos = FlagReader.readFlag("isFieldCustomerPos", AppFlags.isFieldCustomerPos);
		AppFlags.isShowMergeTable = FlagReader.readFlag("isShowMergeTable", AppFlags.isShowMergeTable);
		AppFlags.isShowGiftPos = FlagReader.readFlag("isShowGiftPos", AppFlags.isShowGiftPos);
		Settings.isShowArrowsMoveRecords = FlagReader.readFlag("isShowArrowsMoveRecords", Settings.isShowArrowsMoveRecords);
		// getInt(default, key) puts the fallback first, and every getInt call in this method
		// follows that order.
		Settings.delayMinuteRole = Settings.getInt(Settings.delayMinuteRole, "delayMinuteRole");
		AppFlags.isAllowModifyAfterClosed = FlagReader.readFlag("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
		AppFlags.isOffersMaterials = FlagReader.readFlag("isOffersMaterials", AppFlags.isOffersMaterials);
		AppFlags.isOffersDiscount = FlagReader.readFlag("isOffersDiscount", AppFlags.isOffersDiscount);
		AppFlags.isOffersBonusPos = FlagReader.readFlag("isOffersBonusPos", AppFlags.isOffersBonusPos);
		AppFlags.isOffersDiscountBill = FlagReader.readFlag("isOffersDiscountBill", AppFlags.isOffersDiscountBill);
		AppFlags.isCloseAfterDrawer = FlagReader.readFlag("isCloseAfterDrawer", AppFlags.isCloseAfterDrawer);
		AppFlags.isShowOpenDrawer = FlagReader.readFlag("isShowOpenDrawer", AppFlags.isShowOpenDrawer);
		isShowButtonPaid = FlagReader.readFlag("isShowButtonPaid", isShowButtonPaid);
		isShowCustomerTablesMap = FlagReader.readFlag("isShowCustomerTablesMap", isShowCustomerTablesMap);
		AppFlags.isAllowNegativeStocks = FlagReader.readFlag("isAllowNegativeStocks", AppFlags.isAllowNegativeStocks);
		AppFlags.isBanningSaleZeroPrice = FlagReader.readFlag("isBanningSaleZeroPrice", AppFlags.isBanningSaleZeroPrice);
		Settings.isBigScreenSearch = FlagReader.readFlag("isBigScreenSearch", Settings.isBigScreenSearch);
		AppFlags.isOffersTotalMaterials = FlagReader.readFlag("isOffersTotalMaterials", AppFlags.isOffersTotalMaterials);
		isShowAddressCust = FlagReader.readFlag("isShowAddressCust", isShowAddressCust);
		AppFlags.isShowCalculatorAfterPrinting = FlagReader.readFlag("isShowCalculatorAfterPrinting", AppFlags.isShowCalculatorAfterPrinting);
		AppFlags.isShowCalculatorBank = FlagReader.readFlag("isShowCalculatorBank", AppFlags.isShowCalculatorBank);
		AppFlags.isShowCalculatorAfterMaterial = FlagReader.readFlag("isShowCalculatorAfterMaterial", AppFlags.isShowCalculatorAfterMaterial);
		AppFlags.isShowPaymentPrint = FlagReader.readFlag("isShowPaymentPrint", AppFlags.isShowPaymentPrint);
		AppFlags.isShowTypeBillPrint = FlagReader.readFlag("isShowTypeBillPrint", AppFlags.isShowTypeBillPrint);
		Settings.isPrintCustBranch = FlagReader.readFlag("isPrintCustBranch", Settings.isPrintCustBranch);
		AppFlags.isPrintLatinDefault = FlagReader.readFlag("isPrintLatinDefault", AppFlags.isPrintLatinDefault);
		Settings.isPrintBillServer = FlagReader.readFlag("isPrintBillServer", Settings.isPrintBillServer);
		Settings.isSignBillServer = FlagReader.readFlag("isSignBillServer", Settings.isSignBillServer);
		Settings.isPrintOrdersServer = FlagReader.readFlag("isPrintOrdersServer", Settings.isPrintOrdersServer);

		isScreenServiceMat = FlagReader.readFlag("isScreenServiceMat", isScreenServiceMat);
		isShowClosePos = FlagReader.readFlag("isShowClosePos", isShowClosePos);
		AppFlags.isShowPosScreen = FlagReader.readFlag("isShowPosScreen", AppFlags.isShowPosScreen);
		AppFlags.isShowBalancesQuick = FlagReader.readFlag("isShowBalancesQuick", AppFlags.isShowBalancesQuick);
		isShowManualInventory = FlagReader.readFlag("isShowManualInventory", AppFlags.isShowManualInventory);
		AppFlags.isPrintLatinOrderDef = FlagReader.readFlag("isPrintLatinOrderDef", AppFlags.isPrintLatinOrderDef);
		Settings.indexCustScreen = Settings.getInt(Settings.indexCustScreen, "indexCustScreen");
		Settings.indexPriceScreen = Settings.getInt(Settings.indexPriceScreen, "indexPriceScreen");
		Settings.indexCostScreen = Settings.getInt(Settings.indexCostScreen, "indexCostScreen");
		// A stored countPrint of zero or less would mean no copies, so it is forced to 1. For
		// example, a stored 0 is read as 1.
		countPrint = Settings.getInt(countPrint, "countPrint");
		if (countPrint <= 0)
			countPrint = 1;
		// countPrintOrder is clamped a few lines below, after the print resolution reads. None of
		// those reads use it, so the order between them does not matter.
		countPrintOrder = Settings.getInt(countPrintOrder, "countPrintOrder");
		// getDouble takes the key, then the user GUID, then the fallback, so each user keeps their
		// own resolution values.
		Settings.printResolutionA4 = Settings.getDouble("printResolutionA4", Settings.getUserGUID(), Settings.printResolutionA4);
		Settings.printResolutionSticker = Settings.getDouble("printResolutionSticker", Settings.getUserGUID(), Settings.printResolutionSticker);
		Settings.printMaximumPages = Settings.getInt(Settings.printMaximumPages, "printMaximumPages");
		Settings.resolutionFontPrint = Settings.getDouble("resolutionFontPrint", Settings.getUserGUID(), Settings.resolutionFontPrint);
		if (countPrintOrder <= 0)
			countPrintOrder = 1;
		Settings.isMatMinimumWarning = FlagReader.readFlag("isMatMinimumWarning", Settings.isMatMinimumWarning);
		Settings.isMatMaximumWarning = FlagReader.readFlag("isMatMaximumWarning", Settings.isMatMaximumWarning);
		Settings.isMatOrderWarning = FlagReader.readFlag("isMatOrderWarning", Settings.isMatOrderWarning);
		// The menu and POS grid counts are read as stored, with no minimum or maximum applied.
		groupCountMenu = Settings.getInt(groupCountMenu, "groupCountMenu");
		materialCountMenu = Settings.getInt(materialCountMenu, "materialCountMenu");
		screenCountOrder = Settings.getInt(screenCountOrder, "screenCountOrder");
		isShowGroupsOneScreenMenu = FlagReader.readFlag("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
		groupCount = Settings.getInt(groupCount, "groupCount");
		materialCount = Settings.getInt(materialCount, "materialCount");
		isShowGroupsOneScreen = FlagReader.readFlag("isShowGroupsOneScreen", isShowGroupsOneScreen);
		maximumRoleSystem2 = Settings.getInt(maximumRoleSystem2, "maximumRoleSystem2");
		typeRoleSystem = Settings.getInt(typeRoleSystem, "typeRoleSystem");
		tableCount = Settings.getInt(tableCount, "tableCount");
		roteCount = Settings.getInt(roteCount, "roteCount");
		priceCount = Settings.getInt(priceCount, "priceCount");
		groupHeight = Settings.getInt(groupHeight, "groupHeight");
		detailsWidth = Settings.getInt(detailsWidth, "detailsWidth");
		// The port numbers are read as stored, with the current values as fallbacks. This method
		// does not check their range.
		Settings.portSQL = Settings.getInt(Settings.portSQL, "portSQL");
		Settings.portHosts = Settings.getInt(Settings.portHosts, "portHosts");
		updateTime = Settings.getInt(updateTime, "updateTime");
		// The clinic and contact strings use getStr(key, fallback). Keys that were never saved
		// leave the empty-string initializers in place.
		clinicEmail = Settings.getStr("clinicEmail", clinicEmail);
		clinicMobile = Settings.getStr("clinicMobile", clinicMobile);
		clinicPhone = Settings.getStr("clinicPhone", clinicPhone);
		specialization = Settings.getStr("specialization", specialization);
		clinicAddress = Settings.getStr("clinicAddress", clinicAddress);
		doctorName = Settings.getStr("doctorName", doctorName);
		Settings.indexScreenFont = Settings.getInt(Settings.indexScreenFont, "indexScreenFont");
		Settings.numberMaxBox = Settings.getInt(Settings.numberMaxBox, "numberMaxBox");
		barcodeExample = Settings.getStr("barcodeExample", barcodeExample);
		barcodeBegin = Settings.getStr("barcodeBegin", barcodeBegin);
		barcodeCode = Settings.getInt(barcodeCode, "barcodeCode");
		barcodeQty = Settings.getInt(barcodeQty, "barcodeQty");
		barcodePrice = Settings.getInt(barcodePrice, "barcodePrice");
		barcodeProprty = Settings.getInt(barcodeProprty, "barcodeProprty");
		barcodeProprtyColor = Settings.getInt(barcodeProprtyColor, "barcodeProprtyColor");
		alertPurchaseID = Settings.getInt(alertPurchaseID, "alertPurchaseID");
		Settings.isAutoTextSizePrint = FlagReader.readFlag("isAutoTextSizePrint", Settings.isAutoTextSizePrint);
		Settings.isThermalLineDraw = FlagReader.readFlag("isThermalLineDraw", Settings.isThermalLineDraw);
		// A per-user double read with the current user's GUID, so switching users gives each user
		// their own step value.
		numberAddQty = Settings.getDouble("numberAddQty", Settings.getUserGUID(), numberAddQty);
		indexViewRest = Settings.getInt(indexViewRest, "indexViewRest");
		indexViewBill = Settings.getInt(indexViewBill, "indexViewBill");
		indexBackup = Settings.getInt(indexBackup, "indexBackup");
		// The account GUIDs fall back to their current field values, so the built-in initializers
		// apply until something is stored.
		accountBox = Settings.getGuid("accountBox", accountBox);
		accountBank = Settings.getGuid("accountBank", accountBank);
		accountExpenses = Settings.getGuid("accountExpenses", accountExpenses);
		accountRevenue = Settings.getGuid("accountRevenue", accountRevenue);
		partDef = Settings.getGuid("partDef", partDef);
		// Must run before parentCustomerDef is refreshed on the next line, because it takes that
		// field's older value as its fallback. Swapping the two lines would change the fallback.
		parentCustomerSupplierDef = Settings.getGuid("parentCustomerSupplierDef", Settings.parentCustomerDef);
		Settings.parentCustomerDef = Settings.getGuid("parentCustomerDef", Settings.parentCustomerDef);
		parentSupplierDef = Settings.getGuid("parentSupplierDef", parentSupplierDef);
		parentEmployeeDef = Settings.getGuid("parentEmployeeDef", parentEmployeeDef);
		posPatternsDef = Settings.getGuid("posPatternsDef", posPatternsDef);
		Settings.printersDef = Settings.getGuid("printersDef", Settings.printersDef);
		// The fallback is printersDef, which was refreshed on the line above. With no stored key,
		// the Latin bills printer follows the default printer.
		Settings.printerLatinBillsDef = Settings.getGuid("printerLatinBillsDef", Settings.printersDef);
		Settings.printerReportsDef = Settings.getGuid("printerReportsDef", Settings.printerReportsDef);
		Settings.printerOrdersDef = Settings.getGuid("printerOrdersDef", Settings.printerOrdersDef);
		showroomsDef = Settings.getGuid("showroomsDef", showroomsDef);
		groupsPosDef = Settings.getGuid("groupsPosDef", groupsPosDef);
		patternsStoreIn = Settings.getGuid("patternsStoreIn", patternsStoreIn);
		patternsStoreOut = Settings.getGuid("patternsStoreOut", patternsStoreOut);
		patternsReadyProductIn = Settings.getGuid("patternsReadyProductIn", patternsReadyProductIn);
		patternsRawProductsOut = Settings.getGuid("patternsRawProductsOut", patternsRawProductsOut);
		// The search limit and the default quantity are read with the same getInt(default, key)
		// form as the counts above.
		Settings.showMaxSearch = Settings.getInt(Settings.showMaxSearch, "showMaxSearch");
		qtyDef = Settings.getInt(qtyDef, "qtyDef");
		Settings.isShowImagePOS = FlagReader.readFlag("isShowImagePOS", Settings.isShowImagePOS);
		Settings.isShowImageCard = FlagReader.readFlag("isShowImageCard", Settings.isShowImageCard);
		Settings.isFileMangerOut9 = FlagReader.readFlag("isFileMangerOut9", Settings.isFileMangerOut9);
		isShowAdditionalBill = FlagReader.readFlag("isShowAdditionalBill", isShowAdditionalBill);
		isShowAdditionalBond = FlagReader.readFlag("isShowAdditionalBond", isShowAdditionalBond);
		Settings.isReduceServerConnection = FlagReader.readFlag("isReduceServerConnection", Settings.isReduceServerConnection);
		Settings.isDefReportToday = FlagReader.readFlag("isDefReportToday", Settings.isDefReportToday);
		isNotShowGroups = FlagReader.readFlag("isNotShowGroups", isNotShowGroups);
		isUsePosRequestsOnly = FlagReader.readFlag("isUsePosRequestsOnly", isUsePosRequestsOnly);
		// The screen currency is a GUID string read with getGuid. The current value is the
		// fallback.
		Settings.currencyScreen = Settings.getGuid("currencyScreen", Settings.currencyScreen);
		Settings.isUseDataServer = FlagReader.readFlag("isUseDataServer", Settings.isUseDataServer);
		Settings.isShowBalanceMainAccount = FlagReader.readFlag("isShowBalanceMainAccount", Settings.isShowBalanceMainAccount);
		Settings.isShowPrivateBillOnlyDelivery = FlagReader.readFlag("isShowPrivateBillOnlyDelivery", Settings.isShowPrivateBillOnlyDelivery);
		isPrintOrdersDepartments = FlagReader.readFlag("isPrintOrdersDepartments", isPrintOrdersDepartments);
		Settings.isMatWarehouseHideAcc = FlagReader.readFlag("isMatWarehouseHideAcc", Settings.isMatWarehouseHideAcc);
		Settings.isMatWarehouseHidePos = FlagReader.readFlag("isMatWarehouseHidePos", Settings.isMatWarehouseHidePos);
		Settings.isSpeedQtyMaterialsSearch = FlagReader.readFlag("isSpeedQtyMaterialsSearch", Settings.isSpeedQtyMaterialsSearch);
		printerBarcodeGUID = Settings.getGuid("printerBarcodeGUID", printerBarcodeGUID);
		Settings.isShowIcon = FlagReader.readFlag("isShowIcon", Settings.isShowIcon);
		Settings.isIconDelete = FlagReader.readFlag("isIconDelete", Settings.isIconDelete);
		Settings.customerMes = Settings.getStr("customerMes", Settings.customerMes);
		Settings.isFavMain = FlagReader.readFlag("isFavMain", Settings.isFavMain);
		// This is the last read. Nothing after it depends on the order of the reads above.
		defSearchMaterialPOS =  Settings.getInt(defSearchMaterialPOS, "defSearchMaterialPOS");
	}

	/**
	 * Records the quick balance only when AppMode.currentMode is 15 and the shared state is not
	 * blocked. Otherwise it returns and leaves both the field and the stored value unchanged.
	 */
	public static void saveLastFastBalance(double fastBalance) {
		if (AppMode.currentMode != 15)
			return;
		if (AppGlobals.state.isBlocked)
			return;
		// Updates the in-memory field before storing it, so readers in this process see the new
		// value even before the store is committed.
		Settings.lastFastBalance = fastBalance;
		// Stored under the fixed GUID literal, not the user's GUID. saveUserSettings writes the
		// same key again from Settings.lastFastBalance.
		Settings.setDouble("lastFastBalance", "00000000-0000-0000-0000-000000000000", fastBalance);
	}

	public static void saveUserSettings() {
		// Writes the current in-memory values, so whatever initLayout or other code has put into
		// the statics is what gets stored. There is no validation here, except for maxDaily.
		Settings.setInt("styleIndex", Settings.styleIndex);
		Settings.setInt("indexLangUser", Settings.indexLangUser);
		// Flags saved with setValue and the user GUID are stored per user. Their text is produced
		// by Boolean.toString, so readFlag reads them back as booleans.
		Settings.setValue("isUseLatinName", Boolean.toString(Settings.isUseLatinName), Settings.getUserGUID());
		Settings.setValue("isUseRightLang", Boolean.toString(Settings.isUseRightLang), Settings.getUserGUID());
		Settings.setValue("isAlignRightAuto", Boolean.toString(Settings.isAlignRightAuto), Settings.getUserGUID());
		Settings.setValue("isReportCenter", Boolean.toString(Settings.isReportCenter), Settings.getUserGUID());
		Settings.setValue("isFormatNumSystem", Boolean.toString(Settings.isFormatNumSystem), Settings.getUserGUID());
		Settings.setValue("isThousandsCommas", Boolean.toString(Settings.isThousandsCommas), Settings.getUserGUID());
		Settings.setValue("isUseWhatsappBusiness", Boolean.toString(Settings.isUseWhatsappBusiness), Settings.getUserGUID());
		Settings.setValue("isShowCode", Boolean.toString(Settings.isShowCode), Settings.getUserGUID());
		Settings.setValue("isNewAfterAdd", Boolean.toString(Settings.isNewAfterAdd), Settings.getUserGUID());
		Settings.setValue("isNewAfterModified", Boolean.toString(Settings.isNewAfterModified), Settings.getUserGUID());
		Settings.setValue("isNewAfterPrint", Boolean.toString(Settings.isNewAfterPrint), Settings.getUserGUID());
		Settings.setValue("isShowProcesses", Boolean.toString(Settings.isShowProcesses), Settings.getUserGUID());
		Settings.setValue("isUsePriceDistribution", Boolean.toString(Settings.isUsePriceDistribution), Settings.getUserGUID());
		Settings.setValue("isShowButtonSavePos", Boolean.toString(isShowButtonSavePos), Settings.getUserGUID());
		Settings.setValue("isKeepScreen", Boolean.toString(Settings.isKeepScreen), Settings.getUserGUID());
		Settings.setValue("isSyncStartup2", Boolean.toString(Settings.isSyncStartup2), Settings.getUserGUID());
		Settings.setValue("isSyncFast", Boolean.toString(Settings.isSyncFast), Settings.getUserGUID());
		Settings.setValue("backupOnExit", Boolean.toString(Settings.backupOnExit), Settings.getUserGUID());
		Settings.setValue("isSaveLocation", Boolean.toString(AppFlags.isSaveLocation), Settings.getUserGUID());
		Settings.setValue("isCloseAfterDeliver", Boolean.toString(AppFlags.isCloseAfterDeliver), Settings.getUserGUID());
		Settings.setValue("isPrintBoldFont", Boolean.toString(Settings.isPrintBoldFont), Settings.getUserGUID());
		Settings.setValue("isUseLatinPrintAll", Boolean.toString(Settings.isUseLatinPrintAll), Settings.getUserGUID());
		Settings.setValue("isSortSearchName", Boolean.toString(Settings.isSortSearchName), Settings.getUserGUID());
		Settings.setValue("isQuestionCloseSearchWindow", Boolean.toString(Settings.isQuestionCloseSearchWindow), Settings.getUserGUID());
		// Stored with setInt, which takes the key first. This differs from getInt, which takes the
		// fallback first.
		Settings.setInt("defSearchMaterialPOS", defSearchMaterialPOS);
		Settings.setValue("isShowPrice", Boolean.toString(isShowPrice), Settings.getUserGUID());
		Settings.setValue("isShowQty", Boolean.toString(Settings.isShowQty), Settings.getUserGUID());
		Settings.setValue("isShowHost", Boolean.toString(isShowHost), Settings.getUserGUID());
		Settings.setValue("isPrintPreview", Boolean.toString(isPrintPreview), Settings.getUserGUID());
		Settings.setValue("isCodeSearchSearch", Boolean.toString(isCodeSearchSearch), Settings.getUserGUID());
		Settings.setValue("isPrintBill", Boolean.toString(isPrintBill), Settings.getUserGUID());
		Settings.setValue("isSaveDatePrinting", Boolean.toString(isSaveDatePrinting), Settings.getUserGUID());
		Settings.setValue("isAccumulationMaterial", Boolean.toString(isAccumulationMaterial), Settings.getUserGUID());
		Settings.setValue("isTestPrintersStartup", Boolean.toString(isTestPrintersStartup), Settings.getUserGUID());
		Settings.setValue("isActiveCallLog", Boolean.toString(AppFlags.isActiveCallLog), Settings.getUserGUID());
		Settings.setValue("isSaveCallLog", Boolean.toString(isSaveCallLog), Settings.getUserGUID());
		Settings.setValue("isShowCallLog", Boolean.toString(AppFlags.isShowCallLog), Settings.getUserGUID());
		Settings.setValue("isAutoHideKeyboard", Boolean.toString(Settings.isAutoHideKeyboard), Settings.getUserGUID());
		// The store balance search GUID is written with setGuid, matching the getGuid read in
		// reloadUserSettings.
		Settings.setGuid("storeBalanceAllSearchGUID", Settings.storeBalanceAllSearchGUID);
		Settings.setValue("isPrintBalanceCust", Boolean.toString(isPrintBalanceCust), Settings.getUserGUID());
		Settings.setValue("isPrintBalanceAcc", Boolean.toString(isPrintBalanceAcc), Settings.getUserGUID());
		Settings.setValue("isPrintBalanceOffline", Boolean.toString(isPrintBalanceOffline), Settings.getUserGUID());
		Settings.setValue("isPrintRemoteSystem", Boolean.toString(isPrintRemoteSystem), Settings.getUserGUID());
		Settings.setValue("isAllowModifyAfterPrinting", Boolean.toString(isAllowModifyAfterPrinting), Settings.getUserGUID());
		Settings.setValue("isAllowModifyAfterSave", Boolean.toString(isAllowModifyAfterSave), Settings.getUserGUID());
		Settings.setValue("isShowUnitySearch", Boolean.toString(Settings.isShowUnitySearch), Settings.getUserGUID());
		Settings.setValue("isShowTypeRole", Boolean.toString(AppFlags.isShowTypeRole), Settings.getUserGUID());
		Settings.setValue("isSaveOrdersAdministrator", Boolean.toString(AppFlags.isSaveOrdersAdministrator), Settings.getUserGUID());
		Settings.setValue("isSaveOrdersPassword", Boolean.toString(isSaveOrdersPassword), Settings.getUserGUID());
		Settings.setValue("isChangeTables", Boolean.toString(AppFlags.isChangeTables), Settings.getUserGUID());
		Settings.setValue("isUseBarcodeCard", Boolean.toString(AppFlags.isUseBarcodeCard), Settings.getUserGUID());
		Settings.setValue("isFieldCustomerPos", Boolean.toString(AppFlags.isFieldCustomerPos), Settings.getUserGUID());
		Settings.setValue("isShowMergeTable", Boolean.toString(AppFlags.isShowMergeTable), Settings.getUserGUID());
		Settings.setValue("isShowGiftPos", Boolean.toString(AppFlags.isShowGiftPos), Settings.getUserGUID());
		Settings.setValue("isShowArrowsMoveRecords", Boolean.toString(Settings.isShowArrowsMoveRecords), Settings.getUserGUID());
		// Stored with setInt, although the neighbouring flags are stored per user with setValue.
		Settings.setInt("delayMinuteRole", Settings.delayMinuteRole);
		Settings.setValue("isAllowModifyAfterClosed", Boolean.toString(isAllowModifyAfterClosed), Settings.getUserGUID());
		Settings.setValue("isOffersMaterials", Boolean.toString(AppFlags.isOffersMaterials), Settings.getUserGUID());
		Settings.setValue("isOffersDiscount", Boolean.toString(AppFlags.isOffersDiscount), Settings.getUserGUID());
		Settings.setValue("isOffersBonusPos", Boolean.toString(AppFlags.isOffersBonusPos), Settings.getUserGUID());
		Settings.setValue("isOffersDiscountBill", Boolean.toString(AppFlags.isOffersDiscountBill), Settings.getUserGUID());
		Settings.setValue("isCloseAfterDrawer", Boolean.toString(AppFlags.isCloseAfterDrawer), Settings.getUserGUID());
		Settings.setValue("isShowOpenDrawer", Boolean.toString(AppFlags.isShowOpenDrawer), Settings.getUserGUID());
		Settings.setValue("isShowButtonPaid", Boolean.toString(AppFlags.isShowButtonPaid), Settings.getUserGUID());
		Settings.setValue("isShowCustomerTablesMap", Boolean.toString(AppFlags.isShowCustomerTablesMap), Settings.getUserGUID());
		Settings.setValue("isAllowNegativeStocks", Boolean.toString(AppFlags.isAllowNegativeStocks), Settings.getUserGUID());
		Settings.setValue("isBanningSaleZeroPrice", Boolean.toString(AppFlags.isBanningSaleZeroPrice), Settings.getUserGUID());
		Settings.setValue("isBigScreenSearch", Boolean.toString(Settings.isBigScreenSearch), Settings.getUserGUID());
		Settings.setValue("isQuestionCloseSearchWindow", Boolean.toString(Settings.isQuestionCloseSearchWindow), Settings.getUserGUID());
		Settings.setValue("isOffersTotalMaterials", Boolean.toString(isOffersTotalMaterials), Settings.getUserGUID());
		Settings.setValue("isShowAddressCust", Boolean.toString(AppFlags.isShowAddressCust), Settings.getUserGUID());
		Settings.setValue("isShowCalculatorAfterPrinting", Boolean.toString(AppFlags.isShowCalculatorAfterPrinting), Settings.getUserGUID());
		Settings.setValue("isShowCalculatorBank", Boolean.toString(AppFlags.isShowCalculatorBank), Settings.getUserGUID());
		Settings.setValue("isShowCalculatorAfterMaterial", Boolean.toString(AppFlags.isShowCalculatorAfterMaterial), Settings.getUserGUID());
		Settings.setValue("isShowPaymentPrint", Boolean.toString(AppFlags.isShowPaymentPrint), Settings.getUserGUID());
		Settings.setValue("isShowTypeBillPrint", Boolean.toString(AppFlags.isShowTypeBillPrint), Settings.getUserGUID());
		Settings.setValue("isPrintCustBranch", Boolean.toString(Settings.isPrintCustBranch), Settings.getUserGUID());
		Settings.setValue("isPrintLatinDefault", Boolean.toString(AppFlags.isPrintLatinDefault), Settings.getUserGUID());
		Settings.setValue("isSignBillServer", Boolean.toString(Settings.isSignBillServer), Settings.getUserGUID());
		Settings.setValue("isPrintBillServer", Boolean.toString(Settings.isPrintBillServer), Settings.getUserGUID());
		Settings.setValue("isPrintOrdersServer", Boolean.toString(Settings.isPrintOrdersServer), Settings.getUserGUID());

		Settings.setValue("isMatMinimumWarning", Boolean.toString(Settings.isMatMinimumWarning), Settings.getUserGUID());
		Settings.setValue("isMatMaximumWarning", Boolean.toString(Settings.isMatMaximumWarning), Settings.getUserGUID());
		Settings.setValue("isMatOrderWarning", Boolean.toString(Settings.isMatOrderWarning), Settings.getUserGUID());
		Settings.setValue("isScreenServiceMat", Boolean.toString(isScreenServiceMat), Settings.getUserGUID());
		Settings.setValue("isShowClosePos", Boolean.toString(isShowClosePos), Settings.getUserGUID());
		Settings.setValue("isShowPosScreen", Boolean.toString(AppFlags.isShowPosScreen), Settings.getUserGUID());
		Settings.setValue("isShowGroupsOneScreen", Boolean.toString(AppFlags.isShowGroupsOneScreen), Settings.getUserGUID());
		Settings.setValue("isShowGroupsOneScreenMenu", Boolean.toString(AppFlags.isShowGroupsOneScreenMenu), Settings.getUserGUID());
		Settings.setValue("isShowBalancesQuick", Boolean.toString(AppFlags.isShowBalancesQuick), Settings.getUserGUID());
		Settings.setValue("isShowManualInventory", Boolean.toString(isShowManualInventory), Settings.getUserGUID());
		Settings.setValue("isPrintLatinOrderDef", Boolean.toString(AppFlags.isPrintLatinOrderDef), Settings.getUserGUID());
		Settings.setInt("indexCustScreen", Settings.indexCustScreen);
		Settings.setInt("indexPriceScreen", Settings.indexPriceScreen);
		Settings.setInt("indexCostScreen", Settings.indexCostScreen);
		// Stored as it stands. The minimum of 1 is applied only when reading, so a 0 set in memory
		// is saved as 0.
		Settings.setInt("countPrint", countPrint);
		Settings.setInt("countPrintOrder", countPrintOrder);
		// setDouble takes the key, then the user GUID, then the value, mirroring getDouble, so the
		// print scales stay per user.
		Settings.setDouble("printResolutionA4",Settings.getUserGUID(), Settings.printResolutionA4);
		Settings.setDouble("printResolutionSticker",Settings.getUserGUID(), Settings.printResolutionSticker);
		Settings.setInt("printMaximumPages", Settings.printMaximumPages);
		Settings.setDouble("resolutionFontPrint",Settings.getUserGUID(), Settings.resolutionFontPrint);
		// The grid and count fields are stored as they are, with no limits, the same way they are
		// read.
		Settings.setInt("groupCount", AppFlags.groupCount);
		Settings.setInt("materialCount", AppFlags.materialCount);
		Settings.setInt("groupCountMenu", AppFlags.groupCountMenu);
		Settings.setInt("materialCountMenu", AppFlags.materialCountMenu);
		Settings.setInt("screenCountOrder", AppFlags.screenCountOrder);
		Settings.setInt("maximumRoleSystem2", AppFlags.maximumRoleSystem2);
		Settings.setInt("typeRoleSystem", AppFlags.typeRoleSystem);
		Settings.setInt("tableCount", AppFlags.tableCount);
		Settings.setInt("roteCount", AppFlags.roteCount);
		Settings.setInt("priceCount", AppFlags.priceCount);
		Settings.setInt("groupHeight", AppFlags.groupHeight);
		Settings.setInt("detailsWidth", AppFlags.detailsWidth);
		Settings.setInt("portSQL", Settings.portSQL);
		Settings.setInt("portHosts", Settings.portHosts);
		Settings.setInt("updateTime", AppFlags.updateTime);
		// The clinic text fields are stored with setStr. An empty string is stored as it is.
		Settings.setStr("clinicEmail", AppFlags.clinicEmail);
		Settings.setStr("clinicMobile", AppFlags.clinicMobile);
		Settings.setStr("clinicPhone", AppFlags.clinicPhone);
		Settings.setStr("specialization", AppFlags.specialization);
		Settings.setStr("clinicAddress", AppFlags.clinicAddress);
		Settings.setStr("doctorName", AppFlags.doctorName);
		Settings.setInt("indexScreenFont", Settings.indexScreenFont);
		Settings.setInt("numberMaxBox", Settings.numberMaxBox);
		// Stored per user with the current user's GUID, matching the per-user read.
		Settings.setDouble("numberAddQty",Settings.getUserGUID(), AppFlags.numberAddQty);
		Settings.setValue("isThermalLineDraw", Boolean.toString(Settings.isThermalLineDraw), Settings.getUserGUID());
		Settings.setValue("isAutoTextSizePrint", Boolean.toString(Settings.isAutoTextSizePrint), Settings.getUserGUID());
		Settings.setStr("barcodeExample", AppFlags.barcodeExample);
		Settings.setStr("barcodeBegin", AppFlags.barcodeBegin);
		Settings.setInt("barcodeCode", AppFlags.barcodeCode);
		Settings.setInt("barcodeQty", AppFlags.barcodeQty);
		Settings.setInt("barcodePrice", AppFlags.barcodePrice);
		Settings.setInt("barcodeProprty", AppFlags.barcodeProprty);
		Settings.setInt("barcodeProprtyColor", AppFlags.barcodeProprtyColor);
		Settings.setInt("alertPurchaseID", AppFlags.alertPurchaseID);
		// The account and pattern GUIDs are stored with setGuid under the same keys that
		// reloadUserSettings reads.
		Settings.setGuid("accountBox", AppFlags.accountBox);
		Settings.setGuid("accountBank", AppFlags.accountBank);
		Settings.setGuid("accountExpenses", AppFlags.accountExpenses);
		Settings.setGuid("accountRevenue", AppFlags.accountRevenue);
		Settings.setGuid("partDef", AppFlags.partDef);
		Settings.setGuid("parentCustomerSupplierDef", AppFlags.parentCustomerSupplierDef);
		Settings.setGuid("parentCustomerDef", Settings.parentCustomerDef);
		Settings.setGuid("parentSupplierDef", AppFlags.parentSupplierDef);
		Settings.setGuid("parentEmployeeDef", AppFlags.parentEmployeeDef);
		Settings.setGuid("posPatternsDef", AppFlags.posPatternsDef);
		Settings.setGuid("printersDef", Settings.printersDef);
		// Saves the Latin bills printer's own value. When it was never set, reloading falls back
		// to printersDef.
		Settings.setGuid("printerLatinBillsDef", Settings.printerLatinBillsDef);
		Settings.setGuid("printerReportsDef", Settings.printerReportsDef);
		Settings.setGuid("printerOrdersDef", Settings.printerOrdersDef);
		Settings.setGuid("showroomsDef", AppFlags.showroomsDef);
		Settings.setGuid("groupsPosDef", AppFlags.groupsPosDef);
		Settings.setGuid("patternsStoreIn", AppFlags.patternsStoreIn);
		Settings.setGuid("patternsStoreOut", AppFlags.patternsStoreOut);
		Settings.setGuid("patternsReadyProductIn", AppFlags.patternsReadyProductIn);
		Settings.setGuid("patternsRawProductsOut", AppFlags.patternsRawProductsOut);
		Settings.setInt("showMaxSearch", Settings.showMaxSearch);
		Settings.setInt("qtyDef", qtyDef);
		Settings.setValue("isShowImagePOS", Boolean.toString(Settings.isShowImagePOS), Settings.getUserGUID());
		// From here several flags are stored with setBool, with no GUID argument. Unlike the
		// setValue calls above, they do not pass the user's GUID.
		Settings.setBool("isShowImageCard", Settings.isShowImageCard);
		Settings.setBool("isFileMangerOut9", Settings.isFileMangerOut9);
		Settings.setBool("isShowAdditionalBill", AppFlags.isShowAdditionalBill);
		Settings.setBool("isShowAdditionalBond", AppFlags.isShowAdditionalBond);
		Settings.setBool("isReduceServerConnection", Settings.isReduceServerConnection);
		Settings.setBool("isDefReportToday", Settings.isDefReportToday);
		Settings.setBool("isNotShowGroups", AppFlags.isNotShowGroups);
		Settings.setBool("isUsePosRequestsOnly", AppFlags.isUsePosRequestsOnly);
		Settings.setBool("isUseDataServer", Settings.isUseDataServer);
		Settings.setBool("isShowBalanceMainAccount", Settings.isShowBalanceMainAccount);
		Settings.setBool("isShowPrivateBillOnlyDelivery", Settings.isShowPrivateBillOnlyDelivery);
		Settings.setStr("customerMes", Settings.customerMes);
		Settings.setBool("isFavMain", Settings.isFavMain);
		// From here many values are stored under the fixed GUID literal instead of the user's
		// GUID. Booleans go through setValue, and integers go through setIntUser with the value
		// first and the key second.
		Settings.setValue("isLockFiscalYear", Boolean.toString(Settings.isLockFiscalYear), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isChangePriceTotalAcc", Boolean.toString(AppFlags.isChangePriceTotalAcc), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isChangePriceTotalPos", Boolean.toString(AppFlags.isChangePriceTotalPos), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isEditTotalReadOnly", Boolean.toString(AppFlags.isEditTotalReadOnly), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUseMarginsPrintAndroid", Boolean.toString(Settings.isUseMarginsPrintAndroid), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowBillNumber", Boolean.toString(Settings.isShowBillNumber), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isNumberRegesterMerge", Boolean.toString(AppFlags.isNumberRegesterMerge), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isOffersMoreMats", Boolean.toString(AppFlags.isOffersMoreMats), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isOffersShowUnity", Boolean.toString(AppFlags.isOffersShowUnity), "00000000-0000-0000-0000-000000000000");
		// setIntUser takes the value, then the key, then the GUID. This order differs from setInt,
		// which takes the key first.
		Settings.setIntUser(AppFlags.startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.countAdditionalCode, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.countCodeMaterials, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.indexPrintQrType, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(AppFlags.phoneLengthDef, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isQuickPriceTotal", Boolean.toString( AppFlags.isQuickPriceTotal), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUseBranchNamePrint", Boolean.toString( Settings.isUseBranchNamePrint), "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.indexLangPrint, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.indexLangPrinter, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAutoBackup", Boolean.toString(AppFlags.isAutoBackup), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isZipBackup", Boolean.toString(Settings.isZipBackup), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isMemoryBackup", Boolean.toString(Settings.isMemoryBackup), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isExchangeMaterialsPOS", Boolean.toString(Settings.isExchangeMaterialsPOS), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isIncludeQtyBalancePOS", Boolean.toString(Settings.isIncludeQtyBalancePOS), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAccumulationMaterialInPrinter", Boolean.toString(AppFlags.isAccumulationMaterialInPrinter), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUsePriceLastCardReport", Boolean.toString(AppFlags.isUsePriceLastCardReport), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUsePriceLastCardCost", Boolean.toString(AppFlags.isUsePriceLastCardCost), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isTableTransferPrint", Boolean.toString(AppFlags.isTableTransferPrint), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowAlertAccPos", Boolean.toString(Settings.isShowAlertAccPos), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAllowPaymentHigherBill", Boolean.toString(AppFlags.isAllowPaymentHigherBill), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUseBranchNumber", Boolean.toString(AppFlags.isUseBranchNumber), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartSizeProperties", Boolean.toString(Settings.isPartSizeProperties), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartColorProperties", Boolean.toString(Settings.isPartColorProperties), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowReturnsPayments", Boolean.toString(AppFlags.isShowReturnsPayments), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isSourcePosStatement", Boolean.toString(AppFlags.isSourcePosStatement), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isOpenEntryPreviousBalance", Boolean.toString(AppFlags.isOpenEntryPreviousBalance), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowSimpleCustomers", Boolean.toString(AppFlags.isShowSimpleCustomers), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowPostedBillRole", Boolean.toString(AppFlags.isShowPostedBillRole), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isDriveBackup", Boolean.toString(Settings.isDriveBackup), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isOneBackup", Boolean.toString(Settings.isOneBackup), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isOfflineBackup", Boolean.toString(Settings.isOfflineBackup), "00000000-0000-0000-0000-000000000000");
		Settings.setBool("isSpeedQtyMaterialsSearch", Settings.isSpeedQtyMaterialsSearch);
		Settings.setValue("isMatWarehouseAuto", Boolean.toString(Settings.isMatWarehouseAuto), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isMatWarehouseHide", Boolean.toString(Settings.isMatWarehouseHide), "00000000-0000-0000-0000-000000000000");
		Settings.setBool("isMatWarehouseHideAcc", Settings.isMatWarehouseHideAcc);
		Settings.setBool("isMatWarehouseHidePos", Settings.isMatWarehouseHidePos);
		Settings.setIntUser(Settings.decimalNumberPrice, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.decimalNumberQty, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.showUnityCount, "showUnityCount", "00000000-0000-0000-0000-000000000000");
		// setGuidGlobal is used for these GUIDs instead of setGuid. Their keys match the field
		// names.
		Settings.setGuidGlobal("openTableMaterials1", openTableMaterials1);
		Settings.setGuidGlobal("openTableMaterials2", openTableMaterials2);
		Settings.setGuidGlobal("assemblePosDef", assemblePosDef);
		Settings.setGuidGlobal("disassemblyPosDef", disassemblyPosDef);
		Settings.setIntUser(Settings.indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(AppFlags.timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");
		// The key "limitAmountAlert2" differs from the field name. Readers must use this exact
		// key.
		Settings.setDouble("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", AppFlags.limitAmountAlert);
		Settings.setGuid("printerBarcodeGUID", AppFlags.printerBarcodeGUID);

		Settings.setBool("isShowIcon", Settings.isShowIcon);
		Settings.setBool("isIconDelete", Settings.isIconDelete);
		Settings.setGuid("currencyScreen", Settings.currencyScreen);
		Settings.setValue("isUseSpecialDesignDeliveryBill", Boolean.toString(Settings.isUseSpecialDesignDeliveryBill), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPrintBillByGroupsPos", Boolean.toString(Settings.isPrintBillByGroupsPos), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isSavePrint", Boolean.toString(isSavePrint), "00000000-0000-0000-0000-000000000000");
		// The date settings are stored as their current strings through setValue. This method does
		// not parse or check their format.
		Settings.setValue("beginningDate", Settings.beginningDate, "00000000-0000-0000-0000-000000000000");
		Settings.setValue("closingDate", Settings.closingDate, "00000000-0000-0000-0000-000000000000");
		Settings.setValue("freezeDate", Settings.freezeDate, "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.typeFreeze, "typeFreeze", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.policyFreeze, "policyFreeze", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowLatinName", Boolean.toString(Settings.isShowLatinName), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowLatinScreen", Boolean.toString(Settings.isShowLatinScreen), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowCodeCard", Boolean.toString(Settings.isShowCodeCard), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowCodeCust", Boolean.toString(Settings.isShowCodeCust), "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(AppFlags.typeMoveHR, "typeMoveHR", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isTaxPrintQr", Boolean.toString(AppFlags.isTaxPrintQr), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPrintImageA4", Boolean.toString(Settings.isPrintImageA4), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAccountSaveBill", Boolean.toString(AppFlags.isAccountSaveBill), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isSaveImageMSSQL", Boolean.toString(Settings.isSaveImageMSSQL), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAutoSizeImage", Boolean.toString(Settings.isAutoSizeImage), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isConsolidateNumberPOS", Boolean.toString(Settings.isConsolidateNumberPOS), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isConsolidateNumDayPOS", Boolean.toString(Settings.isConsolidateNumDayPOS), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isConsolidateTypePOS", Boolean.toString(Settings.isConsolidateTypePOS), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isConsolidateTypeAcc", Boolean.toString(Settings.isConsolidateTypeAcc), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isMatWarehouseWarning", Boolean.toString(Settings.isMatWarehouseWarning), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowPayBank", Boolean.toString(Settings.isShowPayBank), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowPayCreditCard", Boolean.toString(Settings.isShowPayCreditCard), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowPayGiftCard", Boolean.toString(Settings.isShowPayGiftCard), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowPayPaypal", Boolean.toString(Settings.isShowPayPaypal), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowConfidentiality", Boolean.toString(Settings.isShowConfidentiality), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isImposeTaxCardMaterial", Boolean.toString(Settings.isImposeTaxCardMaterial), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isMatWorthlessWarning", Boolean.toString(AppFlags.isMatWorthlessWarning), "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(AppFlags.typeMatTaxSa25, "typeMatTaxSa25", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartPos", Boolean.toString(Settings.isPartPos), "00000000-0000-0000-0000-000000000000");
		// Derived rather than stored from a field. It is "true" exactly when partPosType is 1, so
		// it is saved next to partPosType and the two stay in step. A partPosType of 2 gives
		// "false".
		Settings.setValue("isPartRestaurant", Boolean.toString(Settings.partPosType == 1), "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(Settings.partPosType, "partPosType", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartCurrency", Boolean.toString(Settings.isPartCurrency), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartCostCenter", Boolean.toString(Settings.isPartCostCenter), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartHR", Boolean.toString(Settings.isPartHR), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartEMR", Boolean.toString(Settings.isPartEMR), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPartAppointments", Boolean.toString(Settings.isPartAppointments), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isGiftTaxtPrint", Boolean.toString(AppFlags.isGiftTaxtPrint), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUserStatus", Boolean.toString(Settings.isUserStatus), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUsePartialTranslations", Boolean.toString(Settings.isUsePartialTranslations), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowTotalNet", Boolean.toString(isShowTotalNet), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isRestartNumberDay", Boolean.toString(isRestartNumberDay), "00000000-0000-0000-0000-000000000000");
		Settings.setBool("isPrintOrdersDepartments", AppFlags.isPrintOrdersDepartments);
		// Rounding values are stored as doubles with setDouble under the fixed GUID literal.
		Settings.setDouble("roundPrint", "00000000-0000-0000-0000-000000000000", Settings.roundPrint);
		Settings.setIntUser(Settings.indexManufactureCast, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isManufacturedMaterial", Boolean.toString(AppFlags.isManufacturedMaterial), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUseUnityOneSales", Boolean.toString(AppFlags.isUseUnityOneSales), "00000000-0000-0000-0000-000000000000");
		Settings.setGuidGlobal("companyInfoGUID", Settings.companyInfoGUID);
		Settings.setGuidGlobal("accEndPeriodInventory", Settings.accEndPeriodInventory);
		Settings.setGuidGlobal("accLastTimeGoods", Settings.accLastTimeGoods);
		Settings.setValue("isAllowNamesRepeat", Boolean.toString(Settings.isAllowNamesRepeat), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAllowPhoneRepeat", Boolean.toString(Settings.isAllowPhoneRepeat), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isAllowCustNameRepeat", Boolean.toString(AppFlags.isAllowCustNameRepeat), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isPermanenceHR", Boolean.toString(AppFlags.isPermanenceHR), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUploadLogoImagesDB", Boolean.toString(Settings.isUploadLogoImagesDB), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUsePrinterEpsonOld", Boolean.toString(AppFlags.isUsePrinterEpsonOld), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isUsePrinterSunmiOld", Boolean.toString(AppFlags.isUsePrinterSunmiOld), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isShowNameReportSend", Boolean.toString(AppFlags.isShowNameReportSend), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isConsolidateNumberAcc", Boolean.toString(Settings.isConsolidateNumberAcc), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isConsolidateNumberBranch", Boolean.toString(Settings.isConsolidateNumberBranch), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isDeleteFinalDB", Boolean.toString(Settings.isDeleteFinalDB), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isModifiedBillDB", Boolean.toString(Settings.isModifiedBillDB), "00000000-0000-0000-0000-000000000000");
		Settings.setInt("indexViewRest", AppFlags.indexViewRest);
		Settings.setInt("indexViewBill", AppFlags.indexViewBill);
		Settings.setDouble("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", Settings.roundPriceMaterialPos);
		Settings.setDouble("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", Settings.roundPriceMaterialOtherCurrencyPos);
		// Saves lastFastBalance again under the same key that saveLastFastBalance uses, so a full
		// save also stores the latest quick balance.
		Settings.setDouble("lastFastBalance", "00000000-0000-0000-0000-000000000000", Settings.lastFastBalance);
		Settings.setDouble("maxActBalance", "00000000-0000-0000-0000-000000000000", AppFlags.maxActBalance);
		Settings.setIntUser(AppFlags.maxActDay, "maxActDay", "00000000-0000-0000-0000-000000000000");
		Settings.setIntUser(AppFlags.lastActDay, "lastActDay", "00000000-0000-0000-0000-000000000000");
		Settings.setValue("isActHideTransfer", Boolean.toString(AppFlags.isActHideTransfer), "00000000-0000-0000-0000-000000000000");
		Settings.setValue("mergeTime", Settings.mergeTime, "00000000-0000-0000-0000-000000000000");
		// Enforces a floor of 25 on maxDaily and changes the field too, so memory and storage
		// agree. For example, 10 becomes 25, and 40 stays 40.
		if (AppFlags.maxDaily < 25)
			AppFlags.maxDaily = 25;
		Settings.setIntUser(AppFlags.maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");
		// One commit after every write above. A failure before this point in the method means this
		// commit does not run.
		Settings.commitSettings();
		// Confirms the save to the user once all values are written and committed.
		AppGlobals.showMessage(R.string.Saved);
	}

	/**
	 * Creates and starts a BackgroundTask with the given screen, source, key and mode flags. The
	 * method returns nothing, so the caller cannot tell whether the thread started.
	 */
	public static void startBackgroundTask(final AccActivity activity, final int source, final String key,
																				 final boolean store, final boolean delete) {
		try {
			BackgroundTask thread = new BackgroundTask(activity, source, key, store, delete);
			thread.start();
		} catch (Exception ex) {
			// An exception while creating or starting the thread is logged under "Acc323", and no
			// task runs.
			ArbGlobal.addError("Acc323", ex);
		}
	}

	public static void transferViewValues(AccActivity activity, int viewId,
			String key, boolean store, boolean delete) {
		try {
			// The view with this id must be a LinearLayout. Any other type throws
			// ClassCastException, which the catch below logs under "Acc323" without transferring
			// anything.
			LinearLayout layoutM = (LinearLayout) activity.findViewById(viewId);
			transferLayoutValues(activity, layoutM, key, store, delete);
			// The refresh is queued after the per-view runnables. runOnUiThread queues in order
			// when called off the UI thread and runs at once when called on it, so either way the
			// refresh follows the value updates.
			activity.runOnUiThread(new ScreenRefreshRunnable(activity, 1));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc323", ex);
		}
	}

	/**
	 * Walks the layout tree and stores, restores or deletes the value of every tagged view
	 * under the setting name key + "_" + tag.
	 */
	public static void transferLayoutValues(AccActivity activity, LinearLayout layoutMM,
			String key, boolean store, boolean delete) {
		try {
			// Only LinearLayout children are descended into. A tagged view inside any other
			// container type is never reached, while a tagged container that is not a LinearLayout
			// is treated as a leaf.
			int childCount = layoutMM.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View layout = layoutMM.getChildAt(i);
				if (layout instanceof LinearLayout) {
					transferLayoutValues(activity, (LinearLayout) layout, key,
							store, delete);
				} else {
					// Untagged views are skipped in every mode, including delete, so only tagged
					// views take part.
					if (null == layout.getTag())
						continue;
					// The tag must be a String, or the cast throws and ends this level of the
					// walk. For example, key "rep" and tag "from" give the name "rep_from".
					String regName = key + "_" + (String) layout.getTag();
					// Delete wins over store and is checked before the view type. Every tagged
					// leaf view is deleted, including a GuidEdit whose isSaveValue is false.
					if (delete) {
						ArbGlobal.addMes("Delete Reg: " + regName);
						Settings.deleteValue(regName);
						continue;
					}
					// The instanceof branches are tried in order and the first match wins, so a
					// view type that extends a later one must keep its branch earlier.
					if (layout instanceof CalendarEdit) {
						CalendarEdit editText = (CalendarEdit) layout;
						if (store) {
							Settings.setStr(regName, editText.getDateTime());
							continue;
						}
						// When loading, the view's own current value is the fallback, so a missing
						// key leaves the view unchanged in effect. The update is posted to the UI
						// thread because this walk may run elsewhere.
						String text = Settings.getStr(regName, editText.getDateTime());
						VisitRunnable runnable = new VisitRunnable(editText, text, 8);
						activity.runOnUiThread(runnable);
						continue;
					}
					if (layout instanceof TimeEdit) {
						TimeEdit editText = (TimeEdit) layout;
						if (store) {
							Settings.setStr(regName, editText.getTime());
							continue;
						}
						// Same pattern as the calendar branch. VisitRunnable gets mode 9 here, and
						// the text read from storage.
						String text = Settings.getStr(regName, editText.getTime());
						VisitRunnable runnable = new VisitRunnable(editText, text, 9);
						activity.runOnUiThread(runnable);
						continue;
					}
					if (layout instanceof IndexSpinner) {
						IndexSpinner spinner = (IndexSpinner) layout;
						if (store) {
							// Stores the selected index as an integer under the combined name.
							Settings.setInt(regName, spinner.getIndex());
							continue;
						}
						int index = spinner.getIndex();
						// getInt puts the fallback first. With no stored value, the spinner's
						// current index is posted back to it.
						int rIndex = Settings.getInt(index, regName);
						SpinnerRunnable runnable = new SpinnerRunnable(spinner, rIndex, 4);
						activity.runOnUiThread(runnable);
						continue;
					}
					if (layout instanceof GuidEdit) {
						GuidEdit editText = (GuidEdit) layout;
						// A GuidEdit without isSaveValue is neither stored nor restored, but the
						// delete branch above still removes its key.
						if (!editText.isSaveValue)
							continue;
						if (store) {
							Settings.setStr(regName, editText.getGUID());
							continue;
						}
						// Restores the GUID text, falling back to the view's current GUID, and
						// sets it on the UI thread through GuidRunnable with mode 2.
						String text = Settings.getStr(regName, editText.getGUID());
						GuidRunnable runnable = new GuidRunnable(editText, text, 2);
						activity.runOnUiThread(runnable);
						continue;
					}
					// Text inputs are stored and restored as strings. The restored text is applied
					// through VisitRunnable with mode 10.
					if (layout instanceof ArbDBEditText) {
						ArbDBEditText editText = (ArbDBEditText) layout;
						if (store) {
							Settings.setStr(regName, editText.getStr());
							continue;
						}
						String text = Settings.getStr(regName, editText.getStr());
						VisitRunnable runnable = new VisitRunnable(editText, text,
								10);
						activity.runOnUiThread(runnable);
						continue;
					}
					if (layout instanceof CheckBox) {
						CheckBox checkBox = (CheckBox) layout;
						if (store) {
							// Check states are stored per user as "true" or "false" text with the
							// current user's GUID.
							Settings.setValue(regName, Boolean.toString(checkBox.isChecked()),
									Settings.getUserGUID());
							continue;
						}
						// getBool falls back to the box's current state. The CheckRunnable with
						// mode 12 applies the loaded state on the UI thread.
						boolean checked = Settings.getBool(regName, checkBox.isChecked());
						CheckRunnable runnable = new CheckRunnable(checked, 12,
								checkBox);
						activity.runOnUiThread(runnable);
						continue;
					}
					if (layout instanceof RadioButton) {
						RadioButton radioButton = (RadioButton) layout;
						if (store) {
							Settings.setValue(regName, Boolean.toString(radioButton.isChecked()),
									Settings.getUserGUID());
							continue;
						}
						// Radio buttons follow the same path as check boxes but use mode 11. A
						// tagged view that matches no branch is ignored.
						boolean checked = Settings.getBool(regName, radioButton.isChecked());
						CheckRunnable runnable = new CheckRunnable(checked,
								11, radioButton);
						activity.runOnUiThread(runnable);
					}

				}
			}
		} catch (Exception ex) {
			// Logs under "Acc458" and stops the walk at this level. An exception inside a nested
			// layout is caught by that nested call, so the parent goes on with its next child.
			ArbGlobal.addError("Acc458", ex);
		}
	}

	/**
	 * Second abstract hook each concrete screen must implement, next to initLayout.
	 */
	public abstract void applySettings();
}
