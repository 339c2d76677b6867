// Stand-in for the native label renderer (com.ixlebex.canvas.image): it renders a label JSON to a
// blank (white) ARGB image of the label's size in printer dots, and does the unit conversions.
package com.ixlebex.canvas.image;

import org.json.JSONObject;

import java.util.Arrays;

public class NBCanvasImageApi {

    private static String fontPath;

    public static void initFontPath(String path) {
        fontPath = path;
    }

    /**
     * The label JSON's "width" and "height" (mm) times multiple (dots per mm) give the image
     * size; orientation 90 or 270 swaps them. Every pixel is white (FF FF FF FF).
     */
    public static NBCanvasImage nPrintDrawMargin(int orientation, String json, float displayScale, float multiple,
                                                 boolean preview, float[] margin, float[] shift, int[] rgb) {
        NBCanvasImage image = new NBCanvasImage();
        image.channels = 4;
        try {
            JSONObject label = new JSONObject(json);
            int w = mmToPixel((float) label.getDouble("width"), multiple);
            int h = mmToPixel((float) label.getDouble("height"), multiple);
            boolean swap = orientation == 90 || orientation == 270;
            image.width = swap ? h : w;
            image.height = swap ? w : h;
            image.data = new byte[image.width * image.height * image.channels];
            Arrays.fill(image.data, (byte) 0xFF);
        } catch (Exception e) {
            image.errorCode = -1;
            image.errorInfo = String.valueOf(e.getMessage());
        }
        return image;
    }

    public static float getDisplayRatio(float widthMm, int widthPx) {
        return widthPx / widthMm;
    }

    public static float mmToInch(float mm) {
        return mm / 25.4f;
    }

    public static float inchToMm(float inch) {
        return inch * 25.4f;
    }

    public static int mmToPixel(float mm, float multiple) {
        return Math.round(mm * multiple);
    }

    public static float pixelToMm(int pixel, float multiple) {
        return pixel / multiple;
    }

    /**
     * 0 when the content can be encoded (non-empty, printable ASCII), -1 otherwise.
     */
    public static int checkBarcodeContent(String content, int codeType) {
        if (content == null || content.isEmpty()) {
            return -1;
        }
        for (char c : content.toCharArray()) {
            if (c < 0x20 || c > 0x7E) {
                return -1;
            }
        }
        return 0;
    }
}
