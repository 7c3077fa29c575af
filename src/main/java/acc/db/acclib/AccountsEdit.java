package acc.db.acclib;

import acc.db.accapp.GuidEdit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbCursor;

/**
 * Account chosen from Accounts. Two more columns of the chosen account, named by forceCostField
 * and costField, are read with it and kept as hold1 and hold2 (e.g. whether the account forces a
 * cost centre, and that cost centre).
 */
public class AccountsEdit extends GuidEdit {

    /** Column read into hold1; "" reads nothing. Set before init. */
    public String forceCostField = "";
    /** Column read into hold2; "" reads nothing. Set before init. */
    public String costField = "";
    private String hold1 = "";
    private String hold2 = "";

    public AccountsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        start(activity, "Accounts", "");
    }

    /** sqlWhere limits the accounts offered in the list. */
    public void initWithFilter(Activity activity, String sqlWhere) {
        start(activity, "Accounts", sqlWhere);
    }

    public String getHold1() {
        return hold1;
    }

    public String getHold2() {
        return hold2;
    }

    @Override
    protected String getExtraColumns() {
        String columns = "";
        if (!forceCostField.equals("")) {
            columns += ", " + forceCostField + " as Hold1";
        }
        if (!costField.equals("")) {
            columns += ", " + costField + " as Hold2";
        }
        return columns;
    }

    @Override
    protected void setExtra(ArbDbCursor cursor) {
        hold1 = "";
        hold2 = "";
        if (cursor == null) {
            return;
        }
        if (!forceCostField.equals("")) {
            hold1 = cursor.getStr("Hold1");
        }
        if (!costField.equals("")) {
            hold2 = cursor.getStr("Hold2");
        }
    }
}
