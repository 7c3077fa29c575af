package acc.db.accapp;

/**
 * Reads the material code from a barcode. A scale barcode starts with AppFlags.barcodeBegin and
 * holds the code in the AppFlags.barcodeCode digits after it (weight and price follow); any other
 * barcode is the code itself.
 */
public final class BarcodeParser {

    private BarcodeParser() {
    }

    public static BarcodeResult parse(String barcode) {
        BarcodeResult result = new BarcodeResult();
        if (barcode == null) {
            return result;
        }
        String text = barcode.trim();
        String begin = AppFlags.barcodeBegin == null ? "" : AppFlags.barcodeBegin.trim();
        int length = AppFlags.barcodeCode;
        if (!begin.equals("") && length > 0 && text.startsWith(begin) && text.length() >= begin.length() + length) {
            result.code = text.substring(begin.length(), begin.length() + length);
        } else {
            result.code = text;
        }
        return result;
    }
}
