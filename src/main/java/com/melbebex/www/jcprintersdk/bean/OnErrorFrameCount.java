/*
 * Keeps the count given to its constructor in a public field.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 打印机错误帧次数
 */
public class OnErrorFrameCount extends OnBaseData {
    public int errorCount;

    public OnErrorFrameCount(int count) {
        errorCount = count;
    }
}
