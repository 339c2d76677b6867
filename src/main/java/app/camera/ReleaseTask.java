package app.camera;

/** Releases the camera on the camera thread. */
class ReleaseTask implements Runnable {
    private final CameraDecoder.Camera1Device device;

    ReleaseTask(CameraDecoder.Camera1Device device) {
        this.device = device;
    }

    @Override
    public void run() {
        device.releaseCameraSynchronous2();
    }
}
