/*
 * B18 printer settings. Label type and positioning calibration are each sent as one instruction.
 * Print mode is only checked in software.
 */
package com.melbebex.www.jcprintersdk.printer.b18;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b16.B16PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B18PrinterInfoSetter extends B16PrinterInfoSetter {

    private static final String TAG = "B18PrinterInfoSetter";

    public B18PrinterInfoSetter(int printerType) {
        super(printerType);
    }

    @Override
    public int setLabelType(int labelType, String labelSize, OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        // The label size and the callback are ignored; only the label type is sent.
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
    }

    @Override
    public int setPositioningCalibration(int calibrationValue, OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(calibrationValue, outputStream, inputStream);
    }

    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback printCallback) {
        // No command is sent: mode 2 returns 0, and any other mode returns -3.
        if (printMode == 2) {
            return 0;
        } else {
            return -3;
        }
    }
}
