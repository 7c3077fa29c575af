// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbInfo: where the framework keeps
// its files on the device.
package arb.mhm.arbstandard;

import android.content.Context;

import java.io.File;

public final class ArbInfo {
    private ArbInfo() {
    }

    /**
     * The names file of language index i (0 English, 1 Arabic, 2 and above the other languages):
     * files/lang/acc_&lt;i&gt;.txt, one name a line in the order of res/raw/acc_en. English and
     * Arabic ship as raw resources; other languages are added as these files.
     */
    public static File getFileLangAcc(Context context, int index) {
        return new File(new File(context.getFilesDir(), "lang"), "acc_" + index + ".txt");
    }
}
