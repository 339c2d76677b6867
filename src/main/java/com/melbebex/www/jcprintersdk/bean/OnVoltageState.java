/*
 * An OnBaseData event carrying voltageState, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnVoltageState extends OnBaseData {
    public int voltageState;

    public OnVoltageState(int voltageState) {
        this.voltageState = voltageState;
    }
}
