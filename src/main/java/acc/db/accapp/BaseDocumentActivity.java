package acc.db.accapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.TaskRunner;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the document screens (a header, rows and totals). A reload runs in steps: TaskRunner 5
 * starts BackgroundThread 1, which posts TaskRunner 4 to load the header, the rows and the state
 * of the controls on the UI thread. Leaving with Back saves the document first.
 */
public abstract class BaseDocumentActivity extends AccActivity implements DocumentView {

    /** Set once startSetting has wired the screen. */
    public boolean isStarted = false;
    /** Set once the document's rows are on the screen; from then on leaving with Back saves it. */
    public boolean isWorking = false;

    public boolean isScreenLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Makes the screen the one messages go to, and keeps it lit when the user asked for that. */
    public void initActivity(Activity activity) {
        try {
            AppGlobals.activity = this;
            if (Settings.isKeepScreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1700", e, errorTag);
        }
    }

    /** The document's setup (its pattern) cannot be read: tell the user and close. */
    public void errorSettingClose() {
        try {
            showMes(R.string.document_setting_error);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1701", e, errorTag);
        }
        finish();
    }

    /** Hides the cost-center and currency rows when those parts are off for the company. */
    public void applyVisibility() {
        try {
            View cost = findViewById(R.id.lay_cost);
            if (cost != null && !Settings.isCostEnabled()) {
                cost.setVisibility(View.GONE);
            }
            View currency = findViewById(R.id.lay_currency);
            if (currency != null && !Settings.isCurrencyEnabled()) {
                currency.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1702", e, errorTag);
        }
    }

    /** Lays a row of views out in the direction of the user's language. */
    public void gravityLayoutView(int id) {
        try {
            View view = findViewById(id);
            if (view == null) {
                return;
            }
            view.setLayoutDirection(Settings.isUseRightLang ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            if (view instanceof LinearLayout) {
                ((LinearLayout) view).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1703", e, errorTag);
        }
    }

    /** Aligns a text to the side the user's language starts from. */
    public void gravityTextView(int id) {
        try {
            View view = findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setGravity((Settings.isUseRightLang ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1704", e, errorTag);
        }
    }

    /** Screens wire their views first, then call this. */
    public void startSetting() {
        isStarted = true;
    }

    /** Writes the document when the user leaves the screen; a screen with nothing to save keeps this. */
    public void saveOnExit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            if (isStarted && isWorking && !Settings.isReadOnly) {
                saveOnExit();
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1705", e, errorTag);
        }
        super.onBackPressed();
    }

    /** Redraws the rows of the list once its adapter is attached; it does not read them again. */
    public void refreshItems() {
        try {
            ListView list = findViewById(R.id.listView);
            if (list == null) {
                return;
            }
            ListAdapter adapter = list.getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1706", e, errorTag);
        }
    }

    // DocumentView: the steps of a reload. Screens override the steps they have.

    @Override
    public void reload() {
        runOnUiThread(new TaskRunner(this, 5));
    }

    @Override
    public void loadHeader() {
    }

    @Override
    public void loadRows() {
        refreshItems();
    }

    @Override
    public void updateControls() {
        applyVisibility();
    }

    @Override
    public void refreshTotals() {
    }
}
