package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The option values of the app, and the store they are kept in, and the base of the settings
 * screens.
 *
 * The store is the Options table of the open database (KeyName, UserGUID, KeyValue): one row per key
 * and scope, the scope being a user's GUID or the all-zero GUID for values shared by every user.
 * Keeping it there lets sync copy the options with the data, and lets another database be read
 * with getOption. Values are cached in memory per database; writes go to the table at once, so a
 * value written before the database closes is in that database. A write made while no database is
 * open waits in memory until commitSettings finds one.
 */
public abstract class Settings extends AccActivity {

	private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

	// Login and the database opened at start.
	public static String databaseName = "";
	public static String userName = "";
	/** Kept encrypted; AppGlobals.decrypt gives the password. */
	public static String password = "";
	public static boolean rememberUser;
	/** The user whose values reloadUserSettings last read. */
	public static String lastUserGUID = ZERO_GUID;
	/** Document tree the user granted for writing files, when the program folder is not writable. */
	public static String storageUri = "";

	// Language and screen.
	/** 1 is Arabic. */
	public static int indexLangUser;
	public static int indexLangDef;
	public static int indexLangPrint;
	public static int indexLangPrinter;
	/** The theme of the screens. */
	public static int styleIndex;
	public static boolean fullScreen;
	public static int indexScreenFont;
	public static boolean isUseRightLang;
	public static boolean isAlignRightAuto;
	public static boolean isUseLatinName;
	public static boolean isShowLatinName;
	public static boolean isShowLatinScreen;
	public static boolean isUsePartialTranslations;
	public static boolean isFormatNumSystem;
	public static boolean isThousandsCommas;
	public static boolean isKeepScreen;
	public static boolean isAutoHideKeyboard;
	public static boolean isShowIcon;
	public static boolean isIconDelete;
	public static boolean isShowArrowsMoveRecords;
	public static boolean isShowProcesses;
	public static boolean isShowCode;
	public static boolean isShowCodeCard;
	public static boolean isShowCodeCust;
	public static boolean isShowQty;
	public static boolean isShowImagePOS;
	public static boolean isShowImageCard;
	public static boolean isShowConfidentiality;
	public static boolean isShowBillNumber;
	public static boolean isShowBalanceMainAccount;
	public static boolean isShowPrivateBillOnlyDelivery;
	public static boolean isShowAlertAccPos;
	public static boolean isFavMain;
	public static boolean isReportCenter;
	public static boolean isDefReportToday;
	public static boolean showCashFlow;
	public static boolean isUseWhatsappBusiness;
	public static boolean isFileMangerOut9;
	public static boolean isUserStatus;
	public static boolean isReadOnly;
	public static int indexCustScreen;
	public static int indexPriceScreen;
	public static int indexCostScreen;
	public static String currencyScreen = ZERO_GUID;
	public static String materialsGridName = "ListMaterials";

	// Entering documents and searching.
	public static boolean isNewAfterAdd;
	public static boolean isNewAfterModified;
	public static boolean isNewAfterPrint;
	public static boolean isUsePriceDistribution;
	public static boolean isSortSearchName;
	public static boolean isQuestionCloseSearchWindow;
	public static boolean isShowUnitySearch;
	public static boolean isBigScreenSearch;
	public static boolean isSpeedQtyMaterialsSearch;
	public static int showMaxSearch = 100;
	public static int showUnityCount;
	public static int decimalNumberPrice = 2;
	public static int decimalNumberQty = 2;
	public static double roundPrint;
	public static double roundPriceMaterialPos;
	public static double roundPriceMaterialOtherCurrencyPos;
	public static int countAdditionalCode;
	public static int countCodeMaterials;
	public static int numberMaxBox;
	public static int delayMinuteRole;
	public static String customerMes = "";
	public static boolean isAllowNamesRepeat;
	public static boolean isAllowPhoneRepeat;
	public static boolean isDeleteFinalDB;
	public static boolean isModifiedBillDB;
	public static boolean isImposeTaxCardMaterial;
	public static boolean isExchangeMaterialsPOS;
	public static boolean isIncludeQtyBalancePOS;
	public static boolean isConsolidateNumberPOS;
	public static boolean isConsolidateNumDayPOS;
	public static boolean isConsolidateTypePOS;
	public static boolean isConsolidateNumberAcc;
	public static boolean isConsolidateTypeAcc;
	public static boolean isConsolidateNumberBranch;
	public static int indexManufactureCast;
	public static boolean isShowPayBank;
	public static boolean isShowPayCreditCard;
	public static boolean isShowPayGiftCard;
	public static boolean isShowPayPaypal;
	public static double lastFastBalance;

	// Stock warnings and warehouses.
	public static boolean isMatMinimumWarning;
	public static boolean isMatMaximumWarning;
	public static boolean isMatOrderWarning;
	public static boolean isMatWarehouseWarning;
	public static boolean isMatWarehouseAuto;
	public static boolean isMatWarehouseHide;
	public static boolean isMatWarehouseHideAcc;
	public static boolean isMatWarehouseHidePos;

	// Printing.
	public static boolean isPrintBoldFont;
	public static boolean isUseLatinPrintAll;
	public static boolean isPrintCustBranch;
	/** POS bills are printed by the server when the app is its SQL client. */
	public static boolean isPrintBillServer;
	public static boolean isSignBillServer;
	public static boolean isPrintOrdersServer;
	public static boolean isPrintImageA4;
	public static boolean isPrintBillByGroupsPos;
	public static boolean isUseSpecialDesignDeliveryBill;
	public static boolean isUseBranchNamePrint;
	public static boolean isUseMarginsPrintAndroid;
	public static boolean isAutoTextSizePrint;
	public static boolean isThermalLineDraw;
	public static double printResolutionA4 = 1.0;
	public static double printResolutionSticker = 1.0;
	public static double resolutionFontPrint = 1.0;
	public static int printMaximumPages;
	public static int indexPrintFont;
	public static int indexPrintQrType;
	public static String printersDef = ZERO_GUID;
	public static String printerLatinBillsDef = ZERO_GUID;
	public static String printerReportsDef = ZERO_GUID;
	public static String printerOrdersDef = ZERO_GUID;

	// Parts of the program the company uses.
	public static boolean isPartPos;
	/** 1 is a restaurant. */
	public static int partPosType;
	public static boolean isPartCurrency;
	public static boolean isPartCostCenter;
	public static boolean isPartHR;
	public static boolean isPartEMR;
	public static boolean isPartAppointments;
	public static boolean isPartSizeProperties;
	public static boolean isPartColorProperties;

	// Images and backups.
	public static boolean isSaveImageMSSQL;
	public static boolean isAutoSizeImage;
	public static boolean isUploadLogoImagesDB;
	public static boolean isZipBackup;
	public static boolean isMemoryBackup;
	public static boolean isDriveBackup;
	public static boolean isOneBackup;
	public static boolean isOfflineBackup;
	public static boolean backupOnExit;

	// Server, sync and offline work.
	public static int portSQL = 1433;
	public static int portHosts;
	public static boolean isUseDataServer;
	public static boolean isReduceServerConnection;
	public static boolean isSyncStartup2;
	/** An automatic sync copies only what changed, when the server allows it. */
	public static boolean isSyncFast;
	/** The file of the company server's database (see ArbSQLClient); "" when there is no server. */
	public static String serverDbPath = "";
	/** Every user's options are synced, not only the shared ones and the user's own. */
	public static boolean sharedOptions;
	public static boolean useCost;
	public static boolean useEmployees;
	public static boolean useProperty;
	public static boolean usePropertyItems;
	public static boolean useFiscalYears;
	public static boolean isOffline;
	/** The bond-loading progress dialog closes when the bond is loaded. */
	public static boolean closeAfterLoad = true;

	// The fiscal period and the company.
	public static boolean isLockFiscalYear;
	public static String beginningDate = "";
	public static String closingDate = "";
	public static String freezeDate = "";
	public static int typeFreeze;
	public static int policyFreeze;
	public static String mergeTime = "";
	public static String companyInfoGUID = ZERO_GUID;
	public static String accEndPeriodInventory = ZERO_GUID;
	public static String accLastTimeGoods = ZERO_GUID;
	public static String parentCustomerDef = ZERO_GUID;
	public static String storeBalanceAllSearchGUID = ZERO_GUID;

	private static final Object lock = new Object();
	/** Stored values by scope + "\n" + key; scopes are upper case, as GUIDs are in the database. */
	private static final HashMap<String, String> cache = new HashMap<String, String>();
	/** The database the cache was read from; null while none could be read. */
	private static ArbDbSQL cacheDb;
	/** Writes made while no database was open: {key, scope, value}, value null to delete. */
	private static final ArrayList<String[]> pending = new ArrayList<String[]>();

	/** The logged-in user, the all-zero GUID before a login. */
	public static String getUserGUID() {
		String guid = AppGlobals.userGuid;
		if (guid == null || guid.equals("")) {
			return ZERO_GUID;
		}
		return guid;
	}

	// Reading and writing in any scope. Every other accessor comes down to these two.

	private static String getValue(String key, String scope, String def) {
		synchronized (lock) {
			ArbDbSQL db = AppGlobals.getDb();
			if (db != cacheDb) {
				loadCache(db);
			}
			String value = cache.get(scope.toUpperCase(Locale.US) + "\n" + key);
			return value == null ? def : value;
		}
	}

	public static void setValue(String key, String value, String scope) {
		synchronized (lock) {
			scope = scope.toUpperCase(Locale.US);
			ArbDbSQL db = AppGlobals.getDb();
			if (db != cacheDb) {
				loadCache(db);
			}
			if (value == null) {
				cache.remove(scope + "\n" + key);
			} else {
				cache.put(scope + "\n" + key, value);
			}
			// With no open database the value waits for commitSettings.
			if (db == null) {
				pending.add(new String[]{key, scope, value});
				return;
			}
			try {
				writeRow(db, key, scope, value);
			} catch (IllegalStateException e) {
				pending.add(new String[]{key, scope, value});
			} catch (Exception e) {
				ArbGlobal.addError("Acc1407", e);
			}
		}
	}

	public static void deleteValue(String key) {
		setValue(key, null, getUserGUID());
	}

	// The logged-in user's values. getInt takes the default first.

	public static boolean getBool(String key, boolean def) {
		String value = getValue(key, getUserGUID(), null);
		return value == null ? def : ArbConvert.StrToBool(value);
	}

	public static void setBool(String key, boolean value) {
		setValue(key, Boolean.toString(value), getUserGUID());
	}

	/** Stores the flag and makes sure it reaches the database. */
	public static void saveBoolean(String key, boolean value) {
		setBool(key, value);
		commitSettings();
	}

	public static int getInt(int def, String key) {
		return getIntUser(def, key, getUserGUID());
	}

	public static void setInt(String key, int value) {
		setIntUser(value, key, getUserGUID());
	}

	public static String getStr(String key, String def) {
		return getValue(key, getUserGUID(), def);
	}

	public static void setStr(String key, String value) {
		setValue(key, value, getUserGUID());
	}

	/** A stored empty GUID counts as none, so def is returned for it. */
	public static String getGuid(String key, String def) {
		String value = getValue(key, getUserGUID(), "");
		return value.equals("") ? def : value;
	}

	public static void setGuid(String key, String value) {
		setValue(key, value, getUserGUID());
	}

	// Values in a given scope.

	public static int getIntUser(int def, String key, String scope) {
		String value = getValue(key, scope, null);
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void setIntUser(int value, String key, String scope) {
		setValue(key, Integer.toString(value), scope);
	}

	public static double getDouble(String key, String scope, double def) {
		String value = getValue(key, scope, null);
		if (value == null) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void setDouble(String key, String scope, double value) {
		setValue(key, Double.toString(value), scope);
	}

	/** A value shared by every user. */
	public static void setGuidGlobal(String key, String value) {
		setValue(key, value, ZERO_GUID);
	}

	/** A value shared by every user (the all-zero scope); def when it was never stored. */
	public static String getStrGlobal(String key, String def) {
		return getValue(key, ZERO_GUID, def);
	}

	/** Reads one option straight from db, which need not be the open database. */
	public static String getOption(ArbDbSQL db, String key, String def, String scope) {
		scope = scope.toUpperCase(Locale.US);
		ArbDbCursor cursor = null;
		try {
			cursor = db.rawQuery("select KeyName, UserGUID, KeyValue from Options");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (key.equals(cursor.getStr("KeyName")) && scope.equals(cursor.getGuid("UserGUID"))) {
					return cursor.getStr("KeyValue");
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1408", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return def;
	}

	/** Writes what waited for a database into the open one. */
	public static void commitSettings() {
		synchronized (lock) {
			ArbDbSQL db = AppGlobals.getDb();
			if (db == null || pending.isEmpty()) {
				return;
			}
			try {
				while (!pending.isEmpty()) {
					String[] row = pending.get(0);
					writeRow(db, row[0], row[1], row[2]);
					pending.remove(0);
				}
			} catch (IllegalStateException e) {
				// Still no open database; the rest keeps waiting.
			} catch (Exception e) {
				ArbGlobal.addError("Acc1409", e);
			}
		}
	}

	/**
	 * Reads every value again from the open database, and takes the values saveUserSettings keeps
	 * for the whole company into their fields; one never stored keeps what its field holds.
	 */
	public static void reloadSettings() {
		synchronized (lock) {
			loadCache(AppGlobals.getDb());
		}
		isLockFiscalYear = getBoolGlobal("isLockFiscalYear", isLockFiscalYear);
		AppFlags.isChangePriceTotalAcc = getBoolGlobal("isChangePriceTotalAcc", AppFlags.isChangePriceTotalAcc);
		AppFlags.isChangePriceTotalPos = getBoolGlobal("isChangePriceTotalPos", AppFlags.isChangePriceTotalPos);
		AppFlags.isEditTotalReadOnly = getBoolGlobal("isEditTotalReadOnly", AppFlags.isEditTotalReadOnly);
		isUseMarginsPrintAndroid = getBoolGlobal("isUseMarginsPrintAndroid", isUseMarginsPrintAndroid);
		isShowBillNumber = getBoolGlobal("isShowBillNumber", isShowBillNumber);
		AppFlags.isNumberRegesterMerge = getBoolGlobal("isNumberRegesterMerge", AppFlags.isNumberRegesterMerge);
		AppFlags.isOffersMoreMats = getBoolGlobal("isOffersMoreMats", AppFlags.isOffersMoreMats);
		AppFlags.isOffersShowUnity = getBoolGlobal("isOffersShowUnity", AppFlags.isOffersShowUnity);
		AppFlags.startMonthBackup = getIntUser(AppFlags.startMonthBackup, "startMonthBackup", ZERO_GUID);
		countAdditionalCode = getIntUser(countAdditionalCode, "countAdditionalCode", ZERO_GUID);
		countCodeMaterials = getIntUser(countCodeMaterials, "countCodeMaterials", ZERO_GUID);
		indexPrintQrType = getIntUser(indexPrintQrType, "indexPrintQrType", ZERO_GUID);
		AppFlags.phoneLengthDef = getIntUser(AppFlags.phoneLengthDef, "phoneLengthDef", ZERO_GUID);
		AppFlags.isQuickPriceTotal = getBoolGlobal("isQuickPriceTotal", AppFlags.isQuickPriceTotal);
		isUseBranchNamePrint = getBoolGlobal("isUseBranchNamePrint", isUseBranchNamePrint);
		indexLangPrint = getIntUser(indexLangPrint, "indexLangPrint", ZERO_GUID);
		indexLangPrinter = getIntUser(indexLangPrinter, "indexLangPrinter", ZERO_GUID);
		AppFlags.isAutoBackup = getBoolGlobal("isAutoBackup", AppFlags.isAutoBackup);
		isZipBackup = getBoolGlobal("isZipBackup", isZipBackup);
		isMemoryBackup = getBoolGlobal("isMemoryBackup", isMemoryBackup);
		isExchangeMaterialsPOS = getBoolGlobal("isExchangeMaterialsPOS", isExchangeMaterialsPOS);
		isIncludeQtyBalancePOS = getBoolGlobal("isIncludeQtyBalancePOS", isIncludeQtyBalancePOS);
		AppFlags.isAccumulationMaterialInPrinter = getBoolGlobal("isAccumulationMaterialInPrinter", AppFlags.isAccumulationMaterialInPrinter);
		AppFlags.isUsePriceLastCardReport = getBoolGlobal("isUsePriceLastCardReport", AppFlags.isUsePriceLastCardReport);
		AppFlags.isUsePriceLastCardCost = getBoolGlobal("isUsePriceLastCardCost", AppFlags.isUsePriceLastCardCost);
		AppFlags.isTableTransferPrint = getBoolGlobal("isTableTransferPrint", AppFlags.isTableTransferPrint);
		isShowAlertAccPos = getBoolGlobal("isShowAlertAccPos", isShowAlertAccPos);
		AppFlags.isAllowPaymentHigherBill = getBoolGlobal("isAllowPaymentHigherBill", AppFlags.isAllowPaymentHigherBill);
		AppFlags.isUseBranchNumber = getBoolGlobal("isUseBranchNumber", AppFlags.isUseBranchNumber);
		isPartSizeProperties = getBoolGlobal("isPartSizeProperties", isPartSizeProperties);
		isPartColorProperties = getBoolGlobal("isPartColorProperties", isPartColorProperties);
		AppFlags.isShowReturnsPayments = getBoolGlobal("isShowReturnsPayments", AppFlags.isShowReturnsPayments);
		AppFlags.isSourcePosStatement = getBoolGlobal("isSourcePosStatement", AppFlags.isSourcePosStatement);
		AppFlags.isOpenEntryPreviousBalance = getBoolGlobal("isOpenEntryPreviousBalance", AppFlags.isOpenEntryPreviousBalance);
		AppFlags.isShowSimpleCustomers = getBoolGlobal("isShowSimpleCustomers", AppFlags.isShowSimpleCustomers);
		AppFlags.isShowPostedBillRole = getBoolGlobal("isShowPostedBillRole", AppFlags.isShowPostedBillRole);
		isDriveBackup = getBoolGlobal("isDriveBackup", isDriveBackup);
		isOneBackup = getBoolGlobal("isOneBackup", isOneBackup);
		isOfflineBackup = getBoolGlobal("isOfflineBackup", isOfflineBackup);
		isMatWarehouseAuto = getBoolGlobal("isMatWarehouseAuto", isMatWarehouseAuto);
		isMatWarehouseHide = getBoolGlobal("isMatWarehouseHide", isMatWarehouseHide);
		decimalNumberPrice = getIntUser(decimalNumberPrice, "decimalNumberPrice", ZERO_GUID);
		decimalNumberQty = getIntUser(decimalNumberQty, "decimalNumberQty", ZERO_GUID);
		showUnityCount = getIntUser(showUnityCount, "showUnityCount", ZERO_GUID);
		AppFlags.openTableMaterials1 = getStrGlobal("openTableMaterials1", AppFlags.openTableMaterials1);
		AppFlags.openTableMaterials2 = getStrGlobal("openTableMaterials2", AppFlags.openTableMaterials2);
		AppFlags.assemblePosDef = getStrGlobal("assemblePosDef", AppFlags.assemblePosDef);
		AppFlags.disassemblyPosDef = getStrGlobal("disassemblyPosDef", AppFlags.disassemblyPosDef);
		indexPrintFont = getIntUser(indexPrintFont, "indexPrintFont", ZERO_GUID);
		AppFlags.timerScreenSaver = getIntUser(AppFlags.timerScreenSaver, "timerScreenSaver", ZERO_GUID);
		AppFlags.limitAmountAlert = getDouble("limitAmountAlert2", ZERO_GUID, AppFlags.limitAmountAlert);
		isUseSpecialDesignDeliveryBill = getBoolGlobal("isUseSpecialDesignDeliveryBill", isUseSpecialDesignDeliveryBill);
		isPrintBillByGroupsPos = getBoolGlobal("isPrintBillByGroupsPos", isPrintBillByGroupsPos);
		AppFlags.isSavePrint = getBoolGlobal("isSavePrint", AppFlags.isSavePrint);
		beginningDate = getStrGlobal("beginningDate", beginningDate);
		closingDate = getStrGlobal("closingDate", closingDate);
		freezeDate = getStrGlobal("freezeDate", freezeDate);
		typeFreeze = getIntUser(typeFreeze, "typeFreeze", ZERO_GUID);
		policyFreeze = getIntUser(policyFreeze, "policyFreeze", ZERO_GUID);
		isShowLatinName = getBoolGlobal("isShowLatinName", isShowLatinName);
		isShowLatinScreen = getBoolGlobal("isShowLatinScreen", isShowLatinScreen);
		isShowCodeCard = getBoolGlobal("isShowCodeCard", isShowCodeCard);
		isShowCodeCust = getBoolGlobal("isShowCodeCust", isShowCodeCust);
		AppFlags.typeMoveHR = getIntUser(AppFlags.typeMoveHR, "typeMoveHR", ZERO_GUID);
		AppFlags.isTaxPrintQr = getBoolGlobal("isTaxPrintQr", AppFlags.isTaxPrintQr);
		isPrintImageA4 = getBoolGlobal("isPrintImageA4", isPrintImageA4);
		AppFlags.isAccountSaveBill = getBoolGlobal("isAccountSaveBill", AppFlags.isAccountSaveBill);
		isSaveImageMSSQL = getBoolGlobal("isSaveImageMSSQL", isSaveImageMSSQL);
		isAutoSizeImage = getBoolGlobal("isAutoSizeImage", isAutoSizeImage);
		isConsolidateNumberPOS = getBoolGlobal("isConsolidateNumberPOS", isConsolidateNumberPOS);
		isConsolidateNumDayPOS = getBoolGlobal("isConsolidateNumDayPOS", isConsolidateNumDayPOS);
		isConsolidateTypePOS = getBoolGlobal("isConsolidateTypePOS", isConsolidateTypePOS);
		isConsolidateTypeAcc = getBoolGlobal("isConsolidateTypeAcc", isConsolidateTypeAcc);
		isMatWarehouseWarning = getBoolGlobal("isMatWarehouseWarning", isMatWarehouseWarning);
		isShowPayBank = getBoolGlobal("isShowPayBank", isShowPayBank);
		isShowPayCreditCard = getBoolGlobal("isShowPayCreditCard", isShowPayCreditCard);
		isShowPayGiftCard = getBoolGlobal("isShowPayGiftCard", isShowPayGiftCard);
		isShowPayPaypal = getBoolGlobal("isShowPayPaypal", isShowPayPaypal);
		isShowConfidentiality = getBoolGlobal("isShowConfidentiality", isShowConfidentiality);
		isImposeTaxCardMaterial = getBoolGlobal("isImposeTaxCardMaterial", isImposeTaxCardMaterial);
		AppFlags.isMatWorthlessWarning = getBoolGlobal("isMatWorthlessWarning", AppFlags.isMatWorthlessWarning);
		AppFlags.typeMatTaxSa25 = getIntUser(AppFlags.typeMatTaxSa25, "typeMatTaxSa25", ZERO_GUID);
		isPartPos = getBoolGlobal("isPartPos", isPartPos);
		partPosType = getIntUser(partPosType, "partPosType", ZERO_GUID);
		isPartCurrency = getBoolGlobal("isPartCurrency", isPartCurrency);
		isPartCostCenter = getBoolGlobal("isPartCostCenter", isPartCostCenter);
		isPartHR = getBoolGlobal("isPartHR", isPartHR);
		isPartEMR = getBoolGlobal("isPartEMR", isPartEMR);
		isPartAppointments = getBoolGlobal("isPartAppointments", isPartAppointments);
		AppFlags.isGiftTaxtPrint = getBoolGlobal("isGiftTaxtPrint", AppFlags.isGiftTaxtPrint);
		isUserStatus = getBoolGlobal("isUserStatus", isUserStatus);
		isUsePartialTranslations = getBoolGlobal("isUsePartialTranslations", isUsePartialTranslations);
		AppFlags.isShowTotalNet = getBoolGlobal("isShowTotalNet", AppFlags.isShowTotalNet);
		AppFlags.isRestartNumberDay = getBoolGlobal("isRestartNumberDay", AppFlags.isRestartNumberDay);
		roundPrint = getDouble("roundPrint", ZERO_GUID, roundPrint);
		indexManufactureCast = getIntUser(indexManufactureCast, "indexManufactureCast", ZERO_GUID);
		AppFlags.isManufacturedMaterial = getBoolGlobal("isManufacturedMaterial", AppFlags.isManufacturedMaterial);
		AppFlags.isUseUnityOneSales = getBoolGlobal("isUseUnityOneSales", AppFlags.isUseUnityOneSales);
		companyInfoGUID = getStrGlobal("companyInfoGUID", companyInfoGUID);
		accEndPeriodInventory = getStrGlobal("accEndPeriodInventory", accEndPeriodInventory);
		accLastTimeGoods = getStrGlobal("accLastTimeGoods", accLastTimeGoods);
		isAllowNamesRepeat = getBoolGlobal("isAllowNamesRepeat", isAllowNamesRepeat);
		isAllowPhoneRepeat = getBoolGlobal("isAllowPhoneRepeat", isAllowPhoneRepeat);
		AppFlags.isAllowCustNameRepeat = getBoolGlobal("isAllowCustNameRepeat", AppFlags.isAllowCustNameRepeat);
		AppFlags.isPermanenceHR = getBoolGlobal("isPermanenceHR", AppFlags.isPermanenceHR);
		isUploadLogoImagesDB = getBoolGlobal("isUploadLogoImagesDB", isUploadLogoImagesDB);
		AppFlags.isUsePrinterEpsonOld = getBoolGlobal("isUsePrinterEpsonOld", AppFlags.isUsePrinterEpsonOld);
		AppFlags.isUsePrinterSunmiOld = getBoolGlobal("isUsePrinterSunmiOld", AppFlags.isUsePrinterSunmiOld);
		AppFlags.isShowNameReportSend = getBoolGlobal("isShowNameReportSend", AppFlags.isShowNameReportSend);
		isConsolidateNumberAcc = getBoolGlobal("isConsolidateNumberAcc", isConsolidateNumberAcc);
		isConsolidateNumberBranch = getBoolGlobal("isConsolidateNumberBranch", isConsolidateNumberBranch);
		isDeleteFinalDB = getBoolGlobal("isDeleteFinalDB", isDeleteFinalDB);
		isModifiedBillDB = getBoolGlobal("isModifiedBillDB", isModifiedBillDB);
		roundPriceMaterialPos = getDouble("roundPriceMaterialPos", ZERO_GUID, roundPriceMaterialPos);
		roundPriceMaterialOtherCurrencyPos = getDouble("roundPriceMaterialOtherCurrencyPos", ZERO_GUID, roundPriceMaterialOtherCurrencyPos);
		lastFastBalance = getDouble("lastFastBalance", ZERO_GUID, lastFastBalance);
		AppFlags.maxActBalance = getDouble("maxActBalance", ZERO_GUID, AppFlags.maxActBalance);
		AppFlags.maxActDay = getIntUser(AppFlags.maxActDay, "maxActDay", ZERO_GUID);
		AppFlags.lastActDay = getIntUser(AppFlags.lastActDay, "lastActDay", ZERO_GUID);
		AppFlags.isActHideTransfer = getBoolGlobal("isActHideTransfer", AppFlags.isActHideTransfer);
		mergeTime = getStrGlobal("mergeTime", mergeTime);
		AppFlags.maxDaily = getIntUser(AppFlags.maxDaily, "maxDaily", ZERO_GUID);
	}

	/** A flag shared by every user; def when it was never stored. */
	public static boolean getBoolGlobal(String key, boolean def) {
		return ArbConvert.StrToBool(getStrGlobal(key, Boolean.toString(def)));
	}

	// Options on or off for the whole company.

	public static boolean isCostEnabled() {
		return isPartCostCenter;
	}

	public static boolean isCurrencyEnabled() {
		return isPartCurrency;
	}

	public static boolean isDeleteFinalEnabled() {
		return isDeleteFinalDB;
	}

	public static boolean canRepeatPrint() {
		return AppMode.isAllowed("repeat_print");
	}

	/**
	 * Fills the cache from db; pending writes stay on top of what was read. A database that is not
	 * open leaves cacheDb null, so the next access tries again.
	 */
	private static void loadCache(ArbDbSQL db) {
		cache.clear();
		cacheDb = null;
		if (db != null) {
			ArbDbCursor cursor = null;
			try {
				cursor = db.rawQuery("select KeyName, UserGUID, KeyValue from Options");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					cache.put(cursor.getGuid("UserGUID") + "\n" + cursor.getStr("KeyName"), cursor.getStr("KeyValue"));
					cursor.moveToNext();
				}
				cacheDb = db;
			} catch (IllegalStateException e) {
				cache.clear();
			} catch (Exception e) {
				cache.clear();
				ArbGlobal.addError("Acc1410", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		for (String[] row : pending) {
			if (row[2] == null) {
				cache.remove(row[1] + "\n" + row[0]);
			} else {
				cache.put(row[1] + "\n" + row[0], row[2]);
			}
		}
	}

	/** One row per key and scope: the old row goes, the new one (if any) comes. */
	private static void writeRow(ArbDbSQL db, String key, String scope, String value) throws Exception {
		ArbDbStatement delete = db.compileStatement(" delete from Options where KeyName = ? and UserGUID = ? ");
		delete.bindStr(1, key);
		delete.bindGuid(2, scope);
		delete.executeUpdate();
		if (value == null) {
			return;
		}
		ArbDbStatement insert = db.compileStatement(" insert into Options (KeyName, UserGUID, KeyValue, ModifiedDate) values (?, ?, ?, ?) ");
		insert.bindStr(1, key);
		insert.bindGuid(2, scope);
		insert.bindStr(3, value);
		insert.bindDateTime(4, AppGlobals.getDateTimeNow());
		insert.executeInsert();
	}
}
