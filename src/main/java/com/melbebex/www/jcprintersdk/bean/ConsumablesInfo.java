package com.melbebex.www.jcprintersdk.bean;

/**
 * description: 耗材信息
 * file: ConsumablesInfo
 */

public class ConsumablesInfo {
    /**
     * These start negative, so an unfilled record never reads as a real zero count.
     */
    public int state = -3;
    public int total = -1;
    public int used = -1;

}
