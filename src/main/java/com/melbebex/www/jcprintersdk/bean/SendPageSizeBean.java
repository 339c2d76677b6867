/*
 * Groups seven integer page values, which the constructor stores in its argument order.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * Page size frame fields; serialNumber is the 32-byte template id.
 */
public class SendPageSizeBean {
    public int height;
    public int width;
    public int quantity;
    public int cutHight;
    public int cutType;
    public int sendAll;
    public int partHeight;
    /**
     * The constructor leaves this null, so it stays unset until a caller assigns the 32-byte id
     * directly.
     */
    public byte[] serialNumber;

    public SendPageSizeBean(int height, int width, int quantity, int cutHight, int cutType, int sendAll, int partHeight) {
        this.height = height;
        this.width = width;
        this.quantity = quantity;
        this.cutHight = cutHight;
        this.cutType = cutType;
        this.sendAll = sendAll;
        this.partHeight = partHeight;
    }
}
