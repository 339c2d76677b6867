// Stand-in for Newland's soft-decoder engine (com.dawn.decoderapijni): g = getInstance,
// r = setScanningCallback; b_2 = ScanningCallback. Event 1 carries the AIM id (3 bytes) followed
// by the code; event 4 is a timeout.
package com.dawn.decoderapijni;

public class SoftEngine {

    public interface b_2 {
        int onScanningCallback(int event, int param, byte[] data, int length);
    }

    private static final SoftEngine INSTANCE = new SoftEngine();
    private volatile b_2 callback;

    public static SoftEngine g() {
        return INSTANCE;
    }

    public void r(b_2 callback) {
        this.callback = callback;
    }

    void report(int event, byte[] data) {
        b_2 cb = callback;
        if (cb != null) cb.onScanningCallback(event, 0, data, data == null ? 0 : data.length);
    }
}
