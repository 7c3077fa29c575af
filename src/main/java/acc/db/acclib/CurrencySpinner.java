package acc.db.acclib;

import acc.db.accapp.AppGlobals;
import acc.db.accapp.IndexSpinner;
import acc.db.accapp.R;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import arb.mhm.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * Lists the rows of Currency by name and gives the GUID of the chosen one. It starts on the app's
 * currency.
 */
public class CurrencySpinner extends IndexSpinner {

    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    /** Position of the app's currency (AppGlobals.currency), -1 when it is not in the list. */
    public int defaultPosition = -1;
    private final ArrayList<String> guids = new ArrayList<String>();

    public CurrencySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isAddNone puts an empty "no currency" row first; isAddAll puts an "all currencies" row
     * first. Both rows give the all-zero GUID.
     */
    public void init(Activity activity, boolean isAddNone, boolean isAddAll) {
        guids.clear();
        defaultPosition = -1;
        ArrayList<String> names = new ArrayList<String>();
        if (isAddAll) {
            guids.add(EMPTY_GUID);
            names.add(activity.getString(R.string.all));
        }
        if (isAddNone) {
            guids.add(EMPTY_GUID);
            names.add("");
        }
        String defaultGuid = AppGlobals.currency.guid;
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select GUID, " + AppGlobals.getNameField() + " as Name from Currency");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String guid = cursor.getGuid("GUID");
                if (guid.equalsIgnoreCase(defaultGuid)) {
                    defaultPosition = guids.size();
                }
                guids.add(guid);
                names.add(cursor.getStr("Name"));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        if (defaultPosition >= 0) {
            setSelection(defaultPosition);
        }
    }

    /** The all-zero GUID when nothing is chosen. */
    public String getGUID() {
        int index = getIndex();
        if (index < 0 || index >= guids.size()) {
            return EMPTY_GUID;
        }
        return guids.get(index);
    }
}
