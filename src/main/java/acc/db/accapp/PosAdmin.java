/*
 * Lists POS transactions and opens the chosen one on the sales screen. Each time the screen comes
 * to the front, onResume shows a wait dialog and starts ActionThread 18 with it. PayloadRunnable
 * case 28 later puts the loaded ItemAdapter on listView, which onCreate must have set up first. A
 * click reads that row's GUID from the adapter and hands it to PosSales as the GUID extra.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * POS administration: the transactions not yet migrated, open and posted, read off the UI thread
 * (ActionThread 18, PayloadRunnable 28). A transaction opens on the sales screen.
 */
public class PosAdmin extends AccActivity implements AdapterView.OnItemClickListener {

    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_list);
            listView = (ListView) findViewById(R.id.pos_list);
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc7760", e, errorTag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true, false);
            // Started on every resume, so the list is read again whenever the screen returns, for
            // example back from PosSales.
            new app.tasks.ActionThread(this, dialog, 18).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc7761", e, errorTag);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list's adapter is the ItemAdapter set by PayloadRunnable case 28, so the row
            // position maps to that row's transaction GUID.
            String guid = ((ItemAdapter) listView.getAdapter()).getGuid(position);
            startActivity(new Intent(this, PosSales.class).putExtra("GUID", guid));
        } catch (Exception e) {
            ArbGlobal.addError("Acc7762", e, errorTag);
        }
    }
}
