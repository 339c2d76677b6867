/*
 * Sends settings commands to one printer over its input and output streams, and runs a firmware
 * upgrade on a background thread. Most setters check their argument or the protocol level given to
 * the constructor, return -3 to refuse, and otherwise pass the call to DataSend. The upgrade
 * starts in setUpdateFirmwareRequest, which starts an UpgradeThread. That thread sends the upgrade
 * request, answers the printer's checksum request, then sends firmware packets for as long as the
 * printer keeps asking for them. Progress and outcome go to the GlobalCallback, and the shared
 * heartbeat flag is set back to true on each exit path.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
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
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class B21PrinterInfoSetter implements PrinterInfoSetter {
    /**
     * When protocol is below 2, label types are accepted only from 1 to 5, and type 4 is refused.
     */
    private static final int MIN_LABEL_TYPE = 1;
    private static final int NO_SUPPORT_LABEL_TYPE = 4;
    private static final int MAX_LABEL_TYPE = 5;
    /**
     * Density is accepted only from -2 to 5 inclusive, whatever the protocol.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = -2;
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;
    /**
     * The auto shut-down level is accepted only from 1 to 4 inclusive.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    // 等待接受数据的轮询次数，每次50ms
    private static final int TIME_OUT = 100;
    private static final String TAG = "B21PrinterInfoSetter";
    /**
     * Static, so one cancel request reaches every instance. It is volatile because the caller's
     * thread sets it while the upgrade thread polls it.
     */
    private static volatile boolean isCancelUpdate = false;
    /**
     * Protocol level of the connected printer. Below 2 turns off cloud parameters and setVoice and
     * turns on label type checks. Exactly 0 turns off device and Bluetooth voice.
     */
    int protocol;

    public B21PrinterInfoSetter(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Last progress value sent to the callback, so that repeated packets at the same percentage do
     * not fire duplicate callbacks.
     */
    private int mLastUpgradeProgress;

    @Override
    public int setAntiLevel(int i, OutputStream outputStream, InputStream inputStream, Callback callback) {
        //防重等级 不支持
        return -3;
    }

    @Override
    public int setVolumeLevel(int i, OutputStream outputStream, InputStream inputStream) {
        //设置音量大小 不支持
        return -3;
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // There is no range check here, so the result is whatever the DataSend reset call returns.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream);
    }

    @Override
    public int setLabelType(int labelType, String labelSize, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Label type is checked only for protocol 0 or 1. From protocol 2 any value goes straight
        // to the printer.
        if (protocol < 2) {
            // 不支持的纸张类型
            if (labelType == NO_SUPPORT_LABEL_TYPE) {
                return -3;
            }
            // 控制范围
            if (labelType > MAX_LABEL_TYPE) {
                return -3;
            }
            if (labelType < MIN_LABEL_TYPE) {
                return -3;
            }
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
    }

    @Override
    public int setPrinterDensity(String deviceType, int density, OutputStream outputStream,
                                 InputStream inputStream, Callback callback) {
        // For example, density 6 or -3 returns -3 and nothing is written to the stream.
        if (density > MAX_PRINT_DENSITY_LEVEL || density < MIN_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream);
    }

    @Override
    public int setPrinterLanguage(int i, OutputStream outputStream, InputStream inputStream, Callback callback) {
        //设置打印机语言 不支持
        return -3;
    }

    @Override
    public int setPrintMode(int i, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only mode 1 is accepted, and it returns 0 without sending any command. Every other mode
        // returns -3.
        if (i == 1) {
            return 0;
        }
        return -3;
    }

    @Override
    public int setDeviceVoice(int i, OutputStream outputStream, InputStream inputStream) {
        // With protocol 0 nothing is sent. Any other protocol forwards the value unchecked.
        if (protocol == 0) {
            return -3;
        }
        return DataSend.setDeviceVoiceSend(i, outputStream, inputStream);
    }

    @Override
    public int setBluetoothVoice(int i, OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0) {
            return -3;
        }
        return DataSend.setBluetoothVoiceSend(i, outputStream, inputStream);
    }

    @Override
    public int setLabelMaterial(int i, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // 纸张材质
        return -3;
    }

    @Override
    public int setPrinterSpeed(int i, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // 设置打印机打印速度
        return -3;
    }

    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream outputStream,
                                          InputStream inputStream, Callback callback) {
        // For example, time 0 or 5 is refused with -3 and nothing is sent.
        if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL || time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, outputStream,
                inputStream);
    }

    @Override
    public int setPositioningCalibration(int i, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(i, outputStream,
                inputStream);
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> cloudParams, OutputStream outputStream, InputStream inputStream) {
        // Below protocol 2 an empty BaseResult comes back and nothing is sent. Otherwise the
        // DataSend result is wrapped.
        if (protocol < 2) {
            return new BaseResult();
        }
        return new BaseResult(DataSend.setCloudParam(cloudParams, outputStream, inputStream));
    }

    @Override
    public int setVoice(OutputStream outputStream, InputStream inputStream) {
        // Needs protocol 2 or higher. Lower levels return -3 and send nothing.
        if (protocol < 2) {
            return -3;
        }
        return DataSend.setVoiceSend(outputStream, inputStream);
    }

    /**
     * Inner class, so it calls the outer instance's upgrade method and shares its progress field
     * and the static cancel flag. It only holds the arguments until run.
     */
    public class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mSoftwareVersion;
        private final String mHardWareVersion;
        private byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final GlobalCallback mUpDateDeviceSoftWareCallback;

        public UpgradeThread(String mUpdateDeviceSoftWareVersion, String mHardWareVersion, String mSoftwareVersion,
                             byte[] firmware, String mCheckValue, OutputStream mOutputStream,
                             InputStream mInputStream, GlobalCallback mUpDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = mUpdateDeviceSoftWareVersion;
            this.mSoftwareVersion = mSoftwareVersion;
            this.mHardWareVersion = mHardWareVersion;
            this.firmware = firmware;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            // The whole request, checksum and packet exchange blocks this thread, not the
            // caller's.
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion,
                    mSoftwareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion,
                                         String softwareVersion, byte[] firmware,
                                         String checkValue, OutputStream outputStream,
                                         InputStream inputStream,
                                         GlobalCallback upDateDeviceSoftWareCallback) {
        // Progress is reset on the caller's thread before start(), so the new thread sees 0 and
        // the first progress value above 0 is always reported.
        mLastUpgradeProgress = 0;
        new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, softwareVersion, firmware,
                checkValue, outputStream, inputStream,
                upDateDeviceSoftWareCallback).start();
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the flag. The upgrade thread checks it before sending the request and at the
        // top of each pass of the packet loop, so a packet already in progress is finished first.
        isCancelUpdate = true;
    }

    private void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion,
                                              String softwareVersion, byte[] firmware,
                                              String checkValue, OutputStream outputStream,
                                              InputStream inputStream,
                                              GlobalCallback upDateDeviceSoftWareCallback) {

        // The flag is cleared when the upgrade thread begins, so a cancel made before this point
        // is lost. Cancel only works once the thread is running.
        isCancelUpdate = false;
        // The request instruction is built from the target version with the first flag false. Its
        // reply is checked against check frames built with the same false flag.
        byte[] byUpdateMode = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream,
                upDateDeviceSoftWareCallback, firmware, byUpdateMode);
    }

    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream,
                                                                   InputStream inputStream,
                                                                   GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware,
                                                                   byte[] byUpdateMode) {
        // A cancel seen here ends the upgrade before anything is sent and makes no callback. Only
        // the heartbeat flag is restored.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        byte[] data = DataSend.updateDeviceSoftwareVersionInstructionSend(byUpdateMode, outputStream,
                inputStream);
        // The reply is matched first against the accepted frame (check 0), then the aborted frame
        // (check 1), then a busy reply. Anything else counts as a failed request.
        if (DataCheck.isContainData(data, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            //请求升级成功，发送升级数据
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream,
                    upDateDeviceSoftWareCallback, firmware);
        } else if (DataCheck.isContainData(data, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            //设备中止升级模式
            HeartBeatConstant.getInstance().setBeat(true);
            // The printer aborting and the printer being busy both report status 5.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
        } else if (DataCheck.isContainDataBusy(data)) {
            // 打印机正忙
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
        } else {
            //请求升级异常
            HeartBeatConstant.getInstance().setBeat(true);
            // An unknown or empty reply reports status 6, the same status as the communication
            // failures later in the upgrade.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream,
                                                                       InputStream inputStream,
                                                                       GlobalCallback
                                                                               upDateDeviceSoftWareCallback, byte[] firmware) {
        // isRead marks that a wait loop saw data before its timeout. bytesRead keeps the
        // available() count from that moment.
        int isRead = 0;
        byte[] returnBuff = new byte[20];
        int bytesRead = 0;
        // The firmware length is the denominator for progress and the limit that decides when the
        // final packet goes out.
        int nReadSize = firmware.length;
        try {
            //查看返回值
            int j;
            // Waits up to about 5 s for the printer's first message after it accepted the upgrade.
            for (j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    bytesRead = inputStream.available();
                    isRead = 1;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (isRead == 1) {
                if (bytesRead > 0) {
                    // The buffer is sized to the bytes available when data first appeared. Bytes
                    // that arrive later are not part of this single read.
                    returnBuff = new byte[bytesRead];
                }
                // The printer is expected to ask for the checksum first. Any other first message
                // ends the upgrade with status 6.
                inputStream.read(returnBuff);
                PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + ByteUtil.toHexLog(returnBuff));
                //判断是否发送的是请求重传signalling
                if (DataCheck.isContainData(returnBuff, DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                    //发送重传的校验和标识
                    DataSend.clearStream(inputStream, returnBuff);
                    // The checksum reply is built from the caller's checkValue string, so the
                    // printer checks the firmware against that value and not one computed here.
                    byte[] sendData = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
                    byte[] readBuffresult;
                    outputStream.write(sendData);
                    PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据:" + ByteUtil.toHexLog(sendData));
                    //清空一遍流
                    DataSend.clearStream(inputStream, returnBuff);
                    //循环100*50毫秒，取校验后的返回值
                    bytesRead = 0;
                    // The counters are reset so the wait below measures only the reply to the
                    // checksum.
                    isRead = 0;
                    for (j = 0; j < TIME_OUT; j++) {
                        if (inputStream.available() > 0) {
                            bytesRead = inputStream.available();
                            isRead = 1;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isRead == 1) {
                        if (bytesRead > 0) {
                            // At least 13 bytes are allocated because
                            // updateFirmwareRequestProcessingWithCrc reads indexes 0 to 12. A
                            // 5-byte reply still gets a 13-byte zero-filled buffer.
                            readBuffresult = new byte[Math.max(bytesRead, 13)];
                        } else {
                            readBuffresult = returnBuff;
                        }
                        // readFrame gathers up to 13 bytes over several reads, since a single read
                        // may return only part of the printer's frame.
                        readFrame(inputStream, readBuffresult);
                        PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + ByteUtil.toHexLog(readBuffresult));
                        int sendStatus = -1;
                        // Each pass reads the printer's latest request in readBuffresult, answers
                        // it with a packet, and reads the next request into the same buffer. The
                        // loop ends only when sendStatus becomes 1, 2, 3 or 4.
                        while (true) {
                            // Cancel is checked once per packet and gives status 2, which sends no
                            // callback.
                            if (isCancelUpdate) {
                                sendStatus = 2;
                                break;
                            }
                            // Returns 0 while the requested offset is still inside the firmware, 1
                            // once it reaches the end, and -1 for a malformed frame. It also
                            // reports progress.
                            int sendByte = updateFirmwareRequestProcessingWithCrc(readBuffresult, nReadSize, upDateDeviceSoftWareCallback);
                            // A break inside this switch leaves only the switch. The status check
                            // after it is what ends the while loop.
                            switch (sendByte) {
                                case 0:
                                    //打印机还没有发送完数据,继续发送
                                    List<Byte> data1 = DataGenerator.generateSendInstructionWithCrc(readBuffresult, 0, firmware, nReadSize);
                                    // The packet comes back as a List of Byte and is copied into a
                                    // byte array so it can be written in one call.
                                    int size = data1.size();
                                    byte[] bytes = new byte[size];
                                    for (int i = 0; i < size; i++) {
                                        bytes[i] = data1.get(i);
                                    }
                                    DataSend.clearStream(inputStream, readBuffresult);
                                    outputStream.write(bytes);
                                    PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯-发送数据:" + ByteUtil.toHexLog(bytes));
                                    //循环100*50毫秒，取返回
                                    isRead = 0;
                                    // Waits up to about 5 s for the printer's next request.
                                    // Silence gives status 3.
                                    for (j = 0; j < TIME_OUT; j++) {
                                        if (inputStream.available() > 0) {
                                            isRead = 1;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (isRead == 1) {// 成功读到流信息
                                        readFrame(inputStream, readBuffresult);
                                        PrintLog.info(TAG, "", "SDK-功能测试-升级测试-读取数据:" + ByteUtil.toHexLog(readBuffresult));
                                    } else {
                                        // A missing reply ends the loop with status 3, which
                                        // reports status 6.
                                        sendStatus = 3;
                                        break;
                                    }
                                    break;
                                case 1:
                                    //打印机已经完成数据发送
                                    List<Byte> data2 = DataGenerator.generateSendInstructionWithCrc(readBuffresult, 1, firmware, nReadSize);
                                    // Mode 1 asks the generator for the final packet for the
                                    // offset the printer requested.
                                    int size1 = data2.size();
                                    byte[] bytes1 = new byte[size1];
                                    for (int i = 0; i < size1; i++) {
                                        bytes1[i] = data2.get(i);
                                    }
                                    //清空一遍流
                                    DataSend.clearStream(inputStream, readBuffresult);
                                    outputStream.write(bytes1);
                                    PrintLog.info(TAG, "", "SDK-功能测试-升级测试-写数据:" + ByteUtil.toHexLog(bytes1));
                                    //循环100*50毫秒，取返回
                                    isRead = 0;
                                    for (j = 0; j < TIME_OUT; j++) {
                                        if (inputStream.available() > 0) {
                                            isRead = 1;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (isRead == 1) {
                                        // A single read of whatever is available fills the buffer,
                                        // not readFrame's 13-byte accumulation.
                                        inputStream.read(readBuffresult);
                                        PrintLog.info(TAG, "", "SDK-功能测试-升级测试-接受打印机数据:" + ByteUtil.toHexLog(readBuffresult));
                                    } else {
                                        sendStatus = 3;
                                        break;
                                    }
                                    //判断最后的标识数据
                                    if (DataCheck.isContainData(readBuffresult, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                        // The success frame sets status 1, and the confirmation
                                        // frame is written before the loop exits.
                                        sendStatus = 1;
                                        //清空一遍流
                                        DataSend.clearStream(inputStream, readBuffresult);
                                        //发送通讯
                                        outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                        PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯:" + ByteUtil.toHexLog(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC)));
                                    } else if (DataCheck.isContainData(readBuffresult, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                        // The failure frame gives status 4, which reports status 4
                                        // as a firmware check failure. If neither frame is found,
                                        // status stays -1 and the loop checks the same buffer
                                        // again.
                                        sendStatus = 4;
                                        break;
                                    }
                                    break;
                                // A frame that fails the header, trailer or check-byte test ends
                                // the loop with status 3.
                                case -1:
                                    //返回字符串不对
                                    sendStatus = 3;
                                    break;
                            }
                            // Status 2, from a cancel, already left the loop through its own
                            // break, so only 1, 3 and 4 need to be checked here.
                            if (sendStatus == 3 || sendStatus == 1 || sendStatus == 4) {
                                break;
                            }
                        }
                        //回调升级状况
                        if (sendStatus == 1) {
                            //升级成功
                            HeartBeatConstant.getInstance().setBeat(true);
                            // After the loop sendStatus is 1, 2, 3 or 4, so the final else handles
                            // only 4. Each branch sets the heartbeat flag back to true.
                            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                        } else if (sendStatus == 3) {
                            //发送升级数据通讯异常
                            PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯异常是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                            // The status is logged before the heartbeat flag is changed, so the
                            // log shows its value while the upgrade was still running.
                            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                            HeartBeatConstant.getInstance().setBeat(true);
                        } else if (sendStatus == 2) {
                            //取消升级
                            HeartBeatConstant.getInstance().setBeat(true);
                        } else {
                            //固件校验失败
                            PrintLog.info(TAG, "", "SDK-功能测试-升级测试-固件校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(4));
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                    } else {
                        //发送升级数据通讯异常
                        PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                        HeartBeatConstant.getInstance().setBeat(true);
                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                    }
                } else {
                    //发送升级数据通讯异常
                    PrintLog.info(TAG, "", "SDK-功能测试-升级测试-打印机crc校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                    //若失败
                    upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                //发送升级数据通讯异常
                PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机超时退出数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                // No first message within about 5 s reports status 6.
                HeartBeatConstant.getInstance().setBeat(true);
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            }
        } catch (IOException e) {
            e.printStackTrace();
            //发送升级数据通讯异常
            //若失败
            PrintLog.info(TAG, "", "SDK-功能测试-升级测试-发送升级数据通讯-异常退出是否心跳：" + HeartBeatConstant.getInstance().isBeat());
            // Any write or read failure anywhere in the exchange ends here with status 6, and the
            // heartbeat is restored.
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * 校验打印机的数据请求并回调升级进度
     *
     * @param returnBuff 打印机返回的数据
     *
     * @return 0继续发送，1发送最后一包，-1返回数据无效
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] returnBuff, int nReadSize, GlobalCallback upDateDeviceSoftWareCallback) {
        // Bytes 2 to 6 of the frame are passed to the check generator. Its first four bytes must
        // then equal frame bytes 7 to 10.
        byte[] result_data = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{returnBuff[2],
                returnBuff[3], returnBuff[4], returnBuff[5], returnBuff[6]});
        // A valid frame needs fixed values at bytes 0, 1, 2, 11 and 12 and matching check bytes at
        // 7 to 10, so the buffer must hold at least 13 bytes.
        if (returnBuff[0] == (byte) 0x55 && returnBuff[1] == (byte) 0x55 && returnBuff[2] == (byte) 0x9A && returnBuff[11] == (byte) 0xAA && returnBuff[12] == (byte) 0xAA && returnBuff[7] == result_data[0] && returnBuff[8] == result_data[1] && returnBuff[9] == result_data[2] && returnBuff[10] == result_data[3]) {
            int current = ByteUtil.byte2int(returnBuff[3]);
            // Bytes 3 and 4 form a big-endian packet number. For example, byte 3 = 1 and byte 4 =
            // 4 give 1*256+4 = 260.
            int nDataLen = current * 256 + ByteUtil.byte2int(returnBuff[4]);

            // Packet number times 200 gives the byte offset. With a 10000-byte firmware, packet 25
            // gives 5000, dValue 0.5 and progress 50. Packet 50 gives 10000 and returns 1.
            int currentIndex = nDataLen * 200;
            double dValue = (double) currentIndex / nReadSize;
            DecimalFormat decimalFormat = new DecimalFormat("#.00");//格式化返回数
            decimalFormat.format(dValue);

            int scale = (int) (dValue * 100);
            int progress = scale;
            // The callback fires only when the whole-percent value changes. Repeats of the same
            // packet number report nothing.
            if (mLastUpgradeProgress != progress) {
                mLastUpgradeProgress = progress;
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(0, progress));
            }
            // An offset below the firmware length means more packets are needed. An offset at or
            // past the end selects the final packet.
            if (currentIndex < nReadSize) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Collects one reply frame into buf and returns the number of bytes read. The caller's earlier
     * availability check is not relied on.
     */
    private int readFrame(InputStream inputStream, byte[] buf) throws IOException {
        // Zeroing first means a short frame leaves zeros in the unread bytes instead of old data
        // from the last frame.
        Arrays.fill(buf, (byte) 0);
        int total = 0;
        // Stops once 13 bytes are in or the buffer is full, whichever comes first. Each pass
        // counts toward the 100-pass limit, whether it reads or sleeps 50 ms.
        for (int j = 0; j < TIME_OUT && total < 13 && total < buf.length; j++) {
            int avail = inputStream.available();
            if (avail > 0) {
                // Reads no more than is available and no more than the room left. With a 20-byte
                // buffer, reading 8 and then 6 bytes stops at a total of 14.
                int n = inputStream.read(buf, total, Math.min(avail, buf.length - total));
                // End of stream stops collecting, and the bytes read so far are kept.
                if (n < 0) {
                    break;
                }
                total += n;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return total;
    }

}
