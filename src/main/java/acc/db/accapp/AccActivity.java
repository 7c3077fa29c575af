package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The app's base screen: texts by resource id, messages, the wait dialog, quitting and restarting.
 * Workers call the message and wait-dialog methods from their own threads, so those post their UI
 * work with runOnUiThread.
 */
public abstract class AccActivity extends Activity {

    /** Log tag of this screen, passed to ArbGlobal.addError by code that reports its errors. */
    public String errorTag = getClass().getSimpleName();

    /** The wait dialog now shown, or null. Touched on the UI thread only. */
    public ProgressDialog dialogWait;

    @Override
    protected void onResume() {
        super.onResume();
        AppGlobals.activity = this;
    }

    @Override
    protected void onDestroy() {
        if (AppGlobals.activity == this) {
            AppGlobals.activity = null;
        }
        super.onDestroy();
    }

    public String getLang(int resId) {
        return getString(resId);
    }

    /** A short message that goes away by itself. */
    public void showMes(int resId) {
        runOnUiThread(new AccUiRunnable(this, 0, null, resId, null, false));
    }

    /** A message box with an OK button. */
    public void showMesDialog(int resId) {
        showMesDialog(0, getLang(resId));
    }

    public void showMesDialog(String mes) {
        showMesDialog(0, mes);
    }

    /** titleRes 0 gives a box without a title. */
    public void showMesDialog(int titleRes, String mes) {
        runOnUiThread(new AccUiRunnable(this, 1, null, titleRes, mes, false));
    }

    public void startDialogWait(int resId) {
        showDialogWait(null, resId, false);
    }

    /**
     * Shows the wait dialog with the text resId. view (may be null) is disabled until
     * closeDialogWait(view), so a second tap cannot start the same work twice.
     */
    public void showDialogWait(View view, int resId, boolean cancelable) {
        runOnUiThread(new AccUiRunnable(this, 2, view, resId, null, cancelable));
    }

    public void closeDialogWait(View view) {
        runOnUiThread(new AccUiRunnable(this, 3, view, 0, null, false));
    }

    /** Closes the screen without asking; subclasses that confirm in finish() bypass that here. */
    public boolean quit() {
        finish();
        return true;
    }

    /** Starts the app again from its launcher screen and closes every open screen. */
    public void restartApp() {
        try {
            Settings.commitSettings();
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finishAffinity();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1400", e, errorTag);
        }
    }

    /** Closes every open screen of the app. */
    public void closeAll() {
        try {
            Settings.commitSettings();
            finishAffinity();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1401", e, errorTag);
        }
    }

    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view == null) {
                view = getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1402", e, errorTag);
        }
    }

    /** Lays the screen out right to left when the user's language reads that way. */
    public void setLayoutColorAndLang() {
        try {
            getWindow().getDecorView().setLayoutDirection(Settings.isUseRightLang
                    ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1403", e, errorTag);
        }
    }

    /** The GUID extra name, or the all-zero GUID when the screen was opened without it. */
    public String getExtrasGUID(String name) {
        String value = getExtrasStr(name);
        if (value.equals("")) {
            return "00000000-0000-0000-0000-000000000000";
        }
        return value;
    }

    public String getExtrasStr(String name) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return "";
        }
        String value = extras.getString(name);
        return value == null ? "" : value;
    }

    public boolean getExtrasBool(String name) {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.getBoolean(name, false);
    }

    public int getExtrasInt(String name) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? 0 : extras.getInt(name, 0);
    }

    /** The UI work of the methods above: 0 toast, 1 message box, 2 open wait dialog, 3 close it. */
    static final class AccUiRunnable implements Runnable {
        public final AccActivity activity;
        public final int mode;
        public final View view;
        public final int resId;
        public final String text;
        public final boolean cancelable;

        AccUiRunnable(AccActivity activity, int mode, View view, int resId, String text, boolean cancelable) {
            this.activity = activity;
            this.mode = mode;
            this.view = view;
            this.resId = resId;
            this.text = text;
            this.cancelable = cancelable;
        }

        @Override
        public void run() {
            AccActivity act = activity;
            try {
                switch (mode) {
                    case 0:
                        Toast.makeText(act, act.getLang(resId), Toast.LENGTH_LONG).show();
                        break;
                    case 1: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        if (resId != 0) {
                            builder.setTitle(act.getLang(resId));
                        }
                        builder.setMessage(text);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                        break;
                    }
                    case 2:
                        if (view != null) {
                            view.setEnabled(false);
                        }
                        // A second request while one is shown only changes its text.
                        if (act.dialogWait != null && act.dialogWait.isShowing()) {
                            act.dialogWait.setMessage(act.getLang(resId));
                        } else if (!act.isFinishing()) {
                            act.dialogWait = ProgressDialog.show(act, "", act.getLang(resId), true, cancelable);
                        }
                        break;
                    default:
                        if (act.dialogWait != null) {
                            if (act.dialogWait.isShowing()) {
                                act.dialogWait.dismiss();
                            }
                            act.dialogWait = null;
                        }
                        if (view != null) {
                            view.setEnabled(true);
                        }
                        break;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1404", e, act.errorTag);
            }
        }
    }
}
