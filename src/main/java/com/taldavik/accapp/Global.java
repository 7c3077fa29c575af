package com.taldavik.accapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppFlags;
import acc.db.accapp.AppGlobals;
import acc.db.accapp.Settings;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * This version's globals are the program's: every static member of AppGlobals is reached through
 * this class. Below are the names this version uses that AppGlobals has under no name.
 */
public class Global extends AppGlobals {

    public static ArbDbSQL con() {
        return getDb();
    }

    /** Master data is read from the open company database too. */
    public static ArbDbSQL conSync() {
        return getDb();
    }

    public static void addError(String code, Exception e) {
        ArbGlobal.addError(code, e);
    }

    public static void addMes(String mes) {
        addLog(mes);
    }

    public static String converNumberDay(int number) {
        return Integer.toString(number);
    }

    public static void freeBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /** Printed instead of a zero price. */
    public static String getNameGift() {
        return getLangText(R.string.gift);
    }

    /** Debit less credit of the account over the posted entries that are not in the recycle bin. */
    public static double getBalanceAccount(String accountGUID, String custGUID) throws Exception {
        return AccountUtils.getTransferAmount(accountGUID, accountGUID, false);
    }

    public static String newGuid() {
        return ArbSQLGlobal.newGuid();
    }

    /** The engine of the open company database; null while none is open. */
    public static ArbSQLClass.TypeSQL getTypeMain() {
        ArbDbSQL sql = getDb();
        return sql == null ? null : sql.typeSQL;
    }

    /** Lays the layout out right to left when the user's language reads that way. */
    public static void setLayoutLang(Activity activity, int layoutId) {
        activity.findViewById(layoutId).setLayoutDirection(Settings.isUseRightLang
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /** A screen's main layout gets the program's light band colour (AppFlags colours are RGB). */
    public static void setColorLayout(Activity activity, int layoutId, boolean isMain) {
        if (isMain) {
            activity.findViewById(layoutId).setBackgroundColor(0xFF000000 | AppFlags.colorLightGray);
        }
    }

    /** Lets the user pick an image; it comes back to the activity's onActivityResult as request 5. */
    public static void openFileManger(Activity activity) {
        pickFile(activity, 5);
    }

    /** Zero once rounded to the decimal places of amounts. */
    public static boolean isBalanceZero(double value) {
        return Math.abs(value) < 0.5 / Math.pow(10, Math.max(Settings.decimalNumberPrice, 0));
    }
}
