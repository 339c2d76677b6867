// Stand-in for HMS Scan Kit: one read code (its text and zxing format).
package com.huawei.hms.ml.scan;

import android.graphics.Point;
import android.graphics.Rect;

public class HmsScan {
    public final String originalValue;
    public final String format;
    /** Where the code lies in the picture (zxing's result points), and their bounding box. */
    public final Point[] cornerPoints;
    public final Rect borderRect = new Rect();

    public HmsScan(String originalValue, String format) {
        this(originalValue, format, new com.google.zxing.ResultPoint[0]);
    }

    public HmsScan(String originalValue, String format, com.google.zxing.ResultPoint[] points) {
        this.originalValue = originalValue;
        this.format = format;
        cornerPoints = new Point[points == null ? 0 : points.length];
        for (int i = 0; i < cornerPoints.length; i++) {
            cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            if (i == 0) borderRect.set(cornerPoints[i].x, cornerPoints[i].y, cornerPoints[i].x, cornerPoints[i].y);
            else borderRect.union(cornerPoints[i].x, cornerPoints[i].y);
        }
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
