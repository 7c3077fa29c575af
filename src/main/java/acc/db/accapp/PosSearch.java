/*
 * Searches POS transactions as the user types and opens the chosen one on PosSales. onCreate fills
 * the list with an empty search, and every edit of the field reruns search. Each search reloads
 * the RecordAdapter with transactions whose number, table name or customer name contains the
 * trimmed text. The query skips recycle-bin rows and returns at most 200 rows, highest number
 * first. The focus request is posted to the field, so it runs after onCreate returns.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Finds POS transactions by number, table or customer name as the user types; one opens on the
 * sales screen. The search field takes the focus once the screen shows (DeferredAction 9).
 */
public class PosSearch extends AccActivity implements TextWatcher, AdapterView.OnItemClickListener {

    public EditText searchEdit;
    public ListView listView;
    public RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_list);
            searchEdit = (EditText) findViewById(R.id.pos_search_edit);
            searchEdit.setVisibility(View.VISIBLE);
            listView = (ListView) findViewById(R.id.pos_list);
            adapter = new RecordAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            searchEdit.addTextChangedListener(this);
            search("");
            searchEdit.post(new DeferredAction(new SearchFocus(this), 9));
        } catch (Exception e) {
            ArbGlobal.addError("Acc7770", e, errorTag);
        }
    }

    /** The transactions matching text, newest first (all of them for ""). */
    public void search(String text) {
        String name = AppGlobals.getNameField();
        // The one argument binds as ?1 to all three LIKE tests, and the name column comes from
        // AppGlobals.getNameField. The table name is shown in preference to the customer name. For
        // example, typing " 12 " searches "%12%", which matches number 120 or a table named "T12".
        adapter.load(" select p.GUID, p.Number, p.Date, coalesce(t." + name + ", c." + name + ", '') as Name, p.TotalNet "
                + " from Pos p left join Tables t on t.GUID = p.TableGUID left join Customers c on c.GUID = p.CustomerGUID "
                + " where p.IsRecycleBin = 0 and (cast(p.Number as text) like ?1 or coalesce(t." + name + ", '') like ?1"
                + " or coalesce(c." + name + ", '') like ?1) order by p.Number desc limit 200",
                new String[]{"Number", "Date", "Name", "TotalNet"}, "%" + text.trim() + "%");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Each change runs a new query and reloads the list, so every keystroke refreshes the
            // results.
            search(s.toString());
        } catch (Exception e) {
            ArbGlobal.addError("Acc7771", e, errorTag);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position maps to the GUID of the same adapter row, and PosSales reads it from
            // the GUID extra.
            startActivity(new Intent(this, PosSales.class).putExtra("GUID", adapter.getGuid(position)));
        } catch (Exception e) {
            ArbGlobal.addError("Acc7772", e, errorTag);
        }
    }
}
