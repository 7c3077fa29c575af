// Stand-in for the maker's framework class arb.mhm.arbsqlserver.ArbSQLGlobal: helpers shared by
// the database classes.
package arb.mhm.arbsqlserver;

import java.util.Locale;
import java.util.UUID;

public class ArbSQLGlobal {

    // Upper case, like the fixed GUIDs written in the code and the ones the server returns.
    public static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }
}
