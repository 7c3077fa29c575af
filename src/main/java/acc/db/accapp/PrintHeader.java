package acc.db.accapp;

/** The lines printed above a report's rows. type 0: a fund movement (title and fund account). */
public final class PrintHeader {
    public final int type;
    public String title = "";
    public String accountName = "";

    public PrintHeader(int type) {
        this.type = type;
    }
}
