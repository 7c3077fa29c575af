// Stand-in for the maker's framework class com.dalvevex.arbdatabase.ArbDbStyleActivity (no arb.mhm
// twin): the base screen of the other version. The in-build screens use only its two title
// listeners.
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbStyleActivity extends Activity {

    /** A click on a screen's title clears the logged messages. */
    public static class clear_mes_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (ArbGlobal.messages) {
                ArbGlobal.messages.clear();
            }
        }
    }

    /** A long click on a screen's title shows the logged errors, newest first. */
    public static class processor_click implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            StringBuilder text = new StringBuilder();
            synchronized (ArbGlobal.errors) {
                for (int i = ArbGlobal.errors.size() - 1; i >= 0; i--) {
                    text.append(ArbGlobal.errors.get(i)).append('\n');
                }
            }
            new AlertDialog.Builder(v.getContext()).setMessage(text.toString())
                    .setPositiveButton(android.R.string.ok, null).show();
            return true;
        }
    }
}
