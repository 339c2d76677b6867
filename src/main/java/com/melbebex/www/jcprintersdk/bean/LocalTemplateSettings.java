/*
 * Plain holder of a local template's options: size, row and column, display position, expiration
 * and date offset, language, font, date and time formats, alignment, orientations, colour, style
 * flags, text direction and spacing. Every field starts at zero or false.
 */
package com.melbebex.www.jcprintersdk.bean;

public class LocalTemplateSettings {
    public int width;
    public int height;
    public int rowIndex;
    public int columnIndex;
    public int showX;
    public int showY;
    public int expirationDate;
    public int expirationDateType;
    public int dateOffsetType;
    public int dateOffset;
    public int languageCode;
    public int fontType;
    public int fontSize;
    public int dateFormat;
    public int timeFormat;
    public int hourFormat;
    public int displayWeek;
    public int align;
    public int orientation;
    public int canvasOrientation;
    public int colorType;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean isInverse;
    public int textDirection;
    public float charSpacing;
    public float lineSpacing;
}
