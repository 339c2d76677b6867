/*
 * Wraps one printer connection behind a single object that the app calls for connecting, printing
 * and reading or changing printer settings. init builds the Bluetooth helper, and the open methods
 * create a Printer controller, either a ThirdPrinter or one from JcConnHelper, and keep it in the
 * printer field; nearly every getter and setter then goes through executeWithCheck to that
 * controller. Controller events come in through innerCallback: disconnects go to
 * passiveDisconnect, which closes and clears the shared state, and everything else goes to the
 * app's GlobalCallback, so registCallback must run before connecting. A print job owns a
 * single-thread executor created by startJob, and pause, resume, end and cancel queue their work
 * on that same executor.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.AntiCounterfeiKeyResult;
import com.melbebex.www.jcprintersdk.bean.AreaCodeResult;
import com.melbebex.www.jcprintersdk.bean.AutoShutDownTimeResult;
import com.melbebex.www.jcprintersdk.bean.BaseResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothPrinter;
import com.melbebex.www.jcprintersdk.bean.BluetoothVoiceResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.ColorSupportResult;
import com.melbebex.www.jcprintersdk.bean.CommitJobParameter;
import com.melbebex.www.jcprintersdk.bean.ConfigBean;
import com.melbebex.www.jcprintersdk.bean.ConsumablesInfo;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.DeviceSnResult;
import com.melbebex.www.jcprintersdk.bean.DeviceVoiceResult;
import com.melbebex.www.jcprintersdk.bean.ElectricityResult;
import com.melbebex.www.jcprintersdk.bean.FeedResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.HalfCutSupportResult;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionResult;
import com.melbebex.www.jcprintersdk.bean.LabelTypeResult;
import com.melbebex.www.jcprintersdk.bean.LanguageTypeResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateDataParameter;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSupportResult;
import com.melbebex.www.jcprintersdk.bean.OnBaseData;
import com.melbebex.www.jcprintersdk.bean.OnDisconnect;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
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
import com.melbebex.www.jcprintersdk.bean.PrinterLogResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrinterPropertyResult;
import com.melbebex.www.jcprintersdk.bean.PrinterTime;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeResult;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.RfidParameterResult;
import com.melbebex.www.jcprintersdk.bean.RfidSuccessResult;
import com.melbebex.www.jcprintersdk.bean.StartJobParameter;
import com.melbebex.www.jcprintersdk.bean.TemplateInfoResult;
import com.melbebex.www.jcprintersdk.bean.ThirdJobParam;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.VersionResult;
import com.melbebex.www.jcprintersdk.bean.WifiConfigureParameter;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiPrinter;
import com.melbebex.www.jcprintersdk.bean.WifiResult;
import com.melbebex.www.jcprintersdk.callback.GetData;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.callback.SearchCallback;
import com.melbebex.www.jcprintersdk.controller.AutoPrinter;
import com.melbebex.www.jcprintersdk.controller.Printer;
import com.melbebex.www.jcprintersdk.controller.ThirdPrinter;
import com.melbebex.www.jcprintersdk.factory.connecttype.BluetoothConnHelper;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.BluetoothUtil;
import com.melbebex.www.jcprintersdk.util.JcConnHelper;
import com.melbebex.www.jcprintersdk.util.PrinterManufacturer;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;
import com.melbebex.www.jcprintersdk.util.UdpUtil;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 针对用户而封装的类
 */
@SuppressWarnings("unused")
public class JCPrinter {
    /**
     * Tag passed to every PrintLog call made by this class.
     */
    private static final String TAG = "JCPrinter";
    /**
     * Context stored by init. openBluetoothPrinters and openWifiPrinters return false while it is
     * null, and the UDP search receives it as is.
     */
    private Context application;
    /**
     * Helper for this SDK's own printers. It is replaced with a new instance on every Bluetooth or
     * Wi-Fi connection that goes through it.
     */
    JcConnHelper jcConnHelper;
    /**
     * Created in init, so init must run before scanning or connecting. connType is set to 0 on the
     * Bluetooth path and 1 on the Wi-Fi path.
     */
    BluetoothUtil bluetoothUtil;
    /**
     * Current controller. A null value means not connected; isConn, executeWithCheck and the job
     * methods test only this field.
     */
    Printer printer;
    GlobalCallback globalCallback;
    /**
     * Search callback kept from the last Bluetooth scan; it is also passed straight through to
     * BluetoothUtil.
     */
    SearchCallback<BluetoothPrinter> scanbluetoothCallback;
    /**
     * Executor of the current print job. startJob sets it, endJob and cancelJob shut it down, and
     * pause and resume need it to be set.
     */
    private ExecutorService executorService;

    /**
     * Name of the connected Bluetooth printer, or "" when none. The Bluetooth-off listener, the
     * quick reconnect check and isVer read it; volatile so other threads see each update.
     */
    private volatile String sDeviceName = "";

    public void setIsBackground(boolean isBackground) {

    }

    /**
     * Callback handed to every controller. It intercepts OnDisconnect so the connection state here
     * is cleared before the app hears about it.
     */
    private GlobalCallback innerCallback = new GlobalCallback() {
        @Override
        public void sdkCallback(OnBaseData onBaseData) {
            // OnDisconnect is not forwarded here; passiveDisconnect sends its own OnDisconnect,
            // and only if a controller was still set, so duplicate disconnect events reach the app
            // once.
            if (onBaseData instanceof OnDisconnect) {
                passiveDisconnect();
            } else {
                globalCallback.sdkCallback(onBaseData);
            }
        }
    };

    /**
     * Returns the requested density unchanged unless isVer is true. In that case it reads the RFID
     * parameters and returns -2 when the read gives null, a non-zero code, or an entry whose state
     * is non-zero or whose used length has reached its total. Example: entries (state 0, used 3,
     * all 10) and (state 0, used 10, all 10) make the second entry return -2. An empty list keeps
     * the density.
     */
    private int antiCounterfeit(int density) {
        int defDensity = density;
        if (isVer()) {

            RfidParameterResult rfidParameterResult = getPrinterRfidParameters();
            if (rfidParameterResult != null) {
                if (rfidParameterResult.code == 0) {
                    List<RfidParameterResult.RfidParameter> parameterList = rfidParameterResult.data;
                    int index = 0;
                    // The scan stops at the first failing entry; later entries are never checked.
                    while (index < parameterList.size()) {
                        RfidParameterResult.RfidParameter parameter = parameterList.get(index);
                        if (parameter.state != 0) {
                            defDensity = -2;
                            break;
                        }
                        if (parameter.usedPaperMetres >= parameter.allPaperMetres) {
                            defDensity = -2;
                            break;
                        }
                        index += 1;
                    }
                } else {
                    defDensity = -2;
                }

            } else {
                defDensity = -2;
            }
        }
        return defDensity;
    }

    /**
     * Model names starting with B21 or B3S, and any AutoPrinter controller, are excluded outright.
     * Every other case asks the printer whether it supports RFID, which gives false when nothing
     * is connected.
     */
    private boolean isVer() {
        boolean isVerMachine = false;
        if (getDeviceName().startsWith("B21") || getDeviceName().startsWith("B3S") || getPrinter() instanceof AutoPrinter) {
            isVerMachine = false;
        } else {
            isVerMachine = isSupportRFID();
        }
        return isVerMachine;
    }

    /**
     * 该SDK的初始化方法
     *
     * @param application 全局的context
     * @return 是否初始化成功
     */
    public boolean init(Context application) {
        // A null context fails without touching any existing state.
        if (application == null) return false;
        this.application = application;
        // Each init replaces the Bluetooth helper together with its listener.
        bluetoothUtil = new BluetoothUtil(application);
        bluetoothUtil.setBluetoothOffListener(new BluetoothUtil.BluetoothOffListener() {
            @Override
            public void disconnect(String sn) {

                // Only a drop of the device currently connected counts. A drop reported while
                // openBluetoothPrinters is running is ignored, so the connection being built is
                // not torn down.
                if (sn.equals(sDeviceName)) {
                    if (!isConnecting)
                        passiveDisconnect();
                }
            }

            @Override
            public void off() {
                // Bluetooth being switched off ends the connection whatever device was in use.
                passiveDisconnect();
            }
        });
        return true;
    }

    /**
     * 注册全局回调方法
     *
     * @param globalCallback 监听
     */
    public void registCallback(GlobalCallback globalCallback) {
        // Must be set before opening a connection; both open methods return false while it is
        // null, and disconnect handling calls it.
        this.globalCallback = globalCallback;
    }


    /**
     * 蓝牙搜索方法
     *
     * @param timeout 超时时间
     */
    public void getBluetoothPrinter(int timeout, SearchCallback<BluetoothPrinter> callback) {
        // The callback is kept here and also handed to BluetoothUtil, which runs the scan for the
        // given timeout.
        this.scanbluetoothCallback = callback;
        bluetoothUtil.getBluetoothPrinter(timeout, callback);
    }

    /**
     * Time in milliseconds of the last successful connection through JcConnHelper, or of the last
     * quick reconnect; it opens a 3-second window for repeat calls.
     */
    long lastConnTime = 0;
    /**
     * True for the whole run of openBluetoothPrinters, so the Bluetooth listener can skip
     * disconnects that happen during a connect.
     */
    boolean isConnecting = false;

    @SuppressLint("MissingPermission")
    public synchronized boolean openBluetoothPrinters(BluetoothPrinter bluetoothPrinter) {
        isConnecting = true;
        PrintLog.info(TAG, "connectBluetoothPrinter", "外部调用");
        boolean TRanStatus = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice throws IllegalArgumentException for a malformed MAC address; the
            // outer catch turns that into false.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothPrinter.macAddress);

            // Android advises cancelling an active discovery before connecting, because discovery
            // slows the connection.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothUtil.connType = 0;
            if (device == null || application == null || globalCallback == null) {
                TRanStatus = false;
            } else {
                PrinterManufacturer printerManufacturer = BluetoothConnHelper.getDeviceType(bluetoothPrinter.printerName);
                boolean isLess = false;

                // These three manufacturer values connect through ThirdPrinter. They skip the
                // repeat-call check and do not update lastConnTime.
                if (printerManufacturer == PrinterManufacturer.T2 ||
                        printerManufacturer == PrinterManufacturer.DeTong ||
                        printerManufacturer == PrinterManufacturer.zicox) {
                    // Closes any previous controller and clears the field before the new one is
                    // built.
                    switchClose(printerManufacturer);
                    ThirdPrinter printer = new ThirdPrinter(innerCallback);
                    // The new controller is stored before conn runs. If conn fails, the field and
                    // the device name are reset so no half-open controller remains.
                    this.printer = printer;
                    TRanStatus = printer.conn(application, printerManufacturer, bluetoothPrinter.macAddress);

                    if (TRanStatus) {
                        sDeviceName = bluetoothPrinter.printerName;
                    } else {
                        this.printer = null;
                        sDeviceName = "";
                    }
                } else {
                    // Example: a last connect at 10,000 ms and a call at 11,500 ms differ by
                    // 1,500, which is under 3,000, so isLess is true.
                    isLess = System.currentTimeMillis() - lastConnTime < 3000;
                    PrintLog.info(TAG, "openPrinterByAddress", "isLess：  " + isLess);
                    try {
                        // Quick path for a repeat call: same printer name, within 3 seconds, and
                        // the current controller still has a socket. It waits 2 seconds, checks
                        // the socket again and returns that result without reconnecting; otherwise
                        // it falls through to a full reconnect.
                        if (sDeviceName != null && sDeviceName.equals(bluetoothPrinter.printerName)) {
                            if (isLess) {
                                PrintLog.info(TAG, "openPrinterByAddress", "return 0  " + (this.printer != null));
                                if (this.printer != null) {
                                    if (this.printer.getDeviceAttributes() != null && this.printer.getDeviceAttributes().hasSocket()) {
                                        PrintLog.info(TAG, "openPrinterByAddress", "return 0  " + (this.printer != null) + "   Attributes:" + this.printer.getDeviceAttributes());
                                        // This sleep runs inside the synchronized method, so close
                                        // and passiveDisconnect are held off for those 2 seconds
                                        // too.
                                        Thread.sleep(2000);
                                        PrintLog.info(TAG, "openPrinterByAddress", "return 0  " + (this.printer != null));
                                        // Refreshing the time lets a run of repeat calls keep
                                        // reusing the same connection.
                                        lastConnTime = System.currentTimeMillis();
                                        boolean status = this.printer.getDeviceAttributes() != null && this.printer.getDeviceAttributes().hasSocket();
                                        PrintLog.info(TAG, "openPrinterByAddress", "重复调用连接直接返回" + (this.printer != null && status));
                                        if (this.printer != null && status) return true;
                                        else return false;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Any exception in the quick path, including an interrupted sleep, ends here,
                    // and the code goes on to a full reconnect.
                    switchClose(printerManufacturer);
                    jcConnHelper = new JcConnHelper(innerCallback);
                    // A null return from the helper counts as a failed connection, and the name
                    // and time are left unchanged.
                    this.printer = jcConnHelper.jcConnBluetooth(bluetoothPrinter);
                    if (this.printer != null) {
                        sDeviceName = bluetoothPrinter.printerName;
                        lastConnTime = System.currentTimeMillis();
                    }
                    TRanStatus = this.printer != null;
                }
            }
        } catch (Exception e) {
            printException("connectBluetoothPrinter", e);
            TRanStatus = false;
        } finally {
            // Runs on every exit, including the early returns of the quick path, so isConnecting
            // cannot stay true.
            isConnecting = false;
        }
        return TRanStatus;
    }

    /**
     * Unchecked exception that carries an integer error code for callers.
     */
    public static class PrinterException extends RuntimeException {
        public int errorCode;

        public PrinterException(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Logs only the exception message, not the stack trace.
     */
    private void printException(String method, Exception e) {
        PrintLog.error(TAG, method, "ex:" + e.getMessage());
    }

    /**
     * Shared wrapper for the one-shot queries and settings. With no controller it returns the
     * fresh placeholder with code -4; if the call throws, it returns the placeholder with code -1.
     * Otherwise it returns the controller's own result object. The heartbeat flag is turned off
     * for the duration of the call and back on afterwards, on both the success and the exception
     * path.
     */
    private <T extends BaseResult> T executeWithCheck(GetData<T> callable, T result) {
        T t = null;
        if (!isConn()) {
            result.code = -4;
            return result;
        } else {
            try {
                HeartBeatConstant.getInstance().setBeat(false);
                t = callable.run();
                HeartBeatConstant.getInstance().setBeat(true);
                return t;
            } catch (Exception e) {
                result.code = -1;
                HeartBeatConstant.getInstance().setBeat(true);
                return result;
            }
        }
    }

    /**
     * Tests only whether a controller is stored; isConnection asks the controller whether its link
     * is alive.
     */
    private boolean isConn() {
        return printer != null;
    }

    /**
     * Wifi直连方法
     *
     * @param wifiIp   wifi的ip地址
     * @param wifiPort wifi的端口号
     * @return 是否连接成功
     */
    public boolean openWifiPrinters(String wifiIp, int wifiPort) {
        try {
            // The same preconditions as the Bluetooth path: an address, an init call and a
            // registered callback.
            if (TextUtils.isEmpty(wifiIp) || application == null || globalCallback == null)
                return false;
            // Ends any previous connection before the Wi-Fi link is built.
            switchClose(PrinterManufacturer.JC);
            jcConnHelper = new JcConnHelper(innerCallback);
            bluetoothUtil.connType = 1;
            // A null controller from the helper means the connection failed; the device name is
            // not set on this path.
            this.printer = jcConnHelper.jcConnWifi(wifiIp, wifiPort);
            return this.printer != null;
        } catch (Exception e) {
            printException("openWifiPrinters", e);
            return false;
        }
    }

    /**
     * 关闭连接方法
     */
    public synchronized void close() {
        // Unlike passiveDisconnect, this clears the state and sends OnDisconnect to the app even
        // when nothing was connected, so globalCallback must already be registered.
        try {
            PrintLog.info(TAG, "close", "调用close");
            if (isConn()) {
                printer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when the controller's close threw, so a failed close still leaves the
        // object disconnected.
        printer = null;
        sDeviceName = "";
        globalCallback.sdkCallback(new OnDisconnect());
    }


    private static int hexToByte(String ch) {
        if (ch.length() != 2) {
            throw new IllegalArgumentException("每个十六进制值必须是2位: " + ch);
        }
        return Integer.parseInt(ch, 16);
    }


    /**
     * 获取当前SDK连接的型号所对应的宽幅
     *
     * @return 默认B3宽幅
     */
    public float getMultiple() {
        // Falls back to 8 when there is no controller (the null dereference is caught) or when the
        // controller throws.
        try {
            return printer.getMultiple();
        } catch (Exception e) {
            printException("getMultiple", e);
            return 8f;
        }
    }

    /**
     * 获取当前连接的机型
     *
     * @return -1为空打印机
     */
    public int getPrinterType() {
        try {
            // The field is read once into a local, so a disconnect on another thread between the
            // null check and the call cannot cause a null dereference here.
            Printer printer = this.printer;
            if (printer == null) return -1;
            return printer.getPrinterType();
        } catch (Exception e) {
            printException("getPrinterType", e);
            return -1;
        }
    }

    /**
     * 获取耗材信息的方法
     *
     * @return 耗材信息
     */
    public ConsumablesInfo getConsumablesInfo() {
        // state copies the RFID query code, for example -4 when not connected. Total and used are
        // filled from the first entry only when the code is 0 and the list is not empty; otherwise
        // they keep their defaults.
        ConsumablesInfo consumablesInfo = new ConsumablesInfo();
        RfidParameterResult consumable = getPrinterRfidParameters();
        consumablesInfo.state = consumable.code;
        if (consumablesInfo.state == 0) {
            if (!consumable.data.isEmpty()) {
                consumablesInfo.total = consumable.data.get(0).rfidCapacity;
                consumablesInfo.used = consumable.data.get(0).usedPaperMetres;
            }
        }
        return consumablesInfo;
    }

    /**
     * 是否包含连接状态方法 包括且连接中
     *
     * @return
     */
    public boolean isConnection() {
        try {
            // With no controller this returns false at once; an exception from the controller also
            // gives false.
            if (!isConn()) return false;
            return printer.isConnection();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否支持写Rfid
     *
     * @return
     */
    public boolean isPrinterSupportWriteRfid() {
        try {
            // With no controller the null dereference is caught and false is returned.
            return printer.isPrinterSupportWriteRfid();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否支持获取打印累计rfid
     *
     * @return
     */
    public boolean isSupportGetPrinterSuccessRfid() {
        return false;
    }

    /**
     * 是否支持获取打印历史
     *
     * @return
     */
    public boolean isSupportGetPrinterHistory() {
        return false;
    }

    /**
     * 暂停打印方法
     *
     * @return 提交成功即为true
     */
    public boolean pausePrint() {
        // Needs both a controller and a job executor from startJob. The pause runs asynchronously,
        // so true only means it was queued. After endJob or cancelJob has shut the executor down,
        // execute throws, the exception is caught and false is returned without the OnPrintPause
        // event.
        if (isConn() && executorService != null) {
            try {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        printer.pausePrint();
                    }
                });
                return true;
            } catch (Exception e) {
                printException("pausePrint", e);
                return false;
            }
        }
        innerCallback.sdkCallback(new OnPrintPause(false));
        return false;
    }


    /**
     * 设置打印任务的方法
     *
     * @param config 自定义打印任务
     */
    public void startJob(StartJobParameter config) {
        // With no controller, the failure is reported through the callback and no executor is
        // created.
        if (!isConn()) innerCallback.sdkCallback(new OnPrintError(23, 2));
        else {
            try {
                // Each job gets its own single-thread executor, so the later pause, resume, end
                // and cancel tasks run in order behind the startJob task.
                executorService = ThreadUtil.getSingleThreadPool("API-" + UUID.randomUUID().toString());
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-进入方法:  paperType:" + config.paperType + "  color:" + config.colorType + "  quality:" + config.qualityType + "  printCount:" + config.printCount);
                        printer.startJob(config);
                    }
                });
            } catch (Exception e) {
                printException("startJob", e);
            }
        }
    }

    /**
     * 提交打印数据
     *
     * @param parameter 打印参数
     */
    public void commitData(CommitJobParameter parameter) {
        try {
            // Runs on the caller's thread, not on the job executor; failures, including no
            // controller, are only logged.
            printer.commitData(parameter);
        } catch (Exception e) {
            PrintLog.info(TAG, "commitData", "error:" + e.getMessage());
        }
    }

    /**
     * 结束当前打印任务方法
     *
     * @return 异步
     */
    public boolean endJob() {
        boolean isEnd = false;
        try {
            if (executorService != null) {
                // Blocks the caller until printer.endJob returns or 14 seconds pass. Because the
                // executor has one thread, this task waits behind any queued pause or resume. A
                // timeout or an exception gives false.
                isEnd = executorService.invokeAny(Collections.singletonList(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return printer.endJob();
                    }
                }), 14, TimeUnit.SECONDS);
            } else {
                // With no job executor there is nothing to end, so true is returned.
                isEnd = true;
            }
        } catch (Exception e) {
            printException("endJob", e);
            PrintLog.info(TAG, "endJob", "endJob 返回false");
            isEnd = false;
        } finally {
            // The executor is shut down in every case, which also interrupts a still-running task.
            // Pause and resume then fail until the next startJob.
            if (executorService != null && !executorService.isShutdown())
                executorService.shutdownNow();
        }
        return isEnd;
    }

    public boolean cancelJob() {
        boolean isCancel = false;
        try {
            if (executorService != null) {
                // Same pattern as endJob but with a 30,000 ms limit. The result is true only if
                // printer.cancelJob finished without throwing.
                isCancel = executorService.invokeAny(Collections.singletonList(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        printer.cancelJob();
                        return true;
                    }
                }), 30000, TimeUnit.MILLISECONDS);
            } else {
                isCancel = true;
            }
        } catch (Exception e) {
            isCancel = false;
        } finally {
            if (executorService != null && !executorService.isShutdown())
                executorService.shutdownNow();
        }
        if (!isCancel) return false;
        else return true;
    }

    /**
     * 恢复打印方法
     *
     * @return 提交成功即为true
     */
    public boolean resumePrint() {
        // Same rules as pausePrint: true means the resume was queued, and the failure event is
        // sent only when there is no controller or no executor.
        if (isConn() && executorService != null) {
            try {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        printer.resumePrint();
                    }
                });
                return true;
            } catch (Exception e) {
                printException("resumePrint", e);
                return false;
            }
        }
        innerCallback.sdkCallback(new OnPrintResume(false));
        return false;
    }

    /**
     * Variant of resume for the job path that started from ThirdJobParam. Its task runs on the job
     * executor and first rechecks the RFID condition when the print state is 4.
     */
    public void resumeThirdPrint() {
        if (isConn() && executorService != null) {
            try {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getPrintState() == 4) {
                            // 3 is only a probe value here: what matters is whether
                            // antiCounterfeit replaces it with -2, and if so the printer density
                            // is set to -2 before resuming.
                            int defDensity = antiCounterfeit(3);
                            if (defDensity == -2) {
                                setPrintDensity(-2);
                            }
                        }
                        // resumePrint queues another task on the same executor, so the actual
                        // resume runs after this task has finished.
                        JCPrinter.this.resumePrint();
                    }
                });
            } catch (Exception e) {
                printException("resumePrint", e);
            }
        } else {
            innerCallback.sdkCallback(new OnPrintResume(false));
        }
    }

    /**
     * 发起固件升级请求
     */
    public void setUpdateFirmwareRequest(String printerName, byte[] data, String mac) {
        try {
            // Any exception, including the null dereference when not connected, is reported as
            // OnFirmwareUpgrade(6).
            this.printer.setUpdateFirmwareRequest(printerName, data, mac);
        } catch (Exception e) {
            innerCallback.sdkCallback(new OnFirmwareUpgrade(6));
        }
    }

    /**
     * 取消升级
     */
    public void cancelFirmwareRequest() {
        // Not connected sends event 1. Otherwise event 7 is sent after the cancel request has been
        // issued, through innerCallback so it reaches the app.
        if (!isConn()) {
            innerCallback.sdkCallback(new OnFirmwareUpgrade(1));
        } else {
            printer.cancelFirmwareRequest();
            innerCallback.sdkCallback(new OnFirmwareUpgrade(7));
        }

    }

    public PrinterPropertyResult getPrinterProperty() {
        // The getters and setters from here on follow one pattern: they delegate to the controller
        // through executeWithCheck and report -4 for no connection and -1 for an exception in the
        // result code.
        return executeWithCheck(() -> printer.getPrinterProperty(), new PrinterPropertyResult());
    }

    public RfidParameterResult getPrinterRfidParameters() {
        // Also used by antiCounterfeit and getConsumablesInfo; for those callers a non-zero code
        // means the consumable check failed.
        return executeWithCheck(() -> printer.getRfidParameter(), new RfidParameterResult());
    }

    public PrinterTimeResult getPrinterTime() {
        return executeWithCheck(() -> printer.getPrinterTime(), new PrinterTimeResult());
    }

    public DeviceSnResult getPrinterSn() {
        return executeWithCheck(() -> printer.getDeviceSn(), new DeviceSnResult());
    }

    public VersionResult getPrinterHardWareVersion() {
        return executeWithCheck(() -> printer.getHardWareVersion(), new VersionResult());
    }

    public VersionResult getPrinterHardWareVersionV2() {
        return executeWithCheck(() -> printer.getHardWareVersionV2(), new VersionResult());
    }

    public VersionResult getSoftWareVersion() {
        return executeWithCheck(() -> printer.getSoftWareVersion(), new VersionResult());
    }

    public PrinterUsageResult getPrinterUsage() {
        return executeWithCheck(() -> printer.getPrinterUsage(), new PrinterUsageResult());
    }

    public PrinterHistoryResult getPrintingHistory() {
        return executeWithCheck(() -> printer.getPrinterHistory(), new PrinterHistoryResult());
    }

    public DeviceVoiceResult getDeviceVoice() {
        return executeWithCheck(() -> printer.getDeviceVoice(), new DeviceVoiceResult());
    }

    public BluetoothVoiceResult getBluetoothVoice() {
        return executeWithCheck(() -> printer.getBluetoothDeviceVoice(), new BluetoothVoiceResult());
    }

    public BluetoothAddressResult getBluetoothAddress() {
        return executeWithCheck(() -> printer.getBluetoothAddress(), new BluetoothAddressResult());
    }

    public AreaCodeResult getPrinterArea() {
        return executeWithCheck(() -> printer.getAreaCode(), new AreaCodeResult());
    }

    public PrinterLogResult getPrinterLog() {
        return executeWithCheck(() -> printer.getPrinterLog(), new PrinterLogResult());
    }

    public PrinterLogResultV2 getPrinterLogV2() {
        return executeWithCheck(() -> printer.getPrinterLogV2(), new PrinterLogResultV2());
    }

    public ColorSupportResult getPrinterColorType() {
        return executeWithCheck(() -> printer.getColorSupport(), new ColorSupportResult());
    }

    public ElectricityResult getPrinterElectricity() {
        return executeWithCheck(() -> printer.getElectricity(), new ElectricityResult());
    }

    public LabelTypeResult getLabelType() {
        return executeWithCheck(() -> printer.getLabelType(), new LabelTypeResult());
    }

    public AutoShutDownTimeResult getAutoShutDownTime() {
        return executeWithCheck(() -> printer.getAutoShutDownTime(), new AutoShutDownTimeResult());
    }

    public PrintModeResult getPrintMode() {
        return executeWithCheck(() -> printer.getPrintMode(), new PrintModeResult());
    }

    public PrintSpeedResult getPrintSpeed() {
        return executeWithCheck(() -> printer.getPrintSpeed(), new PrintSpeedResult());
    }

    public PrintDensityResult getPrinterDensity() {
        return executeWithCheck(() -> printer.getPrintDensity(), new PrintDensityResult());
    }

    public TemplateInfoResult getTemplateInfo() {
        return executeWithCheck(() -> printer.getTemplateInfo(), new TemplateInfoResult());
    }

    public AntiCounterfeiKeyResult getAntiCounterfeiKey() {
        return executeWithCheck(() -> printer.getAntiCounterfeiKey(), new AntiCounterfeiKeyResult());
    }

    public LocalTemplateSupportResult getLocalTemplateSupport() {
        return executeWithCheck(() -> printer.getLocalTemplateSupport(), new LocalTemplateSupportResult());
    }

    public PrintQualityResult getPrintQuality() {
        return executeWithCheck(() -> printer.getPrintQuality(), new PrintQualityResult());
    }

    public PrintQualitySupportResult getQualitySupport() {
        return executeWithCheck(() -> printer.getQualitySupport(), new PrintQualitySupportResult());
    }

    public CoverStatusResult getCoverStatus() {
        return executeWithCheck(() -> printer.getCoverStatus(), new CoverStatusResult());
    }

    public RfidSuccessResult getRfidSuccessTimes() {
        return executeWithCheck(() -> printer.getRfidSuccessTimes(), new RfidSuccessResult());
    }

    public BluetoothModuleResult getBluetoothModuleInfos() {
        return executeWithCheck(() -> printer.getBluetoothModuleInfos(), new BluetoothModuleResult());
    }

    public WifiModuleResult getWifiModuleInfos() {
        return executeWithCheck(() -> printer.getWifiModuleInfos(), new WifiModuleResult());
    }

    public WifiModuleOTAResult setWifiModuleOTA(String path) {
        return executeWithCheck(() -> printer.setWifiModuleOTA(path), new WifiModuleOTAResult());
    }

    public BaseResult setBluetoothVoice(int voice) {
        return executeWithCheck(() -> printer.setBluetoothVoice(voice), new BaseResult());
    }

    public BaseResult setAnti(int anti) {
        return executeWithCheck(() -> printer.setAnti(anti), new BaseResult());
    }

    public LanguageTypeResult getLanguageType() {
        return executeWithCheck(() -> printer.getLanguageType(), new LanguageTypeResult());
    }

    public CurrentTimeFormatResult getTimeFormat() {
        return executeWithCheck(() -> printer.getCurrentTimeFormat(), new CurrentTimeFormatResult());
    }

    public BaseResult setLabelType(int type) {
        return executeWithCheck(() -> printer.setLabelType(type), new BaseResult());
    }

    public BaseResult setPrinterAutoShutdownTime(int time) {
        return executeWithCheck(() -> printer.setAutoShutDownTime(time), new BaseResult());
    }

    public BaseResult setPrintMode(int mode) {
        return executeWithCheck(() -> printer.setPrintMode(mode), new BaseResult());
    }

    public BaseResult setPrintDensity(int density) {
        // The density can be -2 when it comes from the antiCounterfeit path; it is passed to the
        // controller as is.
        return executeWithCheck(() -> printer.setPrintDensity(density), new BaseResult());
    }

    public BaseResult setPrintSpeed(int speed) {
        return executeWithCheck(() -> printer.setPrintSpeed(speed), new BaseResult());
    }

    public BaseResult setPrinterReset() {
        return executeWithCheck(() -> printer.setPrinterReset(), new BaseResult());
    }

    public BaseResult setPrinterTime(PrinterTime printerTime) {
        return executeWithCheck(() -> printer.setPrinterTime(printerTime), new BaseResult());
    }

    public BaseResult setOutNet(OutNetParameter printerTime) {
        return executeWithCheck(() -> printer.setOutNet(printerTime), new BaseResult());
    }

    public BaseResult setDeviceWifi(WifiConfigureParameter parameter) {
        return executeWithCheck(() -> printer.setDeviceWifi(parameter), new BaseResult());
    }

    public BaseResult setTubeCalibration() {
        return executeWithCheck(() -> printer.setTubeCalibration(), new BaseResult());
    }

    public BaseResult setTubeAdjustLength(float length) {
        return executeWithCheck(() -> printer.setTubeAdjustLength(length), new BaseResult());
    }

    public BaseResult setTubeInfo(TubeInfoResult length) {
        return executeWithCheck(() -> printer.setTubeInfo(length), new BaseResult());
    }

    public BaseResult setHalfCut(int halfCut) {
        return executeWithCheck(() -> printer.setHalfCut(halfCut), new BaseResult());
    }

    public BaseResult setKeyFunction(KeyFunctionResult.KeyFunction keyFunction) {
        return executeWithCheck(() -> printer.setKeyFunction(keyFunction), new BaseResult());
    }

    public PaperOffsetResult getPaperOffset() {
        return executeWithCheck(() -> printer.getPaperOffset(), new PaperOffsetResult());
    }

    public BaseResult setPaperOffset(float offset) {
        return executeWithCheck(() -> printer.setPaperOffset(offset), new BaseResult());
    }

    public BaseResult setPositioningCalibration(int type) {
        return executeWithCheck(() -> printer.setPositioningCalibration(type), new BaseResult());
    }

    public PositioningCalibrationResult getPositioningCalibrationResult() {
        return executeWithCheck(() -> printer.getPositioningCalibrationResult(), new PositioningCalibrationResult());
    }

    public LocalTemplateHistoryResult getTemplateHistory() {
        return executeWithCheck(() -> printer.getTemplateHistory(), new LocalTemplateHistoryResult());
    }

    public BaseResult setPrintLanguage(int language) {
        return executeWithCheck(() -> printer.setLanguageType(language), new BaseResult());
    }

    public BaseResult setLocalTemplateSettings(List<LocalTemplateSettings> list) {
        return executeWithCheck(() -> printer.setLocalTemplateSettings(list), new BaseResult());
    }

    public BaseResult setLocalTimeFormat(int timeFormat) {
        return executeWithCheck(() -> printer.setCurrentTimeFormat(timeFormat), new BaseResult());
    }

    public WifiResult getDeviceWifi() {
        return executeWithCheck(() -> printer.getDeviceWifi(), new WifiResult());
    }

    public HalfCutResult getHalfCut() {
        return executeWithCheck(() -> printer.getHalfCut(), new HalfCutResult());
    }

    public CutterInfoResult getCutterInfo() {
        return executeWithCheck(() -> printer.getCutterInfo(), new CutterInfoResult());
    }

    public HalfCutSupportResult getHalfCutSupport() {
        return executeWithCheck(() -> printer.getHalfCutSupport(), new HalfCutSupportResult());
    }

    public TubeInfoResult getTubeInfo() {
        return executeWithCheck(() -> printer.getTubeInfo(), new TubeInfoResult());
    }

    public KeyFunctionResult getKeyFunction() {
        return executeWithCheck(() -> printer.getKeyFunction(), new KeyFunctionResult());
    }

    public PaperInfoResult paperCalibration(int type) {
        return executeWithCheck(() -> printer.paperCalibration(type), new PaperInfoResult());
    }

    public BaseResult setUpdateType(int type) {
        return executeWithCheck(() -> printer.setUpdateType(type), new BaseResult());
    }

    public BaseResult setDeviceVoice(int type) {
        return executeWithCheck(() -> printer.setDeviceVoice(type), new BaseResult());
    }

    public BaseResult setCloudParam(List<CloudParam> type) {
        return executeWithCheck(() -> printer.setCloudParam(type), new BaseResult());
    }

    public PaperInfoResult getPaperInfo() {
        return executeWithCheck(() -> printer.getPaperInfo(), new PaperInfoResult());
    }


    public BaseResult setLocalTemplateData(LocalTemplateDataParameter parameter) {
        // A null parameter throws inside the lambda, and executeWithCheck turns that into code -1.
        return executeWithCheck(() -> printer.setLocalTemplateData(parameter.data, parameter.width, parameter.height,
                parameter.colorType, parameter.templateId), new BaseResult());
    }

    public int setVoice() {
        // Follows the executeWithCheck codes but returns a plain int: -4 when not connected, -1 on
        // an exception, otherwise the controller's value. The heartbeat is restored in finally.
        if (!isConn()) return -4;

        int statu = 0;
        try {
            HeartBeatConstant.getInstance().setBeat(false);
            statu = printer.setVoice();
        } catch (Exception e) {
            statu = -1;
        } finally {

            HeartBeatConstant.getInstance().setBeat(true);
        }
        return statu;
    }

    public FeedResult reversePrinterFeed() {
        return executeWithCheck(() -> printer.reversePrinterFeed(), new FeedResult());
    }


    /**
     * 设置打印任务的方法
     *
     * @param config 自定义打印任务
     */

    public void startJob(ThirdJobParam config) {
        // Sets label type, print mode and density one after another on the caller's thread, then
        // starts the job. For label type and mode, codes -3, -2 and -1 each send an error and
        // stop; any other code, 0 or -4, goes on. Example: when not connected, each setter gives
        // -4, so the flow reaches startJob, which reports OnPrintError(23, 2).
        int status = setLabelType(config.paperType).code;
        switch (status) {
            case -3:
                innerCallback.sdkCallback(new OnPrintError(16, 2));
                return;
            case -2:
                innerCallback.sdkCallback(new OnPrintError(9, 2));
                return;
            case -1:

                innerCallback.sdkCallback(new OnPrintError(17, 2));
                return;
            default:

                status = setPrintMode(config.model).code;
                switch (status) {
                    case -3:
                        innerCallback.sdkCallback(new OnPrintError(31, 2));
                        return;
                    case -2:
                        innerCallback.sdkCallback(new OnPrintError(9, 2));
                        return;
                    case -1:
                        innerCallback.sdkCallback(new OnPrintError(18, 2));
                        return;
                    default:
                        // antiCounterfeit may replace the requested density with -2 before it is
                        // sent.
                        status = setPrintDensity(antiCounterfeit(config.density)).code;
                        // Only -2 stops here. -3 and -1 send their error but break, so the job
                        // still starts. Example: a density result of -1 sends OnPrintError(19, 2)
                        // and then startJob runs.
                        switch (status) {
                            case -3:
                                innerCallback.sdkCallback(new OnPrintError(30, 2));
                                break;
                            case -2:
                                innerCallback.sdkCallback(new OnPrintError(9, 2));
                                return;
                            case -1:
                                innerCallback.sdkCallback(new OnPrintError(19, 2));
                                break;
                        }
                        startJob(new StartJobParameter(config.colorType, config.paperType, config.qualityType, config.printCount));
                }
        }
    }

    private int getPrintState() {
        // Dereferences the controller without a check; its only caller in this class runs after
        // isConn succeeded.
        return printer.getPrintState();
    }

    public void stopScanPrinter(int connType) {
        // connType 0 stops the Bluetooth discovery, 1 stops the UDP Wi-Fi search, and any other
        // value stops both.
        if (connType == 0) bluetoothUtil.cancelDiscovery();
        else if (connType == 1) UdpUtil.cancel();
        else {
            bluetoothUtil.cancelDiscovery();
            UdpUtil.cancel();
        }
    }

    public void getWifiPrinter(SearchCallback<WifiPrinter> wifiPrinterCallback) {
        // Runs a UDP search with the stored context, which is still null before init.
        UdpUtil.search(wifiPrinterCallback, application, 5);
    }

    public String getDeviceName() {
        return sDeviceName;
    }

    public Printer getPrinter() {
        return printer;
    }

    public boolean isSupportRFID() {
        boolean support = false;
        try {
            // The early return still runs the finally block, so the heartbeat flag is set to true
            // even when not connected.
            if (!isConn()) return false;
            HeartBeatConstant.getInstance().setBeat(false);
            // An exception from the controller leaves support at false.
            support = this.printer.isSupportRFID();
        } catch (Exception e) {

        } finally {
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return support;
    }

    /**
     * Synchronized with close and the connect method. It acts only while a controller is set, so
     * repeated disconnect events produce one OnDisconnect. The app is notified before the field is
     * cleared.
     */
    private synchronized void passiveDisconnect() {
        try {
            PrintLog.info(TAG, "passiveDisconnect", "被动断连：" + isConn());
            if (isConn()) {
                printer.close();
                globalCallback.sdkCallback(new OnDisconnect());
                printer = null;
                sDeviceName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the old controller react to the switch to the given manufacturer, then clears the field
     * whether or not that call threw. The device name is left for the caller to update.
     */
    public void switchClose(PrinterManufacturer printerManufacturer) {
        try {
            Printer printer = this.printer;
            if (printer != null) printer.switchClose(printerManufacturer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.printer = null;
    }

    public ConfigBean getConfigBean() {
        // Returns null when not connected, otherwise the controller's configuration.
        Printer printer = this.printer;
        if (printer == null) return null;
        return printer.getConfigBean();
    }
}
