package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Searching the materials as the user types (SearchTextWatcher): each change searches again on a
 * worker and shows what it found (TaskRunnable 9). A tap on a material opens its card
 * (TaskRunner 16).
 */
public class ResultCallback extends AccActivity implements AdapterView.OnItemClickListener {
    static final int REQUEST_CARD = 30;

    public ArbDbSQL database;
    public EditText searchField;
    /** The view that gets the focus when the screen comes to the front. */
    public View focusView;
    public ListView listView;
    public SearchAdapter adapter;
    /** What BackgroundThread 24 searches for. */
    public String searchText;
    /** The material tapped last. */
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            database = AppGlobals.getDb();
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            searchField = new EditText(this);
            searchField.setHint(R.string.MaterialName);
            root.addView(searchField);
            listView = new ListView(this);
            root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            focusView = searchField;
            adapter = new SearchAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            searchField.addTextChangedListener(new SearchTextWatcher(this));
            onSearch("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc3128", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.post(new DeferredAction(new FocusRequest(this), 0));
    }

    public void onSearch(String text) {
        searchText = text;
        new BackgroundThread(this, 24).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            selectedGuid = adapter.getGuid(position);
            String[] row = adapter.records.get(position);
            runOnUiThread(new TaskRunner(new EntryRequest(this, row[1], REQUEST_CARD, CardMaterials.class), 16));
        } catch (Exception e) {
            ArbGlobal.addError("Acc3130", e);
        }
    }

    /** Opens activityClass on the material tapped last. */
    public void showEntry(String title, int code, Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("Title", title);
        intent.putExtra("GUID", selectedGuid);
        startActivityForResult(intent, code);
    }
}
