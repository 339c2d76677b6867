package com.melbebex.www.jcprintersdk.callback;

/**
 * Connection and status feedback of the older API: connect, disconnect and the heartbeat's
 * battery, cover, paper, RFID and ribbon readings.
 */
public interface Callback {
    void onConnectSuccess(String address, int type);

    void onDisConnect();

    void onElectricityChange(int powerLevel);

    void onCoverStatus(int coverStatus);

    void onPaperStatus(int paperStatus);

    void onRfidReadStatus(int rfidReadStatus);

    void onRibbonRfidReadStatus(int ribbonRfidReadStatus);

    void onRibbonStatus(int ribbonStatus);

    void onFirmErrors();
}
