// Stand-in for what lies in front of a PDA's scan window: the code the next scan reads. The
// scan-engine stand-ins (com.rscja.cwq, com.hsm, com.zebra, vendor.mediatek, com.datalogic,
// com.dawn, com.idata, decoder.BarcodeDecoderFactory) take it when a scan starts; the launcher's
// `scan CODE` and the tests put it there.
package standin;

public final class ScanTarget {

    private static String nextCode;

    private ScanTarget() {
    }

    /** Puts a code in front of the scan window (null clears it). */
    public static synchronized void setNextCode(String code) {
        nextCode = code;
    }

    /** The code read by a scan, or null when there is nothing to read (the scan times out). */
    public static synchronized String take() {
        String code = nextCode;
        nextCode = null;
        return code;
    }
}
