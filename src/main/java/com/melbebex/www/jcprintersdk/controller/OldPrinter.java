/*
 * Implements the Printer interface for printers driven through a per-model factory, whose getter,
 * setter and print-task objects do the actual exchange over the connection's input and output
 * streams. The caller first passes the reported model number to setsPrinterType, which picks the
 * factory; conn then stores the connection, applies packet settings from the hardware info and
 * starts a heartbeat thread, and close tears both down. Many query and setting methods forward the
 * two streams to the factory and turn a negative reply into an error code. Device info, serial
 * number and Bluetooth address are cached in fields, two of them static and shared by every
 * instance. Print jobs go through a PrintQueue that each startJob rebuilds and that commitData,
 * pause, resume, cancel and end then drive.
 */
package com.melbebex.www.jcprintersdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.AntiCounterfeiKeyResult;
import com.melbebex.www.jcprintersdk.bean.AreaCodeResult;
import com.melbebex.www.jcprintersdk.bean.AutoShutDownTimeResult;
import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothVoiceResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.ColorSupportResult;
import com.melbebex.www.jcprintersdk.bean.CommitJobParameter;
import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.DeviceSnResult;
import com.melbebex.www.jcprintersdk.bean.DeviceVoiceResult;
import com.melbebex.www.jcprintersdk.bean.ElectricityResult;
import com.melbebex.www.jcprintersdk.bean.FeedResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutSupportResult;
import com.melbebex.www.jcprintersdk.bean.HardWareInfoBean;
import com.melbebex.www.jcprintersdk.bean.HeartStatus;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionResult;
import com.melbebex.www.jcprintersdk.bean.LabelTypeResult;
import com.melbebex.www.jcprintersdk.bean.LanguageTypeResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSupportResult;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OutNetParameter;
import com.melbebex.www.jcprintersdk.bean.PaperInfoResult;
import com.melbebex.www.jcprintersdk.bean.PaperOffsetResult;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrintDensityResult;
import com.melbebex.www.jcprintersdk.bean.PrintModeResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualityResult;
import com.melbebex.www.jcprintersdk.bean.PrintQualitySupportResult;
import com.melbebex.www.jcprintersdk.bean.PrintSpeedResult;
import com.melbebex.www.jcprintersdk.bean.PrinterHistoryResult;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrinterPropertyResult;
import com.melbebex.www.jcprintersdk.bean.PrinterTime;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeResult;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.bean.RfidParameterResult;
import com.melbebex.www.jcprintersdk.bean.RfidSuccessResult;
import com.melbebex.www.jcprintersdk.bean.StartJobParameter;
import com.melbebex.www.jcprintersdk.bean.TemplateInfoResult;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.VersionResult;
import com.melbebex.www.jcprintersdk.bean.WifiConfigureParameter;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiResult;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Constant;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.factory.connecttype.BluetoothDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B16Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B18Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B1Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B203Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B32Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B3SFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B3SZXFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B3S_PFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D101Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D110Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D11Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.FustFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.H10Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.H1Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.P1Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2.B21C2BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2.B21C2WFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx.B21C2BZXFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx.B21C3WFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2.B21L2BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2.B21L2WFactory;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartbeatThread;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.PrintQueue;
import com.melbebex.www.jcprintersdk.printer.printtask.IxlebexPrinterTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV4PrinterTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterSupportrWriteRfid;
import com.melbebex.www.jcprintersdk.util.PrinterManufacturer;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OldPrinter implements Printer {
    public static final String TAG = "OldPrinter";

    /**
     * Queue of the current print job; calls made before the first startJob reach this no-argument
     * instance, and startJob replaces it with one bound to the streams, factory and callback.
     */
    PrintQueue printQueue = new PrintQueue();

    /**
     * Connection handed to conn; isInitForConnectSuccess reads its socket and streams, and close
     * sets it back to null.
     */
    AbstractDeviceAttributes abstractDeviceAttributes;

    /**
     * Model-specific factory chosen by getPrinterFactory; nearly every query dereferences it, so
     * setsPrinterType must run before them, and conn returns false while it is still null.
     */
    AbstractFactory printerFactory;
    /**
     * Receives asynchronous events such as print errors and firmware-upgrade results, and is
     * handed on to the heartbeat thread and the print queue.
     */
    GlobalCallback globalCallback;
    /**
     * Protocol level from the constructor; at 2 or more conn applies packet settings from the
     * hardware info, and the default branch of getPrinterFactory picks the newer factory for
     * unknown 256 and 768 family types.
     */
    public int protocol = 3;
    /**
     * Static, so shared by every instance and passed to the heartbeat thread; getPrinterFactory
     * may replace the reported value with a family value, unlike realPrinterType.
     */
    public static int sPrinterType = 0;
    /**
     * Divisor that getElectricity uses to turn a raw power reading into a percentage; 0 means no
     * battery reading is taken, which the 1024 family default sets.
     */
    public int electricLevel = 4;
    /**
     * Current heartbeat runnable; createBeatThread and close mark it disconnected before dropping
     * the reference.
     */
    private HeartbeatThread mHeartBeatThread;
    /**
     * Shut down with a three-second wait and cleared by createBeatThread and close whenever it is
     * non-null.
     */
    private ThreadPoolExecutor heartExecutor;
    /**
     * Static cache of device info such as both versions, RFID support and info-command support,
     * shared by all instances and cleared by close through refreshData.
     */
    public static PrinterInfo sPrinterInfo = new PrinterInfo();
    /**
     * Cached serial number; "-1" means not yet read, and getDeviceSn treats any value longer than
     * three characters as valid.
     */
    private volatile String sPrinterSn = "-1";
    /**
     * Cached Bluetooth address with the same "-1" start value; getBluetoothAddress also stores a
     * failure code here as text.
     */
    private volatile String mac = "-1";
    /**
     * Indexed by color type, a 1 marks that color as supported. conn overwrites index 1 from the
     * hardware info, startJob falls back to color 0 for unflagged types, and setsPrinterType
     * replaces the whole array.
     */
    public volatile int[] supportColor = {1, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Streams copied from the connection in both setsPrinterType and conn; every factory call
     * reads and writes through these fields rather than through abstractDeviceAttributes.
     */
    OutputStream outputStream;
    InputStream inputStream;

    /**
     * Model value exactly as passed to setsPrinterType, kept even when getPrinterFactory rewrites
     * sPrinterType, and returned by getPrinterType.
     */
    public int realPrinterType;

    /**
     * 初始化打印机数据
     *
     * @param callback 回调函数
     */
    public OldPrinter(int protocol, GlobalCallback callback) {
        // Only stores protocol and callback; no factory or connection exists until setsPrinterType
        // and conn are called.
        this.protocol = protocol;
        globalCallback = callback;
    }

    /**
     * Replaces any running heartbeat: the old runnable is marked disconnected and dropped, the
     * global heartbeat status is reset, and a new runnable built from the current connection,
     * sPrinterType and protocol runs on the shared single-thread pool. The electric level and
     * connected flag are set before execute, and the global beat flag is switched on, reversing
     * the off state that a firmware update leaves.
     */
    private void createBeatThread() {
        if (mHeartBeatThread != null) {
            mHeartBeatThread.setConnectionStatus(false);
            mHeartBeatThread = null;
            if (heartExecutor != null) {
                try {
                    heartExecutor.shutdownNow();
                    heartExecutor.awaitTermination(3, TimeUnit.SECONDS);
                } catch (Exception ignored) {

                }
                heartExecutor = null;
            }
        }
        // A fresh status object in the shared Constant, so status values from an earlier
        // connection are not read by the new heartbeat.
        Constant.heartStatus = new HeartStatus();
        mHeartBeatThread = new HeartbeatThread(abstractDeviceAttributes, globalCallback, sPrinterType, protocol);
        mHeartBeatThread.setElectricLevel(electricLevel);
        mHeartBeatThread.setConnectionStatus(true);
        HeartBeatConstant.getInstance().setBeat(true);
        ThreadUtil.getSingleThreadPool().execute(mHeartBeatThread);
    }

    // 判断是否为B21打印机
    private boolean isB21Printer() {
        // Integer division by 256 keeps the high byte, so this is true for every type from 768 to
        // 1023, e.g. 771 / 256 = 3.
        return (sPrinterType / 256) == 3;
    }

    /**
     * Connected means a connection object with a socket and both streams; Bluetooth connections
     * also need the default adapter enabled. Print start, firmware update, history queries and
     * isConnection all gate on this check.
     */
    private boolean isInitForConnectSuccess() {
        if (abstractDeviceAttributes == null ||
                !abstractDeviceAttributes.hasSocket() ||
                abstractDeviceAttributes.getOutputStream() == null ||
                abstractDeviceAttributes.getInputStream() == null) {
            PrintLog.info(OldPrinter.class.getSimpleName(), "isInitForConnectSuccess", "socket连接状态为未连接");
            return false;
        }
        if (abstractDeviceAttributes instanceof BluetoothDeviceAttributes) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return true;

    }

    /**
     * Needs a factory from setsPrinterType, otherwise returns false without storing anything.
     * Protocol 2 and above also need the hardware info, whose cache size, packet size and send
     * interval go to the print task; if that task is not a ProtocolV3PrinterTask the cast throws,
     * the exception is swallowed and the remaining settings, the color flag included, are skipped,
     * yet the connection still counts as made. The heartbeat starts last, once the streams are
     * stored.
     */
    @Override
    public boolean conn(AbstractDeviceAttributes bluetoothSocket, HardWareInfoBean bluetoothInfo) {
        if (printerFactory == null) {
            return false;
        }

        this.abstractDeviceAttributes = bluetoothSocket;
        this.outputStream = bluetoothSocket.getOutputStream();
        this.inputStream = bluetoothSocket.getInputStream();
        if (protocol >= 2) {
            if (bluetoothInfo == null) {
                return false;
            }
            try {
                ProtocolV3PrinterTask task = (ProtocolV3PrinterTask) printerFactory.getPrintTask();
                task.setPacketSize(bluetoothInfo.singleColorMaxCacheSize, bluetoothInfo.singlePacketSize);
                task.setPacketInterval(bluetoothInfo.maxSendSize, bluetoothInfo.sendInterval);
                // Index 1 takes the hardware info's color value as is; any positive value on a V4
                // task also sets the double-color maximum packet size.
                supportColor[1] = bluetoothInfo.color;
                if (supportColor[1] > 0 && printerFactory.getPrintTask() instanceof ProtocolV4PrinterTask) {
                    ((ProtocolV4PrinterTask) printerFactory.getPrintTask()).setDoubleMaxPacket(bluetoothInfo.doubleColorMaxCacheSize);
                }
            } catch (Exception queryCatch) {
                //
            }
        }
        // 初始化心跳包相关参数配置
        createBeatThread();
        return true;
    }

    /**
     * 关闭打印机
     */
    @Override
    public void close() {
        // Clears the shared device-info cache and both sentinels so the next connection re-reads
        // versions, serial number and address, stops the heartbeat, then closes the socket and
        // drops the connection, after which isInitForConnectSuccess reports false.
        sPrinterInfo.refreshData();
        sPrinterSn = "-1";
        mac = "-1";
        if (mHeartBeatThread != null) {
            mHeartBeatThread.setConnectionStatus(false);
            mHeartBeatThread = null;
            try {
                if (heartExecutor != null) {
                    heartExecutor.shutdownNow();
                    heartExecutor.awaitTermination(3, TimeUnit.SECONDS);
                }
            } catch (Exception ignored) {
            }
            heartExecutor = null;
        }

        abstractDeviceAttributes.closeSocket();
        abstractDeviceAttributes = null;
    }

    /**
     * 更换机型
     */
    @Override
    public void switchClose(PrinterManufacturer manufacturer) {
        // The manufacturer argument is not used; switching models here is a plain close.
        close();
    }

    @Override
    public ConfigBean getConfigBean() {
        // No configuration object is held by this class, so callers get null.
        return null;
    }

    /**
     * 获取打印机状态
     */
    @Override
    public CoverStatusResult getCoverStatus() {
        // Unlike the other getters, this one also receives the model type, the electric level and
        // the callback along with the streams.
        return printerFactory.getPrinterGetter().getCoverStatus(outputStream, inputStream, sPrinterType, electricLevel, globalCallback);
    }

    /**
     * 获取打印机区域码
     */
    @Override
    public AreaCodeResult getAreaCode() {
        // The getter returns either the value or a negative error: 5 gives code 0 with areaCode 5,
        // while -3 gives code -3 with areaCode -3. The language, label type, voice, speed, density
        // and shutdown-time getters below use the same mapping.
        AreaCodeResult areaCodeResult = new AreaCodeResult();
        int areaCode = printerFactory.getPrinterGetter().getAreaCode(outputStream, inputStream, null);
        areaCodeResult.code = (areaCode >= 0) ? 0 : areaCode;
        areaCodeResult.areaCode = areaCode;
        return areaCodeResult;
    }

    /**
     * 获取打印机Wifi
     *
     * @return WifiResult对象
     */
    @Override
    public WifiResult getDeviceWifi() {
        // Returns a default-constructed result with no exchange with the printer; the other
        // methods below that only construct a new result behave the same way.
        return new WifiResult();
    }


    @Override
    public KeyFunctionResult getKeyFunction() {
        return new KeyFunctionResult();
    }

    @Override
    public CurrentTimeFormatResult getCurrentTimeFormat() {
        return new CurrentTimeFormatResult();
    }

    /**
     * 获取打印机序列号
     */
    @Override
    public DeviceSnResult getDeviceSn() {
        // A cached value longer than three characters is returned at once; the "-1" start value
        // has two, so the first call queries. The software version is read first, then the serial
        // number, which is cached whatever it is. A reply of "-3" maps to code -3 and any other
        // short reply to -1; both are short, so the next call queries again.
        DeviceSnResult deviceSnResult = new DeviceSnResult();
        if (sPrinterSn.length() > 3) {
            deviceSnResult.code = 0;
            deviceSnResult.sn = sPrinterSn;
            return deviceSnResult;
        }
        getSoftWareVersion();
        sPrinterSn = printerFactory.getPrinterGetter().getPrinterSn(outputStream, inputStream, null);
        if (sPrinterSn.length() > 3) {
            deviceSnResult.code = 0;
            deviceSnResult.sn = sPrinterSn;
            return deviceSnResult;
        }
        if (String.valueOf(-3).equals(sPrinterSn)) {
            deviceSnResult.code = -3;
            return deviceSnResult;
        }
        deviceSnResult.code = -1;
        return deviceSnResult;
    }

    /**
     * 获取打印机当前电量百分比
     */
    @Override
    public ElectricityResult getElectricity() {
        // With electricLevel 0 no query is sent and code -3 is returned. A negative reading
        // becomes the code; otherwise the reading is divided by electricLevel, rounded half-up to
        // two places and scaled to a percentage: with the default level 4, a reading of 3 gives
        // 0.75 and level 75, and a reading of 1 gives 25.
        ElectricityResult electricityResult = new ElectricityResult();
        if (electricLevel == 0) {
            electricityResult.code = -3;
            return electricityResult;
        }
        int powerValue = printerFactory.getPrinterGetter().getPrinterElectricity(outputStream, inputStream, null);
        if (powerValue < 0) {
            electricityResult.code = powerValue;
        } else {
            // Rounding happens before the multiplication, so a quotient of 1/3 becomes 0.33 and
            // then 33.
            int currentLevel = (int) (new BigDecimal((float) powerValue / (float) electricLevel).setScale(2, RoundingMode.HALF_UP).floatValue() * 100);
            electricityResult.code = 0;
            electricityResult.level = currentLevel;
        }
        return electricityResult;
    }

    /**
     * A cached version containing a dot is returned with no exchange. Otherwise the device-info
     * command is tried; if it reports -3 for info support, the separate hardware-version command
     * is used and only that field is stored, else the whole info is copied into sPrinterInfo. The
     * result carries code 0 and the version only if the stored version now contains a dot,
     * otherwise code -1. Several methods call this only to fill the cache.
     */
    @Override
    public VersionResult getHardWareVersion() {
        VersionResult versionResult = new VersionResult();
        if (sPrinterInfo.getPrinterHardwareVersion().contains(".")) {
            versionResult.code = 0;
            versionResult.version = sPrinterInfo.getPrinterHardwareVersion();
            return versionResult;
        }
        // 判断是否支持新GetDeviceInfo获取返回值
        PrinterInfo printerInfo = printerFactory.getPrinterGetter().getPrinterInformation(outputStream, inputStream, null);
        if (printerInfo.getIsSupportGetPrinterInfo() == -3) {
            String hardwareVersion = printerFactory.getPrinterGetter().getPrinterHardWareVersion(outputStream, inputStream, null);
            String softWareVersion;
            // Issues the same hardware command once more when the first answer lacks a dot while
            // the software version is already known.
            if (sPrinterInfo.getPrinterSoftwareVersion().contains(".") && !hardwareVersion.contains(".")) {
                softWareVersion = printerFactory.getPrinterGetter().getPrinterHardWareVersion(outputStream, inputStream, null);
            } else {
                softWareVersion = hardwareVersion;
            }
            sPrinterInfo.setPrinterHardwareVersion(softWareVersion);
        } else {
            sPrinterInfo.setData(printerInfo);
        }
        versionResult.code = -1;
        if (sPrinterInfo.getPrinterHardwareVersion().contains(".")) {
            versionResult.code = 0;
            versionResult.version = sPrinterInfo.getPrinterHardwareVersion();
        }
        return versionResult;
    }

    /**
     * Always queries, with no cache. A reply starting with a minus sign is taken as an error
     * number, e.g. "-3" gives code -3 with version "-3"; any other reply is returned as the
     * version with code 0.
     */
    @Override
    public VersionResult getHardWareVersionV2() {
        VersionResult versionResult = new VersionResult();
        String hardWareVersionV2 = printerFactory.getPrinterGetter().getPrinterHardWareVersionV2(outputStream, inputStream, null);
        String softWareVersion;
        if (!hardWareVersionV2.startsWith("-")) {
            softWareVersion = hardWareVersionV2;
            versionResult.version = softWareVersion;
            versionResult.code = 0;
        } else {
            softWareVersion = hardWareVersionV2;
            versionResult.version = softWareVersion;
            versionResult.code = Integer.parseInt(softWareVersion);
        }
        return versionResult;
    }

    @Override
    public LanguageTypeResult getLanguageType() {
        LanguageTypeResult languageTypeResult = new LanguageTypeResult();
        int printerLanguage = printerFactory.getPrinterGetter().getPrinterLanguage(outputStream, inputStream, null);
        languageTypeResult.code = (printerLanguage >= 0) ? 0 : printerLanguage;
        languageTypeResult.languageType = printerLanguage;
        return languageTypeResult;
    }

    @Override
    public LabelTypeResult getLabelType() {
        LabelTypeResult labelTypeResult = new LabelTypeResult();
        // Refreshes the cached hardware version before the label-type command.
        getHardWareVersion();
        int labelType = printerFactory.getPrinterGetter().getLabelType(outputStream, inputStream, null);
        labelTypeResult.code = (labelType >= 0) ? 0 : labelType;
        labelTypeResult.labelType = labelType;
        return labelTypeResult;
    }


    @Override
    public PrinterTimeResult getPrinterTime() {
        return new PrinterTimeResult();
    }

    /**
     * 获取当前打印机打印方式
     */
    @Override
    public PrintModeResult getPrintMode() {
        PrintModeResult printModeResult = new PrintModeResult();
        printModeResult.code = 0;
        // Code is fixed at 0; the mode value is returned as the getter gave it, negative or not.
        printModeResult.mode = printerFactory.getPrinterGetter().getPrintMode(outputStream, inputStream, null);
        return printModeResult;
    }

    @Override
    public PrinterPropertyResult getPrinterProperty() {
        return new PrinterPropertyResult();
    }

    @Override
    public PrinterUsageResult getPrinterUsage() {
        return new PrinterUsageResult();
    }

    @Override
    public PrinterLogResult getPrinterLog() {
        return new PrinterLogResult();
    }

    @Override
    public int setVoice() {
        // Returns the setter's raw status instead of wrapping it in a BaseResult.
        return printerFactory.getPrinterSetter().setVoice(outputStream, inputStream);
    }

    /**
     * 获取打印机蓝牙地址
     */
    @Override
    public BluetoothAddressResult getBluetoothAddress() {
        // A cached address longer than three characters is returned with code 0, and a cached "-3"
        // is returned as code -3 with no new query, so that answer stays until close resets the
        // field. Otherwise the hardware version is refreshed and the address queried; a non-zero
        // code is cached as its decimal text, so -1 becomes "-1" and is retried next call, while
        // -3 becomes "-3" and is not.
        if (mac.length() > 3) {
            return new BluetoothAddressResult(0, mac);
        }
        if (mac.equals(String.valueOf(-3))) {
            return new BluetoothAddressResult(-3, mac);
        }
        // 获取固件信息
        getHardWareVersion();
        BluetoothAddressResult mMac = printerFactory.getPrinterGetter().getPrinterBluetoothAddress(outputStream, inputStream, null);
        mac = (mMac.code != 0) ? String.valueOf(mMac.code) : mMac.mac;
        return mMac;
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos() {
        // Module information is returned exactly as the getter builds it, as with the Wi-Fi module
        // and log V2 queries.
        return printerFactory.getPrinterGetter().getBluetoothModuleInfos(outputStream, inputStream);
    }

    @Override
    public WifiModuleResult getWifiModuleInfos() {
        return printerFactory.getPrinterGetter().getWifiModuleInfos(outputStream, inputStream);
    }

    @Override
    public BluetoothVoiceResult getBluetoothDeviceVoice() {
        BluetoothVoiceResult bluetoothVoiceResult = new BluetoothVoiceResult();
        int level = printerFactory.getPrinterGetter().getBluetoothVoice(outputStream, inputStream);
        bluetoothVoiceResult.code = (level >= 0) ? 0 : level;
        bluetoothVoiceResult.level = level;
        return bluetoothVoiceResult;
    }

    @Override
    public WifiModuleOTAResult setWifiModuleOTA(String path) {
        return new WifiModuleOTAResult();
    }

    /**
     * The hardware version is refreshed first and passed to the getter with the streams. Each
     * returned map becomes one RfidParameter entry, read by fixed keys and cast to Integer, String
     * or Long, so the getter has to store values of those types. Code is 0 whatever the list
     * holds; an empty list gives code 0 and no entries.
     */
    @Override
    public RfidParameterResult getRfidParameter() {
        getHardWareVersion();
        RfidParameterResult rfidParameterResult = new RfidParameterResult();
        rfidParameterResult.data = new ArrayList<>();
        List<HashMap<String, Object>> list = printerFactory.getPrinterGetter().getPrinterRfidParameters(outputStream, inputStream, null, sPrinterInfo.getPrinterHardwareVersion());
        rfidParameterResult.code = 0;
        for (int index = 0; index < list.size(); index++) {
            HashMap<String, Object> temp = list.get(index);
            RfidParameterResult.RfidParameter rfidParameter = new RfidParameterResult.RfidParameter();
            rfidParameter.state = (Integer) temp.get("RfidDefaultState");
            rfidParameter.allPaperMetres = (Integer) temp.get("RfidAllPaperMetres");
            rfidParameter.usedPaperMetres = (Integer) temp.get("RfidUsedPaperMetres");
            rfidParameter.serialNumber = (String) temp.get("RfidBatchSerialNumber");
            rfidParameter.barCode = (String) temp.get("RfidBarCode");
            rfidParameter.type = (Integer) temp.get("RfidConsumablesType");
            rfidParameter.rfidCapacity = (Integer) temp.get("RfidCapacity");
            rfidParameter.classCode = (Long) temp.get("ClassCode");
            rfidParameter.uuid = (String) temp.get("RfidUuid");
            rfidParameter.uuid2 = (String) temp.get("RfidUuid2");
            rfidParameterResult.data.add(rfidParameter);
        }
        return rfidParameterResult;
    }

    /**
     * When history is unsupported or the connection check fails, the default result comes back
     * with its list never created. Otherwise the list is created and filled only if the status
     * under rfidHistoryMetresStatusCode is 0, each PrintingHistoryData item supplying uuid, limit
     * and used count; a non-zero status leaves the default code and an empty list.
     */
    @Override
    public PrinterHistoryResult getPrinterHistory() {
        PrinterHistoryResult printerHistoryResult = new PrinterHistoryResult();
        if (!isSupportGetPrinterHistory()) {
            return printerHistoryResult;
        }
        printerHistoryResult.result = new ArrayList<>();
        HashMap<String, Object> result = printerFactory.getPrinterGetter().getPrintingHistory(outputStream, inputStream, null);
        // The status is unboxed straight from the map, so the getter has to put an integer under
        // this key.
        if ((int) result.get("rfidHistoryMetresStatusCode") == 0) {
            printerHistoryResult.code = 0;
            ArrayList<Object> list = (ArrayList<Object>) result.get("rfidHistoryMetres");
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    PrintingHistoryData printingHistoryData = (PrintingHistoryData) list.get(index);
                    PrinterHistoryResult.PrinterHistory printerHistory = new PrinterHistoryResult.PrinterHistory(printingHistoryData.getUuId(), printingHistoryData.getLimitNumber(), printingHistoryData.getAlreadyUsedNumberl());
                    printerHistoryResult.result.add(printerHistory);
                }
            }
        }
        return printerHistoryResult;
    }

    /**
     * Template, cutter and template-history queries have no exchange with the printer; each
     * returns a new default result.
     */
    @Override
    public TemplateInfoResult getTemplateInfo() {
        return new TemplateInfoResult();
    }

    @Override
    public CutterInfoResult getCutterInfo() {
        return new CutterInfoResult();
    }

    @Override
    public LocalTemplateHistoryResult getTemplateHistory() {
        return new LocalTemplateHistoryResult();
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2() {
        return printerFactory.getPrinterGetter().getPrinterLogV2(outputStream, inputStream);
    }

    /**
     * 开始任务
     */
    @Override
    public void startJob(StartJobParameter startJobParameter) {
        // A failed connection check reports OnPrintError(23, 3) through the callback instead of
        // throwing. For V4 tasks the requested color is kept only if it is inside supportColor and
        // flagged 1: with the default array, color 1 becomes 0, as does color 9, which is past the
        // end. The print count is set on the task before a new PrintQueue replaces the previous
        // one.
        if (!isInitForConnectSuccess()) {
            globalCallback.sdkCallback(new OnPrintError(23, 3));
            return;
        }
        int colorType = startJobParameter.colorType;
        if (printerFactory.getPrintTask() instanceof ProtocolV4PrinterTask) {
            colorType = colorType < supportColor.length && supportColor[colorType] == 1 ? colorType : 0;
            ((ProtocolV4PrinterTask) printerFactory.getPrintTask()).setPageColor(colorType);
        }
        printerFactory.getPrintTask().setTotalQuantityOfPrints(startJobParameter.printCount);
        printQueue = new PrintQueue(outputStream, inputStream, printerFactory, globalCallback);
        // Protocol versions 0 and 1 wait for data and call startPrint at once; every other version
        // calls only waitDataCommitNew.
        if (printerFactory.getProProtocolVersion() == 0 || printerFactory.getProProtocolVersion() == 1) {
            printQueue.waitDataCommit(startJobParameter.paperType);
            printQueue.startPrint();
        } else {
            printQueue.waitDataCommitNew(startJobParameter.paperType);
        }
    }

    /**
     * 提交打印数据
     */
    @Override
    public void commitData(CommitJobParameter commitJobParameter) {
        // Feeds the queue from the latest startJob; before any startJob it goes to the initial
        // no-argument queue.
        printQueue.commitData(commitJobParameter);
    }

    /**
     * 暂停打印
     */
    @Override
    public void pausePrint() {
        printQueue.pausePrint();
    }

    /**
     * 恢复打印
     */
    @Override
    public void resumePrint() {
        printQueue.resumePrint();
    }

    /**
     * 取消打印
     *
     * @return true or false
     */
    @Override
    public boolean cancelJob() {
        // Cancel and end return the queue's own success flag, again from the queue of the latest
        // startJob.
        return printQueue.cancelPrint();
    }

    /**
     * 终止打印
     *
     * @return true or false
     */
    @Override
    public boolean endJob() {
        return printQueue.endPrint();
    }

    @Override
    public float getMultiple() {
        // Assumes the factory's print task is a IxlebexPrinterTask; any other task type throws
        // ClassCastException.
        return ((IxlebexPrinterTask) printerFactory.getPrintTask()).getPrinterMultiple();
    }

    /**
     * 获取打印状态
     *
     * @return int值
     */
    @Override
    public int getPrintState() {
        // Reads the state of the queue from the most recent startJob.
        return printQueue.getPrintState();
    }

    @Override
    public RfidSuccessResult getRfidSuccessTimes() {
        // Returns the default result when history is unsupported or the connection check fails.
        // Otherwise an RfidDefaultState of 0 copies the success and total read counts with code 0,
        // and any other state becomes the code, e.g. state -1 gives code -1 and leaves both counts
        // unset.
        RfidSuccessResult rfidSuccessResult = new RfidSuccessResult();
        if (!isSupportGetPrinterHistory()) {
            return rfidSuccessResult;
        }
        HashMap<String, Object> rfidSuccessMap = printerFactory.getPrinterGetter().getPrinterRfidSuccessTimes(outputStream, inputStream, null);
        if ((int) rfidSuccessMap.get("RfidDefaultState") == 0) {
            rfidSuccessResult.code = 0;
            rfidSuccessResult.successNumber = (Integer) rfidSuccessMap.get("RfidReadSuccessNumber");
            rfidSuccessResult.totalNumber = (Integer) rfidSuccessMap.get("RfidReadTotalNumber");
        } else {
            rfidSuccessResult.code = (Integer) rfidSuccessMap.get("RfidDefaultState");
        }
        return rfidSuccessResult;
    }

    /**
     * The connection check comes first, so a closed connection yields false without asking the
     * getter.
     */
    public boolean isSupportGetPrinterHistory() {
        if (!isInitForConnectSuccess()) {
            return false;
        }
        return printerFactory.getPrinterGetter().isSupportGetPrinterHistory();
    }

    @Override
    public int getPrinterType() {
        // The reported model, not the possibly rewritten sPrinterType.
        return realPrinterType;
    }

    /**
     * Decides by model. Types 512, 513 and 514 refresh the hardware version and need a version
     * number of at least 3. The 768 to 1023 range and types 2816 and 4096 trust the cached RFID
     * flag only when the cached info-support value is 0, otherwise they answer true with no
     * exchange. Types named in the long list reach the last branch; any type not named returns
     * false.
     */
    @Override
    public boolean isSupportRFID() {
        if (sPrinterType == 512 || sPrinterType == 514 || sPrinterType == 513) {
            getHardWareVersion();
            return sPrinterInfo.getPrinterHardwareVersionNumber() >= 3;
        } else if (isB21Printer()) {
            if (sPrinterInfo.getIsSupportGetPrinterInfo() == 0) {
                return sPrinterInfo.isSupportRfid();
            }
            return true;
        } else if (sPrinterType == 2816 || sPrinterType == 4096) {
            if (sPrinterInfo.getIsSupportGetPrinterInfo() == 0) {
                return sPrinterInfo.isSupportRfid();
            }
            // 先走RFID逻辑
            return true;
        } else if (sPrinterType != 1024 && sPrinterType != 1792 && sPrinterType != 3840 && sPrinterType != 4352
                && sPrinterType != 3584 && sPrinterType != 1025 && sPrinterType != 2049
                && sPrinterType != 2050 && sPrinterType != 2051 && sPrinterType != 2052
                && sPrinterType != 2304 && sPrinterType != 2560 && sPrinterType != 272
                && sPrinterType != 273 && sPrinterType != 274) {
            return false;
        } else {
            //当打印机返回Support_RFID时，可信。如果打印机返回的是0或-1，则表示可能支持RFID，并走RFID逻辑判断，则需要查询一次底层
            if (sPrinterInfo.getIsSupportGetPrinterInfo() != 0) {
                if (printerFactory != null) {
                    if (!isInitForConnectSuccess()) {
                        return false;
                    }
                }
                PrinterInfo printerInfo = printerFactory.getPrinterGetter().getPrinterInformation(outputStream, inputStream, null);
                sPrinterInfo.setData(printerInfo);
            }
            if (sPrinterInfo.getIsSupportGetPrinterInfo() == 0) {
                return sPrinterInfo.isSupportRfid();
            }
            sPrinterInfo.setSupportRfid(true);
            return sPrinterInfo.isSupportRfid();
        }
    }

    /**
     * A reply that parses as a negative integer is an error code, e.g. "-2" gives code -2 and no
     * key. Anything else, a non-negative number or text that does not parse, is returned as the
     * key with code 0.
     */
    @Override
    public AntiCounterfeiKeyResult getAntiCounterfeiKey() {
        AntiCounterfeiKeyResult antiCounterfeiKeyResult = new AntiCounterfeiKeyResult();
        String antiCounterfeiKey = printerFactory.getPrinterGetter().getAntiCounterfeiKey(outputStream, inputStream);
        try {
            int result = Integer.parseInt(antiCounterfeiKey);
            if (result < 0) {
                antiCounterfeiKeyResult.code = result;
                return antiCounterfeiKeyResult;
            }
        } catch (Exception ignored) {
        }
        antiCounterfeiKeyResult.code = 0;
        antiCounterfeiKeyResult.keyString = antiCounterfeiKey;
        return antiCounterfeiKeyResult;
    }

    /**
     * 获取软固件版本号
     */
    @Override
    public VersionResult getSoftWareVersion() {
        // A cached version is used only if it is neither "-1" nor "-2" and contains a dot.
        // Otherwise device info is fetched; if it reports -3 for info support, the separate
        // software-version command fills only that field, else the whole info replaces the cache.
        // Code is 0 with the version when the stored value has a dot, otherwise -1.
        VersionResult resultVersion = new VersionResult();
        if (!sPrinterInfo.getPrinterSoftwareVersion().equals("-1") && !sPrinterInfo.getPrinterSoftwareVersion().equals("-2")
                && sPrinterInfo.getPrinterSoftwareVersion().contains(".")) {
            resultVersion.code = 0;
            resultVersion.version = sPrinterInfo.getPrinterSoftwareVersion();
            return resultVersion;
        }
        // 判断是否支持新GetDeviceInfo获取返回值
        PrinterInfo printerInfo = printerFactory.getPrinterGetter().getPrinterInformation(outputStream, inputStream, null);
        if (printerInfo.getIsSupportGetPrinterInfo() == -3) {
            String newSoftVersion = printerFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null);
            String result;
            // Repeats the software command once when the first answer is "-3" and the hardware
            // version is already known.
            if (sPrinterInfo.getPrinterHardwareVersion().contains(".") && newSoftVersion.equals("-3")) {
                result = printerFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null);
            } else {
                result = newSoftVersion;
            }
            sPrinterInfo.setPrinterSoftwareVersion(result);
        } else {
            sPrinterInfo.setData(printerInfo);
        }
        resultVersion.code = -1;
        if (sPrinterInfo.getPrinterSoftwareVersion().contains(".")) {
            resultVersion.code = 0;
            resultVersion.version = sPrinterInfo.getPrinterSoftwareVersion();
        }
        return resultVersion;
    }

    /**
     * 设置打印机类型并创建对应的打印机配置类
     *
     * @param printerType 识别出来的打印机类型
     */
    public int setsPrinterType(int printerType, int[] supports, AbstractDeviceAttributes deviceAttributes) {
        // Must run before conn and before any query, since it creates the factory they all use.
        // The streams are taken from deviceAttributes first because type 775 and the unknown
        // 768-family case read the software version over them while the factory is built. supports
        // is stored as the same array object, and the argument is returned unchanged even when
        // sPrinterType is rewritten.
        sPrinterType = printerType;
        realPrinterType = printerType;
        supportColor = supports;
        outputStream = deviceAttributes.getOutputStream();
        inputStream = deviceAttributes.getInputStream();
        printerFactory = getPrinterFactory();
        return printerType;
    }

    /**
     * 根据打印机类型获取打印机配置类
     */
    public AbstractFactory getPrinterFactory() {
        // Known types map directly to a factory; 770, 772 and 774 are built without the protocol,
        // and 775 reads the software version over the current streams right after construction.
        // Any other type is logged, reduced to its family by clearing the low eight bits, and
        // sPrinterType is rewritten to a family value; a family not listed returns null, which
        // later makes conn return false.
        switch (sPrinterType) {
            case 256:
            case 257:
            case 258:
                return new B3SFactory(protocol);
            case 260:
            case 262:
                return new B3SZXFactory(protocol);
            case 272:
            case 273:
            case 274:
                return new B3S_PFactory(protocol);
            case 512:
            case 514:
            case 1536:
                return new D11Factory(protocol);
            case 513:
                return new FustFactory(protocol);
            case 768:
            case 769:
                return new B21L2BFactory(protocol);
            case 770:
                return new B21L2WFactory();
            case 771:
            case 776:
                return new B21C2BFactory(protocol);
            case 772:
                return new B21C2WFactory();
            case 774:
                return new B21C3WFactory();
            case 775:
                B21C2BZXFactory c2BZXFactory = new B21C2BZXFactory(protocol);
                c2BZXFactory.setSoftwareVersion(c2BZXFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null));
                return c2BZXFactory;
            case 1025:
                return new P1Factory(protocol);
            case 1792:
                return new B16Factory(protocol);
            case 2049:
            case 2050:
            case 2051:
            case 2052:
                return new B32Factory(protocol);
            case 2304:
                return new D110Factory(protocol);
            case 2560:
                return new D101Factory(protocol);
            case 2816:
                return new B203Factory(protocol);
            case 3584:
                return new B18Factory(protocol);
            case 3840:
                return new H10Factory(protocol);
            case 4096:
                return new B1Factory(protocol);
            case 4352:
                return new H1Factory(protocol);
            default:
                PrintLog.debug(OldPrinter.class.getSimpleName(), "conn", "走默认配置");
                // 未知型号按所属系列选择默认配置
                int defaultType = (sPrinterType >> 8) << 8;
                switch (defaultType) {
                    case 768:
                        // With protocol 2 or more, an unknown 768-family type becomes 775 and gets
                        // the same software-version read as case 775; below that it becomes 771.
                        if (protocol >= 2) {
                            sPrinterType = 775;
                            B21C2BZXFactory zxFactory = new B21C2BZXFactory(protocol);
                            zxFactory.setSoftwareVersion(zxFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null));
                            return zxFactory;
                        }
                        sPrinterType = 771;
                        return new B21C2BFactory(protocol);
                    case 256:
                        if (protocol >= 2) {
                            sPrinterType = 260;
                            return new B3SZXFactory(protocol);
                        }
                        sPrinterType = 256;
                        return new B3SFactory(protocol);
                    case 512:
                    case 1536:
                        sPrinterType = 512;
                        return new D11Factory(protocol);
                    case 1024:
                        // The 1024 family gets no battery reading: electricLevel 0 makes
                        // getElectricity return -3 and skips the battery check before firmware
                        // updates.
                        electricLevel = 0;
                        sPrinterType = 1025;
                        return new P1Factory(protocol);
                    case 1792:
                        sPrinterType = 1792;
                        return new B16Factory(protocol);
                    case 2048:
                        sPrinterType = 2049;
                        return new B32Factory(protocol);
                    case 2304:
                        sPrinterType = 2304;
                        return new D110Factory(protocol);
                    case 2560:
                        sPrinterType = 2560;
                        return new D101Factory(protocol);
                    case 4096:
                        sPrinterType = 4096;
                        return new B1Factory(protocol);
                    case 2816:
                        sPrinterType = 2816;
                        return new B203Factory(protocol);
                    case 3584:
                        sPrinterType = 3584;
                        return new B18Factory(protocol);
                    case 3840:
                        sPrinterType = 3840;
                        return new H10Factory(protocol);
                    case 4352:
                        sPrinterType = 4352;
                        return new H1Factory(protocol);
                }
                return null;
        }
    }

    @Override
    public AutoShutDownTimeResult getAutoShutDownTime() {
        AutoShutDownTimeResult autoShutDownTimeResult = new AutoShutDownTimeResult();
        int level = printerFactory.getPrinterGetter().getAutoShutDownTime(outputStream, inputStream, null);
        autoShutDownTimeResult.code = (level >= 0) ? 0 : level;
        autoShutDownTimeResult.level = level;
        return autoShutDownTimeResult;
    }

    /**
     * Runs checks in order and reports the first failure through OnFirmwareUpgrade: no connection
     * gives 1, a blank CRC string gives 2, and a CRC computed from the bytes that differs from the
     * given one, ignoring case, gives 4. Both versions are then refreshed so the setter receives
     * current values.
     */
    @Override
    public void setUpdateFirmwareRequest(String deviceId, byte[] bytes, String CRC64) {
        if (!isInitForConnectSuccess()) {
            globalCallback.sdkCallback(new OnFirmwareUpgrade(1));
            return;
        }
        if (TextUtils.isEmpty(CRC64.trim())) {
            globalCallback.sdkCallback(new OnFirmwareUpgrade(2));
            return;
        }
        String calculate = DataGenerator.generateCyclicRedundancyCheckValue(bytes);
        if (!calculate.equalsIgnoreCase(CRC64)) {
            globalCallback.sdkCallback(new OnFirmwareUpgrade(4));
            return;
        }
        getHardWareVersion();
        getSoftWareVersion();
        String hardWare = sPrinterInfo.getPrinterHardwareVersion();
        String softWare = sPrinterInfo.getPrinterSoftwareVersion();
        // 增加电池状态判断
        if (sPrinterType != 1025 && electricLevel != 0) {
            int currentLevel = getElectricity().level;
            if (currentLevel == -1) {
                globalCallback.sdkCallback(new OnFirmwareUpgrade(6));
                return;
            } else if (currentLevel <= 25) {
                globalCallback.sdkCallback(new OnFirmwareUpgrade(3));
                return;
            }
        }
        // Switches off the global beat flag that createBeatThread switched on, then hands the
        // upgrade, versions, data and callback to the setter.
        HeartBeatConstant.getInstance().setBeat(false);
        printerFactory.getPrinterSetter().setUpdateFirmwareRequest(String.valueOf(deviceId), hardWare, softWare, bytes, CRC64, outputStream, inputStream, globalCallback);
    }

    @Override
    public void cancelFirmwareRequest() {
        // Goes straight to the setter with no connection check.
        printerFactory.getPrinterSetter().cancelUpdateFirmwareRequest();
    }

    @Override
    public HalfCutSupportResult getHalfCutSupport() {
        // Half-cut support, half-cut value, quality and tube queries all return new default
        // results with no exchange.
        return new HalfCutSupportResult();
    }

    @Override
    public PrintSpeedResult getPrintSpeed() {
        PrintSpeedResult printSpeedResult = new PrintSpeedResult();
        int printerSpeed = printerFactory.getPrinterGetter().getPrinterSpeed(outputStream, inputStream, null);
        printSpeedResult.code = (printerSpeed >= 0) ? 0 : printerSpeed;
        printSpeedResult.speed = printerSpeed;
        return printSpeedResult;
    }

    @Override
    public DeviceVoiceResult getDeviceVoice() {
        DeviceVoiceResult deviceVoiceResult = new DeviceVoiceResult();
        int level = printerFactory.getPrinterGetter().getDeviceVoice(outputStream, inputStream);
        deviceVoiceResult.code = (level >= 0) ? 0 : level;
        deviceVoiceResult.level = level;
        return deviceVoiceResult;
    }

    @Override
    public PrintDensityResult getPrintDensity() {
        PrintDensityResult printDensityResult = new PrintDensityResult();
        int printDensity = printerFactory.getPrinterGetter().getPrinterDensity(outputStream, inputStream, null);
        printDensityResult.code = (printDensity >= 0) ? 0 : printDensity;
        printDensityResult.density = printDensity;
        return printDensityResult;
    }


    @Override
    public HalfCutResult getHalfCut() {
        return new HalfCutResult();
    }

    @Override
    public PrintQualitySupportResult getQualitySupport() {
        return new PrintQualitySupportResult();
    }

    @Override
    public ColorSupportResult getColorSupport() {
        ColorSupportResult colorSupportResult = new ColorSupportResult();
        colorSupportResult.code = 0;
        // Reports 3 only when index 1 of supportColor is exactly 1, and 1 otherwise, so a color
        // value of 2 taken from the hardware info still gives 1.
        colorSupportResult.colorSupport = (supportColor[1] == 1) ? 3 : 1;
        return colorSupportResult;
    }

    @Override
    public PrintQualityResult getPrintQuality() {
        return new PrintQualityResult();
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult() {
        return printerFactory.getPrinterGetter().getPositioningCalibrationResult(outputStream, inputStream);
    }

    @Override
    public TubeInfoResult getTubeInfo() {
        return new TubeInfoResult();
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> cloudParamList) {
        // The setter's BaseResult is returned as it comes.
        return printerFactory.getPrinterSetter().setCloudParam(cloudParamList, outputStream, inputStream);
    }

    @Override
    public BaseResult setTubeInfo(TubeInfoResult tubeInfoResult) {
        return new BaseResult();
    }

    @Override
    public BaseResult setPrintDensity(int density) {
        // The refreshed hardware version goes to the setter with the requested density, and the
        // setter's status is wrapped in a BaseResult.
        getHardWareVersion();
        int level = printerFactory.getPrinterSetter().setPrinterDensity(sPrinterInfo.getPrinterHardwareVersion(), density, outputStream, inputStream, null);
        return new BaseResult(level);
    }

    @Override
    public BaseResult setPrinterReset() {
        // Reset, shutdown time and anti level each wrap the setter's status in a new BaseResult,
        // as do the voice, mode, speed and language setters below.
        int resetState = printerFactory.getPrinterSetter().setPrinterReset(outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setAutoShutDownTime(int autoShutDownTime) {
        int resetState = printerFactory.getPrinterSetter().setPrinterAutoShutDownTime(autoShutDownTime, outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setAnti(int mode) {
        int resetState = printerFactory.getPrinterSetter().setAntiLevel(mode, outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    /**
     * Only bits 0, 1 and 2 are tested: 1 returns 0, 3 and 5 return -3 because bit 1 or bit 2 is
     * set, 0 returns -3, and 9 returns 0 since bit 3 is never checked.
     */
    @Override
    public BaseResult setUpdateType(int type) {
        // 仅支持只设置了第 0 位的升级类型
        if (((type & 1) == 1)
                && ((type & 2) != 2)
                && ((type & 4) != 4)) {
            return new BaseResult(0);
        }
        return new BaseResult(-3);
    }

    @Override
    public LocalTemplateSupportResult getLocalTemplateSupport() {
        // Local template support, settings and data have no exchange here; each returns a new
        // default result.
        return new LocalTemplateSupportResult();
    }

    @Override
    public BaseResult setLocalTemplateSettings(List<LocalTemplateSettings> localTemplateSettings) {
        return new BaseResult();
    }

    @Override
    public BaseResult setLocalTemplateData(byte[] bytes, int cmd, int mode, int type, String md5) {
        return new BaseResult();
    }

    @Override
    public BaseResult setDeviceVoice(int level) {
        int resetState = printerFactory.getPrinterSetter().setDeviceVoice(level, outputStream, inputStream);
        return new BaseResult(resetState);

    }

    @Override
    public BaseResult setPrintMode(int mode) {
        int resetState = printerFactory.getPrinterSetter().setPrintMode(mode, outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setBluetoothVoice(int level) {
        int resetState = printerFactory.getPrinterSetter().setBluetoothVoice(level, outputStream, inputStream);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setPrinterTime(PrinterTime printerTime) {
        // Time, tube, key, paper-offset, half-cut, Wi-Fi, network and time-format setters below
        // likewise return a new default BaseResult.
        return new BaseResult();
    }

    @Override
    public BaseResult setPrintSpeed(int level) {
        int resetState = printerFactory.getPrinterSetter().setPrinterSpeed(level, outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setTubeCalibration() {
        return new BaseResult();
    }

    @Override
    public BaseResult setPositioningCalibration(int type) {
        // The software version is refreshed first; only the type and streams reach the setter.
        getSoftWareVersion();
        int resetState = printerFactory.getPrinterSetter().setPositioningCalibration(type, outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setLanguageType(int type) {
        int resetState = printerFactory.getPrinterSetter().setPrinterLanguage(type, outputStream, inputStream, null);
        return new BaseResult(resetState);
    }

    @Override
    public BaseResult setTubeAdjustLength(float length) {
        return new BaseResult();
    }

    @Override
    public BaseResult setLabelType(int type) {
        // Both versions are refreshed, but only the software version is passed to the setter,
        // whose status is copied into code directly.
        BaseResult baseResult = new BaseResult();
        getHardWareVersion();
        getSoftWareVersion();
        int resetState = printerFactory.getPrinterSetter().setLabelType(type, sPrinterInfo.getPrinterSoftwareVersion(), outputStream, inputStream, null);
        baseResult.code = resetState;
        return baseResult;
    }

    @Override
    public BaseResult setKeyFunction(KeyFunctionResult.KeyFunction keyFunction) {
        return new BaseResult();
    }

    @Override
    public BaseResult setPaperOffset(float offset) {
        return new BaseResult();
    }

    @Override
    public BaseResult setHalfCut(int halfCutValue) {
        return new BaseResult();
    }

    @Override
    public BaseResult setDeviceWifi(WifiConfigureParameter wifiDevice) {
        return new BaseResult();
    }

    @Override
    public BaseResult setOutNet(OutNetParameter outNetParameter) {
        return new BaseResult();
    }

    @Override
    public BaseResult setCurrentTimeFormat(int value) {
        return new BaseResult();
    }

    @Override
    public PaperInfoResult getPaperInfo() {
        // Paper info, offset, calibration and reverse feed likewise return new default results
        // without contacting the printer.
        return new PaperInfoResult();
    }

    @Override
    public PaperOffsetResult getPaperOffset() {
        return new PaperOffsetResult();
    }

    @Override
    public PaperInfoResult paperCalibration(int type) {
        return new PaperInfoResult();
    }

    @Override
    public AbstractDeviceAttributes getDeviceAttributes() {
        // Null before conn and after close.
        return abstractDeviceAttributes;
    }

    @Override
    public FeedResult reversePrinterFeed() {
        return new FeedResult();
    }

    @Override
    public boolean isPrinterSupportWriteRfid() {
        // 判断该打印机是否支持写RFID
        if (printerFactory.getPrinterGetter() instanceof PrinterSupportrWriteRfid) {
            // Only getters that implement PrinterSupportrWriteRfid can answer true; every other
            // getter gives false with no exchange.
            return ((PrinterSupportrWriteRfid) (printerFactory.getPrinterGetter())).isPrinterSupportrWriteRfid();
        }
        return false;
    }

    @Override
    public boolean isConnection() {
        // Same check used by the print, firmware and history gates: socket, both streams and, for
        // Bluetooth, an enabled adapter.
        return isInitForConnectSuccess();
    }

}
