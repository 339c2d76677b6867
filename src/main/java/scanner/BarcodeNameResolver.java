/*
 * Turns a symbology number back into the name of the BarcodeFormat with that ordinal.
 */
package scanner;

import com.google.zxing.BarcodeFormat;

/**
 * Names a symbology number (see SymbologyMapper): "QR_CODE", "EAN_13", ...; "UNKNOWN" otherwise.
 */
public final class BarcodeNameResolver {

    private static final BarcodeNameResolver INSTANCE = new BarcodeNameResolver();

    public static BarcodeNameResolver getInstance() {
        return INSTANCE;
    }

    public String resolve(int symbology) {
        BarcodeFormat[] formats = BarcodeFormat.values();
        // -1 from SymbologyMapper and any number past the last format both give "UNKNOWN".
        return symbology >= 0 && symbology < formats.length ? formats[symbology].name() : "UNKNOWN";
    }
}
