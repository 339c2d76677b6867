/*
 * Gives WifiModuleResult a separate type with no added fields or behaviour.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * description: 蓝牙模块返回
 * file: BluetoothModuleResult
 */

public class BluetoothModuleResult extends WifiModuleResult {

    public BluetoothModuleResult() {
        super();
    }

}
