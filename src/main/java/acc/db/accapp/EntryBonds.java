package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Journal entries, one at a time in number order, with their lines. The entry shown can be
 * posted (ActionThread 9), which puts it in the ledger. Opened with extra "GUID" it starts on that
 * entry, else on the last one.
 */
public class EntryBonds extends AccActivity implements View.OnClickListener {
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public String currentGuid = ZERO_GUID;
    /** Position of the current entry among entryGuids, -1 when there is none. */
    public int currentPosition = -1;
    /** The entries not in the recycle bin, by number. */
    public final ArrayList<String> entryGuids = new ArrayList<String>();
    public ListView listView;
    public ItemsAdapter adapter;
    public TextView titleView;
    public TextView notesView;
    public TextView stateView;
    public Button postButton;

    // The current entry's header as last read by updateRow.
    public volatile int number;
    public volatile String date = "";
    public volatile String notes = "";
    public volatile boolean isPosted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_bonds);
        try {
            titleView = findViewById(R.id.entry_title);
            notesView = findViewById(R.id.entry_notes);
            stateView = findViewById(R.id.entry_state);
            postButton = findViewById(R.id.entry_post);
            listView = findViewById(R.id.listView);
            adapter = new ItemsAdapter(this);
            listView.setAdapter(adapter);
            postButton.setOnClickListener(this);
            findViewById(R.id.entry_previous).setOnClickListener(this);
            findViewById(R.id.entry_next).setOnClickListener(this);
            currentGuid = getExtrasGUID("GUID");
        } catch (Exception e) {
            ArbGlobal.addError("Acc1750", e, errorTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new TaskRunnable(new EntryHolder(this), 7));
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.entry_post) {
                if (!currentGuid.equals(ZERO_GUID)) {
                    showDialogWait(v, R.string.wait, false);
                    new ActionThread(this, v, 9).start();
                }
            } else if (id == R.id.entry_previous) {
                moveTo(currentPosition - 1);
            } else if (id == R.id.entry_next) {
                moveTo(currentPosition + 1);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1751", e, errorTag);
        }
    }

    private void moveTo(int position) {
        if (position >= 0 && position < entryGuids.size()) {
            updateRow(position, entryGuids.get(position));
        }
    }

    /** Reads the list of entries again and shows the current one (or the last one when it is gone). */
    public void reloadBonds() {
        try {
            entryGuids.clear();
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select GUID from EntryBonds where IsRecycleBin = 0 order by Number ");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    entryGuids.add(cursor.getGuid("GUID"));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            int position = entryGuids.indexOf(currentGuid);
            if (position < 0) {
                position = entryGuids.size() - 1;
            }
            updateRow(position, position < 0 ? ZERO_GUID : entryGuids.get(position));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1752", e, errorTag);
        }
    }

    /**
     * Makes the entry guid at position the current one and reads its header and lines; they are
     * shown on the UI thread (DeferredAction 3). Callable from any thread.
     */
    public void updateRow(int position, String guid) {
        currentPosition = position;
        currentGuid = guid;
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select Number, Date, Notes, IsPosted from EntryBonds where GUID = ?", guid);
        try {
            if (cursor.moveToFirst()) {
                number = cursor.getInt("Number");
                date = cursor.getStr("Date");
                notes = cursor.getStr("Notes");
                isPosted = cursor.getBool("IsPosted");
            } else {
                number = 0;
                date = "";
                notes = "";
                isPosted = false;
            }
        } finally {
            cursor.close();
        }
        adapter.load(linesSql(), LINE_COLUMNS, guid);
        runOnUiThread(new DeferredAction(adapter, 3));
    }

    static final String[] LINE_COLUMNS = {"Code", "Name", "Debit", "Credit", "Notes"};

    /** The lines of the entry bound at its "?" as the entry lists show them (the bonds list too): LINE_COLUMNS. */
    static String linesSql() {
        return " select EntryBondsItems.GUID as GUID, Accounts.Code as Code, Accounts." + AppGlobals.getNameField() + " as Name, "
                + " printf('%.2f', EntryBondsItems.Debit) as Debit, printf('%.2f', EntryBondsItems.Credit) as Credit, "
                + " EntryBondsItems.Notes as Notes "
                + " from EntryBondsItems left join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                + " where EntryBondsItems.ParentGUID = ?"
                + " order by EntryBondsItems.Number ";
    }

    /** Shows the current entry's header; only an entry not yet posted can be posted. */
    public void refresh() {
        if (currentGuid.equals(ZERO_GUID)) {
            titleView.setText(R.string.no_entries);
            notesView.setText("");
            stateView.setText("");
            postButton.setVisibility(View.GONE);
            return;
        }
        titleView.setText(getString(R.string.entry_number, number, date));
        notesView.setText(notes);
        stateView.setText(isPosted ? R.string.entry_posted : R.string.entry_not_posted);
        postButton.setVisibility(isPosted ? View.GONE : View.VISIBLE);
    }
}
