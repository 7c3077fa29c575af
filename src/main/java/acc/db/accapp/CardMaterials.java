/*
 * Builds a material card in code: name and barcode list from the device's database, pictures
 * through a ConnectionCheck, and an optional copy button. onCreate reads the name on the UI
 * thread, starts the pictures for materialGuid, then starts BackgroundThread 22. That thread runs
 * loadItems, which fills itemsAdapter before posting TaskRunner 26. copyFromServer checks
 * SyncHelper before starting SyncWorker with a progress dialog.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * The card of one material (extra "GUID"): its name, its pictures and the list of its barcodes,
 * read on a worker and attached by TaskRunner 26. With a company server set up, a button copies the
 * material with its barcodes and assemblies from the server into the device's database (SyncWorker 2)
 * and closes the card.
 */
public class CardMaterials extends AccActivity {
    public String materialGuid;
    public TextView nameText;
    public ListView itemsList;
    public ListAdapter itemsAdapter;
    /**
     * Given the scroll strip and its inner gallery, and started with materialGuid in onCreate.
     */
    public ConnectionCheck pictures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            materialGuid = getExtrasGUID("GUID");
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(this);
            root.addView(nameText);
            // The button is added only when serverDbPath holds text other than spaces.
            if (!Settings.serverDbPath.trim().equals("")) {
                Button copy = new Button(this);
                copy.setText(R.string.card_copy_from_server);
                copy.setOnClickListener(new TextClickListener(6));
                root.addView(copy);
            }
            HorizontalScrollView strip = new HorizontalScrollView(this);
            LinearLayout gallery = new LinearLayout(this);
            strip.addView(gallery);
            // The picture strip has a fixed height of 200 pixels, and the barcode list, with
            // height 0 and weight 1, takes the rest of the screen.
            root.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
            itemsList = new ListView(this);
            root.addView(itemsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);

            // Read on the UI thread before the worker starts. The text is "Code - Name", e.g. "A12
            // - Sugar", or empty when the GUID matches no material.
            nameText.setText(readName());
            pictures = new ConnectionCheck(this, strip, gallery);
            pictures.start(materialGuid);
            new BackgroundThread(this, 22).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3124", e);
        }
    }

    public void copyFromServer() {
        try {
            // When sync is not active the user sees a message, and no worker or dialog is started.
            if (!SyncHelper.getInstance().isActive()) {
                showMes(R.string.StringOfflineSync);
                return;
            }
            // Indeterminate and, with no cancel argument, not cancellable by the user.
            ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.wait), true);
            // The GUID reaches the worker as an SQL literal built by SqlLiteral.guid.
            new SyncWorker("Materials", this, SqlLiteral.guid(materialGuid), dialog).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc4410", e);
        }
    }

    private String readName() {
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select Code, " + AppGlobals.getNameField()
                + " as Name from Materials where GUID = ?", materialGuid);
        try {
            return cursor.moveToFirst() ? cursor.getStr("Code") + " - " + cursor.getStr("Name") : "";
        } finally {
            cursor.close();
        }
    }

    /** The barcodes of the material; on the worker (BackgroundThread 22). */
    public void loadItems() {
        try {
            ArrayList<String> barcodes = new ArrayList<String>();
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select Barcode from BarcodeMat where MaterialGUID = ?"
                    + " order by Unity, Barcode ", materialGuid);
            try {
                cursor.moveToFirst();
                // The loop stops once the cursor moves past the last row, adding each Barcode in
                // query order.
                while (!cursor.isAfterLast()) {
                    barcodes.add(cursor.getStr("Barcode"));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            // Only the adapter is built on the worker; attaching it to itemsList is left to the UI
            // thread.
            itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, barcodes);
            runOnUiThread(new TaskRunner(this, 26));
        } catch (Exception e) {
            ArbGlobal.addError("Acc3125", e);
        }
    }
}
