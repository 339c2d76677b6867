// Stand-in for the native label renderer's drawing board (com.ixlebex.canvas.image): each Draw*
// call adds an element to the board, and GenerateLableJson gives the board as label JSON
// ({"width","height","rotate","elements":[...]}), the form nPrintDrawMargin takes.
package com.ixlebex.canvas.image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * board and elements are static and shared by every call, so InitDrawingBoard must run first to
 * drop the previous label. Each Draw call then appends one element, and GenerateLableJson attaches
 * the list to the board.
 */
public class NBCanvasImageApiSzwy {

    private static JSONObject board = new JSONObject();
    private static JSONArray elements = new JSONArray();

    public static void InitDrawingBoard(float width, float height, int orientation, String[] fontPaths) {
        board = new JSONObject();
        elements = new JSONArray();
        put(board, "width", width, "height", height, "rotate", orientation, "fonts", new JSONArray(java.util.Arrays.asList(fontPaths)));
    }

    private static JSONObject element(String type, float x, float y, float width, float height) {
        JSONObject element = new JSONObject();
        put(element, "type", type, "x", x, "y", y, "width", width, "height", height);
        elements.put(element);
        return element;
    }

    private static void put(JSONObject object, Object... pairs) {
        try {
            // One failing pair ends the loop, so every pair after it is lost too. For example,
            // element puts type, x, y, width and height in that order, so a NaN y leaves out width
            // and height as well.
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (org.json.JSONException ignored) {
            // NaN or infinite sizes are left out
        }
    }

    public static void DrawLableText(float x, float y, float width, float height, String text, String fontPath,
                                     float fontSize, int letterSpacing, int lineSpacing, int angle, int align,
                                     float degree, float switchHeight, boolean[] fontStyle, int outlineHollow) {
        put(element("text", x, y, width, height), "value", text, "fontFamily", fontPath, "fontSize", fontSize,
                "letterSpacing", letterSpacing, "lineSpacing", lineSpacing, "textAlign", align, "rotate", degree);
    }

    public static void DrawLableQrCode(float x, float y, float width, float height, String contents, int isAdapt, int degree) {
        put(element("qrcode", x, y, width, height), "value", contents, "rotate", degree);
    }

    public static void DrawLableQrCodeWithImage(float x, float y, float width, float height, String contents, int isAdapt,
                                                int degree, int version, String logo, int isRatio, float ratio) {
        put(element("qrcode", x, y, width, height), "value", contents, "rotate", degree, "logo", logo);
    }

    public static void DrawLableBarCode(float x, float y, float width, float height, int type, String contents,
                                        float isAdapt, int isShow, float fontSize, int degree) {
        put(element("barcode", x, y, width, height), "codeType", type, "value", contents, "rotate", degree);
    }

    public static void DrawLableGraph(float x, float y, float width, float height, int type, int direction,
                                      float filled, float colour, int degree, float[] vertexList) {
        put(element("graph", x, y, width, height), "graphType", type, "rotate", degree);
    }

    public static void DrawLableLine(float x, float y, float width, float height, int direction, int lineWidth, float[] dash) {
        put(element("line", x, y, width, height), "lineWidth", lineWidth, "rotate", direction);
    }

    public static void DrawLableImage(String filePath, float x, float y, float width, float height, int direction,
                                      int pictureId, float constraint) {
        put(element("image", x, y, width, height), "path", filePath, "rotate", direction);
    }

    public static byte[] GenerateLableJson() {
        put(board, "elements", elements);
        return board.toString().getBytes(StandardCharsets.UTF_8);
    }
}
