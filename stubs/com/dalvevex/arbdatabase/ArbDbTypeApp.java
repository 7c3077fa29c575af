// Stand-in for the maker's framework class com.dalvevex.arbdatabase.ArbDbTypeApp (no arb.mhm twin):
// the edition the other version runs as. The program is the accounting edition, and TypeApp, which
// would choose the edition from the package name, is not in the build.
package com.dalvevex.arbdatabase;

public class ArbDbTypeApp {

    public enum ModeApp {
        Account, Business1, POS, SmartPos, Simplified
    }

    public static ModeApp modeApp = ModeApp.Account;
}
