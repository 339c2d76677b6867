/*
 * Adapts several manufacturer printer back ends to the Printer interface, and picks the back end
 * on each call from the sPrinterType code that a successful connection sets. The three-argument
 * conn reads the Bluetooth device name, then an open helper builds a manufacturer factory whose
 * callback forwards to the shared GlobalCallback. printerFactory and sPrinterType are stored
 * together only when the SPP open succeeds. Later calls branch on that code and cast
 * printerFactory or its print task to the matching concrete class. Print jobs run through a
 * PrintQueue that startJob rebuilds, and most remaining interface methods return a default result
 * without contacting the printer.
 */
package com.melbebex.www.jcprintersdk.controller;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.printer.IDzPrinter;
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
import com.melbebex.www.jcprintersdk.bean.KeyFunctionResult;
import com.melbebex.www.jcprintersdk.bean.LabelTypeResult;
import com.melbebex.www.jcprintersdk.bean.LanguageTypeResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSupportResult;
import com.melbebex.www.jcprintersdk.bean.OnBaseData;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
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
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.VersionResult;
import com.melbebex.www.jcprintersdk.bean.WifiConfigureParameter;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.bean.WifiResult;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.DetongFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.SNBCFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.ZicoxFactory;
import com.melbebex.www.jcprintersdk.printer.PrintQueue;
import com.melbebex.www.jcprintersdk.printer.detong.DetongPrintTask;
import com.melbebex.www.jcprintersdk.printer.snbc.SNBCPrintTask;
import com.melbebex.www.jcprintersdk.printer.zicox.ZicoxPrintTask;
import com.melbebex.www.jcprintersdk.util.PrinterManufacturer;

import java.util.List;

public final class ThirdPrinter implements Printer {

    /**
     * Set by the three-argument conn and handed to each factory the open helpers build, so it is
     * null until conn runs.
     */
    private Context context;
    // 99: DeTong, 52993: Zicox, 53249: SNBC
    public int sPrinterType = -1;
    /**
     * Null until an open helper succeeds. Each cast in this class assumes the factory's concrete
     * class matches sPrinterType, and that holds because the helpers assign both in the same
     * success branch.
     */
    AbstractFactory printerFactory;
    /**
     * Receives every factory event through the wrapper callbacks built in the open helpers, plus
     * the firmware-upgrade events sent directly by this class.
     */
    GlobalCallback globalCallback;
    /**
     * Bluetooth name read in conn; getPrinterType matches it against name patterns to pick a model
     * code.
     */
    String sDeviceName;

    /**
     * Returns null, because this adapter keeps no AbstractDeviceAttributes of its own.
     */
    @Override
    public AbstractDeviceAttributes getDeviceAttributes() {
        return null;
    }

    @Override
    public boolean conn(AbstractDeviceAttributes deviceAttributes, HardWareInfoBean info) {
        return true;
    }

    @Override
    public ConfigBean getConfigBean() {
        return null;
    }

    /**
     * The callback is kept rather than handed on here; each open helper wraps it later, so it must
     * be supplied before conn.
     */
    public ThirdPrinter(GlobalCallback globalCallback) {
        this.globalCallback = globalCallback;
    }


    /**
     * Starts as a no-argument queue so that getPrintState, cancelJob and the other queue calls
     * have an object before the first startJob, which replaces it.
     */
    PrintQueue printQueue = new PrintQueue();

    /**
     * Before any successful open the type is still -1, so this falls through to false.
     */
    @Override
    public boolean isConnection() {
        if (sPrinterType == 99) {
            return dtPrinterIsConnection();
        } else if (sPrinterType == 52993) {
            return zpPrinterIsConnection();
        } else if (sPrinterType == 53249) {
            return xbyPrinterIsConnection();
        } else {
            return false;
        }
    }

    /**
     * Like most getters and setters below, this returns a freshly constructed result and sends
     * nothing to the printer, so its fields are whatever the result's own constructor leaves.
     */
    @Override
    public BluetoothModuleResult getBluetoothModuleInfos() {
        return new BluetoothModuleResult();
    }

    @Override
    public WifiModuleResult getWifiModuleInfos() {
        return new WifiModuleResult();
    }

    @Override
    public ElectricityResult getElectricity() {
        return new ElectricityResult();
    }

    @Override
    public PrinterUsageResult getPrinterUsage() {
        return new PrinterUsageResult();
    }

    @Override
    public TemplateInfoResult getTemplateInfo() {
        return new TemplateInfoResult();
    }

    @Override
    public PaperInfoResult getPaperInfo() {
        return new PaperInfoResult();
    }

    @Override
    public PaperInfoResult paperCalibration(int i) {
        return new PaperInfoResult();
    }

    @Override
    public TubeInfoResult getTubeInfo() {
        return new TubeInfoResult();
    }

    @Override
    public BaseResult setTubeInfo(TubeInfoResult tubeInfoResult) {
        return new BaseResult();
    }

    @Override
    public RfidSuccessResult getRfidSuccessTimes() {
        return new RfidSuccessResult();
    }

    @Override
    public BaseResult setTubeCalibration() {
        return new BaseResult();
    }

    @Override
    public BaseResult setTubeAdjustLength(float v) {
        return new BaseResult();
    }

    @Override
    public PrinterTimeResult getPrinterTime() {
        return new PrinterTimeResult();
    }

    @Override
    public BaseResult setPrinterTime(PrinterTime printerTime) {
        return new BaseResult();
    }

    @Override
    public BaseResult setCurrentTimeFormat(int i) {
        return new BaseResult();
    }

    @Override
    public CurrentTimeFormatResult getCurrentTimeFormat() {
        return new CurrentTimeFormatResult();
    }

    @Override
    public BaseResult setPositioningCalibration(int i) {
        return new BaseResult();
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult() {
        return new PositioningCalibrationResult();
    }

    @Override
    public VersionResult getHardWareVersionV2() {
        return new VersionResult();
    }

    @Override
    public PrintSpeedResult getPrintSpeed() {
        return new PrintSpeedResult();
    }

    @Override
    public BaseResult setPrintSpeed(int i) {
        return new BaseResult();
    }

    @Override
    public HalfCutSupportResult getHalfCutSupport() {
        return new HalfCutSupportResult();
    }

    @Override
    public HalfCutResult getHalfCut() {
        return new HalfCutResult();
    }

    @Override
    public BaseResult setHalfCut(int i) {
        return new BaseResult();
    }

    /**
     * Every branch casts the factory's print task to the class tied to that type code; a type
     * matching none of them keeps -3 in the returned result.
     */
    @Override
    public BaseResult setLabelType(int labelType) {
        /**
         * 返回值设定为-3，表示没有实现对应方法
         */
        int code = -3;
        if (sPrinterType == 99) {
            code = ((DetongPrintTask) printerFactory.getPrintTask()).setLabelType(labelType);
        } else if (sPrinterType == 52993) {
            code = ((ZicoxPrintTask) printerFactory.getPrintTask()).setLabelType(labelType);
        } else if (sPrinterType == 53249) {
            code = ((SNBCPrintTask) printerFactory.getPrintTask()).setLabelType(labelType);

        }
        return new BaseResult(code);
    }

    @Override
    public LabelTypeResult getLabelType() {
        return new LabelTypeResult();
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> list) {
        return new BaseResult();
    }

    @Override
    public BaseResult setOutNet(OutNetParameter outNetParameter) {
        return new BaseResult();
    }

    @Override
    public BaseResult setDeviceWifi(WifiConfigureParameter wifiConfigureParameter) {
        return new BaseResult();
    }

    @Override
    public WifiResult getDeviceWifi() {
        return new WifiResult();
    }

    @Override
    public BaseResult setPrinterReset() {
        return new BaseResult();
    }

    @Override
    public BaseResult setPaperOffset(float v) {
        return new BaseResult();
    }

    @Override
    public PaperOffsetResult getPaperOffset() {
        return new PaperOffsetResult();
    }

    @Override
    public PrintModeResult getPrintMode() {
        return new PrintModeResult();
    }

    /**
     * Only the 53249 branch does any work; types 99 and 52993 keep code 0 and so report success.
     * Code becomes -1 only when setPrintModel returns false, and the value is wrapped in a
     * PrintModeResult even though the declared type is BaseResult.
     */
    @Override
    public BaseResult setPrintMode(int value) {
        int code = 0;
        if (sPrinterType == 99) {

        } else if (sPrinterType == 52993) {

        } else if (sPrinterType == 53249) {
            if (!((SNBCFactory) printerFactory).setPrintModel(value)) {
                code = -1;
            }
        }
        return new PrintModeResult(code);
    }

    @Override
    public PrintQualityResult getPrintQuality() {
        return new PrintQualityResult();
    }

    /**
     * The order of steps matters. The total count goes to the current factory's print task first,
     * then a new queue is bound to this factory and callback, made to wait for data of the given
     * paper type, and started. A successful conn must come first because printerFactory is
     * dereferenced immediately.
     */
    @Override
    public void startJob(StartJobParameter parameter) {
        printerFactory.getPrintTask().setTotalQuantityOfPrints(parameter.printCount);
        printQueue = new PrintQueue(null, null,
                printerFactory, globalCallback);
        printQueue.waitDataCommit(parameter.paperType);
        printQueue.startPrint();
    }

    /**
     * Acts on whichever queue startJob created last, or on the initial empty queue if no job has
     * started.
     */
    @Override
    public boolean cancelJob() {
        return printQueue.cancelPrint();
    }

    /**
     * Data goes to the queue built by the latest startJob, so it must follow startJob in order to
     * reach the running job.
     */
    @Override
    public void commitData(CommitJobParameter parameter) {
        printQueue.commitData(parameter);
    }

    @Override
    public boolean endJob() {
        return printQueue.endPrint();
    }

    @Override
    public void pausePrint() {
        printQueue.pausePrint();
    }

    @Override
    public void resumePrint() {
        printQueue.resumePrint();
    }

    @Override
    public FeedResult reversePrinterFeed() {
        return new FeedResult();
    }

    /**
     * Returns the same -3 code that setLabelType uses when nothing handles the call.
     */
    @Override
    public int setVoice() {
        return -3;
    }

    /**
     * No upgrade is attempted and all arguments are ignored. The callback immediately receives an
     * OnFirmwareUpgrade event built with 10.
     */
    @Override
    public void setUpdateFirmwareRequest(String s, byte[] bytes, String s1) {
        globalCallback.sdkCallback(new OnFirmwareUpgrade(10));
    }

    /**
     * Cancelling only reports an OnFirmwareUpgrade event built with 7 to the callback.
     */
    @Override
    public void cancelFirmwareRequest() {
        globalCallback.sdkCallback(new OnFirmwareUpgrade(7));
    }

    @Override
    public boolean isSupportRFID() {
        return false;
    }

    @Override
    public RfidParameterResult getRfidParameter() {
        return new RfidParameterResult();
    }

    @Override
    public boolean isPrinterSupportWriteRfid() {
        return false;
    }

    @Override
    public CoverStatusResult getCoverStatus() {
        return new CoverStatusResult();
    }

    /**
     * Dispatches on the type code, but neither the type nor printerFactory is cleared. Later
     * isConnection calls therefore still query the closed factory.
     */
    @Override
    public void close() {
        if (sPrinterType == 53249) {
            closeSnbc();
        } else if (sPrinterType == 99) {
            closeDetong();
        } else if (sPrinterType == 52993) {
            closeZicox();
        }
    }

    /**
     * Catching Throwable turns a null factory or a failed cast into a plain false instead of an
     * exception.
     */
    private boolean xbyPrinterIsConnection() {
        try {
            return ((SNBCFactory) printerFactory).getPrintersState();
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Any error thrown while closing is swallowed, so close never fails for the caller.
     */
    private void closeSnbc() {
        try {
            ((SNBCFactory) printerFactory).close();
        } catch (Throwable throwable) {
        }
    }

    private void closeDetong() {
        try {
            ((DetongFactory) printerFactory).close();
        } catch (Throwable throwable) {

        }
    }


    /**
     * A null state, Disconnected or Connecting all count as not connected, and any other state the
     * LPAPI reports counts as connected.
     */
    private boolean dtPrinterIsConnection() {
        if (printerFactory == null) {
            return false;
        }
        try {
            IDzPrinter.PrinterState state = ((DetongFactory) printerFactory).getLpapi().getPrinterState();
            if (state == null) {
                return false;
            } else if (state.equals(IDzPrinter.PrinterState.Disconnected) || state.equals(IDzPrinter.PrinterState.Connecting)) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable throwable) {
            return false;
        }
    }


    private void closeZicox() {
        try {
            ((ZicoxFactory) printerFactory).close();
        } catch (Throwable throwable) {
        }
    }

    /**
     * Only the state value 3 counts as connected; every other value, or any thrown error, gives
     * false.
     */
    private boolean zpPrinterIsConnection() {
        try {
            int state = ((ZicoxFactory) printerFactory).getPrintersState();
            if (state == 3) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * The value -100 skips the printer entirely and returns a default result. For types 99 and
     * 52993 the density call's outcome is not read, so code stays 0. Type 99 goes through the
     * print task, while type 52993 calls the factory directly. Only 53249 passes its returned code
     * back, and an unknown type gets a default result.
     */
    @Override
    public BaseResult setPrintDensity(int printDensity) {
        if (printDensity == -100) {
            return new BaseResult();
        } else {
            int code = 0;
            if (sPrinterType == 99) {
                ((DetongPrintTask) printerFactory.getPrintTask()).setPrinterDensity(printDensity);
            } else if (sPrinterType == 52993) {
                ((ZicoxFactory) printerFactory).setPrinterDensity(printDensity);
            } else if (sPrinterType == 53249) {
                code = ((SNBCPrintTask) printerFactory.getPrintTask()).setSNBCDensity(printDensity);
            } else {
                return new BaseResult();
            }
            return new BaseResult(code);
        }
    }

    @Override
    public PrintDensityResult getPrintDensity() {
        return new PrintDensityResult();
    }

    /**
     * Only type 99 with a DetongFactory queries the device. A null or empty address yields code -1
     * with "", a real one yields code 0 with the address, and every other case yields -3.
     */
    @Override
    public BluetoothAddressResult getBluetoothAddress() {
        if (sPrinterType == 99) {
            if (printerFactory instanceof DetongFactory) {
                String address = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().deviceAddress;
                return new BluetoothAddressResult(TextUtils.isEmpty(address) ? -1 : 0,
                        TextUtils.isEmpty(address) ? "" : address);
            }
        }
        return new BluetoothAddressResult(-3);
    }

    /**
     * getRemoteDevice needs a well-formed address, or Android throws IllegalArgumentException. The
     * name is stored before the open is attempted, so sDeviceName changes even when the open
     * fails. A manufacturer outside the three handled ones returns false and leaves type and
     * factory untouched.
     */
    @SuppressLint("MissingPermission")
    public boolean conn(Context context, PrinterManufacturer manufacturer, String address) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        sDeviceName = device.getName();
        this.context = context;
        if (manufacturer == PrinterManufacturer.T2) {
            return openT2(address);
        } else if (manufacturer == PrinterManufacturer.DeTong) {
            return openDeTong(address);
        } else if (manufacturer == PrinterManufacturer.zicox) {
            return openZicox(address);
        }
        return false;
    }

    /**
     * The anonymous callback reads the globalCallback field at event time and forwards every event
     * to it. A failed open leaves the previous factory and type in place.
     */
    private boolean openT2(String address) {
        SNBCFactory factory = new SNBCFactory(context, new GlobalCallback() {
            @Override
            public void sdkCallback(OnBaseData baseData) {
                globalCallback.sdkCallback(baseData);
            }
        });

        boolean b = factory.openPrinterBySPP(address);
        if (b) {
            printerFactory = factory;
            sPrinterType = 53249;
        }
        return b;
    }

    /**
     * Same pattern as openT2: wrap the shared callback, open over SPP, and commit factory and type
     * code 99 only when the open succeeds.
     */
    private boolean openDeTong(String address) {
        DetongFactory mDetongFactory = new DetongFactory(context, new GlobalCallback() {
            @Override
            public void sdkCallback(OnBaseData baseData) {
                globalCallback.sdkCallback(baseData);
            }
        });
        boolean b = mDetongFactory.openPrinterBySPP(address);
        if (b) {
            printerFactory = mDetongFactory;
            sPrinterType = 99;
        }
        return b;
    }

    /**
     * Same pattern, committing type code 52993; the order of the two assignments does not matter
     * because both happen before return.
     */
    private boolean openZicox(String address) {
        ZicoxFactory factory = new ZicoxFactory(context, new GlobalCallback() {
            @Override
            public void sdkCallback(OnBaseData baseData) {
                globalCallback.sdkCallback(baseData);
            }
        });
        boolean b = factory.openPrinterBySPP(address);
        if (b) {
            sPrinterType = 52993;
            printerFactory = factory;
        }
        return b;
    }

    /**
     * close leaves sPrinterType unchanged, so the checks below compare against the type just
     * closed. Reopening the same manufacturer waits 1000 ms for T2 with type 53249 and 2000 ms for
     * DeTong with type 99, blocking the calling thread. Every other combination returns at once.
     */
    @Override
    public void switchClose(PrinterManufacturer manufacturer) {
        close();
        if (manufacturer == PrinterManufacturer.T2 && sPrinterType == 53249) {
            SystemClock.sleep(1000);
        } else if (manufacturer == PrinterManufacturer.DeTong && sPrinterType == 99) {
            SystemClock.sleep(2000);
        }
    }

    @Override
    public BaseResult setUpdateType(int i) {
        return new BaseResult();
    }

    /**
     * Types 99 and 53249 need a non-empty stored name to be refined into a model code, while 52993
     * is returned as is. Anything else, including an empty name, gives -3.
     */
    @Override
    public int getPrinterType() {
        if (sPrinterType == 99 && !TextUtils.isEmpty(sDeviceName)) {
            return getDeTonggerDeviceType(sDeviceName);
        } else if (sPrinterType == 53249 && !TextUtils.isEmpty(sDeviceName)) {
            return getSNBCDeviceType(sDeviceName);
        } else if (sPrinterType == 52993) {
            return 52993;
        }
        return -3;
    }

    /**
     * Only the "T2S_" prefix yields 53250; every other name, including "T2_" and "BTP_" names,
     * yields 53249. For example, "T2S_0001" fails the first test because its third character is S,
     * so it reaches the second test and returns 53250.
     */
    public int getSNBCDeviceType(String name) {
        if (name.startsWith("T2_") || name.startsWith("BTP_")) {
            return 53249;
        } else if (name.startsWith("T2S_")) {
            return 53250;

        } else {
            return 53249;
        }
    }

    /**
     * Patterns are tried in order, and each requires a hyphen followed by 8 to 12 digits.
     * "S2A-12345678" returns 51459. "B50-12345678" already matches the 51713 pattern, so 51714 is
     * reached only by names such as "B50W-12345678". A name matching nothing falls back to 99.
     */
    private int getDeTonggerDeviceType(String name) {
        if (name.matches("^S[1][a-zA-Z]?-\\d{8,12}$")) {
            return 51458;
        } else if (name.matches("^S[2][a-zA-Z]?-\\d{8,12}$")) {
            return 51459;

        } else if (name.matches("^S[3][a-zA-Z]?-\\d{8,12}$")) {
            return 51460;

        } else if (name.matches("^B[5][0]-\\d{8,12}$")) {

            return 51713;

        } else if (name.matches("^B[5][0][W]?-\\d{8,12}$")) {

            return 51714;

        } else if (name.matches("^B[1]{2}[a-zA-Z]?-\\d{8,12}$")) {

            return 51457;

        } else if (name.matches("^[T][6]-\\d{8,12}$")) {

            return 51715;

        } else if (name.matches("^[T][7]-\\d{8,12}$")) {

            return 51717;

        } else if (name.matches("^[T][8]-\\d{8,12}$")) {
            return 51718;
        } else if (name.matches("^JC-M[9][0]-\\d{8,12}$")) {
            return 51461;
        } else {
            return 99;
        }

    }

    @Override
    public BluetoothVoiceResult getBluetoothDeviceVoice() {
        return new BluetoothVoiceResult();
    }

    @Override
    public BaseResult setBluetoothVoice(int i) {
        return new BaseResult();
    }

    /**
     * Reports the state of the current queue, meaning the initial one until startJob replaces it.
     */
    @Override
    public int getPrintState() {
        return printQueue.getPrintState();
    }

    @Override
    public BaseResult setDeviceVoice(int i) {
        return new BaseResult();
    }

    @Override
    public DeviceVoiceResult getDeviceVoice() {
        return new DeviceVoiceResult();
    }

    @Override
    public AutoShutDownTimeResult getAutoShutDownTime() {
        return new AutoShutDownTimeResult();
    }

    @Override
    public BaseResult setAutoShutDownTime(int value) {
        return new BaseResult();
    }

    @Override
    public PrinterHistoryResult getPrinterHistory() {
        return new PrinterHistoryResult();
    }

    @Override
    public BaseResult setAnti(int i) {
        return new BaseResult();
    }

    @Override
    public AntiCounterfeiKeyResult getAntiCounterfeiKey() {
        return new AntiCounterfeiKeyResult();
    }

    @Override
    public BaseResult setLanguageType(int type) {
        return new BaseResult();
    }

    @Override
    public LanguageTypeResult getLanguageType() {
        return new LanguageTypeResult();
    }

    @Override
    public PrinterPropertyResult getPrinterProperty() {
        return new PrinterPropertyResult();
    }

    @Override
    public KeyFunctionResult getKeyFunction() {
        return new KeyFunctionResult();
    }

    @Override
    public BaseResult setKeyFunction(KeyFunctionResult.KeyFunction keyFunction) {
        return new BaseResult();
    }

    @Override
    public LocalTemplateSupportResult getLocalTemplateSupport() {
        return new LocalTemplateSupportResult();
    }

    @Override
    public PrintQualitySupportResult getQualitySupport() {
        return new PrintQualitySupportResult();
    }

    @Override
    public BaseResult setLocalTemplateData(byte[] bytes, int i, int i1, int i2, String s) {
        return new BaseResult();
    }

    @Override
    public BaseResult setLocalTemplateSettings(List<LocalTemplateSettings> list) {
        return new BaseResult();
    }

    @Override
    public LocalTemplateHistoryResult getTemplateHistory() {
        return new LocalTemplateHistoryResult();
    }

    /**
     * Only type 99 backed by a DetongFactory asks its print task for the value; every other case
     * returns 8.0.
     */
    @Override
    public float getMultiple() {
        if (sPrinterType == 99) {
            if (printerFactory instanceof DetongFactory) {
                return ((DetongPrintTask) ((DetongFactory) printerFactory).getPrintTask()).getMultiple();
            }
        }
        return 8.0f;
    }

    @Override
    public PrinterLogResult getPrinterLog() {
        return new PrinterLogResult();
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2() {
        return new PrinterLogResultV2();
    }

    @Override
    public AreaCodeResult getAreaCode() {
        return new AreaCodeResult();
    }

    @Override
    public CutterInfoResult getCutterInfo() {
        return new CutterInfoResult();
    }

    /**
     * For type 99 the code is set to 0 whatever deviceName holds, even if it is empty. Other types
     * return the default result untouched.
     */
    @Override
    public DeviceSnResult getDeviceSn() {
        DeviceSnResult deviceSnResult = new DeviceSnResult();
        if (sPrinterType == 99) {
            String SerialNo = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().deviceName;
            deviceSnResult.code = 0;
            deviceSnResult.sn = SerialNo;
        }
        return deviceSnResult;
    }

    /**
     * For type 99 an empty or null version gives code -1, otherwise 0; other types return the
     * default result.
     */
    @Override
    public VersionResult getHardWareVersion() {
        VersionResult versionResult = new VersionResult();
        if (sPrinterType == 99) {
            String version = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().deviceVersion;
            versionResult.code = TextUtils.isEmpty(version) ? -1 : 0;
            versionResult.version = version;
        }
        return versionResult;
    }

    /**
     * Same rule as getHardWareVersion, but reads softwareVersion from the same printer info.
     */
    @Override
    public VersionResult getSoftWareVersion() {
        VersionResult versionResult = new VersionResult();
        if (sPrinterType == 99) {
            String version = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().softwareVersion;
            versionResult.code = TextUtils.isEmpty(version) ? -1 : 0;
            versionResult.version = version;
        }
        return versionResult;
    }

    @Override
    public WifiModuleOTAResult setWifiModuleOTA(String s) {
        return new WifiModuleOTAResult();
    }

    /**
     * Unlike its neighbours, this passes an explicit 0 to the result constructor rather than using
     * the no-argument one.
     */
    @Override
    public ColorSupportResult getColorSupport() {
        return new ColorSupportResult(0);
    }
}
