/*
 * Screen listing visits. onCreate applies colours and language, wires the toolbar buttons to
 * listener classes with fixed codes, hides the remove button unless "visited_list" is allowed, and
 * starts the load. The load runs on an ActionThread behind a progress dialog. DeferredAction code
 * 24 attaches adapter to listView from an ActionThread whose target is this screen.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;

import arb.mhm.arbstandard.ArbGlobal;

public class VisitedList extends AccActivity {

    public static final int defaultValue = 0;

    /**
     * While this is true, loadVisitedList returns without starting another load.
     */
    public boolean loading = false;

    public ListView listView;
    public RecordAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visited_list);

        try {
            setLayoutColorAndLang();

            ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new ImageClickListener(this, 0));

            final ImageView closeButton = (ImageView) findViewById(R.id.close_button);
            final ImageView removeButton = (ImageView) findViewById(R.id.remove_button);
            removeButton.setImageResource(R.drawable.opt_archive);
            findViewById(2131363601).setVisibility(View.VISIBLE);
            final ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);

            refreshButton.setOnClickListener(new ImageClickListener(this, 1));
            // The refresh button does one thing on a click through ImageClickListener code 1 and
            // another on a long press through LongClickListener code 0.
            refreshButton.setOnLongClickListener(new LongClickListener(this, 0));

            // The edit layout is shown only for AppMode.currentMode 1 or 12.
            if (AppMode.currentMode == 1 || AppMode.currentMode == 12) {
                findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
            }

            listView = (ListView) findViewById(R.id.visited_list);

            final TextView toolbarTitle = findViewById(R.id.toolbar_title);
            toolbarTitle.setOnClickListener(new TextClickListener(5));
            toolbarTitle.setOnLongClickListener(new LongClickListener(this, 1));
            toolbarTitle.setText(getLang(R.string.arb_menu_visited_list));

            // The close and remove buttons share VisitedListAction, with codes 1 and 0.
            closeButton.setOnClickListener(new VisitedListAction(this, 1));
            removeButton.setOnClickListener(new VisitedListAction(this, 0));

            // The remove button stays wired but is hidden when AppMode.isAllowed denies
            // "visited_list".
            if (!AppMode.isAllowed("visited_list")) removeButton.setVisibility(View.GONE);

            loadVisitedList();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc800", ex);
        }
    }

    /**
     * Opens an ActionDialog whose listener, a VisitedEntryAction, holds the visit date and
     * description; failures are logged.
     */
    public final void addVisitedEntry(final String visitDate, final String desc) {
        try {
            ActionDialog dialog = new ActionDialog();
            dialog.listener = new VisitedEntryAction(this, visitDate, desc);
            dialog.show(this);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1173", ex);
        }
    }

    public final void loadVisitedList() {
        if (loading) return;
        // The progress dialog is indeterminate, and the ActionThread gets it with this screen and
        // code 25.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.arb_loading_last_visited_list), true);
        ActionThread thread = new ActionThread(this, progressDialog, 25);
        thread.start();
    }

}
