/*
 * Fills the form with the user's name and current fingerprint on create. A click disables the
 * button, shows a wait dialog, keeps the trimmed text in newFingerprint and starts WorkerThread
 * 11. applyChanges then closes the screen once the save is done.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Changes the fingerprint of a user (extra "GUID"; the logged-in user without it): the text a
 * fingerprint reader gives for him. Saved on a worker
 * (WorkerThread 11), then shown (TaskRunnable 3).
 */
public class ChangeFingerprint extends AccActivity implements View.OnClickListener {
    public String userGuid;
    /** The value being saved by the worker. */
    public volatile String newFingerprint = "";
    public TextView userText;
    public EditText fingerprintEdit;
    public Button saveButton;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            userGuid = getExtrasGUID("GUID");
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                userGuid = AppGlobals.userGuid;
            }
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            userText = new TextView(this);
            root.addView(userText);
            fingerprintEdit = new EditText(this);
            fingerprintEdit.setHint(R.string.fingerprint);
            root.addView(fingerprintEdit);
            saveButton = new Button(this);
            saveButton.setText(getLang(R.string.ok));
            saveButton.setOnClickListener(this);
            root.addView(saveButton);
            setContentView(root);

            // The name column comes from AppGlobals.getNameField(). If no user has this GUID, the
            // label and the field stay empty and the text typed is still sent to the worker.
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select " + AppGlobals.getNameField()
                    + " as Name, Fingerprint from Users where GUID = ?", userGuid);
            try {
                if (cursor.moveToFirst()) {
                    userText.setText(cursor.getStr("Name"));
                    fingerprintEdit.setText(cursor.getStr("Fingerprint"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc3118", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The button is disabled and the dialog shown before the worker starts, so a second
            // tap cannot start another save while one runs.
            saveButton.setEnabled(false);
            progressDialog = ProgressDialog.show(this, "", getLang(R.string.wait), true);
            // newFingerprint is volatile because the worker thread reads it. The text is trimmed
            // first, so "  abc " is saved as "abc".
            newFingerprint = fingerprintEdit.getText().toString().trim();
            new WorkerThread(this, 11).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3119", e);
        }
    }

    /** On the UI thread once the worker saved newFingerprint. */
    public void applyChanges() {
        try {
            fingerprintEdit.setText(newFingerprint);
            // The button and the wait dialog go to TaskRunner mode 9 on the UI thread before the
            // saved message shows and the screen finishes.
            runOnUiThread(new TaskRunner(new TaskContext(this, saveButton, progressDialog), 9));
            showMes(R.string.Saved);
            finish();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3120", e);
        }
    }
}
