/*
 * Turns a bitmap into a single Base64 string by way of an in-memory PNG.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * A bitmap as Base64 PNG text.
 */
public class Base64BitmapUtil {

    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap gives null, not an empty string.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument of 100, so the image is stored losslessly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the output free of line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
