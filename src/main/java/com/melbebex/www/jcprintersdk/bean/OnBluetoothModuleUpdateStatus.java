/*
 * Event data keeping the status code passed to its constructor, in a public field.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 蓝牙模块升级
 */
public class OnBluetoothModuleUpdateStatus extends OnBaseData {
    public int updateStatus;

    public OnBluetoothModuleUpdateStatus(int status) {
        updateStatus = status;
    }
}
