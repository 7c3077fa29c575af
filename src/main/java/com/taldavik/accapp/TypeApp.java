/*
 * Configures process-wide app settings from the running package name. It resets the activation
 * flag and copies the developer message switch into the printer base. It then picks the app mode
 * and licence key for the matching package, and finally decides whether developer error messages
 * are shown. Every assignment lands in static state shared through ArbDbTypeApp, so this should
 * run before any code that reads modeApp or base64PublicKey.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbstandard.ArbDeveloper;

public class TypeApp extends ArbDbTypeApp {

    /**
     * The package name alone decides the outcome; a name that matches no branch leaves modeApp,
     * base64PublicKey and oneDriveID at whatever values they already held.
     */
    public static void startTypeApp(ArbCompatActivity activity) {
        // Cleared first so that only the activation package, checked last, ends with the flag set,
        // and a later call from another package cannot keep a stale true.
        isActivationOptions = false;
        ArbPrinterBase.isShowMes = ArbDeveloper.isViewMes;

        String appName = activity.getPackageName();

        if (appName.equals("com.taldavik.account")) {
            //区 Account
            modeApp = ModeApp.Account;
            base64PublicKey = "YOUR_ACCOUNT_LICENSE_KEY";
            // Only the Account branch sets oneDriveID; other packages keep its previous value.
            oneDriveID = "YOUR_ONEDRIVE_CLIENT_ID";

        } else if (appName.equals("com.taldavik.business")) {
            //区 Business
            modeApp = ModeApp.Business1;
            base64PublicKey = "YOUR_BUSINESS_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.pos")) {
            //区 POS
            modeApp = ModeApp.POS;
            base64PublicKey = "YOUR_POS_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.waiter")) {
            //区 Waiter
            modeApp = ModeApp.Waiter1;
            base64PublicKey = "YOUR_WAITER_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.distribution")) {
            //区 Distribution
            modeApp = ModeApp.Distribution;
            base64PublicKey = "YOUR_DISTRIBUTION_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.delivery")) {
            //区 Delivery
            modeApp = ModeApp.Delivery;
            base64PublicKey = "YOUR_DELIVERY_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.menu")) {
            //区 Menu
            modeApp = ModeApp.Catalogue;
            base64PublicKey = "YOUR_MENU_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.admin")) {
            //区 Admin
            modeApp = ModeApp.Admin1;
            base64PublicKey = "YOUR_ADMIN_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.display")) {
            //区 Display
            modeApp = ModeApp.Display;
            base64PublicKey = "YOUR_DISPLAY_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.orders")) {
            //区 Part
            modeApp = ModeApp.Part;
            base64PublicKey = "YOUR_ORDERS_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.smartpos")) {
            //区 Smart POS
            modeApp = ModeApp.SmartPos;
            base64PublicKey = "YOUR_SMARTPOS_LICENSE_KEY";

        } else if (appName.equals("com.taldavik.activation")) {
            //区 Activation
            modeApp = ModeApp.Business1;
            // Activation reuses the Business1 mode but assigns no licence key, so base64PublicKey
            // keeps its earlier value.
            isActivationOptions = true;
        }

        // Runs for every package, matched or not.
        ArbDbGlobal.isShowMesErrorDeveloper = ArbDeveloper.isDeveloperApp(activity);
    }

}
