package acc.db.accapp;

/**
 * The material code read from a barcode; "" when there is none.
 */
public final class BarcodeResult {
    public String code = "";
}
