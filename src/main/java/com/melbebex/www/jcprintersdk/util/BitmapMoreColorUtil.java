package com.melbebex.www.jcprintersdk.util;

import com.melbebex.www.jcprintersdk.printer.BitmapUtil;
import com.melbebex.www.jcprintersdk.printer.PageData;

/**
 * Page packing for the colour mode (pageColor 1): every non-white pixel is packed into the same
 * 0x83/0x84/0x85 line frames as a black-and-white page, with the line's repeat count.
 */
public class BitmapMoreColorUtil {

    public static PageData generatePageData(byte[] data, int width, int height, int packetSize, int lineWidth, boolean swapAxis) {
        return BitmapUtil.generatePageData(data, width, height, packetSize, lineWidth, swapAxis, true);
    }

    public static PageData.LineData getLineData(byte[] imgData, int width, int lineNumber, int repeatCount, int printWidth) {
        return BitmapUtil.getLineData(imgData, width, lineNumber, repeatCount, printWidth, true);
    }
}
