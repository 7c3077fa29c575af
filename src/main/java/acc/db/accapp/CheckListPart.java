/*
 * Keeps two parallel arrays, guids and names, for a list of check boxes, and prefKeyPrefix, which
 * keys their saved states. loadItems fills the arrays from up to four queries plus an optional
 * leading placeholder entry. It then builds the box part from the arrays and applies the saved
 * states. The build methods turn the checked entries into comma-separated GUID lists, and
 * saveCheckStates writes each box's state back to Settings. loadItems must run first: until then
 * guids is null, so saveCheckStates returns at once and the other methods fail into their catch
 * blocks.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class CheckListPart extends FormActivity {
    public String[] guids;
    public String[] names;
    public String prefKeyPrefix;

    public CheckListPart() {
        super();
        prefKeyPrefix = "";
    }

    /**
     * Walks the arrays in order and joins the GUIDs of checked boxes, each in single quotes, with
     * ", ". For example, if the first and third of three boxes are checked, the result is "'g1',
     * 'g3'". An empty string means either no box is checked or an error was logged.
     */
    public final String buildQuotedGuidList() {
        String m_Result = "";
        try {
            for (int i = 0; i < guids.length; i++) {
                CompoundButton m_View;
                m_View = getCheckBoxPart(guids[i], names[i]);
                if (m_View != null) {
                    if (m_View.isChecked()) {
                        // An empty result means nothing has been added yet, so no separator goes
                        // before the first GUID.
                        if (!m_Result.equals(""))
                            m_Result += ", ";
                        m_Result += "'" + guids[i] + "'";
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB210", ex);
            return "";
        }
        return m_Result;
    }

    /**
     * Same walk as buildQuotedGuidList, but with bare GUIDs joined by "," and no space, giving
     * "g1,g3". On an exception it returns whatever was built so far rather than an empty string.
     */
    public final String buildGuidList() {
        String m_Result = "";
        try {
            for (int i = 0; i < guids.length; i++) {
                CompoundButton m_View;
                m_View = getCheckBoxPart(guids[i], names[i]);
                if (m_View != null) {
                    if (m_View.isChecked()) {
                        if (!m_Result.equals(""))
                            m_Result += ",";
                        m_Result += guids[i];
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB210", ex);
        }
        return m_Result;
    }

    /**
     * Only boxes that are currently checked are touched. Each takes its stored value under
     * prefKeyPrefix_name, which defaults to true, so this can clear a box but never set one.
     */
    public final void restoreCheckStates() {
        try {
            for (int i = 0; i < guids.length; i++) {
                CompoundButton m_View;
                m_View = getCheckBoxPart(guids[i], names[i]);
                if (m_View != null) {
                    if (m_View.isChecked())
                        m_View.setChecked(Settings.getBool(
                                prefKeyPrefix + "_" + names[i], true));
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB213", ex);
        }
    }

    /**
     * The key is prefKeyPrefix + "_" + the item's name, and the value is the text "true" or
     * "false". With prefix "movements_summary_report" and name "Cash", the key is
     * "movements_summary_report_Cash". Items with duplicate names share one key.
     */
    public final void saveCheckStates() {
        if (guids == null)
            return;
        try {
            for (int i = 0; i < guids.length; i++) {
                CompoundButton m_View;
                m_View = getCheckBoxPart(guids[i], names[i]);
                if (m_View != null) {
                    Settings.setValue(prefKeyPrefix + "_" + names[i], Boolean.toString(m_View.isChecked()), Settings.getUserGUID());
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB214", ex);
        }
    }

    /**
     * Returns the number of entries loaded, counting the placeholder entry when p_isUseAll is set.
     * If an exception is thrown before the arrays are filled, the return is 0.
     */
    public final int loadItems(ArbDbSQL p_Sql, String p_Query1,
                               String p_Query2, String p_Query3, String p_Query4,
                               boolean p_isUseAll, int p_OutID, int p_LabelID) {
        int m_Result = 0;
        // Move the first non-empty query into the first slot
        if (p_Query1.equals("")) {
            if (!p_Query2.equals("")) {
                p_Query1 = p_Query2;
                p_Query2 = "";
            } else if (!p_Query3.equals("")) {
                p_Query1 = p_Query3;
                p_Query3 = "";
            } else if (!p_Query4.equals("")) {
                p_Query1 = p_Query4;
                p_Query4 = "";
            }
        }
        try {
            // The output layout is made visible before any query runs, so it stays shown even if
            // loading fails.
            LinearLayout m_OutLayout = findViewById(p_OutID);
            m_OutLayout.setVisibility(View.VISIBLE);
            ArbDbCursor m_Cursor1 = null;
            ArbDbCursor m_Cursor2 = null;
            ArbDbCursor m_Cursor3 = null;
            ArbDbCursor m_Cursor4 = null;
            try {
                m_Cursor1 = p_Sql.rawQuery(p_Query1);
                if (!p_Query2.equals(""))
                    m_Cursor2 = p_Sql.rawQuery(p_Query2);
                if (!p_Query3.equals(""))
                    m_Cursor3 = p_Sql.rawQuery(p_Query3);
                if (!p_Query4.equals(""))
                    m_Cursor4 = p_Sql.rawQuery(p_Query4);

                // The arrays are sized exactly from the row counts. For example, rows of 3 and 2
                // with p_isUseAll give 3 + 2 + 1 = 6 slots, so the fill loops below must write
                // exactly that many entries.
                int m_Count = m_Cursor1.getCountRow();

                if (!p_Query2.equals(""))
                    m_Count += m_Cursor2.getCountRow();

                if (!p_Query3.equals(""))
                    m_Count += m_Cursor3.getCountRow();

                if (!p_Query4.equals(""))
                    m_Count += m_Cursor4.getCountRow();

                if (p_isUseAll)
                    m_Count++;

                guids = new String[m_Count];
                names = new String[m_Count];

                int i = 0;
                if (p_isUseAll) {
                    // The placeholder entry always takes slot 0 and is given a fixed GUID and a
                    // language-text name.
                    guids[i] = "00000000-0000-0000-0000-000000000000";
                    names[i] = getLang(2131887150);
                    i++;
                    m_Result = 1;
                } else {
                    m_Result = 0;
                }
                // Rows are appended in query order: query1, then 2, 3 and 4. i and m_Result
                // advance together, so the result always equals the number of filled slots.
                m_Cursor1.moveToFirst();
                while (!m_Cursor1.isAfterLast()) {
                    guids[i] = m_Cursor1.getGuid("GUID");
                    names[i] = m_Cursor1.getStr("Name");
                    m_Cursor1.moveToNext();
                    i++;
                    m_Result++;
                }
                if (!p_Query2.equals("")) {
                    m_Cursor2.moveToFirst();
                    while (!m_Cursor2.isAfterLast()) {
                        guids[i] = m_Cursor2.getGuid("GUID");
                        names[i] = m_Cursor2.getStr("Name");
                        m_Cursor2.moveToNext();
                        i++;
                        m_Result++;
                    }
                }

                if (!p_Query3.equals("")) {
                    m_Cursor3.moveToFirst();
                    while (!m_Cursor3.isAfterLast()) {
                        guids[i] = m_Cursor3.getGuid("GUID");
                        names[i] = m_Cursor3.getStr("Name");
                        m_Cursor3.moveToNext();
                        i++;
                        m_Result++;
                    }
                }

                if (!p_Query4.equals("")) {
                    m_Cursor4.moveToFirst();
                    while (!m_Cursor4.isAfterLast()) {
                        guids[i] = m_Cursor4.getGuid("GUID");
                        names[i] = m_Cursor4.getStr("Name");
                        m_Cursor4.moveToNext();
                        i++;
                        m_Result++;
                    }
                }

            } finally {
                // Every cursor that was opened is closed, even when a query or a read throws.
                if (m_Cursor1 != null)
                    m_Cursor1.close();
                if (m_Cursor2 != null)
                    m_Cursor2.close();
                if (m_Cursor3 != null)
                    m_Cursor3.close();
                if (m_Cursor4 != null)
                    m_Cursor4.close();
            }
            // The part view is built from the freshly filled arrays and added to the layout. Saved
            // check states are applied only after that.
            View m_View = getPartMain(AppGlobals.getLangText(p_LabelID), guids, names, false, false);
            m_OutLayout.addView(m_View);
            restoreCheckStates();
        } catch (Exception ex) {
            ArbGlobal.addError("DB211", ex);
        }

        return m_Result;
    }
}
