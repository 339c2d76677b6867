// Stand-in for Honeywell's decoder library. waitForDecode reads the code in front of the window
// (standin.ScanTarget); with nothing to read it ends as the engine does on timeout (error 5),
// or with error 11 when the listener says not to keep going.
package com.hsm.barcode;

import java.nio.charset.StandardCharsets;

import standin.ScanTarget;

public class Decoder {
    private boolean connected;
    private DecoderListener listener;
    private byte[] data = new byte[0];
    private int codeId;
    private int[] exposureSettings;
    private int exposureMode;

    public void connectDecoderLibrary() throws DecoderException {
        connected = true;
    }

    public void disconnectDecoderLibrary() throws DecoderException {
        connected = false;
    }

    public void setExposureSettings(int[] settings) throws DecoderException {
        exposureSettings = settings;
    }

    public void setExposureMode(int mode) throws DecoderException {
        exposureMode = mode;
    }

    public void setDecoderListeners(DecoderListener listener) {
        this.listener = listener;
    }

    public void waitForDecode(int timeoutMs) throws DecoderException {
        data = new byte[0];
        if (!connected) throw new DecoderException(6);
        if (listener != null && !listener.onKeepGoingCallback()) throw new DecoderException(11);
        String code = ScanTarget.take();
        if (code == null) throw new DecoderException(5);
        data = code.getBytes(StandardCharsets.UTF_8);
        codeId = 0;
    }

    public byte[] getBarcodeByteData() {
        return data;
    }

    public int getBarcodeLength() {
        return data.length;
    }

    public int getBarcodeCodeID() {
        return codeId;
    }
}
