package acc.db.accapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program from its launcher screen, as Android does, and prints what the screen shows
 * once the start has settled (the main screen, or the login or a message on the start screen).
 * Run alone: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(AppInstance.class).setup().get();
        Intent next = settle(screen);
        if (next != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            settle(screen);
        }
        System.out.println(show(screen));
    }

    /** Runs the main looper while the screens' workers post to it, until done holds (at most 20 s). */
    static void waitFor(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            assertTrue("timed out: " + what + " " + ArbGlobal.errors, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper while the start's workers post to it, until a screen is started or
     * nothing has waited behind a progress dialog for two seconds (at most 30 s).
     */
    static Intent settle(Activity screen) {
        long quietSince = System.currentTimeMillis();
        for (long end = quietSince + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof ProgressDialog && d.isShowing()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2000) {
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** The texts of the screen, then of each dialog showing over it, then the last toast. */
    static String show(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append("== dialog\n");
                texts(d.getWindow().getDecorView(), out);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("== toast\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append("  - ").append(list.getAdapter().getItem(i)).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
    }
}
