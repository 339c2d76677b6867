package symbology;

import com.google.zxing.BarcodeFormat;

/**
 * Maps an AIM symbology identifier ("]" + code character + modifier, e.g. "]Q1") to the
 * symbology number the decoders report: the zxing BarcodeFormat ordinal, -1 when unknown.
 */
public final class SymbologyMapper {

    private static final SymbologyMapper INSTANCE = new SymbologyMapper();

    public static SymbologyMapper getInstance() {
        return INSTANCE;
    }

    public int getSymbology(String aimId) {
        if (aimId == null || aimId.length() < 3 || aimId.charAt(0) != ']') return -1;
        char modifier = aimId.charAt(2);
        switch (aimId.charAt(1)) {
            case 'A': return BarcodeFormat.CODE_39.ordinal();
            case 'C': return BarcodeFormat.CODE_128.ordinal();
            case 'F': return BarcodeFormat.CODABAR.ordinal();
            case 'G': return BarcodeFormat.CODE_93.ordinal();
            case 'I': return BarcodeFormat.ITF.ordinal();
            case 'L': return BarcodeFormat.PDF_417.ordinal();
            case 'Q': return BarcodeFormat.QR_CODE.ordinal();
            case 'd': return BarcodeFormat.DATA_MATRIX.ordinal();
            case 'z': return BarcodeFormat.AZTEC.ordinal();
            case 'e': return BarcodeFormat.RSS_14.ordinal();
            case 'E':
                // ]E0 is EAN-13 (UPC-A is sent as EAN-13 too), ]E4 EAN-8
                return modifier == '4' ? BarcodeFormat.EAN_8.ordinal() : BarcodeFormat.EAN_13.ordinal();
            default: return -1;
        }
    }
}
