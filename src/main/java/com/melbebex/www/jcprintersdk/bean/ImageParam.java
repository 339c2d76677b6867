/*
 * Holds image bytes with their width and height; there is no constructor, so fields are set
 * directly.
 */
package com.melbebex.www.jcprintersdk.bean;

public class ImageParam {
    public byte[] data;
    public int width;
    public int height;
}
