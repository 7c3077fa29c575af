/*
 * Shows one day's attendance of the employees and lets the user record a new arrival or departure
 * for a chosen employee. onCreate builds the layout in code and fills a spinner from the visible
 * employees in number order, keeping their GUIDs in a parallel list. It then loads today's
 * records. A click checks that an employee is chosen, then schedules a timer task that posts the
 * recording back through a Handler made on the UI thread. refresh reads today's rows again.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Attendance of the employees: today's arrivals and departures, and a button that records the
 * chosen employee's next one (DelayedTask 8, TaskRunnable 6, AppGlobals.saveEmployee), after
 * which the list is shown again (TaskRunnable 5).
 */
public class EmployeePermanence extends AccActivity implements View.OnClickListener {
    /** The code this screen's result goes back under to the screen that opened it. */
    public static int requestCode = 40;

    public Spinner employeeSpinner;
    /**
     * Kept in the same order as the spinner's names, so a spinner position is also an index here.
     * Both lists are filled in one loop over the same cursor.
     */
    public final ArrayList<String> employeeGuids = new ArrayList<String>();
    public Button recordButton;
    public ListView listView;
    public RecordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(this);
            title.setText(getLang(R.string.attendance_title));
            root.addView(title);
            employeeSpinner = new Spinner(this);
            root.addView(employeeSpinner);
            recordButton = new Button(this);
            recordButton.setText(getLang(R.string.attendance_record));
            recordButton.setOnClickListener(this);
            root.addView(recordButton);
            listView = new ListView(this);
            // Height 0 with weight 1 lets the list take all the height left under the title,
            // spinner and button.
            root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);

            ArrayList<String> names = new ArrayList<String>();
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select GUID, " + AppGlobals.getNameField()
                    + " as Name from Employees where IsView = 1 order by Number ");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    employeeGuids.add(cursor.getGuid("GUID"));
                    names.add(cursor.getStr("Name"));
                    cursor.moveToNext();
                }
            } finally {
                // Closed in finally, so the cursor is released even when reading a row throws.
                cursor.close();
            }
            employeeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
            adapter = new RecordAdapter(this);
            listView.setAdapter(adapter);
            refresh();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3121", e);
        }
    }

    /** The employee chosen, or the all-zero GUID when there is none. */
    public String getEmployeeGuid() {
        // With no selection the position is negative, and an empty spinner has nothing at any
        // index, so both cases fall back to the all-zero GUID.
        int position = employeeSpinner.getSelectedItemPosition();
        if (position < 0 || position >= employeeGuids.size()) {
            return "00000000-0000-0000-0000-000000000000";
        }
        return employeeGuids.get(position);
    }

    /** Shows today's attendance again. */
    public void refresh() {
        try {
            // The left join keeps records whose employee row is gone, with COALESCE showing their
            // name as empty. The one parameter binds the date to today's, so earlier days never
            // appear.
            adapter.load(" select p.GUID, COALESCE(e." + AppGlobals.getNameField() + ", '') as Name, p.TimeIn, p.TimeOut "
                    + " from EmployeesPermanence p left join Employees e on e.GUID = p.EmployeeGUID "
                    + " where p.Date = ? order by p.TimeIn ",
                    new String[]{"Name", "TimeIn", "TimeOut"}, AppGlobals.getDateNow());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3122", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (getEmployeeGuid().equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.attendance_no_employee);
                return;
            }
            // The Handler is made here, on the thread that delivers clicks, so what the task posts
            // through it runs back on this UI thread. The zero delay runs the task as soon as the
            // timer thread is free.
            AppGlobals.timer.schedule(new DelayedTask(this, new Handler(), 8), 0L);
        } catch (Exception e) {
            ArbGlobal.addError("Acc3123", e);
        }
    }
}
