// Stand-in for the maker's framework class arb.mhm.arbstandard.ArbDeveloper: switches of the
// developer's own build. Both are off in a user's build.
package arb.mhm.arbstandard;

public final class ArbDeveloper {
    /** Developer build: logs recycling SQL and offers full import, full clear and demo data. */
    public static boolean isApp = false;
    /** Developing against the SQL server: "close" on the failed-sync dialog leaves the app open. */
    public static boolean isSql = false;

    private ArbDeveloper() {
    }
}
