// Stand-in for Chainway's device API video-frame callback of a scan engine.
package com.rscja.deviceapi.interfaces;

public interface IBarcodeVideoCallback {
    void onVideoFrame(int format, int width, int height, byte[] data);
}
