/*
 * Writes settings to a B16 printer and runs its CRC-framed firmware upgrade, on top of the D11
 * setter. Label type, calibration and density are checked against the values this printer accepts,
 * and bad values are rejected with -3 before anything is sent. An upgrade starts in
 * setUpdateFirmwareRequest, which resets progress and starts an UpgradeThread; that thread calls
 * setUpdateFirmwareRequestSync, which clears the inherited cancel flag and hands off to the
 * inherited CRC upgrade routine. The chunk exchange in
 * sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck uses
 * updateFirmwareRequestProcessingWithCRC to read each printer acknowledgement, shares
 * mLastUpgradeProgress and isCancelUpdate with it, and reports outcomes only through
 * GlobalCallback.
 */
package com.melbebex.www.jcprintersdk.printer.b16;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class B16PrinterInfoSetter extends D11PrinterInfoSetter {
    private static final String TAG = "B16PrinterInfoSetter";

    /**
     * The accepted density range is -2 to 3 inclusive: 3 and -2 are sent, while 4 or -3 give -3
     * without any write.
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 3;
    private static final int MIN_PRINT_DENSITY_LEVEL = -2;

    public B16PrinterInfoSetter(int protocol) {
        super(protocol);
    }

    @Override
    public int setLabelType(int labelType, String deviceName, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Below protocol 2 only label types 1 and 5 are accepted, so protocol 1 with type 2 gives
        // -3; from protocol 2 on, any type is passed to the printer.
        if (protocol < 2 && labelType != 1 && labelType != 5) {
            return -3;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
    }

    @Override
    public int setPositioningCalibration(int labelType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Calibration is limited to label types 1 and 5 whatever the protocol.
        if (labelType != 1 && labelType != 5) {
            return -3;
        }
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(labelType, outputStream, inputStream);
    }

    @Override
    public int setPrinterDensity(String deviceName, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (density > MAX_PRINT_DENSITY_LEVEL || density < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream);
    }

    @Override
    public void setUpdateFirmwareRequestSync(String upDateDeviceSoftWareVersion, String checkData, String methodType, byte[] firmware, String checkValue, OutputStream outputStream,
                                             InputStream inputStream, GlobalCallback callback) {
        // Cleared first so a cancellation left over from an earlier upgrade does not stop this one
        // on its first loop pass. Only the version (turned into the start instruction by
        // generateUpdateFirmwareInstruction), the check value and the firmware bytes go on to the
        // transfer.
        isCancelUpdate = false;
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream,
                inputStream, callback, firmware, DataGenerator.generateUpdateFirmwareInstruction(false, upDateDeviceSoftWareVersion));
    }

    @Override
    public void setUpdateFirmwareRequest(String upDateDeviceSoftWareVersion, String checkData, String methodType, byte[] firmware, String checkValue, OutputStream outputStream,
                                         InputStream inputStream, GlobalCallback callback) {
        // Reset so the last percentage reported by an earlier upgrade does not hide equal values
        // now; a progress of 0 is then never reported, since the callback fires only on change.
        mLastUpgradeProgress = 0;
        // Returns at once; the upgrade runs on this thread, and its result arrives only through
        // callback.
        UpgradeThread upgradeThread = new UpgradeThread(upDateDeviceSoftWareVersion, methodType, checkData, firmware, checkValue, outputStream,
                inputStream, callback);
        upgradeThread.start();
    }

    /**
     * 升级固件线程
     */
    public class UpgradeThread extends Thread {
        /**
         * Arguments captured at start and handed unchanged to setUpdateFirmwareRequestSync from
         * run.
         */
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;

        private final GlobalCallback mUpDateDeviceSoftWareCallback;

        public UpgradeThread(String upDateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion,
                             byte[] firmware, String checkValue, OutputStream outputStream,
                             InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = upDateDeviceSoftWareVersion;
            this.mHardWareVersion = hardWareVersion;
            this.mSoftWareVersion = softWareVersion;
            this.firmware = firmware;
            this.mCheckValue = checkValue;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // Thread.run does nothing here because the thread has no Runnable target; the real
            // work is the next call, which blocks this thread until the upgrade ends.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, firmware, mCheckValue, mOutputStream,
                    mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * Runs the transfer after the start instruction: it waits for the printer's CRC request, sends
     * mCheckValue, then trades firmware chunks for acknowledgements until the printer confirms or
     * rejects completion. Each wait polls available() up to 100 times with 50 ms sleeps, about 5
     * seconds. Every return path calls HeartBeatConstant.setBeat(true). Outcomes are reported as
     * OnFirmwareUpgrade 8 for success, 4 for rejection and 6 for a timeout, unexpected reply or
     * exception; a cancel reports nothing.
     */
    @Override
    public void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String mCheckValue, OutputStream mOutputStream,
                                                                      InputStream mInputStream, GlobalCallback mUpdateDeviceSoftWareCallback, byte[] firmware, byte[] receivedByte) {
        int firmwareLength = firmware.length;

        try {
            // Drops stale bytes so an old reply is not read as the printer's CRC request.
            DataSend.clearStream(mInputStream, receivedByte);

            //接收CRC检查
            for (int i = 0; i < 100; i++) {
                // The first data to arrive decides the outcome: if it does not contain the
                // REQUEST_CRC frame, the upgrade ends with code 6 instead of waiting for another
                // read.
                if (mInputStream.available() > 0) {
                    mInputStream.read(receivedByte);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receivedByte));
                    if (DataCheck.isContainData(receivedByte, DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                        //清空缓存
                        DataSend.clearStream(mInputStream, receivedByte);

                        byte[] realData = DataGenerator.generateCyclicRedundancyCheckSendInstruction(mCheckValue);
                        mOutputStream.write(realData);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck",
                                "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(realData));

                        // Cleared again after writing so that only the printer's answer to the
                        // check value is read next.
                        DataSend.clearStream(mInputStream, receivedByte);

                        //接收请求结果状态
                        for (int j = 0; j < 100; j++) {
                            if (mInputStream.available() > 0) {
                                mInputStream.read(receivedByte);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receivedByte));
                                // If the buffer does not start with 55 55 9A, up to five more
                                // frames are read into receivedByte until one does; whatever the
                                // buffer then holds is what the loop below processes first.
                                isCrcAll(receivedByte, mCheckValue, mOutputStream, mInputStream);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receivedByte));

                                //确认发送状态 0继续 1成功 2取消 3超时或数据异常 4升级失败
                                int checkConfirmStatus = 0;
                                // Each pass interprets the frame in receivedByte. A continue in
                                // this do-while jumps to the condition, so while the status is
                                // still 0 the next reply is processed; statuses 1, 3 and 4 end the
                                // loop, and a cancel leaves it by break with status 2.
                                sendLoop:
                                do {
                                    //判断是不是取消升级
                                    if (isCancelUpdate) {
                                        checkConfirmStatus = 2;
                                        break;
                                    }

                                    //处理打印机返回数据 -1数据异常 0继续发送 1发送完成
                                    int updateFirmwareResultWithCrc = updateFirmwareRequestProcessingWithCRC(receivedByte, firmwareLength, mUpdateDeviceSoftWareCallback);
                                    //数据异常时再读取几次
                                    if (updateFirmwareResultWithCrc == -1) {
                                        for (int k = 0; k < 5; k++) {
                                            if (waitResponse(mInputStream)) {
                                                mInputStream.read(receivedByte);
                                                updateFirmwareResultWithCrc = updateFirmwareRequestProcessingWithCRC(receivedByte, firmwareLength, mUpdateDeviceSoftWareCallback);
                                                if (updateFirmwareResultWithCrc != -1) {
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Result 0 means more data is wanted, so the next chunk is
                                    // built from the printer's acknowledgement frame and written,
                                    // and the loop waits about 5 seconds for the next reply.
                                    if (updateFirmwareResultWithCrc == 0) {
                                        //继续发送数据
                                        List<Byte> realDeviceUpdateFirmwareDataSend = DataGenerator.generateSendInstructionWithCrc(receivedByte,
                                                0, firmware, firmwareLength);
                                        // Copies the List<Byte> into a byte array for
                                        // OutputStream.write.
                                        int realSize = realDeviceUpdateFirmwareDataSend.size();
                                        byte[] realFinalData = new byte[realSize];
                                        for (int b = 0; b < realSize; b++) {
                                            realFinalData[b] = realDeviceUpdateFirmwareDataSend.get(b);
                                        }
                                        // Cleared before writing so that the reply read afterwards
                                        // belongs to this chunk.
                                        DataSend.clearStream(mInputStream, receivedByte);
                                        mOutputStream.write(realFinalData);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck",
                                                "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(realFinalData));

                                        //等待打印机回复
                                        for (int m = 0; m < 100; m++) {
                                            if (mInputStream.available() > 0) {
                                                mInputStream.read(receivedByte);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receivedByte));
                                                // Any reply restarts the loop; its contents are
                                                // checked by updateFirmwareRequestProcessingWithCRC
                                                // on the next pass.
                                                continue sendLoop;
                                            } else {
                                                try {
                                                    Thread.sleep(50);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else if (updateFirmwareResultWithCrc == 1) {
                                        //发送完成数据
                                        List<Byte> realDeviceUpdateFirmwareDataSend = DataGenerator.generateSendInstructionWithCrc(receivedByte,
                                                1, firmware, firmwareLength);
                                        // Result 1 means the acknowledged byte count has reached
                                        // the firmware length, so the completion frame is sent
                                        // instead of a chunk.
                                        int realSize = realDeviceUpdateFirmwareDataSend.size();
                                        byte[] realFinalData = new byte[realSize];
                                        for (int b = 0; b < realSize; b++) {
                                            realFinalData[b] = realDeviceUpdateFirmwareDataSend.get(b);
                                        }
                                        DataSend.clearStream(mInputStream, receivedByte);
                                        mOutputStream.write(realFinalData);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck",
                                                "SDK-功能测试-d11固件升级-发送升级完成数据:" + ByteUtil.toHexLog(realFinalData));

                                        //等待打印机回复
                                        for (int m = 0; m < 100; m++) {
                                            if (mInputStream.available() > 0) {
                                                mInputStream.read(receivedByte);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck",
                                                        "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receivedByte));
                                                //判断对应CRC 操作成功
                                                if (DataCheck.isContainData(receivedByte,
                                                        DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                                    //清空数据流
                                                    DataSend.clearStream(mInputStream, receivedByte);
                                                    //发送升级成功确认
                                                    byte[] realDataI = DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                                    // On the success frame, the printer is sent the
                                                    // confirmation frame, and status 1 ends the loop
                                                    // with callback 8.
                                                    mOutputStream.write(realDataI);
                                                    checkConfirmStatus = 1;
                                                    continue sendLoop;
                                                }
                                                // The failure frame gives status 4 and callback 4;
                                                // any other reply leaves the status at 0, so the
                                                // loop treats that reply as a new acknowledgement.
                                                if (DataCheck.isContainData(receivedByte,
                                                        DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                                    //操作失败
                                                    checkConfirmStatus = 4;
                                                }
                                                continue sendLoop;
                                            } else {
                                                try {
                                                    Thread.sleep(50);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    // Reached when a send got no reply within about 5 seconds or
                                    // the frame stayed unparsable: status 3, reported as code 6.
                                    checkConfirmStatus = 3;
                                } while (checkConfirmStatus != 1 && checkConfirmStatus != 3 && checkConfirmStatus != 4);

                                // Maps the status to the callback: 1 gives 8, 3 gives 6, 4 goes
                                // through default and gives 4, and a cancel (2) reports nothing.
                                switch (checkConfirmStatus) {
                                    case 1:
                                        mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                                        break;
                                    case 2:
                                        break;
                                    case 3:
                                        mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                                        break;
                                    default:
                                        mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(4));
                                        break;
                                }
                                // The heartbeat is switched back on before leaving, whatever the
                                // outcome.
                                HeartBeatConstant.getInstance().setBeat(true);
                                return;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // No status reply arrived within about 5 seconds of sending the check
                        // value.
                        mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Nothing arrived at all within about 5 seconds of starting.
            mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException e) {
            // Stream errors here, and any other exception in the next handler (such as an
            // out-of-range index), end the upgrade with code 6.
            e.printStackTrace();
            mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (Exception e) {
            e.printStackTrace();
            mUpdateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * Parses one acknowledgement frame and returns 0 when more firmware remains, 1 when all of it
     * has been acknowledged, and -1 for a frame that fails the checks or is cut short. The frame
     * is located by its 55 55 9A start. From there, bytes 3-4 hold the acknowledged packet count
     * high byte first, bytes 7-10 hold a CRC over bytes 2-6, and bytes 11-12 must be AA AA.
     */
    @Override
    public int updateFirmwareRequestProcessingWithCRC(byte[] realData, int firmwareLength, GlobalCallback callback) {
        byte[] headData = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x9A};
        int start = getByteIndexOf(realData, headData);
        try {
            // Built before the checks, so a frame too short for these offsets throws here and is
            // caught, giving -1.
            byte[] needCheckData = new byte[]{
                    realData[start + 2],
                    realData[start + 3],
                    realData[start + 4],
                    realData[start + 5],
                    realData[start + 6],
            };
            byte[] crcData = DataGenerator.generateCyclicRedundancyCheckInstruction(needCheckData);
            PrintLog.info(TAG, "needCheckData", "result:" + ByteUtil.toHexLog(needCheckData));
            PrintLog.info(TAG, "checkedData", "result:" + ByteUtil.toHexLog(crcData));

            if (realData[start] == (byte) 0x55 &&
                    realData[start + 1] == (byte) 0x55 &&
                    realData[start + 2] == (byte) 0x9A &&
                    realData[start + 11] == (byte) 0xAA &&
                    realData[start + 12] == (byte) 0xAA &&
                    realData[start + 7] == crcData[0] &&
                    realData[start + 8] == crcData[1] &&
                    realData[start + 9] == crcData[2] &&
                    realData[start + 10] == crcData[3]) {
                // Each acknowledged packet stands for 200 firmware bytes. For bytes 0x01 0x2C the
                // count is 300, so 60000 bytes; with 120000 bytes of firmware that is 0.5, or
                // progress 50, and 0 is returned because 60000 < 120000.
                int firmwarePackedBytes = ByteUtil.byte2int(realData[start + 3]) * 256 + ByteUtil.byte2int(realData[start + 4]);
                int haveDealFileLength = firmwarePackedBytes * 200;
                double percentage = (double) haveDealFileLength / (double) firmwareLength;

                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.format(percentage);
                // The cast truncates, so 0.499 gives 49.
                int progress = (int) (percentage * 100);

                // Progress is reported only when the whole-percent value changes.
                if (mLastUpgradeProgress != progress) {
                    mLastUpgradeProgress = progress;
                    callback.sdkCallback(new OnFirmwareUpgrade(0, progress));
                }
                //处理固件包还没发送完 发送下一个
                if (haveDealFileLength < firmwareLength) {
                    PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:0");
                    return 0;
                } else {
                    PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:1");
                    return 1;
                }
            }

        } catch (Exception e) {
        }
        PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:-1");
        return -1;
    }

    /**
     * Polls available() up to 100 times with 10 ms sleeps, about 1 second, and returns true as
     * soon as data is waiting, without reading it; false means nothing arrived. An IOException
     * from available() propagates to the caller.
     */
    public static boolean waitResponse(InputStream inputStream) throws IOException {
        int count = 100;
        while (count > 0) {
            if (inputStream.available() > 0) {
                return true;
            } else {
                count--;
                SystemClock.sleep(10);
            }
        }
        return false;
    }

    /**
     * Returns whether receivedByte starts with 55 55 9A at index 0, unlike
     * updateFirmwareRequestProcessingWithCRC, which searches for that start. If it does not, up to
     * five tries follow, each waiting about 1 second for data and reading a new frame; an
     * exception stops the tries and returns the last result.
     */
    private boolean isCrcAll(byte[] receivedByte, String mCheckValue, OutputStream mOutputStream,
                             InputStream mInputStream) {
        boolean all = (receivedByte[0] == (byte) 0x55 && receivedByte[1] == (byte) 0x55 && receivedByte[2] == (byte) 0x9A);
        if (!all) {
            for (int m = 0; m < 5; m++) {
                try {
                    if (waitResponse(mInputStream)) {
                        mInputStream.read(receivedByte);
                        PrintLog.info(TAG, "isCrcAll", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receivedByte));
                        all = (receivedByte[0] == (byte) 0x55 && receivedByte[1] == (byte) 0x55 && receivedByte[2] == (byte) 0x9A);
                        if (all) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return all;
    }

}
