// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbGlobal: the app-wide log of
// errors and messages, and a few small helpers.
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ArbGlobal {
    public static final String TAG = "ArbGlobal";
    // Older entries are dropped past this, so a long session does not grow the log without end.
    public static final int MAX_LOG = 1000;

    /** "[tag] code: exception" for each error, oldest first. Guarded by itself. */
    public static final List<String> errors = new ArrayList<>();
    /** Each message passed to addMes, oldest first. Guarded by itself. */
    public static final List<String> messages = new ArrayList<>();

    private ArbGlobal() {
    }

    public static void addError(String code, Exception e) {
        addError(code, e, TAG);
    }

    /** errorTag names the screen the error came from; it becomes the log tag. */
    public static void addError(String code, Exception e, String errorTag) {
        String tag = (errorTag == null || errorTag.isEmpty()) ? TAG : errorTag;
        String text = code + ": " + e;
        keep(errors, "[" + tag + "] " + text);
        Log.e(tag, text, e);
    }

    public static void addMes(String mes) {
        keep(messages, mes);
        Log.i(TAG, String.valueOf(mes));
    }

    private static void keep(List<String> list, String entry) {
        synchronized (list) {
            if (list.size() >= MAX_LOG) list.remove(0);
            list.add(entry);
        }
    }

    /** Waits on the calling thread; an interrupt ends the wait early and stays set. */
    public static void sleepThread(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The app's versionCode from its manifest, or 0 when the package cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            addError("Arb001", e);
            return 0;
        }
    }
}
