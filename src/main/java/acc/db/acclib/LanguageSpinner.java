package acc.db.acclib;

import acc.db.accapp.IndexSpinner;
import acc.db.accapp.R;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

/**
 * The user's language; its index is what Settings.indexLangUser keeps (0 English, 1 Arabic).
 */
public class LanguageSpinner extends IndexSpinner {

    public LanguageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the list with the languages of the program. */
    public void execute(Activity activity) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.languages,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
