package acc.db.acclib;

import acc.db.accapp.IndexSpinner;
import acc.db.accapp.R;
import acc.db.accapp.Settings;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Chooses the unit quantities are shown in: position 0 is a material's base unit (Materials.Unity),
 * 1 to 4 its units Unit2 to Unit5.
 */
public class UnitySpinner extends IndexSpinner {

    public static final int MAX_UNITS = 5;

    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Offers Settings.showUnityCount units; 0 (not set) offers all five. */
    public void init(Activity activity) {
        int count = Settings.showUnityCount;
        if (count <= 0 || count > MAX_UNITS) {
            count = MAX_UNITS;
        }
        String unit = activity.getString(R.string.unity);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            names.add(unit + " " + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }
}
