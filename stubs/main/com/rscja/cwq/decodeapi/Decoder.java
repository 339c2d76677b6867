// Stand-in for Chainway's soft decoder (cwq decodeapi). A scan reads the code in front of the
// window (standin.ScanTarget) and reports it on the main thread through the DecodeCallback:
// resultCode 1 with the data, or 0 (timeout) when there is nothing to read.
package com.rscja.cwq.decodeapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rscja.deviceapi.entity.BarcodeEntity;

import java.nio.charset.StandardCharsets;

import standin.ScanTarget;

public class Decoder {
    private boolean open;
    private boolean scanning;
    private DecodeCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public synchronized boolean open(Context context) {
        open = true;
        return true;
    }

    public synchronized void close() {
        open = false;
        scanning = false;
    }

    public boolean isOpen() {
        return open;
    }

    public synchronized boolean startScan() {
        if (!open || scanning) return false;
        scanning = true;
        final long start = System.currentTimeMillis();
        final String code = ScanTarget.take();
        main.post(() -> {
            synchronized (Decoder.this) {
                if (!scanning) return;
                scanning = false;
            }
            BarcodeEntity entity = new BarcodeEntity(code == null ? 0 : 1, (int) (System.currentTimeMillis() - start));
            if (code != null) {
                entity.setBarcodeData(code);
                entity.setBarcodeBytesData(code.getBytes(StandardCharsets.UTF_8));
            }
            if (callback != null) callback.onDecodeComplete(entity);
        });
        return true;
    }

    public synchronized void stopScan() {
        scanning = false;
    }
}
