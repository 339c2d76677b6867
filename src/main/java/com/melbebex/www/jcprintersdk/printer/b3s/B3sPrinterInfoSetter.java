/*
 * Applies settings to a printer over a pair of byte streams and runs its firmware upgrade. Most
 * setters check an argument against fixed ranges or the protocol level given to the constructor,
 * then forward to a DataSend instruction call; they return -3 when a value or feature is refused.
 * An upgrade starts in setUpdateFirmwareRequest, which launches UpgradeThread to run
 * setUpdateFirmwareRequestSync. That method picks a CRC exchange when the hardware version is 2.0
 * or higher and a BCC exchange otherwise. Each exchange sends a request, answers the printer's
 * packet requests with firmware packets until it ends, and reports progress and outcome as
 * OnFirmwareUpgrade codes through the callback. The static volatile cancel flag is shared by every
 * instance, and the last-reported progress field is shared by both exchanges.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Setters return -3 without touching the streams when the setting is refused or not offered;
 * otherwise they return whatever the DataSend call returns.
 */
public class B3sPrinterInfoSetter implements PrinterInfoSetter {
    /**
     * 打印密度最大值
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;
    /**
     * 打印密度最小值
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * 标签类型最大值
     */
    protected static final int MAX_LABEL_TYPE = 5;
    /**
     * 标签类型最小值
     */
    protected static final int MIN_LABEL_TYPE = 1;
    /**
     * 标签类型不支持
     */
    protected static final int NO_SUPPORT_LABEL_TYPE = 4;
    /**
     * 自动关机等级最大值
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * 自动关机等级最小值
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    /**
     * 支持定位校准的最低软件版本号
     */
    private static final double ALLOW_SET_POSITIONING_CALIBRATION = 1.14;
    /**
     * 透明纸类型支持最低版本号
     */
    private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 2.01;

    /**
     * Protocol level fixed at construction. Below 2 it turns on the label-type range checks and
     * turns off cloud parameters and setVoice. At 0 it also turns off the bluetooth and device
     * voice setters.
     */
    protected int protocol;

    // 记录上一次升级进度
    protected int mLastUpgradeProgress;
    /**
     * Static, so a cancel on any instance stops an upgrade run by any instance. It is volatile
     * because cancelUpdateFirmwareRequest is called from another thread than the UpgradeThread
     * polling it.
     */
    protected static volatile boolean isCancelUpdate;
    /**
     * Number of polls in each wait for a reply. Each empty poll sleeps 50 ms, so a wait gives up
     * after about 100 × 50 ms = 5 s.
     */
    private static final int TIME_OUT = 100;
    private static final String TAG = "B3sPrinterInfoSetter";

    public B3sPrinterInfoSetter(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only mode 1 is accepted, and nothing is sent for it; it returns 0 as if applied.
        if (printMode == 1) {
            return 0;
        }

        return -3;
    }

    @Override
    public int setLabelMaterial(int labelType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setPositioningCalibration(int calibration, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The version comes from the static OldPrinter.sPrinterInfo, not from the arguments. For
        // example, 1.13 is below 1.14 and is refused, while 1.14 goes on to send.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < ALLOW_SET_POSITIONING_CALIBRATION) {
            return -3;
        }

        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(calibration, outputStream, inputStream);
    }

    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int instructionReturn = DataSend.printerLanguageSetterInstructionSend(language, outputStream, inputStream);
        return instructionReturn;
    }

    @Override
    public int setLabelType(int labelType, String hardWareVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The checks below run only at protocol 0 or 1. At protocol 2 or higher any labelType is
        // forwarded unchecked.
        if (protocol < 2) {

            // Together with the range 1..5 below, the values allowed at old protocols are 1, 2, 3
            // and 5.
            if (labelType == NO_SUPPORT_LABEL_TYPE) {
                return -3;
            }

            if (labelType > MAX_LABEL_TYPE) {
                return -3;
            }

            if (labelType < MIN_LABEL_TYPE) {
                return -3;
            }

            // Because of the short-circuit &&, hardWareVersion is parsed only for type 5; a
            // non-numeric string then throws NumberFormatException. For example, "2.00" parses
            // below 2.01 and gets -3, while "2.01" passes.
            if (labelType == 5 && Double.parseDouble(hardWareVersion) < ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION) {
                return -3;
            }
        }

        int instructionReturn = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
        return instructionReturn;
    }

    @Override
    public int setPrinterSpeed(int curSpeedLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public int setPrinterDensity(String printMode, int printDensity, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Accepted density is 1 to 5 inclusive; 0 or 6 returns -3 before anything is written.
        if (printDensity > MAX_PRINT_DENSITY_LEVEL) {
            return -3;
        }

        if (printDensity < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }

        int instructionReturn = DataSend.printerDensitySetterInstructionSend(printDensity, outputStream, inputStream);
        return instructionReturn;
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int instructionReturn = DataSend.printerResetSetterInstructionSend(outputStream, inputStream);
        return instructionReturn;
    }

    @Override
    public int setPrinterAutoShutDownTime(int autoShutDownTimeLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Accepted levels are 1 to 4 inclusive.
        if (autoShutDownTimeLevel > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || autoShutDownTimeLevel < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }

        int instructionReturn = DataSend.printerAutoShutDownTimeSetterInstructionSend(autoShutDownTimeLevel, outputStream, inputStream);
        return instructionReturn;
    }

    @Override
    public int setVolumeLevel(int value, OutputStream outputStream, InputStream inputStream) {
        return -3;
    }

    @Override
    public int setBluetoothVoice(int openStatus, OutputStream outputStream, InputStream inputStream) {
        // Refused only at protocol 0; every higher protocol sends.
        if (protocol == 0) {
            return -3;
        }
        int ret = DataSend.setBluetoothVoiceSend(openStatus, outputStream, inputStream);
        return ret;
    }

    @Override
    public int setDeviceVoice(int type, OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0) {
            return -3;
        }
        int ret = DataSend.setDeviceVoiceSend(type, outputStream, inputStream);
        return ret;
    }

    @Override
    public int setAntiLevel(int antiLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> params, OutputStream outputStream, InputStream inputStream) {
        // Below protocol 2 nothing is sent and a BaseResult from its no-argument constructor is
        // returned. Otherwise the DataSend code is wrapped in the result.
        if (protocol < 2) {
            return new BaseResult();
        }
        int sdkCode = DataSend.setCloudParam(params, outputStream, inputStream);
        return new BaseResult(sdkCode);
    }

    @Override
    public int setVoice(OutputStream outputStream, InputStream inputStream) {
        // Needs protocol 2 or higher, the same gate as cloud parameters.
        if (protocol < 2) {
            return -3;
        }
        int ret = DataSend.setVoiceSend(outputStream, inputStream);
        return ret;
    }

    @Override
    public void setUpdateFirmwareRequest(String softWareVersion, String hardWareVersion, String updateDeviceSoftWareVersion, byte[] firmWare, String checkVerifyNum, OutputStream outputStream, InputStream inputStream, GlobalCallback globalCallback) {
        // Resetting to 0 makes a new run report any nonzero percentage, even one equal to the
        // previous run's last value. A first computed progress of 0 is not reported, because it
        // equals this value.
        mLastUpgradeProgress = 0;
        // Returns at once; the caller learns the outcome only through globalCallback. The
        // constructor's parameter order differs from this method's, and the arguments are passed
        // to match it.
        new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmWare, checkVerifyNum, outputStream, inputStream, globalCallback).start();
    }

    /**
     * Inner, non-static class, so its run calls the enclosing instance's sync method and shares
     * that instance's mLastUpgradeProgress.
     */
    public class UpgradeThread extends Thread {

        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private byte[] mFirmware;
        private final GlobalCallback mUpDateDeviceSoftWareCallback;

        public UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mHardWareVersion = hardWareVersion;
            mSoftWareVersion = softWareVersion;
            mFirmware = firmware;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // Thread.run does nothing for a Thread built without a Runnable, so all the work is in
            // the next call.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, mFirmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only raises the flag. The data loops read it at the top of each pass, so the current
        // wait finishes first. A cancelled exchange ends without any upgrade callback.
        isCancelUpdate = true;
        PrintLog.info(TAG, "cancelUpdateFirmwareRequest", "取消升级。。。。。。。。。。。。。。。。。。。。。。。。。。。。。");
    }

    public void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback) {
        // Clears any earlier cancel, so a cancel made before the thread reaches this line has no
        // effect on this run.
        isCancelUpdate = false;
        // Built once from the target version and handed to whichever exchange is chosen below as
        // the request to send.
        byte[] instruction = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);
        // Parses as a double, so "2.0" picks the CRC path and "1.9" picks the BCC path. A
        // non-numeric string throws before anything is sent.
        double hardWareVersionNumber = Double.parseDouble(hardWareVersion);
        // 硬件版本号不低于2.0时使用CRC校验码升级
        if (hardWareVersionNumber >= 2.0) {
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, instruction);
        } else {
            setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, instruction);
        }
    }

    /**
     * 发送升级指令（带有校验值）
     */
    public void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream,
                                                                  InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback,
                                                                  byte[] firmware, byte[] instruction) {

        // The heartbeat stays off from here until the exchange ends. Every reporting branch
        // below and in the data routine turns it back on.
        HeartBeatConstant.getInstance().setBeat(false);

        // Holds the printer's reply to the request. The same array is later reused as the receive
        // buffer, so its length caps how many bytes each read takes.
        byte[] cmd;
        cmd = DataSend.updateDeviceSoftwareVersionInstructionSend(instruction, outputStream, inputStream);
        // 1.接受到升级请求指令-回复允许升级
        if (DataCheck.isContainData(cmd, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            // The data routine receives the reply array and restores the heartbeat on each of its
            // exits.
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, cmd);
        } else if (DataCheck.isContainData(cmd, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            // 2.接受到升级请求指令-回复拒绝升级
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
            // A refusal reports code 5, and any other or missing reply reports code 6; both end
            // the exchange here.
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            // 3.接受到升级请求指令-未回复
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 发送升级指令（无校验值）
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, GlobalCallback globalCallback, byte[] firmware, byte[] instruction) {
        // The BCC path checks for a cancel before sending the request, which the CRC path does
        // not. The BCC path also never changes the heartbeat.
        if (isCancelUpdate) {
            return;
        }
        byte[] cmd;
        cmd = DataSend.updateDeviceSoftwareVersionInstructionSend(instruction, outputStream, inputStream);
        // 1.接受到升级请求指令-回复允许升级
        if (DataCheck.isContainData(cmd, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            // Allowed: the BCC data loop takes over, reusing the reply array as its buffer.
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(outputStream, inputStream, globalCallback, firmware, cmd);
        } else if (DataCheck.isContainData(cmd, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            // 2.接受到升级请求指令-回复拒绝升级
            globalCallback.sdkCallback(new OnFirmwareUpgrade(5));
        } else {
            // 3.接受到升级请求指令-未回复
            globalCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * 发送升级包数据（带校验值）
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] cmd) {
        // Outcome state: 0 means keep going, 1 means the printer confirmed success, 2 means
        // cancelled, 3 means timeout or bad frame, and 4 means the printer reported failure. The
        // loop below repeats only while this is 0; a cancel breaks out directly.
        int updateResult = 0;
        int length = firmware.length;
        // 累计跳过的无效字节数
        int errorCount = 0;
        try {
            // Called before each wait for a printer reply, with the current buffer.
            DataSend.clearStream(inputStream, cmd);
            // 请求crc CRC-校验码获取指令数据响应包
            byte[] crc;
            // Labelled block. Only a first reply containing the CRC request frame uses break outer
            // to skip the failure report below. A reply without it (plain break) or 100 empty
            // polls falls through to code 6 and returns.
            outer:
            {
                for (int i = 0; i < TIME_OUT; i++) {
                    if (inputStream.available() > 0) {
                        inputStream.read(cmd);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试CRC-获取打印机数据:" + ByteUtil.toHexLog(cmd));
                        // The expected request frame is built fresh and matched anywhere inside
                        // the reply by isContainData.
                        crc = DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC);
                        if (DataCheck.isContainData(cmd, crc)) {
                            break outer;
                        }
                        break;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            DataSend.clearStream(inputStream, cmd);
            // The caller's checkValue string is turned into a frame and written before any
            // firmware data.
            crc = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
            outputStream.write(crc);
            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送固件包crc校验值帧指令:" + ByteUtil.toHexLog(crc));
            DataSend.clearStream(inputStream, cmd);
            // Waits for the printer's first packet request. Whatever arrives is checked only
            // inside the loop below; nothing arriving in about 5 s reports 6.
            boolean received = false;
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    inputStream.read(cmd);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-接收指令:" + ByteUtil.toHexLog(cmd));
                    received = true;
                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!received) {
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            do {
                if (isCancelUpdate) {
                    updateResult = 2;
                    break;
                }
                // Scans for the first 0x55 frame-head byte. For example, a 20-byte cmd starting 00
                // 00 55 55 9A gives i = 2 and errorCount grows by 2. The count keeps growing over
                // all passes and is only logged.
                int i = 0;
                // 确保接收到指定帧
                while (i <= cmd.length - 1) {
                    if (cmd[i] == (byte) 0x55) {
                        break;
                    }
                    errorCount++;
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "错误次数：" + errorCount + "    bytes:" + ByteUtil.toHexLog(cmd));
                    i++;
                }

                // 移除帧头之前的无用数据
                if (i <= cmd.length - 1) {
                    try {
                        ByteBuffer buffer = ByteBuffer.allocate(cmd.length - i);
                        buffer.put(cmd, i, cmd.length - i);
                        cmd = buffer.array();
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "校验结果：" + i + "    bytes:" + ByteUtil.toHexLog(cmd));
                    } catch (Exception e) {
                    }
                }

                // 发送升级包过程中的判断接受到的指令
                int requestResult = updateFirmwareRequestProcessingWithCRC(cmd, length, upDateDeviceSoftWareCallback);
                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "校验结果：" + requestResult + "    bytes:" + ByteUtil.toHexLog(cmd));
                if (requestResult == 0) {
                    // Builds the packet from the request in cmd with mode 0, then unboxes the
                    // List<Byte> into an array for a single write.
                    List<Byte> dataList = DataGenerator.generateSendInstructionWithCrc(cmd, 0, firmware, length);
                    int size = dataList.size();
                    byte[] bytes = new byte[size];
                    for (int j = 0; j < size; j++) {
                        bytes[j] = dataList.get(j);
                    }
                    DataSend.clearStream(inputStream, cmd);
                    outputStream.write(bytes);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送数据:" + ByteUtil.toHexLog(bytes));

                    // Stays true until a reply arrives; no reply in about 5 s sets result 3. A
                    // reply is left in cmd and becomes the next pass's request.
                    boolean needBreak = true;
                    for (int j = 0; j < TIME_OUT; j++) {
                        if (inputStream.available() > 0) {
                            inputStream.read(cmd);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(cmd));
                            needBreak = false;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (needBreak) {
                        updateResult = 3;
                    }
                } else if (requestResult == 1) {
                    // Mode 1 asks the generator for the final packet.
                    List<Byte> dataList = DataGenerator.generateSendInstructionWithCrc(cmd, 1, firmware, length);
                    int size = dataList.size();
                    byte[] bytes = new byte[size];
                    for (int j = 0; j < size; j++) {
                        bytes[j] = dataList.get(j);
                    }
                    DataSend.clearStream(inputStream, cmd);
                    outputStream.write(bytes);

                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送数据:" + ByteUtil.toHexLog(bytes));

                    boolean needBreak = true;
                    for (int j = 0; j < TIME_OUT; j++) {
                        if (inputStream.available() > 0) {
                            inputStream.read(cmd);
                            PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(cmd));
                            // After the last packet, a success frame sets 1 and sends the receipt
                            // confirmation, and a failure frame sets 4. Any other reply leaves the
                            // result at 0, so the loop treats it as a new packet request.
                            needBreak = false;

                            // 发送升级包结束的判断接受到的指令
                            crc = DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC);
                            if (DataCheck.isContainData(cmd, crc)) {
                                updateResult = 1;
                                DataSend.clearStream(inputStream, cmd);
                                outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-B3S固件升级测试-发送确认打印机接收完成数据:" + ByteUtil.toHexLog(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC)));
                                break;
                            }
                            crc = DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC);
                            if (DataCheck.isContainData(cmd, crc)) {
                                updateResult = 4;
                                break;
                            }
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (needBreak) {
                        updateResult = 3;
                    }
                } else {
                    updateResult = 3;
                }
            }
            while (updateResult != 1 && updateResult != 3 && updateResult != 4);

            // Code 8 on success and no callback on cancel. Timeout and printer-reported failure
            // both report 6 here, unlike the BCC path. Every branch turns the heartbeat back on.
            if (updateResult == 1) {
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                HeartBeatConstant.getInstance().setBeat(true);
            } else if (updateResult == 2) {
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                HeartBeatConstant.getInstance().setBeat(true);
            }

        } catch (IOException e) {
            // An IOException from any read or write ends the exchange with code 6 and restores the
            // heartbeat.
            e.printStackTrace();
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 发送升级包数据（无校验值）
     */
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, GlobalCallback globalCallback, byte[] firmware, byte[] cmd) {
        // Same request-and-packet loop as the CRC routine, without the frame-head realignment, the
        // logging and the heartbeat changes.
        int updateResult = 0;
        int length = firmware.length;
        try {
            DataSend.clearStream(inputStream, cmd);
            boolean received = false;
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    inputStream.read(cmd);
                    received = true;
                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!received) {
                globalCallback.sdkCallback(new OnFirmwareUpgrade(6));
                return;
            }
            do {
                if (isCancelUpdate) {
                    updateResult = 2;
                    break;
                }

                // Returns 0 to send the next packet, 1 to send the last one, and -1 on a bad
                // frame, which sets result 3.
                int requestResult = updateFirmwareRequestProcessingWithBBC(cmd, length, globalCallback);
                if (requestResult == 0) {

                    List<Byte> dataList = DataGenerator.generateSendInstructionWithBbc(cmd, 0, firmware, length);
                    int size = dataList.size();
                    byte[] bytes = new byte[size];
                    for (int j = 0; j < size; j++) {
                        bytes[j] = dataList.get(j);
                    }
                    DataSend.clearStream(inputStream, cmd);
                    outputStream.write(bytes);

                    boolean needBreak = true;
                    for (int j = 0; j < TIME_OUT; j++) {
                        if (inputStream.available() > 0) {
                            inputStream.read(cmd);
                            needBreak = false;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (needBreak) {
                        updateResult = 3;
                    }

                } else if (requestResult == 1) {

                    List<Byte> dataList = DataGenerator.generateSendInstructionWithBbc(cmd, 1, firmware, length);
                    int size = dataList.size();
                    byte[] bytes = new byte[size];
                    for (int j = 0; j < size; j++) {
                        bytes[j] = dataList.get(j);
                    }
                    DataSend.clearStream(inputStream, cmd);
                    outputStream.write(bytes);

                    boolean needBreak = true;
                    for (int j = 0; j < TIME_OUT; j++) {
                        if (inputStream.available() > 0) {
                            inputStream.read(cmd);
                            needBreak = false;
                            byte[] result;
                            // Completion replies are matched against fixed Command constants here
                            // instead of generated CRC frames. No confirmation is written back on
                            // success.
                            result = Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS;
                            if (DataCheck.isContainData(cmd, result)) {
                                updateResult = 1;
                                break;
                            }
                            result = Command.UPDATE_DATA_SEND_COMPLETE_FAIL;
                            if (DataCheck.isContainData(cmd, result)) {
                                updateResult = 4;
                                break;
                            }
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // No reply after the last packet in about 5 s is treated as a timeout.
                    if (needBreak) {
                        updateResult = 3;
                    }
                } else {
                    updateResult = 3;
                }
            }
            while (updateResult != 1 && updateResult != 3 && updateResult != 4);

            // Code 8 on success and no callback on cancel; a timeout or bad frame reports 6, and a
            // printer-reported failure reports 4.
            if (updateResult == 1) {
                globalCallback.sdkCallback(new OnFirmwareUpgrade(8));
            } else if (updateResult == 2) {
                // do nothing
            } else if (updateResult == 3) {
                globalCallback.sdkCallback(new OnFirmwareUpgrade(6));
            } else {
                globalCallback.sdkCallback(new OnFirmwareUpgrade(4));
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Reports 6 on a stream failure, with no heartbeat handling on this path.
            globalCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * 发送升级包过程中判断接收到的指令：返回0继续发送，返回1发送最后一包，返回-1为无效指令
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] cmd, int length, GlobalCallback globalCallback) {
        // 发送升级包过程中的判断接受到的指令
        // 1.接受数据升级包数据指令-未成功
        if (!((cmd[0] == (byte) 0x55) && (cmd[1] == (byte) 0x55) && (cmd[2] == (byte) 0x9A) && (cmd[8] == (byte) 0xAA) && (cmd[9] == (byte) 0xAA))) {
            // Rejects a frame unless it starts 55 55 9A and carries AA AA at indexes 8 and 9.
            return -1;
        }

        // 2.接受数据升级包数据指令-bcc校验错误
        if (!(cmd[7] == (byte) (cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6]))) {
            // The check byte at index 7 must equal the XOR of bytes 2 to 6. For example, with 9A
            // 00 03 00 00 it must be 0x99, since 0x9A ^ 0x03 = 0x99.
            return -1;
        }

        // 3.接受数据升级包数据指令-发送成功
        int i = ByteUtil.byte2int(cmd[3]) * 256 + ByteUtil.byte2int(cmd[4]);
        // Bytes 3 and 4 form a big-endian packet index, and each packet covers 200 firmware bytes.
        // For example, with a 10000-byte firmware, index 0x0019 = 25 gives 5000 / 10000 = 0.5, so
        // progress 50.
        int packetLength = 200;
        double v = (i * packetLength);
        double count = v / length;
        NumberFormat ddf1 = new DecimalFormat("#.00");
        String format = ddf1.format(count);
        int progress = (int) (count * 100);
        // Calls back only when the whole percentage changes, so repeated requests for the same
        // index report once.
        if (mLastUpgradeProgress != progress) {
            mLastUpgradeProgress = progress;
            globalCallback.sdkCallback(new OnFirmwareUpgrade(0, progress));
        }

        // 发送升级包中按包发送
        if (i * packetLength < length) {
            // The index is still short of the end. For example, with 1000 bytes, index 4 gives 800
            // < 1000 and returns 0, while index 5 gives 1000, which is not less, and returns 1.
            return 0;
        }
        return 1;
    }

    /**
     * 发送升级包过程中判断接收到的CRC指令：返回0继续发送，返回1发送最后一包，返回-1为无效指令
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] cmd, int length, GlobalCallback upDateDeviceSoftWareCallback) {
        // Indexes up to 12 are read below, so a shorter frame is rejected before any access.
        if (cmd.length < 13) {
            return -1;
        }
        // 校验帧头、帧尾及CRC校验码
        byte[] bytes = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{cmd[2], cmd[3], cmd[4], cmd[5], cmd[6]});
        // Accepts a frame only if it starts 0x55 0x55 0x9A, has 0xAA 0xAA at indexes 11 and 12,
        // and bytes 7 to 10 equal the check value built from bytes 2 to 6. A cmd shorter than 13
        // bytes is rejected above.
        if (!((cmd[0] == (byte) 0x55) && (cmd[1] == (byte) 0x55) && (cmd[2] == (byte) 0x9A) && (cmd[11] == (byte) 0xAA) && (cmd[12] == (byte) 0xAA) && (cmd[7] == bytes[0] && cmd[8] == bytes[1] && cmd[9] == bytes[2] && cmd[10] == bytes[3]))) {
            return -1;
        }

        // Same arithmetic as the BCC check. It writes the same mLastUpgradeProgress, so the reset
        // in setUpdateFirmwareRequest covers both paths.
        int i = ByteUtil.byte2int(cmd[3]) * 256 + ByteUtil.byte2int(cmd[4]);
        int packetLength = 200;
        double v = (i * packetLength);
        double count = v / length;
        NumberFormat ddf1 = new DecimalFormat("#.00");
        String format = ddf1.format(count);
        int progress = (int) (count * 100);
        if (mLastUpgradeProgress != progress) {
            mLastUpgradeProgress = progress;
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(0, progress));
        }

        // The same rule as the BCC check, applied to the index in bytes 3 and 4: 0 while the index
        // times 200 is below the firmware length, 1 once it reaches it.
        if (i * packetLength < length) {
            return 0;
        }

        return 1;
    }
}
