// Stand-in for the maker's licence server, which confirms that a copy of the app is paid for on a
// device. That server cannot be had here: this stand-in refuses every copy, so the app runs as a
// demo within its limits.
package arb.mhm.arbstandard;

import android.content.Context;

public final class ArbLicenseServer {
    private ArbLicenseServer() {
    }

    /** Whether the server knows the copy of packageName on the device deviceId as paid for. */
    public static boolean isRegistered(Context context, String packageName, String deviceId) {
        return false;
    }
}
