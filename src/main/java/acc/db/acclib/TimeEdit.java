/*
 * Keeps the time only as its text. The constructor fills in the current time, a tap seeds the
 * picker by parsing that text, and onTimeSet writes the chosen time back in the same two-digit
 * form.
 */
package acc.db.acclib;

import acc.db.accapp.ArbDBEditText;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time field. Its text is the time as HH:mm, so a value put back with setText is what getTime
 * gives; a tap opens a time picker.
 */
public class TimeEdit extends ArbDBEditText implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    public TimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so the text is not typed in and a tap goes to onClick.
        setFocusable(false);
        setLongClickable(false);
        setOnClickListener(this);
        setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
    }

    public String getTime() {
        return getStr();
    }

    @Override
    public void onClick(View view) {
        try {
            // Text without a colon, such as "" or "9", opens the picker at 00:00, while "9:5"
            // gives 9 and 5. A part that is not a number throws, is logged, and no picker opens.
            int hour = 0;
            int minute = 0;
            String[] parts = getTime().split(":");
            if (parts.length >= 2) {
                hour = Integer.parseInt(parts[0].trim());
                minute = Integer.parseInt(parts[1].trim());
            }
            // true chooses the 24-hour clock, matching the HH pattern of the text.
            new TimePickerDialog(getContext(), this, hour, minute, true).show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1638", e);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Locale.US keeps the digits ASCII; hour 9 and minute 5 become "09:05".
        setText(String.format(Locale.US, "%02d:%02d", hour, minute));
    }
}
