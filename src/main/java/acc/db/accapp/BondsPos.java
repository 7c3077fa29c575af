/*
 * Shows one POS bond, read once in onCreate on the UI thread. The pattern title comes from
 * patternName. A single query then joins Accounts twice, as Account and Contra, to fetch both
 * account names along with the bond's number, date, amounts and notes.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * One POS bond (extra "GUID") of its pattern (extra "PatternsGUID"): number, date, accounts,
 * amounts and notes.
 */
public class BondsPos extends AccActivity {
    public String guid;
    public String patternGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_pos);
        try {
            guid = getExtrasGUID("GUID");
            patternGuid = getExtrasGUID("PatternsGUID");
            String name = AppGlobals.getNameField();
            ((TextView) findViewById(R.id.pos_bond_pattern)).setText(patternName(name));
            // The left joins with Coalesce let a bond whose account GUID matches no Accounts row
            // still load, with an empty name.
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select PosBonds.Number as Number, PosBonds.Date as Date, "
                    + " PosBonds.Debit as Debit, PosBonds.Credit as Credit, PosBonds.Notes as Notes, "
                    + " Coalesce(Account." + name + ", '') as Account, Coalesce(Contra." + name + ", '') as Contra "
                    + " from PosBonds left join Accounts as Account on Account.GUID = PosBonds.AccountGUID "
                    + " left join Accounts as Contra on Contra.GUID = PosBonds.ContraAccGUID "
                    + " where PosBonds.GUID = ?", guid);
            try {
                // With no matching bond the views keep their current text and nothing is reported.
                if (cursor.moveToFirst()) {
                    ((TextView) findViewById(R.id.pos_bond_number)).setText(String.valueOf(cursor.getInt("Number")));
                    ((TextView) findViewById(R.id.pos_bond_date)).setText(cursor.getStr("Date"));
                    ((TextView) findViewById(R.id.pos_bond_account)).setText(cursor.getStr("Account"));
                    ((TextView) findViewById(R.id.pos_bond_contra)).setText(cursor.getStr("Contra"));
                    ((TextView) findViewById(R.id.pos_bond_debit)).setText(AppMode.formatNumber(cursor.getDouble("Debit"), false));
                    ((TextView) findViewById(R.id.pos_bond_credit)).setText(AppMode.formatNumber(cursor.getDouble("Credit"), false));
                    ((TextView) findViewById(R.id.pos_bond_notes)).setText(cursor.getStr("Notes"));
                }
            } finally {
                // Closed in finally so an exception from a view lookup or a getter still releases
                // the cursor.
                cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1763", e, errorTag);
        }
    }

    /**
     * Reads the column named by name (from AppGlobals.getNameField) for patternGuid; a pattern
     * with no row gives an empty string.
     */
    private String patternName(String name) {
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select " + name + " as Name from PosBondsPatterns where GUID = ?", patternGuid);
        try {
            return cursor.moveToFirst() ? cursor.getStr("Name") : "";
        } finally {
            cursor.close();
        }
    }
}
