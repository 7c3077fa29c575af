package acc.db.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import app.tasks.ActionThread;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClient;

/**
 * The pictures of a record, shown once the company server has been tried (ActionThread 10,
 * TaskRunnable 10): connected tells the screen whether the server answered.
 */
public class ConnectionCheck extends GalleryHolder {
    public final Activity activity;
    public final ArbSQLClient client;
    public volatile boolean connected;

    public ConnectionCheck(Activity activity, View host, ViewGroup gallery) {
        super(host, gallery);
        this.activity = activity;
        ArbDbSQL source = AppGlobals.sourceSql();
        client = source instanceof ArbSQLClient ? (ArbSQLClient) source
                : new ArbSQLClient(Settings.serverDbPath.trim());
    }

    /** Reads the pictures of refGuid, then tries the server behind a wait dialog. */
    public void start(String refGuid) {
        isLoading = true;
        loadBitmaps(AppGlobals.getDb(), refGuid);
        ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.wait), true);
        new ActionThread(this, dialog, 10).start();
    }
}
