package app.camera;

/** Restarts the camera preview (stop, then start again). */
class RestartTask implements Runnable {
    private final CameraDecoder.Camera1Device device;

    RestartTask(CameraDecoder.Camera1Device device) {
        this.device = device;
    }

    @Override
    public void run() {
        device.stopCameraPreview2(true);
        device.startCameraPreview2();
    }
}
