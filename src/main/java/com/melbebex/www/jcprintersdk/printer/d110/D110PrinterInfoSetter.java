/*
 * Writes D110 settings, namely label type, positioning calibration and print density, after
 * checking their ranges locally, and starts a firmware update. An out-of-range or unsupported
 * request returns -3 without sending anything.
 */
package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * 设置信息
 */
public class D110PrinterInfoSetter extends D11PrinterInfoSetter {
    /**
     * 支持下发定位矫正参数指令的 D110 最低版本号
     */
    public static final double D110_SUPPORT_POSITIONING_CALIBRATION_VERSION = 3.0;

    public D110PrinterInfoSetter(int protocol) {
        super(protocol);
    }

    /**
     * 设置打印机内标签类型（旧协议仅支持 1 和 5）
     *
     * @param printerModel 打印机型号
     * @return 0 - 成功 other - 失败
     */
    @Override
    public int setLabelType(int type, String printerModel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Below protocol 2 only types 1 and 5 are accepted, so type 2 on protocol 1 returns -3;
        // from protocol 2 on, any type is forwarded.
        if (protocol < 2 && type != 1 && type != 5) {
            return -3;
        }
        return DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream);
    }

    /**
     * 设置打印机定位矫正参数
     *
     * @param type        标签类型 1 间隙纸 5 连续纸
     * @param inputStream 流
     * @return 0 成功 other 失败
     */
    @Override
    public int setPositioningCalibration(int type, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Two gates before sending: the printer software version must be at least 3.0, so 2.9
        // returns -3, and the type must be 1 or 5.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < D110_SUPPORT_POSITIONING_CALIBRATION_VERSION) {
            return -3;
        }
        if (type != 1 && type != 5) {
            return -3;
        }
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, outputStream, inputStream);
    }

    /**
     * 设置打印密度
     *
     * @param level 密度等级 -2 ~ 3
     * @return 0 - 成功 other - 失败 -3 - 不支持
     */
    @Override
    public int setPrinterDensity(String printerModel, int level, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Inclusive range -2 to 3; a level of 4 or -3 returns -3 before any command is sent.
        if (level < -2 || level > 3) {
            return -3;
        } else {
            return DataSend.printerDensitySetterInstructionSend(level, outputStream, inputStream);
        }
    }

    /**
     * 升级打印机固件
     */
    @Override
    public void setUpdateFirmwareRequestSync(String hardwareVersion, String hardwareName, String firmwarePath, byte[] firmware2Byte, String firmwareTarget, OutputStream outputStream, InputStream inputStream, GlobalCallback globalCallback) {
        // The cancel flag is reset first, so a true value left by an earlier cancelled update is
        // cleared; the command is built from the hardware version with the false flag and passed
        // with the firmware bytes to the CRC-checked transfer.
        isCancelUpdate = false;
        byte[] firmwareUpdateCommand = DataGenerator.generateUpdateFirmwareInstruction(false, hardwareVersion);
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(firmwareTarget, outputStream, inputStream, globalCallback, firmware2Byte, firmwareUpdateCommand);
    }

}
