/*
 * Receives two kinds of callback, and each reads context and target as different types.
 * onPermissionResult expects a WiFiEx target and an UpdateInfo context. openBondPosition expects a
 * Bonds context and a HostActivity target. The no-argument constructor leaves both fields null, so
 * they must be set before either callback runs.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.tasks.ActionThread;
import arb.mhm.arbstandard.ArbGlobal;

public final class ResultHandler implements ResultListener, ItemListener {
    public Object context;
    public Object target;

    public ResultHandler(Object p_context, Object p_target) {
        super();
        context = p_context;
        target = p_target;
    }

    @Override
    public void onPermissionResult(boolean p_isGranted, int requestCode) {
        if (p_isGranted) {
            // Only a granted request with code 100 does anything. Denials and other codes are
            // ignored.
            switch (requestCode) {
                case 100: {
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    // This cast sits outside the try block, so a target of another type is thrown
                    // to the caller rather than logged.
                    final Context activity = (WiFiEx) (target);
                    try {
                        // On Android O and later, the unknown-sources settings screen is opened
                        // when installs are not allowed. The update still starts right after
                        // without waiting for the user.
                        if (currentApiVersion >= Build.VERSION_CODES.O) {
                            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                                activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", activity.getPackageName()))));
                            }
                        }
                        final UpdateInfo updateInfo = (UpdateInfo) context;
                        // The update thread starts only when both baseUrl and fileName are
                        // non-empty. The progress dialog is stored on updateInfo, which is handed
                        // to the thread.
                        if (!updateInfo.baseUrl.equals("") &&
                                !updateInfo.fileName.equals("")) {
                            updateInfo.progressDialog =
                                    ProgressDialog.show(activity, "", AppGlobals
                                            .getLangText(2131887392), true);
                            new ActionThread(updateInfo, activity, 24).start();
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc1154", ex);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void openBondPosition(BondSelectedEvent e) {
        Context activity = (Bonds) context;
        try {
            Intent ViewActivity;
            String m_BondGUID = e.guid;
            ViewActivity = new Intent(activity, BondsPos.class);
            ViewActivity.putExtra("GUID", m_BondGUID);
            // The bond's pattern GUID is read from PosBonds by the selected GUID, before the
            // position screen opens. After the screen starts, the host is closed.
            ViewActivity.putExtra("PatternsGUID", AppGlobals.getDb().getValueGuid(
                    "PosBonds", "BondsPatternsGUID",
                    "GUID = '" + m_BondGUID + "'"));
            activity.startActivity(ViewActivity);
            ((HostActivity) target).close();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc149", ex);
        }
    }

    public ResultHandler() {
    }
}
