/*
 * Sets B1 printer options by overriding the B21 setter: label calibration, print mode, auto
 * shutdown time, density, speed and reset. Every setter except setPrintMode forwards its argument
 * to one DataSend instruction over the given streams and returns that call's int unchanged.
 */
package com.melbebex.www.jcprintersdk.printer.b1;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B1 打印机设置信息簇
 *
 */
public class B1PrinterInfoSetter extends B21PrinterInfoSetter {

    public B1PrinterInfoSetter(int interfaceType) {
        super(interfaceType);
    }

    @Override
    public int setPositioningCalibration(int type, OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // The calibration type goes to the printer as given; there is no range check here.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, printerOutputStream, printerSocketInputStream);
    }

    @Override
    public int setPrintMode(int mode, OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // Print mode is decided locally and nothing is sent. Mode 1 returns 0, and any other mode,
        // e.g. 2, returns -3.
        if (mode == 1) {
            return 0;
        }
        return -3;
    }

    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, printerOutputStream, printerSocketInputStream);
    }

    @Override
    public int setPrinterDensity(String macAddress, int density, OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // Only the density value is sent; the MAC address argument takes no part in this request.
        return DataSend.printerDensitySetterInstructionSend(density, printerOutputStream, printerSocketInputStream);
    }

    @Override
    public int setPrinterReset(OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        // Reset takes no argument; DataSend's result code is returned as is.
        return DataSend.printerResetSetterInstructionSend(printerOutputStream, printerSocketInputStream);
    }

    @Override
    public int setPrinterSpeed(int speed, OutputStream printerOutputStream, InputStream printerSocketInputStream, Callback callback) {
        return DataSend.printerSpeedSetterInstructionSend(speed, printerOutputStream, printerSocketInputStream);
    }
}
