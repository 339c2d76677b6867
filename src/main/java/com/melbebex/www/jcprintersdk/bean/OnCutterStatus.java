/*
 * Event data keeping the status code its constructor receives.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 切刀状态
 */
public class OnCutterStatus extends OnBaseData {
    public int cutterStatus;

    public OnCutterStatus(int status) {
        cutterStatus = status;
    }
}
