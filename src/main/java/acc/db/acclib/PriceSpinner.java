package acc.db.acclib;

import acc.db.accapp.AppGlobals;
import acc.db.accapp.IndexSpinner;
import acc.db.accapp.PriceTypes;
import acc.db.accapp.R;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Chooses the price materials are valued at. Each entry is a price column of Materials from
 * PriceTypes.columns; the cost entry is "PriceNull", whose cost policy PricePolicySpinner chooses.
 */
public class PriceSpinner extends IndexSpinner {

    private final ArrayList<String> columns = new ArrayList<String>();

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** isCost puts the cost entry first, at index 0. */
    public void initPrice(Activity activity, boolean isCost) {
        columns.clear();
        ArrayList<String> names = new ArrayList<String>();
        if (isCost) {
            columns.add("PriceNull");
            names.add(activity.getString(R.string.PriceCost));
        }
        String price = activity.getString(R.string.price);
        int number = 0;
        for (String column : PriceTypes.columns) {
            if (column.equals("PriceNull")) {
                continue;
            }
            number++;
            columns.add(column);
            names.add(price + " " + number);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** The Materials column of the chosen price, "PriceNull" for cost, "" when none is chosen. */
    public String getGUID() {
        int index = getIndex();
        if (index < 0 || index >= columns.size()) {
            return "";
        }
        return columns.get(index);
    }

    /** False, after telling the user, when no price is chosen. */
    public boolean checkSelection() {
        if (getGUID().equals("")) {
            AppGlobals.showMessage(R.string.MustSelectPrice);
            return false;
        }
        return true;
    }
}
