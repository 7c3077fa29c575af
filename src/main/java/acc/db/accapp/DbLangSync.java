/*
 * Rewrites the name columns of local database tables so that they follow a chosen language.
 * syncLanguage loads an ArbLang dictionary from two raw resources plus a per-language file, then
 * calls translateTable on a fixed group of setup tables, a group of master-data tables, or both.
 * translateTable reads every row's Name and writes the translated text back by GUID.
 * syncTableNames works on six tables through AppGlobals.getDb(): for index 1 it swaps Name and
 * LatinName, and for other indexes it copies Name into LatinName and then, unless the index is 0,
 * calls syncLanguage. Failures are logged through ArbGlobal.addError rather than thrown;
 * translateTable alone throws, and syncLanguage catches what it throws.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public abstract class DbLangSync {

    /** Translates the Name column of the listed tables into language {@code langIndex}; 0 leaves them as they are. */
    public static void syncLanguage(AccActivity context, ArbDbSQL cdb, int langIndex, boolean isFull, boolean otherData) {
        if (langIndex == 0) return;
        try {
            ArbLang lang = new ArbLang(context);
            // The conversion type follows the index: 1 gives EngToArb, 2 or more gives EngToLat
            // (for example, 3 gives EngToLat), and a negative index gives None.
            lang.load(ArbFile.getRawID(context, "acc_en"), ArbFile.getRawID(context, "acc_ar"),
                    ArbInfo.getFileLangAcc(context, langIndex),
                    langIndex >= 2 ? ArbLang.TConvertType.EngToLat : (langIndex == 1 ? ArbLang.TConvertType.EngToArb : ArbLang.TConvertType.None));

            // The two flags pick independent groups of tables. With both false the dictionary is
            // loaded and no table is changed.
            if (isFull) {
                translateTable(cdb, lang, "BillsPatterns");
                translateTable(cdb, lang, "BondsPatterns");
                translateTable(cdb, lang, "TransferPatterns");
                translateTable(cdb, lang, "AssemblePatterns");
                translateTable(cdb, lang, "PosPatterns");
                translateTable(cdb, lang, "PosBondsPatterns");
                translateTable(cdb, lang, "Users");
                translateTable(cdb, lang, "Printers");
                translateTable(cdb, lang, "Branchs");
            }
            if (otherData) {
                translateTable(cdb, lang, "Accounts");
                translateTable(cdb, lang, "Customers");
                translateTable(cdb, lang, "Stores");
                translateTable(cdb, lang, "Currency");
                translateTable(cdb, lang, "Groups");
                translateTable(cdb, lang, "Materials");
                translateTable(cdb, lang, "Hosts");
            }
        } catch (Exception e) {
            // One failing table ends the whole run, and the tables after it are skipped. No
            // transaction is opened here, so this method does not undo tables that were translated
            // before the failure.
            ArbGlobal.addError("DB201", e);
        }
    }

    public static void translateTable(ArbDbSQL cdb, ArbLang lang, String table) throws Exception {
        String sqlq = "select GUID, Name, LatinName from " + table;
        ArbDbCursor cur = cdb.rawQuery(sqlq);
        try {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");
                String name = cur.getStr("Name");
                String latinName = cur.getStr("LatinName");
                // Each row gets its own UPDATE, keyed by the GUID read from the cursor.
                String sql = " update " + table + " set ";
                // Single quotes in the translated text become spaces so the SQL literal stays
                // closed; for example, O'Brien is stored as O Brien.
                sql = sql + " Name = '" + lang.getLang(name).replace("'", " ") + "'";
                sql = sql + " where GUID = '" + guid + "'";
                cdb.execSQL(sql);
                cur.moveToNext();
            }
        } finally {
            // The cursor is closed even when an update throws, and the exception then goes on to
            // syncLanguage's catch.
            cur.close();
        }
    }

    /** 1 swaps Name and LatinName; any other value copies Name to LatinName and, unless 0, translates the names. */
    public static void syncTableNames(int nLangCurrent) {
        // The swap branch never calls syncLanguage; only the copy branch can translate.
        if (nLangCurrent == 1) {
            swapNameWithLatin("Tables");
            swapNameWithLatin("Parts");
            swapNameWithLatin("Groups");
            swapNameWithLatin("Materials");
            swapNameWithLatin("Notes");
            swapNameWithLatin("Taxes");
        } else {
            copyNameToLatin("Tables");
            copyNameToLatin("Parts");
            copyNameToLatin("Groups");
            copyNameToLatin("Materials");
            copyNameToLatin("Notes");
            copyNameToLatin("Taxes");
            if (nLangCurrent != 0) {
                // Both flags are true, so every table in both of syncLanguage's groups is
                // translated, using the shared activity and database.
                syncLanguage(AppGlobals.activity, AppGlobals.getDb(), nLangCurrent, true, true);
            }
        }
    }

    public static void swapNameWithLatin(String tableName) {
        try {
            // The three statements must run in this order because Notes serves as scratch space.
            // For example, Name A and LatinName B become Notes A, then Name B, then LatinName A
            // with Notes empty. Any text already in Notes is lost.
            String sql = " update " + tableName + " set Notes = Name ";
            AppGlobals.getDb().execSQL(sql);

            sql = " update " + tableName + " set Name = LatinName ";
            AppGlobals.getDb().execSQL(sql);

            sql = " update " + tableName + " set LatinName = Notes, Notes = '' ";
            AppGlobals.getDb().execSQL(sql);

            // None of the tables that syncTableNames passes is Currency, so this branch does not
            // run from that path.
            if ("Currency".equals(tableName)) {
                sql = " update " + tableName + " set Notes = PartName ";
                AppGlobals.getDb().execSQL(sql);

                sql = " update " + tableName + " set PartName = PartLatinName ";
                AppGlobals.getDb().execSQL(sql);

                sql = " update " + tableName + " set PartLatinName = Notes, Notes = '' ";
                AppGlobals.getDb().execSQL(sql);
            }
        } catch (Exception e) {
            // Each table is handled on its own: a failure logs DB151, and the caller goes on to
            // the next table.
            ArbGlobal.addError("DB151", e);
        }
    }

    public static void copyNameToLatin(String tableName) {
        try {
            String sql = " update " + tableName + " set LatinName = Name ";
            AppGlobals.getDb().execSQL(sql);
        } catch (Exception e) {
            ArbGlobal.addError("DB151", e);
        }
    }
}
