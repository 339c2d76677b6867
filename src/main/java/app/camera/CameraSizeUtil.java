package app.camera;

import android.hardware.Camera;

/**
 * Picks the camera's supported preview size nearest to the wanted one (same aspect ratio first,
 * then closest area) and stores it in CameraDecoder.PreviewSize.
 */
final class CameraSizeUtil {

    private CameraSizeUtil() {
    }

    static void setAspectRatio(Camera camera, int width, int height) {
        java.util.List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) return;
        Camera.Size best = null;
        double wanted = (double) width / height;
        for (Camera.Size s : sizes) {
            if (best == null || score(s, wanted, width * height) < score(best, wanted, width * height)) best = s;
        }
        new CameraDecoder.PreviewSize(best.width, best.height);
    }

    private static double score(Camera.Size s, double ratio, int area) {
        return Math.abs((double) s.width / s.height - ratio) * 1e9 + Math.abs(s.width * s.height - area);
    }
}
