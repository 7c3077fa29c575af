package acc.db.accapp;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A screen made of parts: each part is a title over rows, built in code by getPartMain. Rows are
 * check boxes, found again with getCheckBoxPart, or clickable texts that call clickPart.
 */
public abstract class FormActivity extends AccActivity {

    /** Check boxes of the parts built so far, by key + "\n" + text. */
    public final HashMap<String, CompoundButton> checkParts = new HashMap<String, CompoundButton>();
    /** Title views of the parts built so far, coloured by setLayoutMainColor. */
    public final ArrayList<TextView> partTitles = new ArrayList<TextView>();

    /** Gives the part titles their band colour (AppFlags colours are RGB without alpha). */
    public void setLayoutMainColor() {
        try {
            for (TextView title : partTitles) {
                title.setBackgroundColor(0xFF000000 | AppFlags.colorLightGray);
                title.setTextColor(0xFF000000 | AppFlags.colorBlack);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1405", e, errorTag);
        }
    }

    /** Forgets the rows of earlier parts, before the screen builds its parts again. */
    public void restartButtonMain() {
        checkParts.clear();
        partTitles.clear();
    }

    /**
     * Builds one part. keys and texts run in parallel; a row with an empty text is left out and a
     * "-" row is a dividing line. Check-box rows start checked. The last argument is false at
     * every call site and selects nothing else.
     */
    public View getPartMain(String title, String[] keys, String[] texts, boolean clickable, boolean reserved) {
        LinearLayout part = new LinearLayout(this);
        part.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(16, 12, 16, 12);
        part.addView(titleView);
        partTitles.add(titleView);
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            if (text == null || text.equals("")) {
                continue;
            }
            if (text.equals("-")) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(0xFF000000 | AppFlags.colorLightGray);
                part.addView(line);
                continue;
            }
            if (clickable) {
                TextView row = new TextView(this);
                row.setText(text);
                row.setPadding(32, 16, 16, 16);
                row.setOnClickListener(new PartClickListener(this, new PartItem(keys[i], text)));
                part.addView(row);
            } else {
                CheckBox box = new CheckBox(this);
                box.setText(text);
                box.setTag(keys[i]);
                box.setChecked(true);
                part.addView(box);
                checkParts.put(keys[i] + "\n" + text, box);
            }
        }
        return part;
    }

    /** The check box built for key and text, or null when no part has it. */
    public CompoundButton getCheckBoxPart(String key, String text) {
        return checkParts.get(key + "\n" + text);
    }

    /** Called for a tap on a clickable row; true when the screen handled it. */
    public boolean clickPart(PartItem item) {
        return false;
    }

    static final class PartClickListener implements View.OnClickListener {
        public final FormActivity activity;
        public final PartItem item;

        PartClickListener(FormActivity activity, PartItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            try {
                activity.clickPart(item);
            } catch (Exception e) {
                ArbGlobal.addError("Acc1406", e, activity.errorTag);
            }
        }
    }
}
