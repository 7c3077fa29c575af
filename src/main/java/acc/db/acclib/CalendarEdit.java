package acc.db.acclib;

import acc.db.accapp.ArbDBEditText;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date field. It shows the date as yyyy-MM-dd, the text form the database keeps dates in, and a
 * tap opens a date picker. The time of day it was set at is kept for getDateTime.
 */
public class CalendarEdit extends ArbDBEditText implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private final Calendar calendar = Calendar.getInstance();

    public CalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setLongClickable(false);
        setOnClickListener(this);
        showDate();
    }

    /** Starts on today, at the current time. */
    public void init(Activity activity) {
        calendar.setTimeInMillis(System.currentTimeMillis());
        showDate();
    }

    /** "" while the field is empty (setDate("")). */
    public String getDate() {
        return length() == 0 ? "" : format("yyyy-MM-dd");
    }

    public String getDateTime() {
        return length() == 0 ? "" : format("yyyy-MM-dd HH:mm:ss");
    }

    /** Last moment of the day, so that a "<=" test on date or date-time text takes the whole day. */
    public String getDateEnd() {
        return getDate() + " 23:59:59";
    }

    /** month is 0-based, as Calendar.MONTH gives it; the time of day is kept. */
    public void setDate(int year, int month, int day) {
        calendar.set(year, month, day);
        showDate();
    }

    /** Takes "yyyy-MM-dd HH:mm:ss" as getDateTime gives it, or a date alone; "" empties the field. */
    public void setDate(String dateTime) {
        try {
            if (dateTime.trim().length() == 0) {
                setText("");
                return;
            }
            String pattern = dateTime.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(dateTime.trim()));
            showDate();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1635", e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DatePickerDialog dialog = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1636", e);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        try {
            setDate(year, month, day);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1637", e);
        }
    }

    private String format(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device language, as the SQL needs.
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    private void showDate() {
        setText(format("yyyy-MM-dd"));
    }
}
