package com.taldavik.accapp;

import acc.db.accapp.AppFlags;
import acc.db.accapp.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import arb.mhm.arbstandard.ArbGlobal;

import com.dalvevex.arbdatabase.ArbDbClass;

/**
 * This version's options are the program's: every static member of AppFlags and Settings is
 * reached through this class. The print options below have no twin there; they are kept in the
 * same store (Settings) under their own names and read again before each print.
 */
public abstract class Setting extends AppFlags {

    public static boolean isPriceOrder;
    public static boolean isTotalOrder;
    public static boolean isPrintPayTypePos;
    public static boolean isShowCustomerOrdersPrint = true;
    public static boolean isPrintShowLatinOrder;
    public static boolean isPrintUser;
    public static boolean isPrintBarcodeInvoice;
    public static boolean isPrintCustInfoQr;
    public static boolean isPrintQrInvoiceOffline;
    public static boolean isPrintTaxDetails;
    public static boolean isPrintTotalDown;
    public static boolean isPrintTotalQty;
    public static boolean isShowDiscExtraTable;
    public static boolean isUseTaxCardName;
    /** Footer text of every print. */
    public static String printerInformation = "";
    public static String taxNumber = "";
    public static String companyName = "";

    // Shown by SettingGeneral, kept in the same store. typeSize is Settings.indexScreenFont by name.
    public static ArbDbClass.TypeSize typeSize = ArbDbClass.TypeSize.Small;
    public static boolean isLogoBig;
    public static boolean isAutoRotate;
    public static boolean isVerticalMain;
    public static String companyInformation = "";
    public static String branchInformation = "";
    public static String branchDef = "00000000-0000-0000-0000-000000000000";
    /** The company image's GUID in the image store. */
    public static String companyGUID = "00000000-0000-0000-0000-000000000000";

    /** A switched option: the screen has a change to save, and some options apply after a restart. */
    public final CompoundButton.OnCheckedChangeListener changeSettingMes = new change_setting_click();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadGeneralSettings();
    }

    /** Takes the screen's widgets into the fields; each screen adds its own after this. */
    public void writeSettingComponent() {
    }

    /** Saving runs initLayout off the UI thread (AppFlags.save): the widgets, then this version's own fields. */
    @Override
    public void initLayout() {
        writeSettingComponent();
        Settings.indexScreenFont = typeSize.ordinal();
        Settings.setBool("isLogoBig", isLogoBig);
        Settings.setBool("isAutoRotate", isAutoRotate);
        Settings.setBool("isVerticalMain", isVerticalMain);
        Settings.setStr("companyName", companyName);
        Settings.setStr("companyInformation", companyInformation);
        Settings.setStr("branchInformation", branchInformation);
        Settings.setStr("taxNumber", taxNumber);
        Settings.setStr("printerInformation", printerInformation);
        Settings.setGuid("branchDef", branchDef);
        Settings.setGuid("companyGUID", companyGUID);
    }

    /** The screen shows the values by being built again (onCreate reads them). */
    @Override
    public void applySettings() {
        recreate();
    }

    /** A screen that could not be built closes. */
    public void errorSettingClose() {
        showMes(R.string.error);
        quit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 and 12: the folder the user granted for writing files (SD card or external storage).
        if ((requestCode == 11 || requestCode == 12) && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                getContentResolver().takePersistableUriPermission(data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Settings.storageUri = data.getData().toString();
            } catch (Exception e) {
                ArbGlobal.addError("Acc2720", e);
            }
        }
    }

    /** The values SettingGeneral shows, as stored; those never stored keep what they hold. */
    public static void reloadGeneralSettings() {
        // The values kept for the whole company come with the reload.
        Settings.reloadSettings();
        reloadPrintSettings();
        ArbDbClass.TypeSize[] sizes = ArbDbClass.TypeSize.values();
        typeSize = sizes[Math.max(0, Math.min(sizes.length - 1, Settings.indexScreenFont))];
        isLogoBig = Settings.getBool("isLogoBig", isLogoBig);
        isAutoRotate = Settings.getBool("isAutoRotate", isAutoRotate);
        isVerticalMain = Settings.getBool("isVerticalMain", isVerticalMain);
        companyInformation = Settings.getStr("companyInformation", companyInformation);
        branchInformation = Settings.getStr("branchInformation", branchInformation);
        branchDef = Settings.getGuid("branchDef", branchDef);
        companyGUID = Settings.getGuid("companyGUID", companyGUID);
    }

    /** The menu icon of a settings screen saves it. */
    public class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            save();
        }
    }

    public class change_setting_click implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            try {
                markChanged(true);
                showMes(R.string.setting_restart);
            } catch (Exception e) {
                ArbGlobal.addError("Acc2721", e);
            }
        }
    }

    /** Values never stored keep what they hold. */
    public static void reloadPrintSettings() {
        isPriceOrder = Settings.getBool("isPriceOrder", isPriceOrder);
        isTotalOrder = Settings.getBool("isTotalOrder", isTotalOrder);
        isPrintPayTypePos = Settings.getBool("isPrintPayTypePos", isPrintPayTypePos);
        isShowCustomerOrdersPrint = Settings.getBool("isShowCustomerOrdersPrint", isShowCustomerOrdersPrint);
        isPrintShowLatinOrder = Settings.getBool("isPrintShowLatinOrder", isPrintShowLatinOrder);
        isPrintUser = Settings.getBool("isPrintUser", isPrintUser);
        isPrintBarcodeInvoice = Settings.getBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
        isPrintCustInfoQr = Settings.getBool("isPrintCustInfoQr", isPrintCustInfoQr);
        isPrintQrInvoiceOffline = Settings.getBool("isPrintQrInvoiceOffline", isPrintQrInvoiceOffline);
        isPrintTaxDetails = Settings.getBool("isPrintTaxDetails", isPrintTaxDetails);
        isPrintTotalDown = Settings.getBool("isPrintTotalDown", isPrintTotalDown);
        isPrintTotalQty = Settings.getBool("isPrintTotalQty", isPrintTotalQty);
        isShowDiscExtraTable = Settings.getBool("isShowDiscExtraTable", isShowDiscExtraTable);
        isUseTaxCardName = Settings.getBool("isUseTaxCardName", isUseTaxCardName);
        printerInformation = Settings.getStr("printerInformation", printerInformation);
        taxNumber = Settings.getStr("taxNumber", taxNumber);
        companyName = Settings.getStr("companyName", companyName);
    }
}
