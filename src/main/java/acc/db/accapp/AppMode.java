package acc.db.accapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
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

    /** The logged-in user is an administrator (Users.IsAdmin). */
    public static boolean isAdmin() {
        ArbDbSQL sql = AppGlobals.getDb();
        return sql != null && sql.getCount("Users", "GUID = ? and IsAdmin = 1", AppGlobals.userGuid) > 0;
    }

    private static boolean readPower(String key, String column) {
        ArbDbSQL sql = AppGlobals.getDb();
        if (sql == null) {
            return true;
        }
        if (isAdmin()) {
            return true;
        }
        ArbDbCursor cursor = sql.rawQuery("select " + column + " from UserPower where ParentGUID = ? and KeyName = ?",
                AppGlobals.userGuid, key);
        try {
            return !cursor.moveToFirst() || cursor.getBool(column);
        } finally {
            cursor.close();
        }
    }

    /** The session as screens building their lists need it. */
    public static SessionInfo getSessionInfo() {
        return new SessionInfo(Settings.indexLangUser);
    }

    // Bills.

    /**
     * Writes bill billGUID of pattern patternGUID with its lines (quantities in base units),
     * replacing what was saved under that GUID before; runs inside the caller's transaction.
     * The total is the sum of quantity x price, less discVal and discRatio percent, plus addVal.
     * isStockControl posts the bill to stock. With isAutoEntry and a total, a journal entry moves
     * the total between the store's account and cashAccGUID (into the store for goods that come
     * in). costs1, costs2 and isPrice do not change what is stored. A new bill is refused
     * (exception) when documents may not be posted (demo limit, blocked writes).
     */
    public static void saveBill(Activity activity, String billGUID, boolean isAutoEntry, String patternGUID,
                                String date, String dateTime, String notes, int payType, String custGUID,
                                String cashAccGUID, String storeGUID, double discVal, double discRatio,
                                double addVal, double costs1, double costs2, boolean isPrice, String userGUID,
                                String currencyGUID, double currencyVal, ArrayList<BillItem> items,
                                boolean isStockControl) throws Exception {
        ArbDbSQL sql = AppGlobals.getDb();
        String where = "GUID = ?";
        int number = sql.getValueMax("Bills", "Number", where, billGUID);
        if (sql.getCount("Bills", where, billGUID) == 0) {
            if (!AppGlobals.canPost(activity instanceof AccActivity ? (AccActivity) activity : null)) {
                if (activity instanceof AccActivity) {
                    ((AccActivity) activity).showMes(R.string.demo_limit_reached);
                }
                throw new Exception("the bill cannot be posted");
            }
            number = AppGlobals.getLastNumber("Bills", "BillsPatternsGUID = ?", patternGUID) + 1;
        }
        deleteBill(billGUID);

        double total = 0;
        for (BillItem item : items) {
            total += item.quantity * item.price;
        }
        double net = total - discVal - total * discRatio / 100 + addVal;
        String now = AppGlobals.getDateTimeNow();

        String entryGUID = "00000000-0000-0000-0000-000000000000";
        if (isAutoEntry && net != 0) {
            entryGUID = saveBillEntry(sql, patternGUID, date, dateTime, notes, cashAccGUID, storeGUID, net,
                    userGUID, currencyGUID, currencyVal, now);
        }

        ArbDbStatement st = sql.compileStatement("insert into Bills (GUID, Number, Date, DateTime, Notes,"
                + " BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, CurrencyGUID, CurrencyVal,"
                + " Total, TotalNet, TotalFinal, Disc, DiscCelsius, Extra, IsPosted, EntryGUID, ModifiedDate, UserGUID)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        st.bindGuid(1, billGUID);
        st.bindInt(2, number);
        st.bindDate(3, date);
        st.bindDateTime(4, dateTime);
        st.bindStr(5, notes);
        st.bindGuid(6, patternGUID);
        st.bindInt(7, payType);
        st.bindGuid(8, custGUID);
        st.bindGuid(9, cashAccGUID);
        st.bindGuid(10, storeGUID);
        st.bindGuid(11, currencyGUID);
        st.bindDouble(12, currencyVal);
        st.bindDouble(13, total);
        st.bindDouble(14, net);
        st.bindDouble(15, net);
        st.bindDouble(16, discVal);
        st.bindDouble(17, discRatio);
        st.bindDouble(18, addVal);
        st.bindBool(19, isStockControl);
        st.bindGuid(20, entryGUID);
        st.bindDateTime(21, now);
        st.bindGuid(22, userGUID);
        st.executeInsert();

        st = sql.compileStatement("insert into BillItems (GUID, ParentGUID, Number, MaterialGUID, Unity, Qty, Price,"
                + " StoreGUID, ModifiedDate, UserGUID) values (?, ?, ?, ?, 0, ?, ?, ?, ?, ?)");
        for (int i = 0; i < items.size(); i++) {
            BillItem item = items.get(i);
            st.bindGuid(1, ArbSQLGlobal.newGuid());
            st.bindGuid(2, billGUID);
            st.bindInt(3, i + 1);
            st.bindGuid(4, item.materialGUID);
            st.bindDouble(5, item.quantity);
            st.bindDouble(6, item.price);
            st.bindGuid(7, storeGUID);
            st.bindDateTime(8, now);
            st.bindGuid(9, userGUID);
            st.executeInsert();
        }
    }

    // The entry of a bill: the store's account against cashAccGUID. No entry (all-zero GUID) when
    // either account is missing.
    private static String saveBillEntry(ArbDbSQL sql, String patternGUID, String date, String dateTime, String notes,
                                        String cashAccGUID, String storeGUID, double amount, String userGUID,
                                        String currencyGUID, double currencyVal, String now) {
        String storeAcc = sql.getValueGuid("Stores", "AccountGUID", "GUID = ?", storeGUID);
        String zero = "00000000-0000-0000-0000-000000000000";
        if (storeAcc.equals(zero) || cashAccGUID == null || cashAccGUID.equals(zero)) {
            return zero;
        }
        ArbDbCursor cursor = sql.rawQuery("select BillType from BillsPatterns where GUID = ?", patternGUID);
        int billType;
        try {
            billType = cursor.moveToFirst() ? cursor.getInt("BillType") : 0;
        } finally {
            cursor.close();
        }
        // Purchases, sale returns and goods in put the value into the store.
        boolean isIn = billType == 0 || billType == 3 || billType == 4;
        String debitAcc = isIn ? storeAcc : cashAccGUID;
        String creditAcc = isIn ? cashAccGUID : storeAcc;

        String entryGUID = ArbSQLGlobal.newGuid();
        ArbDbStatement st = sql.compileStatement("insert into EntryBonds (GUID, Number, Date, DateTime, Notes,"
                + " CurrencyGUID, CurrencyVal, IsPosted, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, 1, ?, ?)");
        st.bindGuid(1, entryGUID);
        st.bindInt(2, AppGlobals.getLastNumber("EntryBonds", "") + 1);
        st.bindDate(3, date);
        st.bindDateTime(4, dateTime);
        st.bindStr(5, notes);
        st.bindGuid(6, currencyGUID);
        st.bindDouble(7, currencyVal);
        st.bindDateTime(8, now);
        st.bindGuid(9, userGUID);
        st.executeInsert();

        st = sql.compileStatement("insert into EntryBondsItems (GUID, ParentGUID, Number, AccountGUID,"
                + " ContraAccGUID, Debit, Credit, CurrencyGUID, CurrencyVal, Notes, Date, DateTime, ModifiedDate, UserGUID)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        for (int line = 1; line <= 2; line++) {
            st.bindGuid(1, ArbSQLGlobal.newGuid());
            st.bindGuid(2, entryGUID);
            st.bindInt(3, line);
            st.bindGuid(4, line == 1 ? debitAcc : creditAcc);
            st.bindGuid(5, line == 1 ? creditAcc : debitAcc);
            st.bindDouble(6, line == 1 ? Math.abs(amount) : 0);
            st.bindDouble(7, line == 1 ? 0 : Math.abs(amount));
            st.bindGuid(8, currencyGUID);
            st.bindDouble(9, currencyVal);
            st.bindStr(10, notes);
            st.bindDate(11, date);
            st.bindDateTime(12, dateTime);
            st.bindDateTime(13, now);
            st.bindGuid(14, userGUID);
            st.executeInsert();
        }
        return entryGUID;
    }

    /** Deletes bill billGUID with its lines and its journal entry. */
    public static void deleteBill(String billGUID) {
        ArbDbSQL sql = AppGlobals.getDb();
        String entryGUID = sql.getValueGuid("Bills", "EntryGUID", "GUID = ?", billGUID);
        String[] deletes = {
                "delete from EntryBondsItems where ParentGUID = ?",
                "delete from EntryBonds where GUID = ?",
                "delete from BillItems where ParentGUID = ?",
                "delete from Bills where GUID = ?"
        };
        boolean hasEntry = !entryGUID.equals("00000000-0000-0000-0000-000000000000");
        for (int i = hasEntry ? 0 : 2; i < deletes.length; i++) {
            ArbDbStatement st = sql.compileStatement(deletes[i]);
            st.bindGuid(1, i < 2 ? entryGUID : billGUID);
            st.executeUpdate();
        }
    }

    // Files.

    /**
     * The document at path (segments split by '/') in the storage tree treeUri that the user granted
     * for folder, for when folder cannot be written directly. Null when it is not there, or is not
     * a folder while isFolder is asked.
     */
    public static DocumentFile findDocumentFile(AppInstance app, File folder, String treeUri, String path, boolean isFolder) {
        DocumentFile doc = DocumentFile.fromTreeUri(app, Uri.parse(treeUri));
        for (String name : path.split("/")) {
            if (doc == null) {
                return null;
            }
            if (!name.equals("")) {
                doc = doc.findFile(name);
            }
        }
        if (doc == null || (isFolder && !doc.isDirectory())) {
            return null;
        }
        return doc;
    }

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

    /** Lets the user pick an app (mail, drive, chat) to send file with. */
    public static void sendFile(AccActivity activity, File file) {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("application/octet-stream");
        send.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
        send.putExtra(android.content.Intent.EXTRA_SUBJECT, file.getName());
        send.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(android.content.Intent.createChooser(send, file.getName()));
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
