// Stand-in for Chainway's device API picture callback of a scan engine.
package com.rscja.deviceapi.interfaces;

public interface IBarcodePictureCallback {
    void onPictureTaken(int format, int width, int height, byte[] data);
}
