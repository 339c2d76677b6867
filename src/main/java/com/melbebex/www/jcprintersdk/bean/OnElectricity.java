/*
 * An OnBaseData event carrying powerValue, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnElectricity extends OnBaseData {
    public int powerValue;

    public OnElectricity(int powerValue) {
        this.powerValue = powerValue;
    }
}
