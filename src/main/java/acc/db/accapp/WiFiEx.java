/*
 * Builds the screen in code as a status line and two buttons, check and download. Check runs
 * CheckThread off the UI thread against the UpdateInfo made from the settings, and that thread
 * posts its answer back to the UI. Download first settles the storage permission, then hands the
 * outcome to ResultHandler.
 */
package acc.db.accapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The application update: asks the update server (the setting "updateServer", by default a
 * server on this machine) whether there is a newer version, and downloads it into Downloads and
 * opens it for installing once the storage permission is given (ResultHandler code 100,
 * ActionThread 24, VisitRunnable 13).
 */
public class WiFiEx extends HostActivity implements View.OnClickListener {
    public static final String DEFAULT_UPDATE_SERVER = "http://127.0.0.1:8080/";
    /**
     * Request code given both to requestPermissions and to ResultHandler, so the handler can match
     * the answer to this download request.
     */
    static final int REQUEST_DOWNLOAD = 100;

    public TextView statusText;
    public Button checkButton;
    public Button downloadButton;
    public UpdateInfo updateInfo;
    public ResultHandler resultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            statusText = new TextView(this);
            root.addView(statusText);
            checkButton = new Button(this);
            checkButton.setText(getLang(R.string.update_check));
            checkButton.setOnClickListener(this);
            root.addView(checkButton);
            downloadButton = new Button(this);
            downloadButton.setText(getLang(R.string.update_download));
            downloadButton.setOnClickListener(this);
            downloadButton.setEnabled(false);
            root.addView(downloadButton);
            setContentView(root);
            // The server setting is read once, when the screen is created; a changed setting only
            // counts the next time the screen opens.
            updateInfo = new UpdateInfo(Settings.getStr("updateServer", DEFAULT_UPDATE_SERVER));
            resultHandler = new ResultHandler(updateInfo, this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc3112", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == checkButton) {
                // The button stays disabled until CheckThread hands it back, so a second check
                // cannot start while one is running.
                checkButton.setEnabled(false);
                statusText.setText(getLang(R.string.wait));
                new CheckThread(this).start();
            } else if (v == downloadButton) {
                // Storage permission is asked only on API 23 to 29. Below 23 it is granted at
                // install, and from 30 on the request is skipped, so both of those cases go
                // straight to the handler as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DOWNLOAD);
                } else {
                    resultHandler.onPermissionResult(true, REQUEST_DOWNLOAD);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3113", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, which Android gives when the request is
        // interrupted, then stays true only if every entry is granted: {GRANTED} gives true, {}
        // gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The requestCode is passed on unchanged, so the handler decides what the code means.
        resultHandler.onPermissionResult(granted, requestCode);
    }

    /** Asks the update server, then shows the answer and gives the check button back. */
    static final class CheckThread extends Thread {
        final WiFiEx screen;
        /**
         * Result of the last check, kept on the thread object that is handed to PayloadRunnable.
         */
        boolean found;

        CheckThread(WiFiEx screen) {
            this.screen = screen;
        }

        @Override
        public void run() {
            String text;
            try {
                // check is given the running app's version code; when it returns true,
                // updateInfo.versionCode holds the newer version shown in the message.
                found = screen.updateInfo.check(ArbGlobal.getVersionCode(screen));
                text = found ? screen.getLang(R.string.update_found) + " " + screen.updateInfo.versionCode
                        : screen.getLang(R.string.update_none);
            } catch (Exception e) {
                ArbGlobal.addError("Acc3114", e);
                // Any failure of the check, of whatever kind, is shown to the user as no
                // connection.
                text = screen.getLang(R.string.no_connection);
            }
            // Both views are changed through runOnUiThread because this runs on a worker thread.
            // The status text is queued first and the check button is handed back after it.
            screen.runOnUiThread(new PayloadRunnable(this, text, 2));
            screen.runOnUiThread(new TaskRunnable(new ButtonHolder(screen.checkButton), 26));
        }
    }
}
