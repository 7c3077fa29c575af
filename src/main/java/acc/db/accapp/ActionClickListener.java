package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Header buttons of the import and export screen. Mode 20 (the settings button) tells where the
 * table files are written and read, so the user can put a file there or fetch one.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ImportExport activity;
    public final int mode;

    public ActionClickListener(ImportExport activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (mode) {
                case 20:
                    activity.showMesDialog(R.string.title_settings,
                            activity.getLang(R.string.table_files_folder) + "\n" + StorageInfo.get().getPath());
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3103", e);
        }
    }
}
