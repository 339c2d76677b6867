package app.camera;

import android.hardware.Camera;

/**
 * Ends a pending auto-focus of the camera decoder's camera and, while the preview runs, focuses
 * again after a short pause.
 */
class AutoFocusListener implements Camera.AutoFocusCallback {

    private final CameraDecoder decoder;
    private final CameraDecoder.Camera1Device device;

    AutoFocusListener(CameraDecoder decoder, CameraDecoder.Camera1Device device) {
        this.decoder = decoder;
        this.device = device;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        device.resetAutoFocus();
        if (device.isCameraOpen() && decoder.defaultHandler != null) {
            decoder.defaultHandler.postDelayed(device::startAutoFocus2, 1000);
        }
    }
}
