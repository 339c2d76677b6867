package com.melbebex.www.jcprintersdk.util;

/**
 * How many pixel columns to cut from an image wider than the print head.
 */
public class BitmapFileUtils {

    public static final int CUTTING_POSITION_BOTH_SIDES = 0;
    public static final int CUTTING_POSITION_LEFT = 1;
    public static final int CUTTING_POSITION_RIGHT = 2;

    /**
     * With rotation 90 or 270 the height lies across the head, otherwise the width does. The part
     * beyond pointLimit is cut from one side, or split over both sides (rounded up).
     */
    public static int getTrimming(int rotation, int width, int height, int position, int pointLimit) {
        int across = (rotation == 90 || rotation == 270) ? height : width;
        int excess = across - pointLimit;
        if (excess <= 0) {
            return 0;
        }
        return position == CUTTING_POSITION_BOTH_SIDES ? (excess + 1) / 2 : excess;
    }
}
