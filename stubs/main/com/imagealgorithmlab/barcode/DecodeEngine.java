// Stand-in for the camera decoder's decode engine (com.imagealgorithmlab.barcode). decode hands
// the frame's luminance plane (NV21/YUV: the first width*height bytes) to zxing and answers its
// result, or null when no code is found.
package com.imagealgorithmlab.barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class DecodeEngine {
    private static int scanner;

    private DecodeEngine() {
    }

    public static Result decode(byte[] frame, int width, int height) {
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height) return null;
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** Stops a decode that runs too long; zxing decodes are short and not interrupted. */
    public static void kill() {
    }

    public static void setScanner(int model) {
        scanner = model;
    }

    public static String getAEVersion() {
        return "AE stand-in";
    }

    public static String getDecodeLibVersion() {
        return "zxing 3.5.3 (engine " + scanner + ")";
    }
}
