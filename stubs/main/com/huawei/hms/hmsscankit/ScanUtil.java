// Stand-in for HMS Scan Kit's picture decoding: hands the bitmap to zxing; answers the codes
// found (an empty array when there is none).
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.Collections;

public final class ScanUtil {
    private ScanUtil() {
    }

    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        if (bitmap == null) return new HmsScan[0];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // Only photoMode is read; this stub ignores scanTypes and returns any zxing format,
            // while Scan Kit decodes only the types asked for.
            Result result = new MultiFormatReader().decode(image,
                    options != null && options.photoMode ? Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE) : null);
            return new HmsScan[]{new HmsScan(result.getText(), result.getBarcodeFormat().name(), result.getResultPoints())};
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
    }
}
