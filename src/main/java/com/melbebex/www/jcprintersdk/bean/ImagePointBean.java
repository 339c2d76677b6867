/*
 * Groups a color byte, a count and two point lists that start empty rather than null.
 */
package com.melbebex.www.jcprintersdk.bean;

import com.melbebex.www.jcprintersdk.printer.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePointBean {
    public byte color;
    public int colorNumber;
    public List<BitmapUtil.ImagePoint> blackData = new ArrayList<>();
    public List<BitmapUtil.ImagePoint> allData = new ArrayList<>();
}
