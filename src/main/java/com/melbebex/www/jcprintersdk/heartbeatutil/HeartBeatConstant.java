/*
 * Holds one process-wide on/off flag that the heartbeat loops read every round. While it is false,
 * they skip probing and reset their miss counters.
 */
package com.melbebex.www.jcprintersdk.heartbeatutil;

/**
 * @Description: 心跳类
 * 用于获取心跳指令标记
 */
public class HeartBeatConstant {
    private static final String TAG = "HeartBeatConstant";
    private static HeartBeatConstant INSTANCE;

    public static HeartBeatConstant getInstance() {
        if (INSTANCE == null) INSTANCE = new HeartBeatConstant();
        return INSTANCE;
    }


    /**
     * The field is volatile, so a change made on one thread is seen by a heartbeat thread at its
     * next check. It defaults to true, so heartbeats run until something turns them off.
     */
    private volatile boolean isBeat = true;

    /**
     * 获取心跳标志位
     *
     * @return 是否需要发送心跳
     */
    public boolean isBeat() {
        return isBeat;
    }

    /**
     * 设置心跳标志位
     * 是否需要发送心跳
     *
     * @param beat
     */
    public void setBeat(boolean beat) {
        isBeat = beat;
    }
}
