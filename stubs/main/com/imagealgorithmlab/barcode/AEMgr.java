// Stand-in for the camera decoder's auto-exposure manager (com.imagealgorithmlab.barcode): keeps
// the exposure settings, aimer and flash state, and measures a frame's mean brightness.
package com.imagealgorithmlab.barcode;

public class AEMgr {
    private int[] settings = new int[5];
    private boolean aimerOn;
    private boolean flashOn;
    private boolean running;
    private int lastBrightness;

    public void initialize(int a, int b, int c, int d, int e) {
        settings = new int[]{a, b, c, d, e};
    }

    /** Mean luminance (0-255) of the frame's first width*height bytes. */
    public int caculateFrameAE(byte[] frame, int width, int height) {
        long sum = 0;
        int n = Math.min(frame.length, width * height);
        for (int i = 0; i < n; i++) sum += frame[i] & 0xFF;
        lastBrightness = n == 0 ? 0 : (int) (sum / n);
        return lastBrightness;
    }

    public void setAimerOn(boolean on) { aimerOn = on; }

    public void setFlashOn(boolean on) { flashOn = on; }

    public void beginAE() { running = true; }

    public void endAE() { running = false; }
}
