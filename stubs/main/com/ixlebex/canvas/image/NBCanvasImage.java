// Stand-in for the native label renderer's image result (com.ixlebex.canvas.image): pixel data
// (ARGB, `channels` bytes a pixel), its size, and the renderer's error code and text.
package com.ixlebex.canvas.image;

public class NBCanvasImage {
    public byte[] data;
    public int width;
    public int height;
    public int channels;
    public int errorCode;
    public String errorInfo;
}
