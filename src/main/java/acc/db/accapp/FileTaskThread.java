package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

/**
 * Imports the file the user picked into the table chosen on the import screen (the request code
 * of the pick), then gives the imported materials the groups and parts they lack.
 */
public final class FileTaskThread extends Thread {
    /** Table of each request code from 5 on, in the order of the screen's import list. */
    static final String[] TABLES = {"Accounts", "Customers", "Hosts", "Tables", "Parts", "Groups", "Materials",
            "Stores", "Notes", "Printers", "Taxes", "Employees", "SalarySystems", "Gallery"};

    public final ImportExport activity;
    public final int requestCode;
    public final String path;
    public final ProgressDialog dialog;

    public FileTaskThread(ImportExport activity, int requestCode, String path, ProgressDialog dialog) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            int index = requestCode - 5;
            if (index < 0 || index >= TABLES.length) {
                return;
            }
            TableFiles filesTool = new TableFiles(AppGlobals.getDb(), StorageInfo.get());
            int count = filesTool.importFile(TABLES[index], new File(path), false);
            // Only imported materials are grouped: it turns the Notes of ungrouped materials into
            // groups, which importing another table must leave alone.
            if (TABLES[index].equals("Materials")) {
                ImportExport.assignMissingGuids(activity);
            }
            activity.showMesDialog(0, activity.getLang(R.string.import_done) + " " + count);
        } catch (Exception e) {
            ArbGlobal.addError("Acc3104", e);
            activity.showMesDialog(0, activity.getLang(R.string.error) + ": " + e.getMessage());
        } finally {
            dialog.dismiss();
        }
    }
}
