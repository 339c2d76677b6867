/*
 * Sends printer setting commands and runs a firmware upgrade over a caller-supplied output and
 * input stream pair. Each setter either refuses with -3, answers without sending, or checks the
 * protocol level, a value range or the stored printer versions and then hands the bytes to
 * DataSend. An upgrade starts on UpgradeThread, passes through the version family check in
 * setUpdateFirmwareRequestSync, and then update chooses the CRC or the BCC path. Each path sends a
 * start instruction and answers the printer's packet requests one by one, reporting
 * OnFirmwareUpgrade codes to the callback. The static isCancelUpdate flag and the
 * mLastUpgradeProgress field are shared across these calls.
 */
package com.melbebex.www.jcprintersdk.printer.fust;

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
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;

/**
 * Intro:标签机/打印机 打印信息设置类
 */

public class FustPrinterInfoSetter implements PrinterInfoSetter {

    private static final String TAG = "D11PrinterInfoSetter";
    /**
     * Counts polling rounds, not milliseconds. Each wait loop below sleeps 50 ms per round, so one
     * wait lasts about 100 × 50 ms = 5 seconds plus read time before it counts as a timeout.
     */
    private static final int TIME_OUT = 100;
    /**
     * Firmware version families. An upgrade that touches either family on either side must stay
     * inside the same family, or it is refused with code 10.
     */
    private static final HashSet<String> SPECIAL_FIRMWARE_32 = new HashSet<>();
    private static final HashSet<String> SPECIAL_FIRMWARE_36 = new HashSet<>();
    private static final String SPECIAL_FIRMWARE_328 = "3.28";
    private static final String SPECIAL_FIRMWARE_329 = "3.29";
    private static final String SPECIAL_FIRMWARE_362 = "3.62";
    private static final String SPECIAL_FIRMWARE_363 = "3.63";
    private static final String SPECIAL_FIRMWARE_364 = "3.64";


    /**
     * On protocols below 2, setLabelType accepts only this value and MIN_LABEL_TYPE, and it checks
     * versions first.
     */
    public static final int MAX_LABEL_TYPE = 5;

    public static final int MIN_LABEL_TYPE = 1;

    public static final String D11_START_HARDWARE_VERSION = "1";

    /**
     * Hardware version threshold compared with getPrinterHardwareVersionNumber in setLabelType,
     * for both type 1 and type 5.
     */
    public static final double D11_D61_ADD_LABEL_HARDWARE_VERSION = 2;

    /**
     * Software thresholds for label type 5. Versions at or above the _START value of 2 need 2.1,
     * and versions from 1 up to below 2 need 1.1.
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION = 2.1;

    private static final double D11_ADD_LABEL_SOFTWARE_VERSION_START = 2;

    private static final double D61_ADD_LABEL_SOFTWARE_VERSION = 1.1;

    private static final double D61_ADD_LABEL_SOFTWARE_VERSION_START = 1;
    /**
     * 打印浓度等级最小值
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * 打印浓度等级最大值
     */
    protected static final int MAX_PRINT_DENSITY_LEVEL = 3;

    /**
     * Lowest density accepted when the software version parses to 3 or more. Older software uses
     * MIN_PRINT_DENSITY_LEVEL instead.
     */
    protected static final int RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL = -2;

    /**
     * With MIN_AUTO_SHUT_DOWN_TIME_LEVEL, this bounds the inclusive range 1..4 checked in
     * setPrinterAutoShutDownTime.
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * 打印速度等级最小值
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;
    /**
     * 打印速度等级最大值
     */
    private static final int MAX_PRINT_SPEED_LEVEL = 3;
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;


    /**
     * Last percent sent to the upgrade callback, used so each distinct percent is reported once.
     * It is reset to 0 only by setUpdateFirmwareRequest, not by the sync entry point.
     */
    public int mLastUpgradeProgress;

    static {
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_328);
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_329);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_362);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_363);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_364);
    }

    /**
     * Static, so a cancel applies to every instance. It is volatile because
     * cancelUpdateFirmwareRequest sets it from the caller's thread while UpgradeThread reads it.
     * It is cleared at the start of setUpdateFirmwareRequestSync, so a cancel issued before that
     * point has no effect.
     */
    public static volatile boolean isCancelUpdate = false;

    /**
     * Protocol level that gates features. 0 disables both voice setters, below 2 disables cloud
     * parameters and setVoice, and 2 or more makes setLabelType skip its type and version checks.
     */
    int protocol;

    public FustPrinterInfoSetter(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Carries the upgrade arguments so the blocking upgrade runs off the caller's thread. Every
     * callback from the upgrade therefore arrives on this thread.
     */
    public class UpgradeThread extends Thread {

        private final String mUpdateDeviceSoftWareVersion;

        private final String mHardWareVersion;

        private final String mSoftWareVersion;

        private final byte[] firmware;

        private final String mCheckValue;

        private final OutputStream mOutputStream;

        private final InputStream mInputStream;

        private final GlobalCallback mUpDateDeviceSoftWareCallback;

        public UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mHardWareVersion = hardWareVersion;
            mSoftWareVersion = softWareVersion;
            this.firmware = firmware;
            mCheckValue = checkValue;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // The thread is built without a Runnable, so Thread.run here does nothing and all the
            // work happens in the next call.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * Intro:设置设备声音
     *
     * @param density 设备声音设置值
     * @param out     输出流
     * @param in      输入流
     * @return -3: 当前协议不支持
     * 其他: 指令发送结果
     */
    @Override
    public int setDeviceVoice(int density, OutputStream out, InputStream in) {
        // Protocol 0 refuses before any bytes are written.
        if (protocol == 0) {
            return -3;
        }
        return DataSend.setDeviceVoiceSend(density, out, in);
    }

    /**
     * Intro:标签纸类型设置
     *
     * @param type 标签纸类型
     * @param out  输出流
     * @param in   输入流
     * @return -3: 传入类型不支持
     * 其他: 指令发送结果
     */
    @Override
    public int setLabelType(int type, String hardwareVersion, OutputStream out, InputStream in, Callback callback) {
        int result;
        // From protocol 2 upward, any type value is sent without range or version checks.
        if (protocol>=2) {
            result = DataSend.printerLabelSetterInstructionSend(type, out, in);
            HeartBeatConstant.getInstance().setBeat(true);
        }else if (type == MIN_LABEL_TYPE || type == MAX_LABEL_TYPE) {
            if (type == MAX_LABEL_TYPE) {
                // Type 5 is sent only when the hardware version is at least 2 and the software
                // version parses to at least 2.1, or to at least 1.1 while below 2. Every other
                // case ends at -3 without sending.
                if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    // The software version string is parsed again for every comparison. A
                    // non-numeric string throws NumberFormatException out of this method. For
                    // example, "2.0" is at least 2 but below 2.1, so it falls to -3 without trying
                    // the 1.1 rule. "1.5" passes the 1.1 rule and is sent.
                    if (Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION_START) {
                        if (Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION) {
                            result = DataSend.printerLabelSetterInstructionSend(type, out, in);
                            HeartBeatConstant.getInstance().setBeat(true);
                            return result;
                        }
                    } else if (Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION_START) {
                        if (Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION) {
                            result = DataSend.printerLabelSetterInstructionSend(type, out, in);
                            HeartBeatConstant.getInstance().setBeat(true);
                            return result;
                        }
                    }
                }
                HeartBeatConstant.getInstance().setBeat(true);
                return -3;
            } else {
                // Type 1 on hardware below 2 is reported as success (0) without sending anything.
                // Hardware 2 or above sends it.
                if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    HeartBeatConstant.getInstance().setBeat(true);
                    return 0;
                } else if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    result = DataSend.printerLabelSetterInstructionSend(type, out, in);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return result;
                }
            }
            // Reached only when neither hardware comparison above holds.
            return DataSend.printerLabelSetterInstructionSend(type, out, in);
        } else {
            return -3;
        }

        // Only the protocol 2 and above branch reaches this return.
        return result;
    }

    /**
     * Intro:设置标签机设备浓度
     *
     * @param density 标签机设备浓度（1/2/3/...）
     * @param out     输出流
     * @param in      输入流
     * @return -3: 传入打印浓度值数据错误
     * 其他: 指令发送结果
     */
    @Override
    public int setPrinterDensity(String softWareVersion, int density, OutputStream out, InputStream in, Callback callback) {
        // The upper bound 3 applies to every software version. The lower bound depends on the
        // parsed version. For example, "3.1" with density -1 is sent, while "2.5" with density 0
        // returns -3. A non-numeric version throws NumberFormatException.
        if (density > MAX_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        if (Double.parseDouble(softWareVersion) >= 3) {
            if (density < RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL) {
                return -3;
            } else {
                return DataSend.printerDensitySetterInstructionSend(density, out, in);
            }
        } else {
            if (density < MIN_PRINT_DENSITY_LEVEL) {
                return -3;
            } else {
                return DataSend.printerDensitySetterInstructionSend(density, out, in);
            }
        }
    }

    @Override
    public int setAntiLevel(int level, OutputStream out, InputStream in, Callback setPrinterAntiCallback) {
        // Unsupported here: every call returns -3 and sends nothing.
        return -3;
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> cloudParams, OutputStream out, InputStream in) {
        // Below protocol 2, a default BaseResult is returned and nothing is sent.
        if (protocol < 2) {
            return new BaseResult();
        }
        return new BaseResult(DataSend.setCloudParam(cloudParams, out, in));
    }

    /**
     * Intro:设置标签机设备打印速度
     *
     * @param speed 标签机设备打印速度（1/2/3/...）
     * @param out   输出流
     * @param in    输入流
     * @return -3: 传入打印速度数据错误
     * 其他: 指令发送结果
     */
    @Override
    public int setPrinterSpeed(int speed, OutputStream out, InputStream in, Callback setPrintSpeedCallback) {
        // Accepts only 1..3 inclusive. For example, 0 or 4 return -3 before anything is written.
        if (speed > MAX_PRINT_SPEED_LEVEL || speed < MIN_PRINT_SPEED_LEVEL) {
            return -3;
        } else {
            return DataSend.printerSpeedSetterInstructionSend(speed, out, in);
        }
    }

    /**
     * Intro:标签纸张材质设置（不支持）
     *
     * @param size 标签纸张材质
     * @param out  输出流
     * @param in   输入流
     * @return -3: 不支持
     */
    @Override
    public int setLabelMaterial(int size, OutputStream out, InputStream in, Callback callback) {
        return -3;
    }

    /**
     * Intro:定位标纸校正（不支持）
     *
     * @param type 校正类型
     * @param out  输出流
     * @param in   输入流
     * @return -3: 不支持
     */
    @Override
    public int setPositioningCalibration(int type, OutputStream out, InputStream in, Callback callback) {
        return -3;
    }


    /**
     * Intro:语言设置（不支持）
     *
     * @param language 语言
     * @param out      输出流
     * @param in       输入流
     * @return -3: 不支持
     */
    @Override
    public int setPrinterLanguage(int language, OutputStream out, InputStream in, Callback callback) {
        return -3;
    }

    /**
     * Intro:打印机模式设置
     *
     * @param model 打印模式
     * @param out   输出流
     * @param in    输入流
     * @return 0: 模式为1
     * -3: 其他模式不支持
     */
    @Override
    public int setPrintMode(int model, OutputStream out, InputStream in, Callback callback) {
        // Mode 1 is accepted without sending any instruction. Every other mode returns -3.
        if (model == 1) {
            return 0;
        }
        return -3;
    }

    /**
     * Intro:初始化
     *
     * @param out 输出流
     * @param in  输入流
     * @return 指令发送结果
     */
    @Override
    public int setPrinterReset(OutputStream out, InputStream in, Callback setPrinterResetCallback) {
        // Sent on every protocol level, with no range check.
        return DataSend.printerResetSetterInstructionSend(out, in);
    }

    /**
     * Intro:设置音量大小（不支持）
     *
     * @param type 音量大小
     * @param out  输出流
     * @param in   输入流
     * @return -3: 不支持
     */
    @Override
    public int setVolumeLevel(int type, OutputStream out, InputStream in) {
        return -3;
    }

    /**
     * Intro:切换使用的语音设置
     *
     * @param type 切换使用的语音类型
     * @param out  输出流
     * @param in   输入流
     * @return -3: 当前协议不支持
     * 其他: 指令发送结果
     */
    @Override
    public int setBluetoothVoice(int type, OutputStream out, InputStream in) {
        // Same protocol 0 gate as setDeviceVoice.
        if (protocol == 0) {
            return -3;
        }
        return DataSend.setBluetoothVoiceSend(type, out, in);
    }

    /**
     * Intro:设置自动关机
     *
     * @param type 切换自动关机时间
     * @param out  输出流
     * @param in   输入流
     * @return -3: 传入自动关机时间等级错误
     * 其他: 指令发送结果
     */
    @Override
    public int setPrinterAutoShutDownTime(int type, OutputStream out, InputStream in, Callback setPrinterAutoShutDownTimeCallback) {
        // Both bounds are inclusive, so 1 through 4 are sent and 0 or 5 return -3.
        if (type > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        if (type < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }

        return DataSend.printerAutoShutDownTimeSetterInstructionSend(type, out, in);
    }


    /**
     * Intro:异步方式发送固件升级请求
     *
     * @param updateDeviceSoftWareVersion 升级目标的软件版本
     * @param out                         输出流
     * @param in                          输入流
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback) {
        // Reset before the thread starts, so a first request for packet 0 gives 0 percent, matches
        // this value and produces no progress callback.
        mLastUpgradeProgress = 0;
        // Returns at once. Success, failure and progress are reported only through the callback,
        // on the new thread.
        new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, out, in, upDateDeviceSoftWareCallback).start();
    }

    /**
     * 用于升级更新
     */
    public void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback) {
        // Clears any earlier cancel so a new upgrade can run. A cancel that arrives after this
        // line is seen at the next check.
        isCancelUpdate = false;

        //3.2版本固件升级代码
        if (SPECIAL_FIRMWARE_32.contains(softWareVersion) && SPECIAL_FIRMWARE_32.contains(updateDeviceSoftWareVersion)) {
            // Both versions are in the same family, for example "3.28" to "3.29", so the normal
            // upgrade proceeds. Versions outside both families, such as "3.40" to "3.50", reach
            // the last branch and also upgrade.
            update(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, out, in, upDateDeviceSoftWareCallback);
        }
        //3.6版本固件升级代码
        else if (SPECIAL_FIRMWARE_36.contains(softWareVersion) && SPECIAL_FIRMWARE_36.contains(updateDeviceSoftWareVersion)) {
            update(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, out, in, upDateDeviceSoftWareCallback);
        } else if (SPECIAL_FIRMWARE_32.contains(softWareVersion) || SPECIAL_FIRMWARE_36.contains(softWareVersion) || SPECIAL_FIRMWARE_32.contains(updateDeviceSoftWareVersion) || SPECIAL_FIRMWARE_36.contains(updateDeviceSoftWareVersion)) {
            //更新的版本和即将要升级的版本有误
            HeartBeatConstant.getInstance().setBeat(true);
            // One side is in a special family and the other is not in that same one, for example
            // "3.28" to "3.62". The upgrade is refused with code 10 and no bytes are sent.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(10));

        } else {
            //其他版本用此流程即可升级成功
            update(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, out, in, upDateDeviceSoftWareCallback);
        }
    }

    /**
     * 硬件版本2及以上使用CRC校验升级，否则使用BCC校验升级
     */
    public void update(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback) {
        // Both paths start by sending this same start instruction, which is built from the target
        // version.
        byte[] nBuf = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);

        // A non-numeric hardware version throws NumberFormatException here. For example, "2" or
        // "2.5" choose the CRC path, and "1" chooses the BCC path.
        if (Double.parseDouble(hardWareVersion) >= 2) {
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, out, in, upDateDeviceSoftWareCallback, firmware, nBuf);
        } else {
            setUpdateFirmwareRequestWithBlockCheckCharacter(out, in, upDateDeviceSoftWareCallback, firmware, nBuf);
        }
    }


    @Override
    public void cancelUpdateFirmwareRequest() {
        // Checked only before the start instruction and at the top of each packet round. A wait
        // already in progress is not interrupted. A cancelled upgrade sends no callback and only
        // resets the heartbeat.
        isCancelUpdate = true;
    }

    /**
     * 升级固件版本 更新固件指令并回应串口数据信息（使用校验位）
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] nBuf) {

        // A cancel before the start instruction ends here without sending anything.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        // Sends the start instruction and returns the printer's reply. That same array is then
        // used as the receive buffer for the whole data phase.
        byte[] back = DataSend.updateDeviceSoftwareVersionInstructionSend(nBuf, out, in);
        //软件版本升级指令发送成功   拼装升级固件版本数据并再次发送
        if (DataCheck.isContainData(back, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            // The printer accepted the start instruction, so the packet exchange begins on the
            // reply buffer.
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(out, in, upDateDeviceSoftWareCallback, firmware, back);
        }
        //软件版本升级指令发送失败  升级固件程序有误 升级无效
        else if (DataCheck.isContainData(back, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            // A rejected start is reported as code 10 on this BCC path. The CRC path reports code
            // 5 for the same reply.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(10));
            //事件管理 服务心跳倍数取消
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            // Any reply matching neither expected frame, including an empty one, is reported as
            // code 6.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //事件管理 服务心跳倍数取消
            HeartBeatConstant.getInstance().setBeat(true);
        }

    }


    /**
     * 升级固件版本 拆分升级固件版本数据并再发送
     */
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] back) {
        // Total firmware size. The printer's packet index × 200 is compared against it to tell
        // middle packets from the last one.
        int dateLength = firmware.length;
        try {
            // Drops leftover bytes, then polls for up to TIME_OUT rounds for the printer's first
            // packet request.
            DataSend.clearStream(in, back);
            int size = TIME_OUT;
            for (int i = 0; i < size; i++) {
                if (in.available() > 0) {
                    // Reads at most back.length bytes, so a request frame must fit in the buffer
                    // returned by the start exchange.
                    in.read(back);
                    byte[] nBuf;
                    boolean flag = true;
                    // State codes in this loop: 0 keep going, 1 printer reported success, 2
                    // cancelled, 3 timeout or unrecognised frame, 4 printer reported failure.
                    int state = 0;
                    while (flag) {
                        // Cancel is seen between packets only, and leads to the heartbeat-only
                        // exit below.
                        if (isCancelUpdate) {
                            state = 2;
                            break;
                        }
                        //检查指定的buff内容，从而确定下次拆分的数据
                        int code = updateFirmwareRequestProcessingWithBBC(back, dateLength, upDateDeviceSoftWareCallback);
                        // The request asks for a packet before the end of the firmware. The reply
                        // to it is read back into back and parsed as the next request on the next
                        // round.
                        if (code == 0) {
                            //发送拼装数据跟软件版本升级指令一致 正常拆分发送数据
                            List<Byte> byteList = DataGenerator.generateSendInstructionWithBbc(back, 0, firmware, dateLength);
                            // DataGenerator returns a List<Byte>, so it is copied into a byte
                            // array for OutputStream.write.
                            nBuf = new byte[byteList.size()];
                            for (int j = 0; j < nBuf.length; j++) {
                                nBuf[j] = byteList.get(j);
                            }
                            //请求升级固件
                            DataSend.clearStream(in, back);
                            out.write(nBuf);
                            size = TIME_OUT;
                            boolean received = false;
                            for (int j = 0; j < size; j++) {
                                if (in.available() > 0) {
                                    in.read(back);
                                    received = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            //超时未收到回复
                            if (!received) {
                                // No reply within about 5 seconds ends the loop with state 3,
                                // which is reported as code 6.
                                state = 3;
                            }
                        }
                        //拼装发送升级固件版本数据   最后一次发送数据
                        else if (code == 1) {
                            // The requested packet reaches or passes the firmware end, so the
                            // final packet is built with flag 1.
                            List<Byte> byteList = DataGenerator.generateSendInstructionWithBbc(back, 1, firmware, dateLength);
                            nBuf = new byte[byteList.size()];
                            for (int j = 0; j < nBuf.length; j++) {
                                nBuf[j] = byteList.get(j);
                            }
                            //发送固件拼装数据
                            DataSend.clearStream(in, back);
                            out.write(nBuf);

                            int timeOut = TIME_OUT;
                            boolean received = false;
                            for (int x = 0; x < timeOut; x++) {
                                if (in.available() > 0) {
                                    in.read(back);
                                    received = true;
                                    //升级固件版本发送成功
                                    if (DataCheck.isContainData(back, Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                        state = 1;
                                    }
                                    //升级固件版本发送失败
                                    else if (DataCheck.isContainData(back, Command.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                        state = 4;
                                    }
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            //超时未收到回复
                            if (!received) {
                                state = 3;
                            }
                        }
                        //返回数据不符合升级请求格式
                        else {
                            state = 3;
                        }
                        //升级完成、失败或超时时跳出
                        if (state == 1 || state == 3 || state == 4) {
                            break;
                        }
                    }
                    // State 1 becomes code 8, states 3 and 4 both become code 6, and a cancel
                    // (state 2) only resets the heartbeat.
                    if (state == 1) {
                        //事件管理 服务心跳倍数取消
                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                        HeartBeatConstant.getInstance().setBeat(true);
                    } else if (state != 2) {
                        //事件管理 服务心跳倍数取消

                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                        HeartBeatConstant.getInstance().setBeat(true);
                    } else {
                        //事件管理 服务心跳倍数取消
                        HeartBeatConstant.getInstance().setBeat(true);
                    }
                    // Returns after the first request is handled. The outer loop only waits for
                    // that first request.
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //返回信息没有及发送命令没有及时有返回信息
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //事件管理 服务心跳倍数取消
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException e1) {
            // Any IOException from available, read or write aborts the upgrade and is reported as
            // code 6.
            e1.printStackTrace();
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //事件管理 服务心跳倍数取消
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * 检查打印返回的指定指令 判断升级状态
     *
     * @return 0: 继续发送数据 1: 发送最后一包数据 -1: 返回数据不符合
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] back, int dateLength, GlobalCallback upDateDeviceSoftWareCallback) {
        // Expects a 10-byte frame: 0x55 0x55 at indexes 0–1, 0x9A at index 2, packet index at 3–4,
        // bytes 5–6, the XOR of bytes 2–6 at index 7, and 0xAA 0xAA at indexes 8–9. A buffer
        // shorter than 10 throws ArrayIndexOutOfBoundsException.
        if (back[0] == 0x55 && back[1] == 0x55) {
            // The packet index is big-endian unsigned across bytes 3 and 4, and each packet covers
            // 200 bytes. For 1000 bytes of firmware, index 3 gives 600, which is 60 percent and
            // returns 0. Index 5 gives 1000, which is not below 1000, so it returns 1.
            if (back[2] == (byte) 0x9A && back[8] == (byte) 0xAA && back[9] == (byte) 0xAA && back[7] == (byte) (back[2] ^ back[3] ^ back[4] ^ back[5] ^ back[6])) {
                //表示当前包是第几包
                int curPacketIndex = ByteUtil.byte2int(back[3]) * 256 + ByteUtil.byte2int(back[4]);
                //统计本包发送完毕后，当前发送的字节数
                int dataIndex = curPacketIndex * 200;
                //当前发送的百分比
                double percentOfPass = ((double) dataIndex / (double) dateLength);
                DecimalFormat myformat;
                myformat = new DecimalFormat("#.00");
                myformat.format(percentOfPass);
                // The cast truncates, so 0.599 becomes 59. An index past the end, such as 6 for
                // 1000 bytes, gives 120 and is reported as is.
                int percent = (int) (percentOfPass * 100);
                // Repeated requests for the same percent produce a single progress callback.
                if (mLastUpgradeProgress != percent) {
                    mLastUpgradeProgress = percent;
                    upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(0, percent));
                }

                // Returns 0 while more packets follow and 1 when this request reaches the firmware
                // end.
                if (dataIndex < dateLength) {
                    return 0;
                }
                return 1;
            }
        }
        // Any frame with a wrong header, command byte, checksum or trailer returns -1, which the
        // caller treats as state 3.
        return -1;
    }


    /**
     * 升级固件版本 设置升级更新固件发送指令   升级固件命令跟打印返回指令一致和软件升级指令CRC校验
     */
    public void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String crcValue, OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] back) {
        // A cancel before the start instruction ends here without sending anything.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // The start reply is reused as the receive buffer for the CRC exchange and the packet
        // loop.
        byte[] nbuf = DataSend.updateDeviceSoftwareVersionInstructionSend(back, out, in);
        //软件版本升级指令发送成功   拼装升级固件版本数据并再次发送
        if (DataCheck.isContainData(nbuf, DataGenerator.generateUpdateFirmwareInstructionCheck(0, false))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(crcValue, out, in, upDateDeviceSoftWareCallback, firmware, nbuf);
        }
        //软件版本升级指令发送失败  升级固件程序有误 升级无效
        else if (DataCheck.isContainData(nbuf, DataGenerator.generateUpdateFirmwareInstructionCheck(1, false))) {
            // A rejected start is reported as code 5 on this CRC path.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
            //事件管理 服务心跳倍数取消
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            // Any other reply is reported as code 6.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            //事件管理 服务心跳倍数取消
            HeartBeatConstant.getInstance().setBeat(true);
        }

    }


    /**
     * 升级固件版本 拆分升级固件版本数据并再发送CRC校验
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String crcValue, OutputStream out, InputStream in, GlobalCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] nbuf) {
        // Total firmware size, compared against the packet index × 200 in
        // updateFirmwareRequestProcessingWithCRC.
        int dateLength = firmware.length;
        try {
            DataSend.clearStream(in, nbuf);
            int size = TIME_OUT;

            for (int i = 0; i < size; i++) {
                if (in.available() > 0) {
                    // On this path, the first reply after the start must be the CRC request.
                    // Anything else aborts with code 6 before any firmware is sent.
                    in.read(nbuf);
                    //发送CRC校验
                    if (DataCheck.isContainData(nbuf, DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                        DataSend.clearStream(in, nbuf);
                        // Answers the CRC request with the caller's checkValue string, built into
                        // an instruction by DataGenerator.
                        out.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(crcValue));
                    } else {
                        upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                        //事件管理 服务心跳倍数取消
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    // Then polls up to TIME_OUT rounds for the first packet request, which begins
                    // the same packet loop as the BCC path.
                    DataSend.clearStream(in, nbuf);
                    size = TIME_OUT;
                    for (int j = 0; j < size; j++) {
                        if (in.available() > 0) {
                            in.read(nbuf);
                            int state = 0;
                            boolean flag = true;
                            while (flag) {
                                // Cancel is seen only between packets and leads to the
                                // heartbeat-only exit below.
                                if (isCancelUpdate) {
                                    state = 2;
                                    break;
                                }
                                //检查指定的buff内容，从而确定下次拆分的数据
                                int code = updateFirmwareRequestProcessingWithCRC(nbuf, dateLength, upDateDeviceSoftWareCallback);
                                // Code 0 means a middle packet was requested. Its reply is read
                                // into nbuf and parsed on the next round.
                                if (code == 0) {
                                    //发送拼装数据跟软件版本升级指令一致 正常拆分发送数据
                                    List<Byte> byteList = DataGenerator.generateSendInstructionWithCrc(nbuf, 0, firmware, dateLength);
                                    byte[] backBuf = new byte[byteList.size()];
                                    for (int k = 0; k < backBuf.length; k++) {
                                        backBuf[k] = byteList.get(k);
                                    }
                                    //请求升级固件
                                    DataSend.clearStream(in, nbuf);
                                    // The buffer is cleared just before each write so the reply
                                    // read next belongs to this packet.
                                    out.write(backBuf);
                                    int timeOut = TIME_OUT;
                                    boolean received = false;
                                    for (int k = 0; k < timeOut; k++) {
                                        if (in.available() > 0) {
                                            in.read(nbuf);
                                            received = true;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    //超时未收到回复
                                    if (!received) {
                                        // No reply within about 5 seconds ends the loop with state
                                        // 3.
                                        state = 3;
                                    }
                                }
                                //拼装发送升级固件版本数据   最后一次发送数据
                                else if (code == 1) {
                                    // Final packet, built with flag 1.
                                    List<Byte> byteList = DataGenerator.generateSendInstructionWithCrc(nbuf, 1, firmware, dateLength);
                                    byte[] backBuf = new byte[byteList.size()];
                                    for (int k = 0; k < backBuf.length; k++) {
                                        backBuf[k] = byteList.get(k);
                                    }
                                    DataSend.clearStream(in, nbuf);
                                    out.write(backBuf);
                                    int timeOut = TIME_OUT;
                                    boolean received = false;
                                    for (int k = 0; k < timeOut; k++) {
                                        if (in.available() > 0) {
                                            in.read(nbuf);
                                            received = true;
                                            //升级固件版本发送成功  CRC成功
                                            if (DataCheck.isContainData(nbuf, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                                // Acknowledges the printer's success frame with a
                                                // confirm frame before the loop ends with state 1.
                                                DataSend.clearStream(in, nbuf);
                                                out.write(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                                state = 1;
                                            }
                                            //升级固件版本发送失败
                                            else if (DataCheck.isContainData(nbuf, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                                // A failure frame ends with state 4. A reply
                                                // matching neither frame leaves state 0 and is
                                                // parsed as a request on the next round.
                                                state = 4;
                                            }
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    //超时未收到回复
                                    if (!received) {
                                        state = 3;
                                    }
                                } else {
                                    state = 3;
                                }
                                //升级完成、失败或超时时跳出
                                if (state == 1 || state == 3 || state == 4) {
                                    break;
                                }
                            }
                            // State 1 becomes code 8, state 3 becomes code 6, and state 4 becomes
                            // code 4, where the BCC path reports 6. A cancel only resets the
                            // heartbeat.
                            if (state == 1) {
                                //事件管理 服务心跳倍数取消
                                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                                HeartBeatConstant.getInstance().setBeat(true);
                            } else if (state == 3) {
                                //事件管理 服务心跳倍数取消
                                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                                HeartBeatConstant.getInstance().setBeat(true);
                            } else if (state != 2) {
                                //事件管理 服务心跳倍数取消
                                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(4));
                                HeartBeatConstant.getInstance().setBeat(true);
                            } else {
                                //事件管理 服务心跳倍数取消
                                HeartBeatConstant.getInstance().setBeat(true);
                            }
                            return;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The CRC answer was sent but no packet request came within about 5 seconds.
                    upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                    //事件管理 服务心跳倍数取消
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // No CRC request arrived within about 5 seconds of the start being accepted.
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException e1) {
            // Any IOException from the stream calls aborts with code 6.
            e1.printStackTrace();
            upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * CRC校验 检查打印返回的指定指令 判断升级状态
     *
     * @return 0: 继续发送数据 1: 发送最后一包数据 -1: 返回数据不符合
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] back, int dateLength, GlobalCallback upDateDeviceSoftWareCallback) {
        // A 4-byte CRC is computed over bytes 2–6 before the frame is checked, so a buffer shorter
        // than 7 bytes throws here.
        byte[] crcBuf = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{back[2], back[3], back[4], back[5], back[6]});
        // Expects a 13-byte frame: the same header, command byte and packet index as the BCC
        // frame, the CRC at indexes 7–10 in place of the XOR byte, and 0xAA 0xAA at indexes 11–12.
        if (back[0] == 0x55 && back[1] == 0x55 && back[2] == (byte) 0x9A && back[11] == (byte) 0xAA && back[12] == (byte) 0xAA && back[7] == crcBuf[0] && back[8] == crcBuf[1] && back[9] == crcBuf[2] && back[10] == crcBuf[3]) {
            // Packet index and progress follow the BCC version. For example, index 2 with 1000
            // bytes gives 400, so 40 percent is reported and 0 is returned.
            int curPacketIndex = ByteUtil.byte2int(back[3]) * 256 + ByteUtil.byte2int(back[4]);
            int dataIndex = curPacketIndex * 200;
            double percentOfPass = ((double) dataIndex / (double) dateLength);
            DecimalFormat myformat;
            myformat = new DecimalFormat("#.00");
            myformat.format(percentOfPass);
            int percent = (int) (percentOfPass * 100);
            if (mLastUpgradeProgress != percent) {
                mLastUpgradeProgress = percent;
                upDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(0, percent));
            }
            if (dataIndex < dateLength) {
                return 0;
            }
            return 1;
        }
        return -1;
    }

    @Override
    public int setVoice(OutputStream out, InputStream in){
        // Below protocol 2 this returns -3 without sending.
        if (protocol < 2) {
            return -3;
        }
        return DataSend.setVoiceSend(out, in);
    }
}
