package app.decode;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a camera frame's luminance plane as a grey PNG under filesDir/scan_images: one file
 * ("last.png") for the *LAST* modes, a new timestamped file for the *ALL* modes.
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    public static void save(Context context, byte[] frame, int width, int height, SaveImageMode mode) {
        if (mode == SaveImageMode.NOTSAVE || frame == null || frame.length < width * height) return;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = frame[i] & 0xFF;
            pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File dir = new File(context.getFilesDir(), "scan_images");
        dir.mkdirs();
        boolean last = mode == SaveImageMode.SAVEPREVIEWLASTBMP || mode == SaveImageMode.SAVEDECODESUCCESSLASTBMP;
        File file = new File(dir, last ? "last.png" : System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            logging.Log2.error("ImageSaver", "save failed", e);
        }
    }
}
