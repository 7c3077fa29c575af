package acc.db.accapp;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The idle screen, over the app while no one uses it: shows the wait sign (TaskRunnable 19),
 * writes the values still waiting for the database (DeferredAction 16) and marks the user away
 * (DeferredAction 23). A touch marks him back at work and closes it.
 */
public class WaitScreen extends AccActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FrameLayout root = new FrameLayout(this);
            ProgressBar sign = new ProgressBar(this);
            sign.setId(R.id.waitScreen);
            sign.setVisibility(View.GONE);
            root.addView(sign, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            setContentView(root);
            runOnUiThread(new TaskRunnable(this, 19));
            runOnUiThread(new DeferredAction(this, 16));
            runOnUiThread(new DeferredAction(this, 23));
        } catch (Exception e) {
            ArbGlobal.addError("Acc3132", e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            new TaskThread(1).start();
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
