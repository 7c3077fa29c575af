/*
 * Lists bonds and POS bonds in one list and reacts to taps. onCreate wires the two lists and the
 * BondLoader, and onResume posts RefreshTask through TaskRunner 24. onItemClick marks the tapped
 * row in the adapter. It then either hands a POS bond to ResultHandler or starts ActionThread 11
 * with the loader.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.ActionThread;
import app.tasks.TaskRunner;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The bonds and the POS bonds, newest first (extra "PatternsGUID" keeps one pattern). A tap on a
 * bond loads its entry lines below the list (BondLoader); a tap on a POS bond opens it in BondsPos
 * and closes this list.
 */
public class Bonds extends HostActivity implements AdapterView.OnItemClickListener {
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public ListView listView;
    public RecordAdapter adapter;
    public ListView linesView;
    public RecordAdapter linesAdapter;
    public TextView titleView;
    public BondLoader loader;
    /**
     * Stays ZERO_GUID unless the PatternsGUID extra holds another GUID; any other value limits
     * both halves of the list query to that pattern.
     */
    public String patternGuid = ZERO_GUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds);
        try {
            patternGuid = getExtrasGUID("PatternsGUID");
            listView = findViewById(R.id.listView);
            linesView = findViewById(R.id.bond_lines);
            titleView = findViewById(R.id.bond_title);
            adapter = new RecordAdapter(this);
            linesAdapter = new RecordAdapter(this);
            listView.setAdapter(adapter);
            linesView.setAdapter(linesAdapter);
            listView.setOnItemClickListener(this);
            loader = new BondLoader(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1760", e, errorTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only when the screen is first created.
        runOnUiThread(new TaskRunner(new RefreshTask(this), 24));
    }

    /** Reads the list again. */
    public void refreshData() {
        try {
            String name = AppGlobals.getNameField();
            String bonds = " select Bonds.GUID as GUID, Bonds.Number as Number, Bonds.Date as Date, "
                    + " Coalesce(BondsPatterns." + name + ", '') as Pattern, Bonds.Notes as Notes, Bonds.DateTime as Sort "
                    + " from Bonds left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID "
                    + " where Bonds.IsRecycleBin = 0 ";
            // POS bonds put their Date in the Sort column where bonds use DateTime. Both selects
            // give the same six columns in the same order, as union all needs.
            String posBonds = " select PosBonds.GUID as GUID, PosBonds.Number as Number, PosBonds.Date as Date, "
                    + " Coalesce(PosBondsPatterns." + name + ", '') as Pattern, PosBonds.Notes as Notes, PosBonds.Date as Sort "
                    + " from PosBonds left join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
                    + " where PosBonds.IsRecycleBin = 0 ";
            if (!patternGuid.equals(ZERO_GUID)) {
                // Both halves use the numbered parameter ?1, so the single argument in the array
                // below binds both.
                bonds += " and Bonds.BondsPatternsGUID = ?1";
                posBonds += " and PosBonds.BondsPatternsGUID = ?1";
            }
            // The ordering applies to the whole union: newest Date first, then Sort, then the
            // higher Number. So of two bonds on one date, the one with the later Sort value comes
            // first.
            adapter.load(bonds + " union all " + posBonds + " order by Date desc, Sort desc, Number desc ",
                    new String[]{"Number", "Date", "Pattern", "Notes"},
                    patternGuid.equals(ZERO_GUID) ? new String[0] : new String[]{patternGuid});
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1761", e, errorTag);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            BondSelectedEvent event = new BondSelectedEvent();
            event.guid = adapter.getGuid(position);
            event.value = event.guid;
            // Marks the tapped row before either branch below runs.
            adapter.selectedIndex = position;
            adapter.notifyDataSetChanged();
            // A GUID found in PosBonds opens the POS screen and returns without the loader; any
            // other GUID is loaded as an ordinary bond.
            if (AppGlobals.getDb().getCount("PosBonds", "GUID = ?", event.guid) > 0) {
                new ResultHandler(this, this).openBondPosition(event);
                return;
            }
            // The dialog is indeterminate and the user can cancel it; it is stored on the loader
            // before the thread starts.
            loader.progressDialog = ProgressDialog.show(this, "", getString(R.string.wait), true, true);
            new ActionThread(loader, event, 11).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1762", e, errorTag);
        }
    }
}
