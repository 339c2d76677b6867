/*
 * Sends B21C2B setting commands by forwarding each request to a DataSend call over the given
 * streams and returning its int status unchanged. setPrintMode is the exception: it sends nothing
 * and only accepts mode 1.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B21C2BPrinterInfoSetter extends B21PrinterInfoSetter {

   public B21C2BPrinterInfoSetter(int printerState) {
      super(printerState);
   }

    @Override
    public int setLabelType(int heightLimit, String labelName, OutputStream os, InputStream is, Callback callback) {
        // heightLimit is the value sent as the label type.
        return DataSend.printerLabelSetterInstructionSend(heightLimit, os, is);
    }

    @Override
    public int setPositioningCalibration(int result, OutputStream os, InputStream is, Callback callback) {
        // The calibration value in result is passed straight through to the printer.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(result, os, is);
    }

    @Override
    public int setPrintMode(int printMode, OutputStream os, InputStream is, Callback callback) {
        // Only mode 1 is accepted and reports 0 at once; any other mode, such as 2, returns -3. No
        // command is sent in either case.
        if (printMode == 1) {
            return 0;
        }
        return -3;
    }

    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, os, is);
    }

    @Override
    public int setPrinterDensity(String name, int density, OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerDensitySetterInstructionSend(density, os, is);
    }

    @Override
    public int setPrinterReset(OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(os, is);
    }

    @Override
    public int setPrinterSpeed(int speed, OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerSpeedSetterInstructionSend(speed, os, is);
    }

}
