package com.melbebex.www.jcprintersdk.bean;

/**
 * The loaded paper as JCPrintApi reports it: gap and total height, width and tail, each in pixels
 * and millimetres, and the feed direction.
 */
public class PaperInfo {
    public int code;
    public int gapHeightPixel;
    public int totalHeightPixel;
    public int paperType;
    public float gapHeight;
    public float totalHeight;
    public int paperWidthPixel;
    public float paperWidth;
    public int direction;
    public int tailLengthPixel;
    public float tailLength;

    public PaperInfo(int code, int gapHeightPixel, int totalHeightPixel, int paperType, float gapHeight,
                     float totalHeight, int paperWidthPixel, float paperWidth, int direction,
                     int tailLengthPixel, float tailLength) {
        this.code = code;
        this.gapHeightPixel = gapHeightPixel;
        this.totalHeightPixel = totalHeightPixel;
        this.paperType = paperType;
        this.gapHeight = gapHeight;
        this.totalHeight = totalHeight;
        this.paperWidthPixel = paperWidthPixel;
        this.paperWidth = paperWidth;
        this.direction = direction;
        this.tailLengthPixel = tailLengthPixel;
        this.tailLength = tailLength;
    }
}
