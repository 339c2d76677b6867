package com.melbebex.www.jcprintersdk.bean;

/**
 * One page of a job: its image data and size, copies, the EPC to write and the cut type.
 */
public class CommitJobParameter {
    public byte[] images;
    public int width;
    public int height;
    public int quantity;
    public String rfidEpc;
    public int cutType;
    public String templateId;

    public CommitJobParameter(byte[] images, int width, int height, int quantity, String rfidEpc, int cutType) {
        this.images = images;
        this.width = width;
        this.height = height;
        this.quantity = quantity;
        this.rfidEpc = rfidEpc;
        this.cutType = cutType;
    }
}
