// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbFile: file and resource helpers.
package arb.mhm.arbstandard;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArbFile {
    private ArbFile() {
    }

    /**
     * Writes the whole stream to the file, creating its folder. The stream is closed here, as
     * callers hand over a connection's stream and do not close it themselves.
     */
    public static void copyFileSystem(InputStream in, File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream src = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = src.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Id of res/raw/&lt;name&gt; in the app's package, or 0 when there is none. */
    public static int getRawID(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
