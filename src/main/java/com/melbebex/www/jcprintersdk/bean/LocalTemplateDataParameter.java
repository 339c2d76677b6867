/*
 * Holds template bytes, width, height, colorType and templateId, all set directly after
 * construction.
 */
package com.melbebex.www.jcprintersdk.bean;

public class LocalTemplateDataParameter {
    public byte[] data;
    public int width;
    public int height;
    public int colorType;
    public String templateId;
}
