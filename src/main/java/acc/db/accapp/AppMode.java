package acc.db.accapp;

import android.os.Environment;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The edition the app runs as, what the logged-in user may do, the program folder and number
 * formats.
 */
public final class AppMode {

    /**
     * The edition the app runs as. Screens test it against fixed numbers: e.g. 1, 11 and 12 have
     * fiscal years, 12 has no POS documents, 10 is read-only.
     */
    public static int currentMode;
    /** The seller the copy was sold through; 12 has a larger demo limit. */
    public static int sellerID;
    /** The user may save a manual inventory. */
    public static boolean hasManualPermission;

    private static String currentGuid = "00000000-0000-0000-0000-000000000000";

    private AppMode() {
    }

    /** The record the screen in front shows. */
    public static void setCurrentGuid(String guid) {
        currentGuid = guid;
    }

    // Permissions: UserPower rows of the user (ParentGUID) by KeyName, a permission name or a
    // pattern GUID. Admins and keys without a row are allowed.

    public static boolean isAllowed(String permission) {
        return readPower(permission, "IsAllow");
    }

    public static boolean isPatternAllowed(String patternGuid) {
        return readPower(patternGuid, "IsAllow");
    }

    public static boolean isPatternEditable(String patternGuid) {
        return readPower(patternGuid, "IsEdit");
    }

    private static boolean readPower(String key, String column) {
        ArbDbSQL sql = AppGlobals.getDb();
        if (sql == null) {
            return true;
        }
        String user = SqlLiteral.guid(AppGlobals.userGuid);
        if (sql.getCount("Users", "GUID = " + user + " and IsAdmin = 1") > 0) {
            return true;
        }
        ArbDbCursor cursor = sql.rawQuery("select " + column + " from UserPower where ParentGUID = " + user
                + " and KeyName = " + SqlLiteral.text(key));
        try {
            return !cursor.moveToFirst() || cursor.getBool(column);
        } finally {
            cursor.close();
        }
    }

    // Files.

    /** The folder of backups and exports, made when missing. */
    public static File getProgramFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "AccApp");
        folder.mkdirs();
        return folder;
    }

    /** Deletes path (a file or a whole folder) under folder. */
    public static void deleteFile(File folder, String path) throws IOException {
        File file = new File(folder, path);
        if (file.exists() && !deleteTree(file)) {
            throw new IOException("cannot delete " + file.getPath());
        }
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    public static void renameFile(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException("cannot rename " + from.getPath() + " to " + to.getPath());
        }
    }

    // Numbers. forEdit gives text to put in an edit field: no grouping, no trailing zeros.
    // Otherwise the text is for display, grouped when the user wants thousands commas.

    public static String formatNumber(double value, boolean forEdit) {
        return format(value, forEdit, 2);
    }

    /** An exchange rate, with up to six decimals. */
    public static String formatRate(double value, boolean forEdit) {
        return format(value, forEdit, 6);
    }

    private static String format(double value, boolean forEdit, int decimals) {
        StringBuilder pattern = new StringBuilder(forEdit || !Settings.isThousandsCommas ? "0" : "#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append(forEdit || decimals > 2 ? '#' : '0');
            }
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
