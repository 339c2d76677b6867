/*
 * Carries paper type, direction, and gap, total, width and tail lengths alongside the inherited
 * code. Each length is given both as a float and as a pixel count.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PaperInfoResult extends BaseResult {
    public int paperType;
    public int direction;
    public float gapHeight;
    public int gapHeightPixel;
    public float totalHeight;
    public int totalHeightPixel;
    public float paperWidth;
    public int paperWidthPixel;
    public float tailLength;
    public int tailLengthPixel;

    public PaperInfoResult() {
    }

    public PaperInfoResult(int code) {
        super(code);
    }
}
