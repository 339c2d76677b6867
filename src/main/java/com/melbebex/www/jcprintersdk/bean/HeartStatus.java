/*
 * Keeps the most recently seen value of each printer status item in volatile fields, so a write on
 * one thread is seen by readers on other threads without locking.
 */
package com.melbebex.www.jcprintersdk.bean;

public class HeartStatus {

    public volatile int lastClosingState;   //开合状态
    public volatile int lastFreeOrBusy;//空闲/忙碌状态
    public volatile int lastPowerLevel;//当前电量
    public volatile int lastPaperState;//纸张状态
    public volatile int lastRfidReadState;//rfid读取状态
    public volatile int lastRibbonRfidReadState;//色带rfid读取状态
    public volatile int lastRibbonState;//色带状态
    public volatile int lastLightingErrorCode;//故障码
    public volatile int lastVoltageState;//电压
    public volatile int lastCutType;//切纸状态
    public volatile int lastUpdate;//升级状态
    public volatile int lastBluetoothOTA;//蓝牙ota升级状态
    public volatile int lastWifiOTA;//Wifi升级状态
    public volatile int lastErrorFrameCount = -1;//错误帧数
    public volatile int lastTemp;//热敏头温度

    /**
     * Every one of the fifteen fields starts at -1: lastErrorFrameCount gets it from its own
     * initializer, and the other fourteen get it here.
     */
    public HeartStatus() {
        lastClosingState = -1;
        lastFreeOrBusy = -1;
        lastPowerLevel = -1;
        lastPaperState = -1;
        lastRfidReadState = -1;
        lastRibbonRfidReadState = -1;
        lastRibbonState = -1;
        lastTemp = -1;
        lastLightingErrorCode = -1;
        lastVoltageState = -1;
        lastCutType = -1;
        lastUpdate = -1;
        lastBluetoothOTA = -1;
        lastWifiOTA = -1;
    }
}
