/*
 * Passes the hour and minute chosen in a TimePickerDialog to the owning TimeDialog's setTime.
 */
package acc.db.accapp;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final TimeDialog owner;

    public TimeSetListener(final TimeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        owner.setTime(hour, minute);
    }

}
