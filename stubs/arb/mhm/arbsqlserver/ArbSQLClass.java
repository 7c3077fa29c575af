// Stand-in for the maker's framework class arb.mhm.arbsqlserver.ArbSQLClass: the kinds of SQL
// engine a connection talks to.
package arb.mhm.arbsqlserver;

public class ArbSQLClass {

    // SQLite2 is the database on the device; MySQL and MSSQL are company servers.
    public enum TypeSQL {
        SQLite2,
        MySQL,
        MSSQL
    }
}
