package acc.db.acclib;

import acc.db.accapp.AppGlobals;
import acc.db.accapp.IndexSpinner;
import acc.db.accapp.R;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

/**
 * Chooses how goods are valued at cost. The index is what the reports pass on:
 * 0 first purchase price, 1 last purchase price, 2 average cost.
 */
public class PricePolicySpinner extends IndexSpinner {

    public static final int POLICY_FIRST = 0;
    public static final int POLICY_LAST = 1;
    public static final int POLICY_AVERAGE = 2;

    public PricePolicySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPricePolicy(Activity activity) {
        String[] names = new String[3];
        names[POLICY_FIRST] = activity.getString(R.string.PolicyFirstPrice);
        names[POLICY_LAST] = activity.getString(R.string.PolicyLastPrice);
        names[POLICY_AVERAGE] = activity.getString(R.string.PolicyAverageCost);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** False, after telling the user, when no policy is chosen. */
    public boolean checkPolicySelection() {
        if (getIndex() < 0) {
            AppGlobals.showMessage(R.string.MustSelectPricePolicy);
            return false;
        }
        return true;
    }
}
