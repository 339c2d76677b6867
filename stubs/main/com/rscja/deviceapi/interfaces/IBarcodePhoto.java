// Stand-in for Chainway's device API interface of scan engines that also take pictures.
package com.rscja.deviceapi.interfaces;

import android.view.Surface;

public interface IBarcodePhoto {
    void setPreviewDisplay(Surface surface);
    void startPreview();
    void stopPreview();
    void takePicture(IBarcodePictureCallback callback);
    void startVideo(IBarcodeVideoCallback callback);
}
