package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Locale;

/**
 * Field holding the GUID of one row of a table. It shows the row's name (or its code, when a
 * separate nameView shows the name); a tap lists the table's rows to choose from. The all-zero
 * GUID means none, or all when the field is a report filter.
 */
public class GuidEdit extends ArbDBEditText implements View.OnClickListener, DialogInterface.OnClickListener {

    protected static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    /** Read by AppFlags.transferLayoutValues: when off, the value is not kept in the settings. */
    public boolean isSaveValue = true;
    /** Set once a row of the table has been found and shown. */
    public boolean loaded = false;
    public TextView nameView;
    public Activity activity;

    protected String tableName = "";
    /** SQL condition that limits the rows offered in the list; "" offers them all. */
    protected String filter = "";
    protected String guid = EMPTY_GUID;
    protected String name = "";
    protected ValueCallback onSetGuid;
    private String[] choiceGuids = new String[0];

    public GuidEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value is chosen from the list, not typed.
        setFocusable(false);
        setLongClickable(false);
        setOnClickListener(this);
    }

    /** Binds the field to its table, keeping the GUID it already holds. */
    protected void start(Activity activity, String tableName, String filter) {
        this.activity = activity;
        this.tableName = tableName;
        this.filter = filter;
        load(guid);
    }

    public String getGUID() {
        return guid;
    }

    /** The GUID, or the all-zero GUID (no filter) when the field or a parent of it is hidden. */
    public String getReportGUID() {
        View view = this;
        while (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                return EMPTY_GUID;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return guid;
    }

    public String getName() {
        return name;
    }

    /** Shows the row and tells the listener set by setOnSetGuid, also when the GUID is the same. */
    public void setGUID(String guid) {
        try {
            load(guid);
            if (onSetGuid != null) {
                BondSelectedEvent event = new BondSelectedEvent();
                event.guid = this.guid;
                event.value = this.guid;
                onSetGuid.handle(event, name);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1632", e);
        }
    }

    public void setOnSetGuid(ValueCallback callback) {
        onSetGuid = callback;
    }

    /** Opens the screen of the held row; its result comes back to the activity under code. */
    public void openEntry(String title, int code, Class activityClass) {
        Activity host = activity != null ? activity : (Activity) getContext();
        Intent intent = new Intent(host, activityClass);
        intent.putExtra("Title", title);
        intent.putExtra("GUID", guid);
        host.startActivityForResult(intent, code);
    }

    /** Extra columns of the table read with the row, each starting with ", ". */
    protected String getExtraColumns() {
        return "";
    }

    /** Reads the extra columns; cursor is null when no row was found. */
    protected void setExtra(ArbDbCursor cursor) {
    }

    private void load(String newGuid) {
        String code = "";
        guid = EMPTY_GUID;
        name = "";
        if (newGuid != null && !newGuid.equals("") && !newGuid.equals(EMPTY_GUID)) {
            if (tableName.equals("")) {
                // Not bound to a table yet: keep the GUID, there is nothing to show.
                guid = newGuid;
            } else {
                String sql = "select GUID, Code, " + AppGlobals.getNameField() + " as Name"
                        + getExtraColumns() + " from " + tableName
                        + " where GUID = ?";
                ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql, newGuid.toUpperCase(Locale.US));
                try {
                    if (cursor.moveToFirst()) {
                        guid = cursor.getGuid("GUID");
                        code = cursor.getStr("Code");
                        name = cursor.getStr("Name");
                        setExtra(cursor);
                        loaded = true;
                    } else {
                        setExtra(null);
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            setExtra(null);
        }
        if (nameView != null) {
            setText(code);
            nameView.setText(name);
        } else {
            setText(name);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (tableName.equals("")) {
                return;
            }
            String sql = "select GUID, Code, " + AppGlobals.getNameField() + " as Name from " + tableName;
            if (!filter.trim().equals("")) {
                sql += " where " + filter;
            }
            sql += " order by Code";
            String[] labels;
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(sql);
            try {
                int count = cursor.getCountRow();
                // Row 0 clears the choice.
                choiceGuids = new String[count + 1];
                labels = new String[count + 1];
                choiceGuids[0] = EMPTY_GUID;
                labels[0] = getContext().getString(R.string.all);
                int i = 1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    choiceGuids[i] = cursor.getGuid("GUID");
                    labels[i] = cursor.getStr("Code") + " - " + cursor.getStr("Name");
                    i++;
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if (getHint() != null) {
                builder.setTitle(getHint());
            }
            builder.setItems(labels, this);
            builder.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1633", e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            setGUID(choiceGuids[which]);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1634", e);
        }
    }
}
