package app.camera;

/** Stops the camera preview on the camera thread. */
class StopPreviewTask implements Runnable {
    private final CameraDecoder.Camera1Device device;

    StopPreviewTask(CameraDecoder.Camera1Device device) {
        this.device = device;
    }

    @Override
    public void run() {
        device.stopCameraPreviewSynchronous2();
    }
}
