// Stand-in for iData's scan-engine manager (iSEScannerManager), with the member names the
// decoder calls: d = doOpen, c = doClose, e = doStart, f = doStop. A scan reads the code in
// front of the window (standin.ScanTarget) and sends the handler message 4080 (arg1 = length,
// arg2 = symbology, obj = bytes); with nothing to read it sends nothing (the caller times out).
package com.idata.scanner.decoder;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;

import standin.ScanTarget;

public class a_2 {
    private final Handler handler;
    private boolean open;

    public a_2(Context context, Handler handler) {
        this.handler = handler;
    }

    public boolean d() {
        open = true;
        return true;
    }

    public void c() {
        open = false;
    }

    public boolean e() {
        if (!open) return false;
        String code = ScanTarget.take();
        if (code != null) {
            byte[] data = code.getBytes(StandardCharsets.UTF_8);
            handler.obtainMessage(4080, data.length, 0, data).sendToTarget();
        }
        return true;
    }

    public void f() {
    }
}
