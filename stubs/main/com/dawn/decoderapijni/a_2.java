// Stand-in for Newland's decoder service wrapper (com.dawn.decoderapijni), with the member names
// the decoder calls: j = getInstance, l = init with the work directory and open, n = start
// decoding, o = stop, g = close. A decode reads the code in front of the window
// (standin.ScanTarget) on a worker thread and reports it through SoftEngine's callback as a QR
// code ("]Q1" AIM id), or event 4 (timeout) when there is nothing to read.
package com.dawn.decoderapijni;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.ScanTarget;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private boolean open;
    private volatile boolean decoding;

    public static a_2 j() {
        return INSTANCE;
    }

    public synchronized boolean l(String workDir) {
        open = workDir != null && new File(workDir).isDirectory();
        return open;
    }

    public synchronized boolean n() {
        if (!open || decoding) return false;
        decoding = true;
        final String code = ScanTarget.take();
        new Thread(() -> {
            if (!decoding) return;
            decoding = false;
            if (code == null) {
                SoftEngine.g().report(4, null);
            } else {
                SoftEngine.g().report(1, ("]Q1" + code).getBytes(StandardCharsets.UTF_8));
            }
        }, "SoftEngine").start();
        return true;
    }

    public void o() {
        decoding = false;
    }

    public synchronized void g() {
        decoding = false;
        open = false;
    }
}
