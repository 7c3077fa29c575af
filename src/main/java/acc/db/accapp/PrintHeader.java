package acc.db.accapp;

/** The lines printed above a fund movement's rows (type 0, the only one): title and fund account. */
public final class PrintHeader {
    public String title = "";
    public String accountName = "";

    public PrintHeader(int type) {
    }
}
