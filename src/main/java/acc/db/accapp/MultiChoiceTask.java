package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A prompt with a check box for each text of choices. OK keeps the checks in selection and runs
 * onDone, which finds the task in confirmed (a Runnable takes no arguments). The dialog is only
 * shown by execute, so onDone may be set after it.
 */
public final class MultiChoiceTask implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

    /** The task whose prompt was last confirmed. */
    public static MultiChoiceTask confirmed;

    /** The checks; null starts with none checked. */
    public boolean[] selection;
    /** String resource ids of the choices. */
    public int[] choices;
    public Runnable onDone;

    private boolean[] checks;

    public void execute(Activity activity, View anchor) {
        String[] labels = new String[choices.length];
        checks = new boolean[choices.length];
        for (int i = 0; i < choices.length; i++) {
            labels[i] = activity.getString(choices[i]);
            checks[i] = selection != null && i < selection.length && selection[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMultiChoiceItems(labels, checks.clone(), this);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checks[which] = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            selection = checks.clone();
            confirmed = this;
            if (onDone != null) {
                onDone.run();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc5111", e);
        }
    }
}
