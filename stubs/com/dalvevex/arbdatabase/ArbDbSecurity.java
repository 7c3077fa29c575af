// Stand-in for the maker's framework class com.dalvevex.arbdatabase.ArbDbSecurity (no arb.mhm twin):
// the demo state is the program's own licence state.
package com.dalvevex.arbdatabase;

import acc.db.accapp.LicenseState;

public class ArbDbSecurity {

    public static boolean isDemo() {
        return LicenseState.isDemo();
    }
}
