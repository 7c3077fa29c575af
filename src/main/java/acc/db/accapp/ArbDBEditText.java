package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import arb.mhm.arbstandard.ArbConvert;

/**
 * Text field that hands its content to the screens as a trimmed string or as a number.
 */
public class ArbDBEditText extends EditText {

    public ArbDBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never null; surrounding spaces are dropped. */
    public String getStr() {
        CharSequence text = getText();
        if (text == null) {
            return "";
        }
        return text.toString().trim();
    }

    /** Empty or unreadable text is 0; the grouping commas of formatted numbers are ignored. */
    public double getDouble() {
        return ArbConvert.StrToDouble(getStr());
    }
}
