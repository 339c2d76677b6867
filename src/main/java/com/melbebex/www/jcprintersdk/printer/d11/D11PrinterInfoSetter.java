/*
 * Applies D11 printer settings and runs its firmware upgrade. Most setters range-check their
 * argument against the class constants, and some also check the protocol level given to the
 * constructor or version numbers read from OldPrinter.sPrinterInfo. They then hand the value to a
 * DataSend call and return its int, or return -3 when the request is refused. A firmware upgrade
 * runs on an UpgradeThread or synchronously: setUpdateFirmwareRequestSync enforces the special
 * version groups, update picks CRC or BCC framing by hardware version, and the send loops poll the
 * input stream in 50 ms steps, passing each printer reply to a processing method that reports
 * progress and chooses the next frame. State shared between calls is the static volatile
 * isCancelUpdate flag, checked between steps, and mLastUpgradeProgress, which suppresses repeated
 * progress callbacks; the upgrade paths finish by calling HeartBeatConstant setBeat(true).
 */
package com.melbebex.www.jcprintersdk.printer.d11;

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
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;

/**
 * D11 打印机配置信息设置
 */

@SuppressWarnings("unused")
public class D11PrinterInfoSetter implements PrinterInfoSetter {

    /**
     * Log tag passed to the PrintLog.info calls of the CRC upgrade path and of
     * updateFirmwareRequestProcessingWithCRC.
     */
    private static final String TAG = "D11PrinterInfoSetter";

    /**
     * D11和D61支持换标的最低软件版本
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION_START = 2.0D;

    /**
     * Lower edge of the software band below 2.0 in setLabelType's label type 5 check; versions
     * from 1.0 up to, but not including, 2.0 fall in that band.
     */
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION_START = 1.0D;

    /**
     * Minimum software version for label type 5 when the software version is 2.0 or later, so
     * "2.0" is refused and "2.1" is accepted.
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION = 2.1D;

    /**
     * Minimum software version for label type 5 inside the band below 2.0, so "1.05" is refused
     * and "1.2" is accepted.
     */
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION = 1.1D;

    /**
     * D11和D61支持换标的最低固件版本
     */
    public static final double D11_D61_ADD_LABEL_HARDWARE_VERSION = 2.0D;

    /**
     * D11支持定位校准的最低软件版本
     */
    public static final double D11_SUPPORT_POSITIONING_CALIBRATION_VERSION = 4.0D;
    /**
     * D11标签类型最大最小值
     */
    public static final int MAX_LABEL_TYPE = 5;
    /**
     * Together with MAX_LABEL_TYPE this is used as a pair of allowed values, not as a range:
     * setLabelType and setPositioningCalibration accept only 1 or 5, and 2, 3 and 4 return -3.
     */
    public static final int MIN_LABEL_TYPE = 1;

    /**
     * D11打印浓度最大最小值
     */
    protected static final int MAX_PRINT_DENSITY_LEVEL = 3;
    /**
     * Lower density bound when the hardware version parses below 3.0, which gives the range 1..3.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * Lower density bound when the hardware version parses to 3.0 or more, which widens the range
     * to -2..3.
     */
    protected static final int RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL = -2;

    /**
     * D11打印速度最大最小值
     */
    private static final int MAX_PRINT_SPEED_LEVEL = 3;
    /**
     * setPrinterSpeed accepts 1..3 inclusive; anything else returns -3 before any bytes are
     * written.
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;

    /**
     * D11自动关机时间等级最大最小值
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * setPrinterAutoShutDownTime accepts levels 1..4 inclusive.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;

    /**
     * 等待打印机响应的最大轮询次数
     */
    protected static final int TIME_OUT = 100;

    /**
     * D11升级取消查询flag
     */
    public static volatile boolean isCancelUpdate = false;

    /**
     * 特殊固件版本分组：
     * 当前版本或目标版本属于某一分组时，只允许在同一分组内升级
     */

    @SuppressWarnings("SpellCheckingInspection")
    private static final HashSet<String> SPECIAL_FIRMWARE_32;
    /**
     * Filled once in the static block. The sync upgrade tests version strings with HashSet
     * contains, which uses exact String equality, so "3.28" is a member but "3.280" is not.
     */
    private static final HashSet<String> SPECIAL_FIRMWARE_36;

    /**
     * Kept as strings, not numbers, because the group test compares the raw version strings handed
     * to the upgrade.
     */
    private static final String SPECIAL_FIRMWARE_328 = "3.28";
    private static final String SPECIAL_FIRMWARE_329 = "3.29";

    private static final String SPECIAL_FIRMWARE_362 = "3.62";
    private static final String SPECIAL_FIRMWARE_363 = "3.63";
    private static final String SPECIAL_FIRMWARE_364 = "3.64";

    static {
        // Runs once when the class loads; nothing else in this class adds to or removes from
        // either set.
        SPECIAL_FIRMWARE_32 = new HashSet<>();
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_328);
        SPECIAL_FIRMWARE_32.add(SPECIAL_FIRMWARE_329);

        SPECIAL_FIRMWARE_36 = new HashSet<>();
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_362);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_363);
        SPECIAL_FIRMWARE_36.add(SPECIAL_FIRMWARE_364);
    }

    /**
     * D11协议类型
     */
    protected int protocol;

    /**
     * protocol gates several setters: 0 refuses both voice setters, values below 2 refuse setVoice
     * and make setCloudParam return an empty result, and 2 or more lets setLabelType skip all
     * label and version checks.
     */
    public D11PrinterInfoSetter(int protocol) {
        this.protocol = protocol;
    }

    /**
     * 最近一次回调的升级进度（防止升级进度重复回调）
     **/
    public int mLastUpgradeProgress;

    /**
     * 设置打印模式
     *
     * @param i                     模式值
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @Override
    public int setPrintMode(int i, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // Mode 1 is accepted without any bytes being sent: it returns 0 and does not touch the
        // streams. Any other mode returns -3, the refusal code used throughout this class.
        if (i == 1)
            return 0;
        else return -3;
    }

    /**
     * 设置打印机语言
     *
     * @param language              语言
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public int setPrinterLanguage(int language, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // Language cannot be set on this model; the call always returns -3 and never uses the
        // streams.
        return -3;
    }

    /**
     * 设置打印速度
     *
     * @param i                     打印速度系数
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @Override
    public int setPrinterSpeed(int i, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // Both bounds are inclusive, so 0 and 4 are refused while 1, 2 and 3 reach DataSend.
        if(i > MAX_PRINT_SPEED_LEVEL || i < MIN_PRINT_SPEED_LEVEL) {
            return -3;
        }
        return DataSend.printerSpeedSetterInstructionSend(i, outputStream, inputStream);
    }

    /**
     * 设置打印浓度
     *
     * @param printerHardWareVersion 打印机的硬件版本
     * @param level                  浓度等级
     * @param outputStream           输出流
     * @param inputStream            输入流
     * @param operationResultCallback  回调函数
     * @return 设置结果
     */
    @Override
    public int setPrinterDensity(String printerHardWareVersion, int level, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // The upper bound is checked before the version string is parsed, so level 4 is refused
        // even when the version is malformed. Past this point parseDouble throws
        // NumberFormatException for a non-numeric version and NullPointerException for null.
        if(level > MAX_PRINT_DENSITY_LEVEL) {
            return -3;
        }
        // Example: version "3.1" with level -2 is sent to the printer, while version "2.5" with
        // level 0 returns -3 through the branch below.
        if(Double.parseDouble(printerHardWareVersion) >= 3.0) {
            if(level < RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL) {
                return -3;
            }
            return DataSend.printerDensitySetterInstructionSend(level, outputStream, inputStream);
        } else {
            if(level < MIN_PRINT_DENSITY_LEVEL) {
                return -3;
            }
            return DataSend.printerDensitySetterInstructionSend(level, outputStream, inputStream);
        }
    }

    /**
     * 设置打印机标签类型 （发送响应指令）
     *
     * @param labelType              标签类型
     * @param printerHardWareVersion 打印机的硬件版本
     * @param outputStream           输出流
     * @param inputStream            输入流
     * @param operationResultCallback  回调函数
     * @return 设置结果
     */
    @Override
    public int setLabelType(int labelType, String printerHardWareVersion, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // With protocol 2 or higher, any label type value goes straight to the printer; the 1-or-5
        // rule and the version checks below are skipped.
        if (protocol >= 2) {
            int result = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
            // The heartbeat flag is set after the send and before returning the DataSend result.
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }

        // On older protocols only types 1 and 5 go further; any other type returns -3 with nothing
        // sent and the heartbeat left unchanged.
        if (labelType == MAX_LABEL_TYPE || labelType == MIN_LABEL_TYPE) {
            if (labelType == MAX_LABEL_TYPE) {
                // Type 5 needs the hardware version number from the shared printer info to be at
                // least 2.0; otherwise -3 is returned below.
                if (OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    // Software below 2.0 needs at least 1.1 here, and 2.0 or later needs at
                    // least 2.1 in the next branch. A non-numeric software version string makes
                    // parseDouble throw.
                    if (Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION_START && Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) < D11_ADD_LABEL_SOFTWARE_VERSION_START && Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D61_ADD_LABEL_SOFTWARE_VERSION) {
                        int result = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return result;
                    } else if (Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION_START && Double.parseDouble(OldPrinter.sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION) {
                        int result = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return result;
                    } else {
                        // Reached when the software version is too low for its band. Example:
                        // hardware 2.0 with software "1.05" fails the first test because 1.05 <
                        // 1.1, and fails the second because 1.05 < 2.0; software "2.05" also ends
                        // here because 2.05 < 2.1.
                        HeartBeatConstant.getInstance().setBeat(true);
                        return -3;
                    }
                } else {
                    // Hardware version below 2.0 cannot use type 5.
                    HeartBeatConstant.getInstance().setBeat(true);
                    return -3;
                }
            }
            if (labelType == MIN_LABEL_TYPE) {
                // Type 1 has no software version requirement; only the hardware version decides
                // how it is handled.
                double realHardWareVersion = OldPrinter.sPrinterInfo.getPrinterHardwareVersionNumber();
                if (realHardWareVersion < D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    // Hardware below 2.0 reports success (0) without sending any instruction.
                    HeartBeatConstant.getInstance().setBeat(true);
                    return 0;
                }
                if (realHardWareVersion >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    // Hardware 2.0 or later sends the type 1 instruction and returns the DataSend
                    // result.
                    int result = DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return result;
                }
            }
            return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream);
        } else {
            return -3;
        }
    }

    /**
     * 设置打印机定位校准
     *
     * @param labelType             标签类型
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @Override
    public int setPositioningCalibration(int labelType, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // The software version gate comes first, so firmware below 4.0 gets -3 for any label type,
        // valid or not.
        double d11PrinterSoftVersion = OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();
        if (d11PrinterSoftVersion < D11_SUPPORT_POSITIONING_CALIBRATION_VERSION) {
            return -3;
        }
        // Like setLabelType, only types 1 and 5 can be calibrated.
        if(labelType == MIN_LABEL_TYPE || labelType == MAX_LABEL_TYPE) {
            return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(labelType, outputStream, inputStream);
        } else {
            return -3;
        }
    }

    /**
     * 设置打印机自动关机时间
     *
     * @param time                  自动关机等级
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @Override
    public int setPrinterAutoShutDownTime(int time, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // The range is 1..4 inclusive: 5 is refused here and 0 or negative values by the next
        // check.
        if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return -3;
        }
        if (time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            return  -3;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, outputStream, inputStream);
    }

    /**
     * 设置设备音量
     *
     * @param volume                打印机音量
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @return 设置结果
     */
    @Override
    public int setDeviceVoice(int volume, OutputStream outputStream, InputStream inputStream) {
        // Only protocol 0 is refused; any other value, 1 included, passes the volume to DataSend
        // with no range check here.
        if (protocol == 0)
            return -3;
        return DataSend.setDeviceVoiceSend(volume, outputStream, inputStream);
    }

    /**
     * 设置蓝牙音量
     *
     * @param volume                打印机音量
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @return 设置结果
     */
    @Override
    public int setBluetoothVoice(int volume, OutputStream outputStream, InputStream inputStream) {
        // Same gate as setDeviceVoice: protocol 0 refuses, and the volume is not range-checked
        // before sending.
        if (protocol == 0)
            return -3;
        /* 有参设置 */
        return DataSend.setBluetoothVoiceSend(volume, outputStream, inputStream);
    }

    /**
     * 设置音量
     *
     * @param volume                打印机音量
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @return 设置结果
     */
    @Override
    public int setVolumeLevel(int volume, OutputStream outputStream, InputStream inputStream) {
        // General volume level is not supported on this model and always returns -3.
        return -3;
    }

    /**
     * 设置防伪等级
     *
     * @param level                 防伪等级
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @Override
    public int setAntiLevel(int level, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // Anti-counterfeit level is not supported and always returns -3.
        return -3;
    }

    /**
     * 设置语音选项
     *
     * @param outputStream  输出流
     * @param inputStream   输入流
     * @return 设置结果
     */
    @Override
    public int setVoice(OutputStream outputStream, InputStream inputStream) {
        // The voice option needs protocol 2 or higher; lower protocols get -3 with nothing sent.
        if (protocol < 2)
            return -3;
        return DataSend.setVoiceSend(outputStream, inputStream);
    }

    /**
     * 重置打印机
     *
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // No precondition is checked; the reset instruction is always sent and its DataSend result
        // returned.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream);
    }

    /**
     * 设置标签材质
     *
     * @param labelMaterialNum      标签材质
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param operationResultCallback 回调函数
     * @return 设置结果
     */
    @SuppressWarnings("unused")
    @Override
    public int setLabelMaterial(int labelMaterialNum, OutputStream outputStream, InputStream inputStream, Callback operationResultCallback) {
        // Label material cannot be set on this model; always -3.
        return -3;
    }

    /**
     * 响应固件升级请求（多线程处理）
     *
     * @param updateDeviceSoftWareVersion 更新后软件版本号
     * @param hardWareVersion             硬件版本
     * @param checkValue                  版本校验
     * @param outputStream                输出流
     * @param inputStream                 输入流
     * @param mUpDateDeviceSoftWareCallback 回调函数
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback) {
        // Progress memory is cleared so that the new upgrade's first report is not suppressed when
        // it equals the last percentage of an earlier run. The method returns at once, and every
        // outcome arrives later through the callback on the new thread.
        mLastUpgradeProgress = 0;
        new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback).start();
    }

    /**
     * 响应固件升级请求 （同步处理）
     *
     * @param updateDeviceSoftWareVersion   更新后软件版本号
     * @param hardWareVersion               固件版本
     * @param checkValue                    版本校验
     * @param outputStream                  输出流
     * @param inputStream                   输入流
     * @param mUpDateDeviceSoftWareCallback 回调函数
     */
    public void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback) {
        // Clears any cancel request left from before this run. Because the flag is static, a
        // cancel made on any instance affects this upgrade, and a cancel made before this line is
        // lost.
        isCancelUpdate = false;
        // Versions in the same special group may upgrade within it; for example "3.28" to "3.29"
        // proceeds.
        if (SPECIAL_FIRMWARE_32.contains(softWareVersion) && SPECIAL_FIRMWARE_32.contains(updateDeviceSoftWareVersion)) {
            update(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback);
            return;
        }
        if (SPECIAL_FIRMWARE_36.contains(softWareVersion) && SPECIAL_FIRMWARE_36.contains(updateDeviceSoftWareVersion)) {
            update(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback);
            return;
        }
        // If neither version is in any special group, the upgrade proceeds. Mixed cases such as
        // "3.28" to "3.62", or "3.30" to "3.63", fall to the else branch and report code 10
        // without contacting the printer.
        if (!SPECIAL_FIRMWARE_32.contains(softWareVersion) && !SPECIAL_FIRMWARE_36.contains(softWareVersion) && !SPECIAL_FIRMWARE_32.contains(updateDeviceSoftWareVersion) && !SPECIAL_FIRMWARE_36.contains(updateDeviceSoftWareVersion)) {
            update(updateDeviceSoftWareVersion, hardWareVersion, softWareVersion, firmware, checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback);
        } else {
            HeartBeatConstant.getInstance().setBeat(true);
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(10));
        }
    }

    /**
     * 处理固件升级请求，硬件版本2.0及以上使用CRC校验，否则使用BCC校验
     *
     * @param updateDeviceSoftWareVersion   更新后软件版本号
     * @param hardWareVersion               硬件版本
     * @param checkValue                    码值
     * @param outputStream                  输出流
     * @param inputStream                   输入流
     * @param mUpDateDeviceSoftWareCallback 回调函数
     */
    public void update(String updateDeviceSoftWareVersion, String hardWareVersion, String softWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback) {
        // The request instruction is built from the target version. The hardware version is then
        // parsed as a double, so "2.0" and higher choose CRC framing, lower values choose BCC, and
        // a non-numeric string throws NumberFormatException.
        byte[] receiveBytes = DataGenerator.generateUpdateFirmwareInstruction(false, updateDeviceSoftWareVersion);
        if (Double.parseDouble(hardWareVersion) >= 2.0) {
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback, firmware, receiveBytes);
        } else {
            setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, mUpDateDeviceSoftWareCallback, firmware, receiveBytes);
        }
    }

    /**
     * 响应固件升级请求（BCC校验）
     *
     * @param output                        输出流
     * @param inputStream                   输入流
     * @param mUpDateDeviceSoftWareCallback 回调函数
     * @param receiveBytes                  升级请求指令
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream output, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback, byte[] firmware, byte[] receiveBytes) {
        // Cancel is checked once before the handshake; after that the data loop checks it again at
        // the start of each pass.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // DataSend returns the printer's reply, which replaces the request bytes. That array is
        // reused as the read buffer for the whole data phase, so its length caps how many bytes
        // each read takes.
        receiveBytes = DataSend.updateDeviceSoftwareVersionInstructionSend(receiveBytes, output, inputStream);
        byte[] comparisonData = DataGenerator.generateUpdateFirmwareInstructionCheck(0, false);
        // A reply matching check pattern 0 starts the data transfer. A reply matching pattern 1
        // reports code 5, and any other reply reports code 6; both of those end with the heartbeat
        // re-enabled.
        if (DataCheck.isContainData(receiveBytes, comparisonData)) {
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(output, inputStream, mUpDateDeviceSoftWareCallback, firmware, receiveBytes);
        } else {
            comparisonData = DataGenerator.generateUpdateFirmwareInstructionCheck(1, false);
            if (DataCheck.isContainData(receiveBytes, comparisonData)) {
                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    /**
     * 发送升级数据（BCC校验）
     *
     * @param outputStream                  输出流
     * @param inputStream                   输入流
     * @param mUpDateDeviceSoftWareCallback 回调函数
     * @param dataInstruction               回执指令
     */
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback, byte[] firmware, byte[] dataInstruction) {
        int firmwareDataLength = firmware.length;
        try {
            // Pending bytes are drained so that the first read below sees the printer's first data
            // request, not leftover handshake bytes.
            DataSend.clearStream(inputStream, dataInstruction);
            int updateStatus = 0;
            // Waits up to 100 polls of 50 ms, about 5 seconds, for the first request. If none
            // arrives, the loop ends and code 6 is reported below.
            for (int k = 0; k < TIME_OUT; k++) {
                if (inputStream.available() > 0) {
                    inputStream.read(dataInstruction);
                    // Each pass interprets the latest reply: 0 sends the next chunk, 1 sends the
                    // closing frame, and -1 sends nothing. On -1, responseReceived stays false and
                    // the status becomes 3.
                    while (true) {
                        if (isCancelUpdate) {
                            // Status 2 leaves the loop; the result handling below then only
                            // re-enables the heartbeat and sends no callback.
                            updateStatus = 2;
                            break;
                        }
                        int processResult = updateFirmwareRequestProcessingWithBBC(dataInstruction, firmwareDataLength, mUpDateDeviceSoftWareCallback);
                        // 未收到打印机响应时视为失败
                        boolean responseReceived = false;
                        if (processResult == 0) {
                            // The chunk is built from the printer's request still held in
                            // dataInstruction. The List<Byte> is then copied into a byte array so
                            // it can be written in one call.
                            List<Byte> getUpdateFirmwareInstructionList = DataGenerator.generateSendInstructionWithBbc(dataInstruction, 0, firmware, firmwareDataLength);
                            int index = 0;
                            byte[] result = new byte[getUpdateFirmwareInstructionList.size()];
                            for (byte getUpdateFirmwareInstructionByte : getUpdateFirmwareInstructionList) {
                                result[index++] = getUpdateFirmwareInstructionByte;
                            }
                            // Stale input is drained before writing, so the next read below
                            // belongs to this chunk.
                            DataSend.clearStream(inputStream, dataInstruction);
                            outputStream.write(result);
                            // Waits up to about 5 seconds for the reply. That reply overwrites
                            // dataInstruction and becomes the input of the next pass; without a
                            // reply the status becomes 3.
                            for (int i = 0; i < TIME_OUT; i++) {
                                if (inputStream.available() > 0) {
                                    inputStream.read(dataInstruction);
                                    responseReceived = true;
                                    break;
                                }
                                // 等待50ms
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException exception) {
                                    exception.printStackTrace();
                                }
                            }
                        } else if (processResult == 1) {
                            // Mode 1 builds the closing frame once the requested position has
                            // reached the end of the firmware.
                            List<Byte> getUpdateFirmwareInstructionList = DataGenerator.generateSendInstructionWithBbc(dataInstruction, 1, firmware, firmwareDataLength);
                            int index = 0;
                            byte[] result = new byte[getUpdateFirmwareInstructionList.size()];
                            for (byte getUpdateFirmwareInstructionByte : getUpdateFirmwareInstructionList) {
                                result[index++] = getUpdateFirmwareInstructionByte;
                            }
                            DataSend.clearStream(inputStream, dataInstruction);
                            outputStream.write(result);
                            for (int i = 0; i < TIME_OUT; i++) {
                                if (inputStream.available() > 0) {
                                    inputStream.read(dataInstruction);
                                    // Success sets status 1 and failure sets 4. Any other reply
                                    // leaves the status at 0, so the loop processes that reply as
                                    // a new request.
                                    if (DataCheck.isContainData(dataInstruction, Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                        updateStatus = 1;
                                    } else {
                                        if (DataCheck.isContainData(dataInstruction, Command.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                            updateStatus = 4;
                                        }
                                    }
                                    responseReceived = true;
                                    break;
                                }
                                // 等待50ms
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                        // No reply within the wait, or an unrecognised frame that caused nothing
                        // to be sent, counts as failure 3.
                        if (!responseReceived) {
                            updateStatus = 3;
                        }
                        // Statuses 1, 3 and 4 end the loop; status 0 continues with the reply just
                        // read.
                        if (updateStatus == 1 || updateStatus == 3 || updateStatus == 4) {
                            break;
                        }
                    }
                    // Outcomes map as follows: 1 reports code 8, 2 ends silently, and 3 or 4
                    // report code 6.
                    if (updateStatus != 1) {
                        if (updateStatus == 2) {
                            // 取消升级
                            HeartBeatConstant.getInstance().setBeat(true);
                            return;
                        }
                        mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(8));
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                // 等待50ms
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            // No first data request arrived within about 5 seconds.
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException exception) {
            // A read or write failure at any point reports code 6 and re-enables the heartbeat.
            exception.printStackTrace();
            mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 固件升级处理（BCC校验）
     *
     * @param inputData         输入流数据
     * @param firmWareLength    固件数据长度
     * @param callback          回调函数
     * @return 处理结果
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] inputData, int firmWareLength, GlobalCallback callback) {
        // A valid frame has 0x55 0x55 at bytes 0–1, 0x9A at byte 2, 0xAA 0xAA at bytes 8–9, and at
        // byte 7 the XOR of bytes 2–6; any mismatch returns -1. Once the header matches, indexes
        // up to 9 are read, so a shorter array throws ArrayIndexOutOfBoundsException.
        int result = -1;
        if (inputData[0] == (byte) 0x55 && inputData[1] == (byte) 0x55) {
            /* 通过编号判断 */
            if ((inputData[2] == (byte) 0x9A) && inputData[8] == (byte) 0xAA && inputData[9] == (byte) 0xAA) {
                /* 根据校验和判断 */
                byte checkCode = (byte) ((inputData[2]) ^ (inputData[3]) ^ (inputData[4]) ^ (inputData[5]) ^ (inputData[6]));
                if (inputData[7] == checkCode) {
                    /* 计算实时更新进度 */
                    int realTimePosition = (ByteUtil.byte2int(inputData[3]) * 256 + ByteUtil.byte2int(inputData[4])) * 200;
                    // Bytes 3–4 form a big-endian block number that is multiplied by 200 above.
                    // Example: 0x01 0x2C gives 300 × 200 = 60000; with 120000 firmware bytes the
                    // percent is 0.5.
                    double percent = (double) realTimePosition / firmWareLength;
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    decimalFormat.format(percent);
                    // The cast truncates, so 0.499 becomes 49. Once the position reaches the
                    // firmware length, the value is 100 or more.
                    int realUpDateRunningTimePercent = (int) (percent * 100);
                    // A callback is made only when the integer percentage changes, so repeated
                    // requests for the same block do not repeat progress events.
                    if (mLastUpgradeProgress != realUpDateRunningTimePercent) {
                        mLastUpgradeProgress = realUpDateRunningTimePercent;
                        callback.sdkCallback(new OnFirmwareUpgrade(0, realUpDateRunningTimePercent));
                    }
                    // Example: 60000 < 120000 returns 0 (send more); position 120000 or beyond
                    // returns 1 (send the closing frame).
                    if (realTimePosition < firmWareLength) {
                        /* 继续升级 */
                        result = 0;
                    } else {
                        /* 结束升级 */
                        result = 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取数据下标
     *
     * @param outerArray    源数组
     * @param smallRay      待查找数组
     * @return 下标
     */
    public int getByteIndexOf(byte[] outerArray, byte[] smallRay) {
        // Returns the index of the first occurrence of smallRay inside outerArray, or -1 for null
        // or empty input or when there is no match.
        int i, j;
        if (outerArray == null || smallRay == null || outerArray.length == 0 || smallRay.length == 0) {
            return -1;
        }
        int len = outerArray.length;
        // Example: outer {1,2,3,2,4} and small {2,4}. At i=1 the first byte matches but 3 != 4, so
        // the search moves on; at i=3 both bytes match and 3 is returned.
        OuterLoop:
        for (i = 0; i < len; i++) {
            /* 匹配第一个字节 */
            if (outerArray[i] != smallRay[0]) {
                continue;
            }
            /* 判断长度是否越界 */
            if (i + smallRay.length > len) {
                continue;
            }
            for (j = 1; j < smallRay.length; j++) {
                if (outerArray[i + j] != smallRay[j]) {
                    continue OuterLoop;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * 响应固件升级请求（CRC校验）
     *
     * @param checkValue                  校验码
     * @param outputStream                输出流
     * @param inputStream                 输入流
     * @param mUpDateDeviceSoftWareCallback 回调函数
     */
    public void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback mUpDateDeviceSoftWareCallback, byte[] firmware, byte[] receiveBytes) {
        // Same handshake as the BCC path; only the data phase differs.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        receiveBytes = DataSend.updateDeviceSoftwareVersionInstructionSend(receiveBytes, outputStream, inputStream);
        byte[] comparisonData = DataGenerator.generateUpdateFirmwareInstructionCheck(0, false);
        if (DataCheck.isContainData(receiveBytes, comparisonData)) {
            // The heartbeat is switched off for the data phase, and the send method's exit paths
            // switch it back on.
            HeartBeatConstant.getInstance().setBeat(false);
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, mUpDateDeviceSoftWareCallback, firmware, receiveBytes);
        } else {
            comparisonData = DataGenerator.generateUpdateFirmwareInstructionCheck(1, false);
            if (DataCheck.isContainData(receiveBytes, comparisonData)) {
                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(5));
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                mUpDateDeviceSoftWareCallback.sdkCallback(new OnFirmwareUpgrade(6));
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    /**
     * D11 发送升级数据
     *
     * @param checkValue        校验码
     * @param outputStream      输出流
     * @param inputStream       输入流
     * @param callback           回调
     * @param firmware           固件数据
     * @param receiveBytes       上行数据
     */
    public void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, GlobalCallback callback, byte[] firmware, byte[] receiveBytes) {
        int firmwareDataLength = firmware.length;
        try {
            // Pending bytes are drained so that the first reply read below is the printer's
            // response to the handshake.
            DataSend.clearStream(inputStream, receiveBytes);
            int updateStatus = 0;
            // Waits up to 100 polls of 50 ms, about 5 seconds, for the first reply; if none
            // arrives, code 6 is reported at the end.
            for (int k = 0; k < TIME_OUT; k++) {
                if (inputStream.available() > 0) {
                    inputStream.read(receiveBytes);
                    PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveBytes));
                    // 打印机请求CRC校验
                    if (DataCheck.isContainData(receiveBytes, DataGenerator.generateCyclicRedundancyCheck(Command.REQUEST_CRC))) {
                        // The first reply must contain the REQUEST_CRC pattern; otherwise the
                        // status becomes 3 and code 6 is reported.
                        DataSend.clearStream(inputStream, receiveBytes);
                        // 1.发送第一次CRC校验
                        byte[] sendInstruction = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
                        // The first CRC frame is built from the caller's checkValue string.
                        outputStream.write(sendInstruction);
                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(sendInstruction));
                        DataSend.clearStream(inputStream, receiveBytes);
                        // 未收到打印机响应时视为失败
                        updateStatus = 3;
                        // The status was set to 3 just before this, so if no reply comes within
                        // about 5 seconds the failure branch runs.
                        for (int j = 0; j < TIME_OUT; j++) {
                            if (inputStream.available() > 0) {
                                inputStream.read(receiveBytes);
                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveBytes));
                                // A reply resets the status to 0, and that reply is the printer's
                                // first data request handled by the loop below.
                                updateStatus = 0;
                                // Same control flow as the BCC loop, but frames are built with CRC
                                // and replies are validated by
                                // updateFirmwareRequestProcessingWithCRC.
                                while (true) {
                                    if (isCancelUpdate) {
                                        updateStatus = 2;
                                        break;
                                    }
                                    int processResult = updateFirmwareRequestProcessingWithCRC(receiveBytes, firmwareDataLength, callback);
                                    // 未收到打印机响应时视为失败
                                    boolean responseReceived = false;
                                    if (processResult == 0) {
                                        // 2.发送固件数据
                                        List<Byte> sendInstructionRanges = DataGenerator.generateSendInstructionWithCrc(receiveBytes, 0, firmware, firmwareDataLength);
                                        int index = 0;
                                        byte[] result = new byte[sendInstructionRanges.size()];
                                        for (Byte sendInstructionRange : sendInstructionRanges) {
                                            result[index++] = sendInstructionRange;
                                        }
                                        DataSend.clearStream(inputStream, receiveBytes);
                                        outputStream.write(result);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送数据:" + ByteUtil.toHexLog(result));
                                        // The reply overwrites receiveBytes and drives the next
                                        // pass; no reply within about 5 seconds gives status 3.
                                        for (int i = 0; i < TIME_OUT; i++) {
                                            if (inputStream.available() > 0) {
                                                inputStream.read(receiveBytes);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveBytes));
                                                responseReceived = true;
                                                break;
                                            }
                                            // 等待50ms
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    } else if (processResult == 1) {
                                        // 3.固件数据发送完成，发送最后一次CRC校验
                                        List<Byte> sendInstructionRanges = DataGenerator.generateSendInstructionWithCrc(receiveBytes, 1, firmware, firmwareDataLength);
                                        int index = 0;
                                        byte[] result = new byte[sendInstructionRanges.size()];
                                        for (Byte sendInstructionRange : sendInstructionRanges) {
                                            result[index++] = sendInstructionRange;
                                        }
                                        DataSend.clearStream(inputStream, receiveBytes);
                                        outputStream.write(result);
                                        PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-发送升级完成数据:" + ByteUtil.toHexLog(result));
                                        for (int i = 0; i < TIME_OUT; i++) {
                                            if (inputStream.available() > 0) {
                                                inputStream.read(receiveBytes);
                                                PrintLog.info(TAG, "sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck", "SDK-功能测试-d11固件升级-接收数据:" + ByteUtil.toHexLog(receiveBytes));
                                                // On success the input is drained and a confirmation
                                                // frame is written back. A failure reply sets status
                                                // 4, and any other reply leaves the status at 0 so
                                                // the loop reprocesses it.
                                                if (DataCheck.isContainData(receiveBytes, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                                    updateStatus = 1;
                                                    DataSend.clearStream(inputStream, receiveBytes);
                                                    outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Command.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                                } else {
                                                    if (DataCheck.isContainData(receiveBytes, DataGenerator.generateCyclicRedundancyCheck(Command.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                                        updateStatus = 4;
                                                    }
                                                }
                                                responseReceived = true;
                                                break;
                                            }
                                            // 等待50ms
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    }
                                    if (!responseReceived) {
                                        updateStatus = 3;
                                    }
                                    if (updateStatus == 1 || updateStatus == 3 || updateStatus == 4) {
                                        break;
                                    }
                                }
                                // Leaves the wait loop after the first reply whatever the data
                                // loop's outcome; the status then decides the result.
                                break;
                            }
                            // 等待50ms
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException exception) {
                                exception.printStackTrace();
                            }
                        }
                    } else {
                        updateStatus = 3;
                    }
                    // Outcomes map as follows: 1 reports code 8, 2 ends silently, 3 reports code
                    // 6, and 4 reports code 4; this differs from the BCC path, which reports 6 for
                    // a rejected completion.
                    if (updateStatus != 1) {
                        if (updateStatus == 2) {
                            // 取消升级
                            HeartBeatConstant.getInstance().setBeat(true);
                            return;
                        } else if (updateStatus == 3) {
                            // 升级失败
                            callback.sdkCallback(new OnFirmwareUpgrade(6));
                            HeartBeatConstant.getInstance().setBeat(true);
                            return;
                        }
                        callback.sdkCallback(new OnFirmwareUpgrade(4));
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    callback.sdkCallback(new OnFirmwareUpgrade(8));
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                // 等待50ms
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            callback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (IOException exception) {
            exception.printStackTrace();
            callback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.sdkCallback(new OnFirmwareUpgrade(6));
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * D11 固件升级处理
     *
     * @param inputData         输入流数据
     * @param firmWareLength    固件数据长度
     * @param callback          回调函数
     * @return 处理结果
     */
    public int updateFirmwareRequestProcessingWithCRC(byte[] inputData, int firmWareLength, GlobalCallback callback) {
        int result = -1;
        // Bytes 2–6 are copied before any header check, so an input shorter than 7 bytes throws
        // here.
        byte[] source = new byte[]{inputData[2], inputData[3], inputData[4], inputData[5], inputData[6]};
        byte[] checkCode = DataGenerator.generateCyclicRedundancyCheckInstruction(source);
        // 通过编号判断
        if (inputData[0] == (byte) 0x55 && inputData[1] == (byte) 0x55 && (inputData[2] == (byte) 0x9A)
                && inputData[11] == (byte) 0xAA && inputData[12] == (byte) 0xAA &&
                /* 根据校验和判断 */
                inputData[7] == checkCode[0] && inputData[8] == checkCode[1]
                && inputData[9] == checkCode[2] && inputData[10] == checkCode[3]) {
            /* 计算实时更新进度 */
            int realTimePosition = (ByteUtil.byte2int(inputData[3]) * 256 + ByteUtil.byte2int(inputData[4])) * 200;
            // A valid frame has 0x55 0x55 0x9A, then at bytes 7–10 the four-byte CRC that
            // DataGenerator computes over bytes 2–6, then 0xAA 0xAA at bytes 11–12. The progress
            // math matches the BCC version: block number × 200 divided by the firmware length.
            double percent = (double) realTimePosition / firmWareLength;
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            decimalFormat.format(percent);
            int realUpDateRunningTimePercent = (int) (percent * 100);
            if (mLastUpgradeProgress != realUpDateRunningTimePercent) {
                mLastUpgradeProgress = realUpDateRunningTimePercent;
                callback.sdkCallback(new OnFirmwareUpgrade(0, realUpDateRunningTimePercent));
            }
            // Returns 0 while the requested position is before the end of the firmware, 1 once it
            // reaches or passes it, and -1 for an invalid frame.
            if (realTimePosition < firmWareLength) {
                result = 0;
            } else {
                result = 1;
            }
        }
        PrintLog.info(TAG, "updateFirmwareRequestProcessingWithCRC", "result:" + result);
        return result;
    }

    /**
     * 固件升级线程
     */
    public class UpgradeThread extends Thread {

        /**
         * Holds the arguments for the background run. The firmware array is stored by reference,
         * so changing it while the thread runs changes what is sent.
         */
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private final String mSoftWareVersion;
        private final byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final GlobalCallback mUpDateDeviceSoftWareCallback;

        public UpgradeThread(String mUpdateDeviceSoftWareVersion, String mHardWareVersion, String mSoftWareVersion, byte[] firmware, String mCheckValue, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback mUpDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = mUpdateDeviceSoftWareVersion;
            this.mHardWareVersion = mHardWareVersion;
            this.mSoftWareVersion = mSoftWareVersion;
            this.firmware = firmware;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // Thread.run does nothing when no Runnable is set. As an inner class, the thread calls
            // the enclosing instance's sync method and shares its mLastUpgradeProgress.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mSoftWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }

    }

    /**
     * 取消升级流程（设置标志位）
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the static flag. A running upgrade sees it at its next check, before the
        // handshake or at the top of a data-loop pass, which may come after a wait of up to about
        // 5 seconds; a cancelled run makes no callback, and the next sync start clears the flag.
        isCancelUpdate = true;
    }

    /**
     * Protocols below 2 get a default BaseResult without anything being sent; otherwise the
     * DataSend result is wrapped in a new BaseResult.
     */
    @Override
    public BaseResult setCloudParam(List<CloudParam> paramList, OutputStream outputStream, InputStream inputStream) {
        if (protocol < 2)
            return new BaseResult();
        return new BaseResult(DataSend.setCloudParam(paramList, outputStream, inputStream));
    }
}
