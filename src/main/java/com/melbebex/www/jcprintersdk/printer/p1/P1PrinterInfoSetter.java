/*
 * Implements the P1 printer's settings commands and its firmware upgrade over a pair of raw
 * streams. Most setters either pass their argument to a DataSend call or return -3, and some are
 * gated on the protocol number given to the constructor. An upgrade runs on an UpgradeThread. Its
 * run calls setUpdateFirmwareRequestSync, which calls
 * setUpdateFirmwareRequestWithCyclicRedundancyCheck to send the version instruction. If the device
 * accepts, sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck does the CRC handshake and the
 * packet loop, passing each device reply to updateFirmwareRequestProcessingWithCrc for progress
 * and the next step. The static isCancelUpdate flag, set by cancelUpdateFirmwareRequest, and the
 * mLastUpgradeProgress field are shared between the caller and the worker thread.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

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
import java.util.List;

/**
 * SDK-P1打印机-信息设置
 *
 */
public class P1PrinterInfoSetter implements PrinterInfoSetter {
    private static final String TAG ="P1PrinterInfoSetter";
    /**
     * 最小浓度等级
     */
    private final static int MIN_PRINT_DENSITY_LEVEL = 1;

    /**
     * 最大浓度等级
     */
    private final static int MAX_PRINT_DENSITY_LEVEL = 5;

    /**
     * 最小语言模式类型
     */
    private final static int MIN_LANGUAGE_TYPE = 1;

    /**
     * 最大语言模式类型
     */
    private final static int MAX_LANGUAGE_TYPE = 2;

    /**
     * 最小自动关机类型
     */
    private final static int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;

    /**
     * 最大自动关机类型
     */
    private final static int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * 最小标签类型
     */
    private final static int MIN_LABEL_TYPE = 1;

    /**
     * 最大标签类型
     */
    private final static int MAX_LABEL_TYPE = 1;

    /**
     * 读取返回数据的最大重试次数
     */
    private final static int TIME_OUT = 100;

    /**
     * 允许执行透明纸功能的软件版本号
     */
    private final static double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 1.11;

    /**
     * 协议版本
     */
    int protocol;

    /**
     * 构造
     * @param protocol 协议版本
     */
    public P1PrinterInfoSetter(int protocol){
        // The protocol number gates features. With 0, setBluetoothVoice and setDeviceVoice return
        // -3. Below 2, setVoice returns -3 and setCloudParam returns an empty BaseResult without
        // sending anything.
        this.protocol = protocol;
    }

    /**
     * 发送更新设备软件版本号指令
     * @param checkValue    CRC校验码
     * @param outputStream  输出流
     * @param inputStream   输入流
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] bytes) {
        //固件总长度
        int totalLength = firmware.length;
        // Here bytes is the device's reply to the version instruction, and it is reused as the
        // buffer for every later read. Each read fills at most bytes.length bytes, and
        // updateFirmwareRequestProcessingWithCrc indexes up to byte 12, so a reply shorter than 13
        // bytes would throw there.
        try {
            //1.清空缓存区
            DataSend.clearStream(inputStream, bytes);

            //循环读取服务返回的指令
            for (int j = 0; j < TIME_OUT; j++) {
                // Each wait in this method polls up to TIME_OUT (100) times with a 50 ms sleep
                // between empty polls, so it gives up after roughly 5 seconds. If this first wait
                // gets no data, the code after the loop reports 6.
                if (inputStream.available() > 0) {
                    //读取服务返回的数据
                    inputStream.read(bytes);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—接收数据:" + ByteUtil.toHexLog(bytes));

                    //判断是否包含请求上位机发送CRC校验码指令(如果包含发送CRC校验码指令)
                    if (DataCheck.isContainData(bytes,DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                        //清除流
                        DataSend.clearStream(inputStream, bytes);

                        //上位机发送CRC校验码指令
                        byte[] data = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
                        // The CRC value is sent only after the device's first reply contains the
                        // REQUEST_CRC pattern. Input is cleared before and after the write so that
                        // the next read sees only the device's answer to it.
                        outputStream.write(data);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—发送数据:" + ByteUtil.toHexLog(data));

                        //清除流
                        DataSend.clearStream(inputStream, bytes);

                        //读取CRC校验码发送后服务返回的数据
                        for (int h = 0; h < TIME_OUT; h++) {
                            // This is the second wait, for the device's answer to the CRC. If
                            // about 5 seconds pass with no data, control drops to the failure
                            // report after this loop (code 6).
                            if (inputStream.available() > 0) {
                                //读取服务返回的数据
                                inputStream.read(bytes);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级-接收数据:" + ByteUtil.toHexLog(bytes));

                                //定义是否成功状态码
                                int status = 0;

                                //状态为0时根据服务返回的数据继续发包
                                upgrade:
                                do {
                                    // Status values: 0 means keep going, 1 done, 2 cancelled, 3
                                    // failure or timeout, and 4 means the device rejected the
                                    // data. Cancellation is only noticed here, at the top of each
                                    // pass, so it takes effect between packets and not during a
                                    // wait.
                                    if (isCancelUpdate) {
                                        status = 2;
                                        break;
                                    }

                                    //判断CRC回复后服务返回的指令并作对应的操作
                                    int result = updateFirmwareRequestProcessingWithCrc(bytes, totalLength, upDateDeviceSoftWareCallback);
                                    // For result 0 the device has confirmed less than totalLength
                                    // bytes. The next packet is built by
                                    // generateSendInstructionWithCrc with flag 0 from the latest
                                    // reply in bytes and the firmware.
                                    if (result == 0) {//未完成，继续发送数据包
                                        //生成发送升级固件数据包
                                        List<Byte> list = DataGenerator.generateSendInstructionWithCrc(bytes, 0, firmware, totalLength);
                                        //将List拆分成Byte数组
                                        byte[] bsreceive = new byte[list.size()];//定义byte数组
                                        // The generator returns a List<Byte>, so it is unboxed
                                        // into a plain array before it is written in one call.
                                        for (int i = 0; i < bsreceive.length; i++) {
                                            bsreceive[i] = list.get(i);
                                        }
                                        //清除流
                                        DataSend.clearStream(inputStream, bytes);
                                        //上传数据包
                                        outputStream.write(bsreceive);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—发送数据:" + ByteUtil.toHexLog(bsreceive));
                                        //读取服务返回的数据
                                        for (int i = 0; i < TIME_OUT; i++) {
                                            // When a reply arrives, continue upgrade jumps to the
                                            // while condition. Status is still 0 there, so the new
                                            // reply is processed again from the top. If all 100
                                            // polls are empty, the for loop ends and the code
                                            // after the branches sets status 3.
                                            if (inputStream.available() > 0) {
                                                inputStream.read(bytes);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—接收数据:" + ByteUtil.toHexLog(bytes));
                                                continue upgrade;
                                            } else {
                                                try {
                                                    Thread.sleep(50);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else if (result == 1) {//固件数据发送完成
                                        //生成发送升级固件数据包
                                        List<Byte> list = DataGenerator.generateSendInstructionWithCrc(bytes, 1, firmware, totalLength);
                                        //将List拆分成Byte数组
                                        byte[] bsreceive = new byte[list.size()];//定义byte数组
                                        // For result 1 the device has confirmed at least
                                        // totalLength bytes, so the completion packet is built
                                        // with flag 1 instead of a data packet.
                                        for (int i = 0; i < bsreceive.length; i++) {
                                            bsreceive[i] = list.get(i);
                                        }
                                        //清除流
                                        DataSend.clearStream(inputStream, bytes);
                                        //上传完成包
                                        outputStream.write(bsreceive);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—发送数据:" + ByteUtil.toHexLog(bsreceive));

                                        //读取服务返回的数据
                                        for (int i = 0; i < TIME_OUT; i++) {
                                            // Waits for the device's verdict on the whole upload.
                                            // The success pattern is answered with
                                            // CONFIRM_RECEIVE_DATA_SUCCESS_CRC before the loop
                                            // ends.
                                            if (inputStream.available() > 0) {
                                                inputStream.read(bytes);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—接收数据:" + ByteUtil.toHexLog(bytes));

                                                //如果判断升级完成，发送成功指令到服务
                                                if (DataCheck.isContainData(bytes, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                                    //清除流
                                                    DataSend.clearStream(inputStream, bytes);

                                                    //返回升级成功指令
                                                    outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-P1固件升级—升级完成发送数据:" + ByteUtil.toHexLog(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC)));
                                                    //设置为成功
                                                    status = 1;
                                                    // In a do-while, continue goes to the condition, so
                                                    // status 1 ends the loop and leads to the success
                                                    // report (code 8).
                                                    continue upgrade;
                                                }

                                                //升级数据包校验失败
                                                if (DataCheck.isContainData(bytes, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                                    // Status 4 also ends the loop at the condition. If
                                                    // the reply holds neither pattern, status stays 0,
                                                    // and the next pass runs
                                                    // updateFirmwareRequestProcessingWithCrc on this
                                                    // reply.
                                                    status = 4;
                                                }
                                                continue upgrade;
                                            } else {
                                                try {
                                                    Thread.sleep(50);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {//异常
                                        // Result -1 means the reply failed the frame or CRC check.
                                        // Status 3 plus continue reaches the condition and ends
                                        // the loop, so no further packet is sent.
                                        status = 3;
                                        continue;
                                    }
                                    //读取超时
                                    status = 3;
                                } while (status != 1 && status != 3 && status != 4);
                                // Maps the final status to a callback: 1 reports 8, 2 reports
                                // nothing, 3 reports 6, and anything else (in practice 4) reports
                                // 4. Each case re-enables the heartbeat.
                                switch (status) {
                                    case 1: {//固件升级完成
                                        //通知升级完成，彻底结束整个固件升级流程
                                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                                        //设置为可发送心跳包
                                        HeartBeatConstant.getInstance().setBeat(true);
                                        break;
                                    }
                                    case 2: {//主动取消升级
                                        //设置为可发送心跳包
                                        HeartBeatConstant.getInstance().setBeat(true);
                                        break;
                                    }
                                    case 3: {//升级失败
                                        //通知升级失败
                                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                                        //设置为可发送心跳包
                                        HeartBeatConstant.getInstance().setBeat(true);
                                        break;
                                    }
                                    default: {//升级数据包校验失败
                                        //通知升级数据包验证失败
                                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(4));
                                        //设置为可发送心跳包
                                        HeartBeatConstant.getInstance().setBeat(true);
                                        break;
                                    }
                                }

                                // Returning here keeps the outer polling loops from also running
                                // their own failure reports after the result has been handled.
                                return;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //通知修改失败，彻底结束整个固件升级流程
                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                        //设置为可发送心跳包
                        HeartBeatConstant.getInstance().setBeat(true);
                        // Reached when the CRC was sent but no reply came in about 5 seconds.
                        return;
                    }
                    //未收到请求CRC校验码指令
                    upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(4));
                    //设置为可发送心跳包
                    HeartBeatConstant.getInstance().setBeat(true);
                    // The first reply did not contain the CRC request, so this reports 4. Like
                    // the other exits, this path re-enables the heartbeat.
                    return;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //通知修改失败
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //设置为可发送心跳包
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException e) {
            //通知修改失败
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //设置为可发送心跳包
            HeartBeatConstant.getInstance().setBeat(true);
            // Any IOException from available, read or write at any stage ends the upgrade with
            // code 6 and re-enables the heartbeat.
            return;
        }
    }

    /**
     * With protocol below 2, the default BaseResult is returned and the streams are not touched.
     */
    @Override
    public BaseResult setCloudParam(List<CloudParam> params, OutputStream outputStream, InputStream inputStream) {
        if (protocol < 2) {
            return new BaseResult();
        }
        return new BaseResult(DataSend.setCloudParam(params, outputStream, inputStream));
    }

    /**
     * Always returns -3 without using the streams or the callback.
     */
    @Override
    public int setAntiLevel(int antiLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * With protocol 0 this returns -3. Otherwise the value goes to DataSend without a local range
     * check.
     */
    @Override
    public int setBluetoothVoice(int bluetoothVoice, OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0) {
            return -3;
        }
        return DataSend.setBluetoothVoiceSend(bluetoothVoice, outputStream, inputStream);
    }

    /**
     * Same protocol gate as setBluetoothVoice: with 0 it returns -3, otherwise the value is
     * forwarded unchecked.
     */
    @Override
    public int setDeviceVoice(int deviceVoice, OutputStream outputStream, InputStream inputStream) {
        if (protocol == 0) {
            return -3;
        }
        return DataSend.setDeviceVoiceSend(deviceVoice, outputStream, inputStream);
    }

    /**
     * Needs protocol 2 or higher, otherwise it returns -3.
     */
    @Override
    public int setVoice(OutputStream outputStream, InputStream inputStream) {
        if (protocol < 2) {
            return -3;
        }
        return  DataSend.setVoiceSend(outputStream, inputStream);
    }

    /**
     * Always returns -3.
     */
    @Override
    public int setVolumeLevel(int volumeLevel, OutputStream outputStream, InputStream inputStream) {
        return -3;
    }

    /**
     * Always returns -3.
     */
    @Override
    public int setLabelMaterial(int labelMaterial, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;
    }

    /**
     * Forwards only labelType and the streams, with no local range check.
     */
    @Override
    public int setLabelType(int labelType, String sdkVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
    }

    /**
     * Forwards the calibration value as given, with no local check.
     */
    @Override
    public int setPositioningCalibration(int positioningCalibration, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(positioningCalibration, outputStream, inputStream);
    }

    /**
     * Nothing is sent to the printer. Mode 2 reports success (0) and every other mode returns -3.
     */
    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (printMode == 2) {
            return 0;
        }
        return -3;//参数错误
    }

    /**
     * Always returns -3 without sending anything.
     */
    @Override
    public int setPrinterAutoShutDownTime(int autoShutDownTime, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -3;//参数错误
    }


    /**
     * Only densities 1 to 5 inclusive are sent. For example, 6 or 0 returns -3 at once, while 3 is
     * forwarded to DataSend.
     */
    @Override
    public int setPrinterDensity(String sdkVersion, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        if (density > MAX_PRINT_DENSITY_LEVEL || density < MIN_PRINT_DENSITY_LEVEL) {
            //参数错误
            return -3;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream);
    }

    /**
     * Forwards the language value without a range check.
     */
    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLanguageSetterInstructionSend(language, outputStream, inputStream);
    }

    /**
     * The reset instruction is sent directly, and its result is whatever DataSend returns.
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream);
    }

    /**
     * Forwards the speed value without a range check.
     */
    @Override
    public int setPrinterSpeed(int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedSetterInstructionSend(speed, outputStream, inputStream);
    }

    /**
     * Returns at once, and results arrive later through the callback on the worker thread.
     * Resetting mLastUpgradeProgress to 0 means a first computed progress of 0 is not reported,
     * while 1 and above are. The thread is always started with isMainControlBoard false.
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback) {
        mLastUpgradeProgress = 0;
        //在升级线程中执行固件升级
        new UpgradeThread(false, updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback).start();
    }

    /**
     * 发送更新设备同步请求
     * @param isMainControlBoard    标志是否是主控板
     * @param UpdateDeviceSoftWareVersion   更新设备软件版本号
     * @param hardWareVersion       硬件版本号
     * @param softWareVersion       软件版本号
     * @param firmware              固件内容
     * @param checkValue            校验码
     * @param outputStream  输出流
     * @param inputStream   输入流
     */
    private void setUpdateFirmwareRequestSync(boolean isMainControlBoard, String UpdateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream,GlobalCallback upDateDeviceSoftWareCallback) {
        // Clears the shared cancel flag so that a cancel left over from an earlier upgrade does
        // not stop this one.
        isCancelUpdate = false;
        //生成发送更新设备版本号指令
        byte[] data = DataGenerator.generateUpdateFirmwareInstruction(isMainControlBoard, UpdateDeviceSoftWareVersion);
        //发送更新设备版本号指令
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(isMainControlBoard, checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, data);
    }

    /**
     * 发送更新设备请求
     * @param isMainControlBoard    标志是否是主控板
     * @param checkValue    CRC校验码
     * @param outputStream  输出流
     * @param inputStream   输入流
     * @param mUpDateDeviceSoftWareCallback 回调接口
     * @param firmware      固件内容
     * @param data          更新设备版本号指令
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(boolean isMainControlBoard, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback, byte[] firmware, byte[] data) {
        // A cancel seen here ends the upgrade before the version instruction is sent. The
        // heartbeat is re-enabled, and no callback is made.
        if (isCancelUpdate) {
            //设置为可发送心跳包
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        //发送更新设备版本号指令到服务
        byte[] bsreceive = DataSend.updateDeviceSoftwareVersionInstructionSend(data, outputStream, inputStream);
        //判断是否允许下载固件
        if (DataCheck.isContainData(bsreceive, DataGenerator.generateUpdateFirmwareInstructionCheck(0, isMainControlBoard))) {
            //下载固件
            this.sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback, firmware, bsreceive);
        } else if (DataCheck.isContainData(bsreceive, DataGenerator.generateUpdateFirmwareInstructionCheck(1, isMainControlBoard))) {
            //通知已经是最新版本，彻底结束整个固件升级流程
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
            //设置为可发送心跳包
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            //通知修改失败，彻底结束整个固件升级流程
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //设置为可发送心跳包
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    //是否取消升级
    private static volatile boolean isCancelUpdate = false;

    /**
     * isCancelUpdate is static, so this affects any upgrade in progress on any P1PrinterInfoSetter
     * instance. It is read before the version instruction and at the top of each pass of the
     * packet loop.
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        isCancelUpdate = true;
    }

    /**
     * 上次回调进度，避免同样的进度多次回调给客户
     */
    private int mLastUpgradeProgress;

    /**
     * 启动升级线程
     */
    public class UpgradeThread extends  Thread {
        /**
         * 是否是主控板
         */
        private final boolean mIsMainControlBoard;

        /**
         * 更新设备软件版本号
         */
        private final String mUpdateDeviceSoftWareVersion;

        /**
         * 硬件版本号
         */
        private final String mHardWareVersion;

        /**
         * 软件版本号
         */
        private final String mSoftWareVersion;

        /**
         * 固件内容
         */
        private byte[] firmware;

        /**
         * CRC校验码
         */
        private final String mCheckValue;

        /**
         * 输出流
         */
        private final OutputStream mOutputStream;

        /**
         * 输入流
         */
        private final InputStream mInputStream;

        /**
         * 回调接口
         */
        private final GlobalCallback mUpDateDeviceSoftWareCallback;

        /**
         * Holds the upgrade arguments for the worker. As an inner class, its run calls the
         * enclosing instance's methods, which share that instance's mLastUpgradeProgress.
         */
        public UpgradeThread(boolean isMainControlBoard, String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion,
                             byte[] firmware, String checkValue, OutputStream outputStream,
                             InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback) {
            this.mIsMainControlBoard = isMainControlBoard;
            this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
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
            // This thread was built without a Runnable, so Thread.run does nothing here.
            super.run();
            // The whole upgrade runs synchronously on this thread, so every callback for it comes
            // from this thread.
            setUpdateFirmwareRequestSync(mIsMainControlBoard, mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream,mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * 升级过程中的进度(采用非UI线程，不做耗时操作)
     * @param bytes
     * @param totalLength
     * @param upDateDeviceSoftWareCallback
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] bytes, int totalLength, GlobalCallback upDateDeviceSoftWareCallback) {
        //判断服务返回的数据为发送数据中的OK指令才执行后续动作
        byte[] crc = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{bytes[2], bytes[3], bytes[4], bytes[5], bytes[6]});
        //帧头55 55 9A，帧尾AA AA，第7~10字节为CRC
        if (bytes[0] == (byte) 0x55 && bytes[1] == (byte) 0x55 && bytes[2] == (byte) 0x9A && bytes[11] == (byte) 0xAA && bytes[12] == (byte) 0xAA &&
                bytes[7] == crc[0] && bytes[8] == crc[1] && bytes[9] == crc[2] && bytes[10] == crc[3]) {
            //服务返回的累计长度(xx*256+xx)*200
            int serverAccumulatedLength = (ByteUtil.byte2int(bytes[3]) * 256 + ByteUtil.byte2int(bytes[4])) * 200;
            //进度百分比
            double d = (double) serverAccumulatedLength / totalLength;
            // Before this point, the reply must start with 55 55 9A and end with AA AA at bytes 11
            // and 12, and bytes 7 to 10 must equal the first four CRC bytes generated from bytes 2
            // to 6. Otherwise -1 is returned. Bytes 3 and 4 count confirmed data in units of 200
            // bytes. For example, bytes 3 = 1 and 4 = 2 give (256 + 2) * 200 = 51600, and with a
            // 103200-byte firmware d is 0.5, so progress is 50.
            new DecimalFormat("#.00").format(d);
            //进度
            int progress = (int)(d * 100);

            //避免同样的进度多次回调给客户
            if(mLastUpgradeProgress != progress) {
                // Only a change of whole percent is reported. Repeated replies that compute the
                // same value, such as two at 50, send one callback.
                mLastUpgradeProgress = progress;
                //通知进度
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(0, progress));
            }

            // Once the confirmed length reaches totalLength, 1 is returned so that the caller
            // sends the completion packet. For example, 51600 confirmed against 51600 total
            // returns 1, and against 103200 it returns 0.
            if (serverAccumulatedLength < totalLength) {
                //未完成
                return 0;
            } else {
                //完成，发送成功码到服务器
                return 1;
            }
        } else {
            //异常
            return -1;
        }
    }
}
