// Stand-in for Zebra's camera scan-engine reader (com.zebra.adc.decoder), with the member names
// the decoders call: i = open, l = setDecodeCallback, m/n = setParameter, j = release,
// o = setPreviewDisplay, p = startPreview, q = startVideoCapture, r = takePicture,
// h = getParameters, k = callbacks on a background thread; c_2 = DecodeCallback
// (a = onDecodeComplete, b = onEvent), g_2 = Parameters (b = setPreviewSize), h_2 = picture and
// j_2 = video-frame callback. The device has one reader. startDecode reads the code in front of
// the window (standin.ScanTarget) and reports it through the decode callback: length = byte
// count, or 0 (timeout) when there is nothing to read; stopDecode of a running decode reports -1.
package com.zebra.adc.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.ScanTarget;

public class BarCodeReader {

    public interface c_2 {
        void a(int symbology, int length, byte[] data, BarCodeReader reader);

        void b(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface h_2 {
        void a(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    public interface j_2 {
        void a(int format, int width, int height, byte[] data, BarCodeReader reader);
    }

    public static class g_2 {
        public int previewWidth = 1360;
        public int previewHeight = 960;

        public void b(int width, int height) {
            previewWidth = width;
            previewHeight = height;
        }
    }

    private static boolean backgroundCallbacks;
    private static HandlerThread callbackThread;

    private final int readerId;
    private final Map<Integer, Integer> numParams = new HashMap<>();
    private final Map<Integer, String> strParams = new HashMap<>();
    private final g_2 parameters = new g_2();
    private c_2 decodeCallback;
    private boolean decoding;
    private byte[] lastImage;

    private BarCodeReader(int readerId) {
        this.readerId = readerId;
    }

    public static int getNumberOfReaders() {
        return 1;
    }

    public static BarCodeReader i(int readerId, Context context) {
        return readerId < getNumberOfReaders() ? new BarCodeReader(readerId) : null;
    }

    public static synchronized void k(boolean background) {
        backgroundCallbacks = background;
    }

    private static synchronized Handler callbackHandler() {
        if (!backgroundCallbacks) return new Handler(Looper.getMainLooper());
        if (callbackThread == null) {
            callbackThread = new HandlerThread("BarCodeReader");
            callbackThread.start();
        }
        return new Handler(callbackThread.getLooper());
    }

    public void l(c_2 callback) { decodeCallback = callback; }

    public int m(int param, int value) { numParams.put(param, value); return 0; }

    public int n(int param, String value) { strParams.put(param, value); return 0; }

    public int getNumParameter(int param) { Integer v = numParams.get(param); return v == null ? 0 : v; }

    public String getStrParameter(int param) { String v = strParams.get(param); return v == null ? "" : v; }

    /** Property 1 is the engine's serial number. */
    public String getStrProperty(int property) { return property == 1 ? " SE4750-" + readerId + " " : ""; }

    public g_2 h() { return parameters; }

    public void j() { decoding = false; decodeCallback = null; }

    public void setDisplayOrientation(int degrees) { }

    public void enableAllCodeTypes() { }

    public void o(Surface surface) { }

    public void p() { }

    public void stopPreview() { }

    public void q(j_2 callback) { }

    public void r(h_2 callback) {
        final byte[] image = new byte[parameters.previewWidth * parameters.previewHeight];
        callbackHandler().post(() -> callback.a(0, parameters.previewWidth, parameters.previewHeight, image, this));
    }

    public int startDecode() {
        if (decoding) return -1;
        decoding = true;
        final String code = ScanTarget.take();
        callbackHandler().post(() -> {
            if (!decoding) return;
            decoding = false;
            byte[] data = code == null ? new byte[0] : code.getBytes(StandardCharsets.UTF_8);
            if (code != null && getNumParameter(905) == 1) lastImage = data;
            if (decodeCallback != null) decodeCallback.a(0, data.length, data, this);
        });
        return 0;
    }

    public int startHandsFreeDecode(int mode) { return startDecode(); }

    public void stopDecode() {
        if (!decoding) return;
        decoding = false;
        callbackHandler().post(() -> { if (decodeCallback != null) decodeCallback.a(0, -1, new byte[0], this); });
    }

    public byte[] getLastDecImage() { return lastImage; }

    public int FWUpdate(String file, boolean keepSettings, boolean reboot) { return new java.io.File(file).isFile() ? 0 : -1; }
}
