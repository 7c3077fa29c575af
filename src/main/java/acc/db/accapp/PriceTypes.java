package acc.db.accapp;

/**
 * The price columns of Materials, by the index a bill pattern keeps in DefPrice.
 */
public final class PriceTypes {

    /** Index 0, PriceNull, is no price: goods go at cost. */
    public static final String[] columns = {
            "PriceNull",
            "PriceConsumer",
            "PriceWholesale",
            "PriceHalfWholesale",
            "PriceExport",
            "PriceDistributor"
    };

    private PriceTypes() {
    }
}
