package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;
import app.tasks.TaskRunner;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The user's favourites. The rows are read on ActionThread 3, then shown by the document steps
 * (TaskRunner 5, 4); the count is refreshed on ActionThread 4 (TaskRunner 3); the switch below the
 * title turns "favourites on the main screen" on or off.
 */
public class FavoritesActivity extends BaseDocumentActivity implements View.OnClickListener {
    public ListView listView;
    public RowsAdapter adapter;
    public TextView titleView;
    public TextView countView;
    public TextView emptyView;
    public Button switchButton;
    public FavoritesSwitch favoritesSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
        initActivity(this);
        try {
            titleView = findViewById(R.id.fav_title);
            countView = findViewById(R.id.fav_count);
            emptyView = findViewById(R.id.fav_empty);
            listView = findViewById(R.id.listView);
            adapter = new RowsAdapter(this);
            listView.setAdapter(adapter);
            switchButton = findViewById(R.id.fav_main_switch);
            favoritesSwitch = new FavoritesSwitch(this, findViewById(R.id.fav_panel));
            switchButton.setOnClickListener(favoritesSwitch);
            findViewById(R.id.fav_totals).setOnClickListener(this);
            setLayoutColorAndLang();
            startSetting();
            reload();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1771", e, errorTag);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a screen opened from here: the favourites may have changed.
        runOnUiThread(new TaskRunner(new DocumentTask(this), 2));
    }

    /** The count button: counted again once the database answers. */
    @Override
    public void onClick(View v) {
        try {
            showDialogWait(v, R.string.wait, false);
            new ActionThread(this, v, 4).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1772", e, errorTag);
        }
    }

    /** Reads the favourites again, then shows them. */
    @Override
    public void reload() {
        showDialogWait(null, R.string.wait, false);
        new ActionThread(this, AppGlobals.userGuid, 3).start();
    }

    /**
     * Reads the favourites of the user (and those shared by all users) on a worker thread, then
     * runs the steps that show them.
     */
    public void loadFavorites(String userGuid) {
        readFavorites(userGuid);
        runOnUiThread(new TaskRunner(this, 5));
    }

    /** Reads the favourites again (shown when show is set); false when they could not be read. */
    public boolean refreshFavorites(boolean show) {
        try {
            readFavorites(AppGlobals.userGuid);
            if (show) {
                runOnUiThread(new TaskRunner(this, 5));
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1773", e, errorTag);
            return false;
        }
    }

    private void readFavorites(String userGuid) {
        adapter.load(" select GUID, Number, " + AppGlobals.getNameField() + " as Name from Fav "
                + " where UserGUID in (?, '00000000-0000-0000-0000-000000000000') "
                + " order by Ord, Number ", new String[]{"Number", "Name"}, userGuid);
    }

    @Override
    public void loadHeader() {
        titleView.setText(R.string.favorites);
    }

    @Override
    public void loadRows() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateControls() {
        switchButton.setText(Settings.isFavMain ? R.string.favorites_main_on : R.string.favorites_main_off);
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        refreshTotals();
    }

    @Override
    public void refreshTotals() {
        countView.setText(getString(R.string.favorites_count, adapter.getCount()));
    }
}
