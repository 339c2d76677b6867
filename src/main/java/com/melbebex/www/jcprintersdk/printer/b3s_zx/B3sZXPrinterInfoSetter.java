/*
 * Writes settings to the printer: firmware upgrade, label positioning calibration and label type,
 * each passed to DataSend or to the parent's upgrade routine. When the protocol is below 2, label
 * type values are range-checked before anything is sent.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_zx;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B3sZXPrinterInfoSetter extends B3sPrinterInfoSetter {

    private static final String TAG = "B3sZXPrinterInfoSetter";

    public B3sZXPrinterInfoSetter(int protocol) {
        super(protocol);
    }

    @Override
    public void setUpdateFirmwareRequestSync(String localMac, String userId, String printerSn, byte[] upgradeData, String firmwareVersion, final OutputStream outputStream, final InputStream inputStream, final GlobalCallback callback) {

        // Clears the shared cancel flag first, so a cancel left over from a previous upgrade does
        // not stop this one; userId and printerSn are not used here.
        B3sPrinterInfoSetter.isCancelUpdate = false;

        setUpdateFirmwareRequestWithCyclicRedundancyCheck(firmwareVersion, outputStream, inputStream, callback, upgradeData, DataGenerator.generateUpdateFirmwareInstruction(false, localMac));

    }

    @Override
    public int setPositioningCalibration(int types, OutputStream outputStream, InputStream inputStream, Callback callback) {

        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(types, outputStream, inputStream);

    }


    //设置标签类型
    @Override
    public int setLabelType(int types, String printerSn, OutputStream outputStream, InputStream inputStream, Callback callback) {

        //协议版本低于2时限制可用的标签类型
        if (protocol <2){
            // Below protocol 2 only types 1, 2, 3 and 5 pass; for example type 4 or 6 returns -3
            // without sending, while at protocol 2 or above any value is sent.
            if (types == 4){
                return -3;
            }
            if (types>5){
                return -3;
            }
            if (types<1){
                return -3;
            }
        }

        return DataSend.printerLabelSetterInstructionSend(types, outputStream, inputStream);
    }
}
