/*
 * Lists the customers of the open company database in a spinner and adds a notes field prefilled
 * from the listener, all inside an AlertDialog; on OK the chosen customer's GUID and the trimmed
 * notes go to listener.onAction. show must run after listener is set, and customerGuids, filled in
 * the same order as the spinner's names, maps the selected position back to a GUID.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Asks for the customer of a new visit and its notes, then hands both to listener.
 */
public final class ActionDialog implements DialogInterface.OnClickListener {
    /**
     * Must be set before show, which reads its desc and visitDate.
     */
    public VisitedEntryAction listener;
    public Spinner customerSpinner;
    public EditText notesEdit;
    /** GUIDs of the customers in the spinner, in its order. */
    public final ArrayList<String> customerGuids = new ArrayList<String>();

    public void show(Activity activity) {
        ArrayList<String> names = new ArrayList<String>();
        // Cleared so that a second show does not append a second copy, which would stop positions
        // matching the spinner.
        customerGuids.clear();
        // Ordered by the name column of the user's language setting (Name or LatinName), the same
        // column shown after the code.
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select GUID, Code, " + AppGlobals.getNameField()
                + " as Name from Customers order by " + AppGlobals.getNameField());
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                customerGuids.add(cursor.getGuid("GUID"));
                names.add(cursor.getStr("Code") + " - " + cursor.getStr("Name"));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(24, 8, 24, 8);
        customerSpinner = new Spinner(activity);
        customerSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        panel.addView(customerSpinner);
        notesEdit = new EditText(activity);
        notesEdit.setHint(R.string.description);
        notesEdit.setText(listener.desc);
        panel.addView(notesEdit);

        String title = activity.getString(R.string.visit_add);
        // A visit date of "" leaves the bare title.
        if (!listener.visitDate.equals("")) {
            title = title + " " + listener.visitDate;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(panel)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** OK: a visit needs a customer, so without one nothing is added. */
    @Override
    public void onClick(DialogInterface d, int which) {
        try {
            // With no customers the spinner selects nothing and reports -1, which the bounds check
            // below turns into a message.
            int position = customerSpinner.getSelectedItemPosition();
            if (position < 0 || position >= customerGuids.size()) {
                AppGlobals.showMessage(R.string.visit_no_customer);
                return;
            }
            listener.onAction(customerGuids.get(position), notesEdit.getText().toString().trim());
        } catch (Exception e) {
            ArbGlobal.addError("Acc3108", e);
        }
    }
}
