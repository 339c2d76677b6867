/*
 * Implements the Printer interface on top of a protocol-specific CommonFactory, whose print task,
 * getter and setter objects exchange bytes with the device. conn keeps the connection's output and
 * input streams, sets packet sizes from the hardware info, reads the printer configuration into
 * configBean and supportColor, and starts a heartbeat thread. Most later query and setting calls
 * pass those cached streams to the factory's getter or setter and wrap the returned integer in a
 * result object, with a negative value treated as an error code. A print job runs startJob, then
 * commitData for each page, then endJob, all through a PrintQueue rebuilt on each startJob. close
 * stops the heartbeat, resets the cached serial, refreshes the cached version data and closes the
 * socket, so conn must run again before further printer calls.
 */
package com.melbebex.www.jcprintersdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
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
import com.melbebex.www.jcprintersdk.bean.KeyFunctionBean;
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
import com.melbebex.www.jcprintersdk.bean.PrinterTimeBean;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeResult;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.bean.RfidParameterResult;
import com.melbebex.www.jcprintersdk.bean.RfidSuccessResult;
import com.melbebex.www.jcprintersdk.bean.SendPageSizeBean;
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
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.connecttype.WiFiDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.printerfactory.CommonFactory;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartbeatThread;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;
import com.melbebex.www.jcprintersdk.printer.PrintQueue;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV6PrinterTask;
import com.melbebex.www.jcprintersdk.util.ByteResolveUtil;
import com.melbebex.www.jcprintersdk.util.PrinterManufacturer;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按协议版本创建打印机工厂的打印机实现
 */
public final class AutoPrinter implements Printer {
    /**
     * Log tag passed to PrintLog by conn and startJob.
     */
    public static final String TAG = "AutoPrinter";

    

    /**
     * Builds the CommonFactory for the given protocol number once; every print task, getter and
     * setter used later comes from it. Changing the public protocol field afterwards does not
     * rebuild the factory, although getSoftWareVersion and getHardWareVersion read that field
     * directly to pick their query path.
     */
    public AutoPrinter(int protocol, GlobalCallback globalCallback) {
        this.protocol = protocol;
        this.globalCallback = globalCallback;
        printerFactory = new CommonFactory(protocol);
    }

    /** 打印机工厂*/
    CommonFactory printerFactory = null;
    /** 输出打印机数据的输出流*/
    OutputStream outputStream = null;
    /** 获取打印机应答的输入流*/
    InputStream inputStream = null;

    /** 心跳包线程*/
    private HeartbeatThread mHeartBeatThread;
    /**
     * Single-thread executor that runs mHeartBeatThread. Both createBeatThread and close shut it
     * down with shutdownNow and wait up to 3 seconds before dropping the reference.
     */
    private ThreadPoolExecutor heartExecutor;

    /** 记录当前打印机类型*/
    public int sPrinterType;

    /** 打印机支持的颜色. 0:不支持,1支持*/
    public volatile int[] supportColor = {1,0,0,0,0,0,0,0};

    /** 协议版本*/
    public int protocol;

    /** 记录当前的打印连接方式*/
    AbstractDeviceAttributes sAbsDeviceAttributesConnect;

    /** 记录当前打印机配置信息*/
    public ConfigBean configBean;
    /** 记录当前打印机满电电量等级*/
    public int electricLevel = 4;
    /** 记录获取到的打印机sn*/
    private volatile String sPrinterSn = "-1";


    /** 全局使用的打印机信息,存储硬件/软件版本等数据*/
    PrinterInfo sPrinterInfo = new PrinterInfo();
    /**全局回调接口*/
    GlobalCallback globalCallback;

    /** 主线程Handler*/
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 打印任务队列管理*/
    PrintQueue printQueue = new PrintQueue();

    
    /**
     * Returns the type last stored by setsPrinterType; until that call it is the int default 0.
     * The same value is handed to the heartbeat thread and to getCoverStatus.
     */
    @Override
    public int getPrinterType() {
        return sPrinterType;
    }
    
    /**
     * 设置当前打印机类型，颜色支持数组
     *
     * @param type   打印机类型
     * @param colorType 打印机支持颜色情况
     */
    public void setsPrinterType(int type, int[] colorType) {
        // The array reference itself is stored, not a copy, so the caller's array and supportColor
        // are the same object afterwards. startJob, conn and getColorSupport index it, with index
        // 0 meaning single color.
        sPrinterType = type;
        supportColor = colorType;
    }

    @Override
    public boolean conn(AbstractDeviceAttributes absDeviceAttributes, HardWareInfoBean hardWareInfoBean) {
        // Without hardware info there are no packet sizes to configure, so conn returns false
        // before touching the attributes or streams.
        if (hardWareInfoBean == null) {
            return false;
        }

        // Stored before anything can fail, so the field stays set even when conn later returns
        // false; isInitForConnectSuccess and close both read it.
        sAbsDeviceAttributesConnect = absDeviceAttributes;

        // The streams are cached once here and most later calls use these cached objects;
        // getBluetoothAddress, getPrinterLog and getPrinterLogV2 instead ask the stored attributes
        // for their streams again.
        outputStream = sAbsDeviceAttributesConnect.getOutputStream();
        inputStream = sAbsDeviceAttributesConnect.getInputStream();
        try {
            ProtocolV3PrinterTask printerTask = printerFactory.getPrintTask();

            // Single-color cache limit and per-packet size come straight from the hardware info
            // and apply to every job on this connection.
            printerTask.setPacketSize(hardWareInfoBean.singleColorMaxCacheSize, hardWareInfoBean.singlePacketSize);

            // Default send pacing. For a Wi-Fi connection it is overwritten a few lines below with
            // the Wi-Fi values, so that call has to stay after this one.
            printerTask.setPacketInterval(hardWareInfoBean.maxSendSize, hardWareInfoBean.sendInterval);
            // This check runs before the configuration is read, so it sees supportColor as left by
            // setsPrinterType or the initial {1,0,0,0,0,0,0,0}; with the default array the
            // double-color limit is not set.
            if (supportColor[1] > 0) {
                printerFactory.getPrintTask().setDoubleMaxPacket(hardWareInfoBean.doubleColorMaxCacheSize);
            }

            if (absDeviceAttributes instanceof WiFiDeviceAttributes) {
                printerTask.setPacketInterval(hardWareInfoBean.wifiMaxSendPacketSize, hardWareInfoBean.wifiSendInterval);
            }

            // Asks the printer for its configuration block over the fresh streams. If parsing
            // yields null, conn returns false and no heartbeat thread is started.
            byte[] readBytes = DataSend.getPrinterConfigData(outputStream, inputStream);

            configBean = ByteResolveUtil.reslovePrinterConfig(readBytes);

            if (configBean != null) {
                // The first electric entry is the full-battery level used as the divisor in
                // getElectricity and passed to the heartbeat thread. A missing array falls back to
                // 4, while an entry of 0 makes getElectricity report the reading as unsupported.
                if (configBean.electric != null) {
                    electricLevel = configBean.electric[0];
                } else {
                    electricLevel = 4;
                }
                // The sixteen-gray packet limit, and below that the config and color flags, are
                // pushed into the factory before the heartbeat starts, so later jobs see them.
                printerFactory.getPrintTask().setSixteenGrayMaxPacket(configBean.sixteenGrayPacket);
                printerFactory.setConfig(configBean);
                // Receives the supportColor array itself, so whatever it updates there is what
                // startJob and getColorSupport check afterwards.
                ByteResolveUtil.resloveConfigColor(configBean, supportColor);
                // Only protocol-6 tasks carry a compression limit. The general maxCompress is used
                // unless the first character of supportImageCompress is '1' and maxImageCompress
                // is non-zero; for example maxCompress 4, maxImageCompress 8 and flag "1..." give
                // 8, while flag "0..." keeps 4.
                if (printerFactory.getPrintTask() instanceof ProtocolV6PrinterTask) {
                    ((ProtocolV6PrinterTask) printerFactory.getPrintTask()).maxCompress = configBean.maxCompress;
                    if (configBean.supportImageCompress.charAt(0) == '1' && configBean.maxImageCompress != 0) {
                        ((ProtocolV6PrinterTask) printerFactory.getPrintTask()).maxCompress = configBean.maxImageCompress;
                    }
                }
                // Starts the heartbeat only after the configuration was read successfully, and it
                // takes electricLevel as set just above, so that assignment has to come first.
                createBeatThread();
                return true;
            }
        } catch (Exception e) {
            // Any exception in this block, including one from the configuration read, is logged
            // and conn falls through to return false. The attributes and stream fields keep the
            // values assigned above.
            PrintLog.error(TAG, "conn", "set packet param error");
        }
        return false;
    }

    @Override
    public boolean isConnection() {
        // Connection status is a local check of the stored attributes, streams and adapter state;
        // no command is sent to the printer.
        return isInitForConnectSuccess();
    }

    @Override
    public void switchClose(PrinterManufacturer printerManufacturer) {
        // The manufacturer argument is not used; this always performs the full close.
        close();
    }

    @Override
    public void startJob(StartJobParameter startJobParameter) {
        //判断socket连接状态
        if (!isInitForConnectSuccess()) {
            //连接超时
            globalCallback.sdkCallback(new OnPrintError(23, 3));
            // The failure is reported through globalCallback as error 23 with detail 3 instead of
            // a return value, and printQueue is left as it was.
            return;
        }
        int finalColor;
        // A color index past the end of supportColor or not marked 1 falls back to 0. For example
        // colorType 1 with supportColor {1,0,...} prints in color 0, while with {1,1,...} it stays
        // 1; a colorType of 8 or more is always reduced to 0.
        if (startJobParameter.colorType >= supportColor.length
                || supportColor[startJobParameter.colorType] != 1) {
                PrintLog.info(TAG,"startJob","不支持的颜色打印设置为单色打印color:"+startJobParameter.colorType);
                finalColor = 0;
        } else {
            finalColor = startJobParameter.colorType;
        }
        printerFactory.getPrintTask().setPageColor(finalColor);

        // For paper type 2 the printer's gap height is read and used as the cut height. A non-zero
        // result code leaves the task's existing cut height unchanged.
        if (startJobParameter.paperType == 2){
            PaperInfoResult result = DataSend.getPrinterChinkHeight(outputStream,inputStream);
            if (result.code == 0){
                printerFactory.getPrintTask().setCutHeight(result.gapHeightPixel);
            }
        }

        // Total copies and quality are set on the shared print task before the queue is created,
        // because the new queue receives the factory and works through that task.
        printerFactory.getPrintTask().setTotalQuantityOfPrints(startJobParameter.printCount);

        printerFactory.getPrintTask().setQuality(startJobParameter.qualityType);

        // A new PrintQueue is built for each job with the current streams, factory and callback.
        // commitData, endJob, pausePrint, resumePrint, cancelJob and getPrintState all act on this
        // instance until the next startJob.
        printQueue = new PrintQueue(outputStream, inputStream,printerFactory,globalCallback);
    
        // Puts the queue into the state where it waits for page data; the paper type is passed on
        // so the queue can handle it during the job.
        printQueue.waitDataCommitNew(startJobParameter.paperType);
    }

    @Override
    public void commitData(CommitJobParameter commitJobParameter) {
        // Before any startJob this goes to the PrintQueue built by the field initializer, which
        // has no streams or factory.
        printQueue.commitData(commitJobParameter);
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
    public boolean cancelJob() {
        return printQueue.cancelPrint();
    }

    @Override
    public int getPrintState() {
        return printQueue.getPrintState();
    }

    public int getPrinterDensity() {
        // Returns the raw getter value, where a negative number is an error code; getPrintDensity
        // wraps the same call into a result object.
        return printerFactory.getPrinterGetter().getPrinterDensity(outputStream, inputStream, null);
    }

    @Override
    public AreaCodeResult getAreaCode() {
        AreaCodeResult ret = new AreaCodeResult();
        // The getter returns either the area code or a negative error, and the sign splits it: 5
        // gives code 0 and areaCode 5, while -1 gives code -1 and areaCode -1. The error value is
        // copied into both fields.
        int level = printerFactory.getPrinterGetter().getAreaCode(outputStream, inputStream, null);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.areaCode = level;
        return ret;
    }

    @Override
    public AutoShutDownTimeResult getAutoShutDownTime() {
        AutoShutDownTimeResult ret = new AutoShutDownTimeResult();
        // Same sign split as getAreaCode: a non-negative answer is the shutdown level with code 0,
        // a negative answer becomes the code and is also stored as the level.
        int level = printerFactory.getPrinterGetter().getAutoShutDownTime(outputStream, inputStream, null);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.level = level;
        return ret;
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos() {
        // Passed straight through; the getter builds the result object itself.
        return printerFactory.getPrinterGetter().getBluetoothModuleInfos(outputStream, inputStream);
    }

    @Override
    public BaseResult setAnti(int type) {
        // The setter's integer status becomes the code of the returned BaseResult.
        int setAntiLevel = printerFactory.getPrinterSetter().setAntiLevel(type, outputStream, inputStream, null);
        return new BaseResult(setAntiLevel);
    }

    @Override
    public AntiCounterfeiKeyResult getAntiCounterfeiKey() {
        AntiCounterfeiKeyResult ret = new AntiCounterfeiKeyResult();

        // The getter answers with a string that is either a negative error number or the key
        // itself.
        String key = printerFactory.getPrinterGetter().getAntiCounterfeiKey(outputStream, inputStream);
        try {
            // Parsing decides which of the two it is: "-2" gives code -2 and no key string; a
            // non-numeric string throws, is caught, and is returned as the key with code 0. A
            // non-negative number such as "123" is also returned as the key.
            int i = Integer.parseInt(key);
            if (i < 0) {
                ret.code = i;
                return ret;
            }
        } catch (Exception e) {
            //不是整数，则表示可能是key值，直接返回
        }
        ret.code = 0;
        ret.keyString = key;
        return ret;
    }

    @Override
    public BluetoothVoiceResult getBluetoothDeviceVoice() {
        BluetoothVoiceResult ret = new BluetoothVoiceResult();
        // Same sign split as getAreaCode: a negative answer is both the code and the level.
        int level = printerFactory.getPrinterGetter().getBluetoothVoice(outputStream, inputStream);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.level = level;
        return ret;
    }

    @Override
    public BaseResult setBluetoothVoice(int voiceLevel) {
        // The setter's integer status is returned as the BaseResult code.
        int setBluetoothVoice = printerFactory.getPrinterSetter().setBluetoothVoice(voiceLevel, outputStream, inputStream);
        return new BaseResult(setBluetoothVoice);
    }

    @Override
    public ColorSupportResult getColorSupport() {
        ColorSupportResult ret = new ColorSupportResult();
        // Builds a bit mask starting at 1 for single color: index 1 sets it to 3, index 2 adds 4
        // and index 3 adds 8. For example {1,1,0,1,...} gives 3|8 = 11 and {1,0,1,0,...} gives 1|4
        // = 5. Only indexes 1 to 3 are read, and the printer is not queried.
        int ability = 1;
        ret.code = 0;

        if (supportColor[1] == 1){
            ability = 3;
        }
        if (supportColor[2] == 1){
            ability |= 4;
        }
        if (supportColor[3] == 1){
            ability |= 8;
        }
        ret.colorSupport = ability;
        return ret;
    }

    @Override
    public ConfigBean getConfigBean() {
        // Returns the configuration parsed during conn; it is null until a conn call has parsed
        // one.
        return configBean;
    }

    @Override
    public WifiResult getDeviceWifi() {
        return printerFactory.getPrinterGetter().getWifiConfig(outputStream, inputStream);
    }

    @Override
    public BaseResult setDeviceWifi(WifiConfigureParameter wifiConfigureParameter) {
        // Wi-Fi credentials are sent only over a non-Wi-Fi connection; when the stored attributes
        // are Wi-Fi the call returns -3 without sending anything.
        if (sAbsDeviceAttributesConnect instanceof WiFiDeviceAttributes) {
            return new BaseResult(-3);
        }
        int setBluetoothDistributionNetwork = printerFactory.getPrinterSetter().setBluetoothDistributionNetwork(wifiConfigureParameter.wifiName, wifiConfigureParameter.wifiPassWord, outputStream, inputStream);
        return new BaseResult(setBluetoothDistributionNetwork);

    }

    @Override
    public KeyFunctionResult getKeyFunction() {
        KeyFunctionResult keyFunctionResult = new KeyFunctionResult();
        // The bean's state becomes the result code, and the key list is built only when that state
        // is 0; otherwise keyFunctions keeps its default.
        KeyFunctionBean param = printerFactory.getPrinterGetter().getKeyFunction(outputStream, inputStream);
        keyFunctionResult.code = param.state;

        if (keyFunctionResult.code == 0) {
            List<KeyFunctionResult.KeyFunction> keyFunctions = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : param.keyFunction.entrySet()) {
                // Each map entry becomes one pair of key index and function value.
                keyFunctions.add(new KeyFunctionResult.KeyFunction(entry.getKey(), entry.getValue()));
            }
            keyFunctionResult.keyFunctions = keyFunctions;
        }
        return keyFunctionResult;
    }

    @Override
    public BaseResult setKeyFunction(KeyFunctionResult.KeyFunction keyFunction) {

        // keyIndex and functionValue are sent as separate arguments, and the setter's integer
        // status becomes the code.
        return new BaseResult(printerFactory.getPrinterSetter().setKeyFunction(keyFunction.keyIndex, keyFunction.functionValue, outputStream, inputStream));

    }

    @Override
    public LabelTypeResult getLabelType() {
        LabelTypeResult ret = new LabelTypeResult();
        int level = printerFactory.getPrinterGetter().getLabelType(outputStream, inputStream, null);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.labelType = level;
        return ret;
    }

    @Override
    public BaseResult setLabelType(int labelType) {
        BaseResult baseResult = new BaseResult();
        // An empty string is passed as the second argument, and the setter's status is copied into
        // code.
        int setLabelType = printerFactory.getPrinterSetter().setLabelType(labelType, "", outputStream, inputStream, null);
        baseResult.code = setLabelType;
        return baseResult;

    }

    @Override
    public LanguageTypeResult getLanguageType() {
        LanguageTypeResult ret = new LanguageTypeResult();
        // Same sign split as getAreaCode: a negative answer becomes the code and is also stored as
        // the language type.
        int level = printerFactory.getPrinterGetter().getPrinterLanguage(outputStream, inputStream, null);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.languageType = level;
        return ret;
    }

    @Override
    public BaseResult setLanguageType(int languageType) {

        // The setter's integer status becomes the code of the returned BaseResult.
        int setPrinterLanguage = printerFactory.getPrinterSetter().setPrinterLanguage(languageType, outputStream, inputStream, null);
        return new BaseResult(setPrinterLanguage);
    }

    @Override
    public LocalTemplateSupportResult getLocalTemplateSupport() {
        LocalTemplateSupportResult ret = new LocalTemplateSupportResult();
        ret.code = 0;
        // Reads the cached configuration only, without a printer round trip. Character 0 of
        // localTemplate flags template support and character 1 flags template logging, so "10"
        // means templates without logging; the maximum count is taken from maxTimeCount.
        if (configBean.localTemplate.charAt(0) == '1') {
            ret.isSupportLocalTemplate = true;
        }
        if (configBean.localTemplate.charAt(1) == '1') {
            ret.isSupportTemplateLog = true;
        }
        ret.maxTemplateCount = configBean.maxTimeCount;
        return ret;
    }

    @Override
    public PaperInfoResult getPaperInfo() {
        // Passed straight through; the same getter result type is used by paperCalibration for its
        // success case.
        return printerFactory.getPrinterGetter().getPaperInfo(outputStream, inputStream);
    }

    @Override
    public PaperOffsetResult getPaperOffset() {

        return printerFactory.getPrinterGetter().getPaperOffset(outputStream, inputStream);
    }

    @Override
    public BaseResult setPaperOffset(float height) {
        // The offset height goes to the setter unchanged and its BaseResult is returned as is.
        return printerFactory.getPrinterSetter().setPaperOffset(height, outputStream, inputStream);
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult() {
        // Passed straight through to the getter, which builds the result object.
        return printerFactory.getPrinterGetter().getPositioningCalibrationResult(outputStream, inputStream);
    }

    @Override
    public BaseResult setPositioningCalibration(int type) {
        // Also used by paperCalibration, which stops on any non-zero code from here.
        int setPositioningCalibration = printerFactory.getPrinterSetter().setPositioningCalibration(type, outputStream, inputStream, null);
        return new BaseResult(setPositioningCalibration);
    }

    @Override
    public PrinterPropertyResult getPrinterProperty() {
        PrinterPropertyResult printerPropertyResult = new PrinterPropertyResult();

        // With no key map in the configuration, the result is returned with its defaults and the
        // template flags are not filled either.
        if (configBean.keyBeans == null) {
            //直接返回
        } else {
            List<PrinterPropertyResult.KeyProperty> keyPropertyList = new ArrayList<>();
            int code = 0;
            for (Map.Entry<Integer, String> entry : configBean.keyBeans.entrySet()) {

                PrinterPropertyResult.KeyProperty prop = new PrinterPropertyResult.KeyProperty();
                // Reset for every entry and never changed afterwards, so a filled result always
                // ends with code 0.
                code = 0;

                prop.keyIndex = entry.getKey();
                ArrayList<Integer> functionSupport = new ArrayList<>();

                String func = entry.getValue();

                // Each character of the value is a support flag, and a '1' at position i means
                // function i+1 is supported. For example "1010" gives [1, 3] and "0000" gives an
                // empty list.
                for (int i = 0; i < func.length(); i++) {
                    if (func.charAt(i) == '1') {
                        functionSupport.add(i + 1);
                    }
                }
                prop.functionSupport = functionSupport;
                keyPropertyList.add(prop);

            }
            //获取本地模板设置
            if (configBean.localTemplate.charAt(0) == '1'){
                printerPropertyResult.isSupportLocalTemplate = true;
            }
            if (configBean.localTemplate.charAt(1) == '1'){
                printerPropertyResult.isSupportTemplateLog = true;
            }
            printerPropertyResult.maxTemplateCount = configBean.maxTimeCount;

            printerPropertyResult.keyPropertys = keyPropertyList;
            printerPropertyResult.code = code;
        }
        return printerPropertyResult;

    }

    @Override
    public VersionResult getSoftWareVersion() {
        VersionResult versionResult = new VersionResult();
        // A cached software version containing a dot is taken as valid and returned without asking
        // the printer. close calls refreshData on this cache.
        if (sPrinterInfo.getPrinterSoftwareVersion().contains(".")) {
            //如果打印机信息里面存了软件版本信息则直接使用
            versionResult.code = 0;
            versionResult.version = sPrinterInfo.getPrinterSoftwareVersion();
            return versionResult;
        }

        // Protocol 6 and above ask for the version directly. A dotted answer is cached and
        // returned with code 0; any other answer is kept as the version and parsed as the numeric
        // code, so "-3" gives code -3.
        if (protocol >= 6) {
            String version = printerFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null);
            if (version.contains(".")) {
                versionResult.version = version;
                versionResult.code = 0;
                sPrinterInfo.setPrinterSoftwareVersion(version);
                return versionResult;
            } else {
                versionResult.version = version;
                versionResult.code = Integer.parseInt(version);
                return versionResult;
            }
        }

        // Older protocols first try the combined printer-information query. A value of -3 from
        // getIsSupportGetPrinterInfo marks it unsupported and switches to the single
        // software-version query; otherwise the whole record is copied into the cache.
        PrinterInfo printerInfo = printerFactory.getPrinterGetter().getPrinterInformation(outputStream, inputStream, null);
        if (printerInfo.getIsSupportGetPrinterInfo() == -3) {
            //不支持
            String softVersion = printerFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null);
            // If the hardware version is already known but the software answer has no dot, the
            // query is sent once more, and that second answer is cached whatever it contains.
            if (sPrinterInfo.getPrinterHardwareVersion().contains(".") && !softVersion.contains(".")) {
                softVersion = printerFactory.getPrinterGetter().getPrinterSoftWareVersion(outputStream, inputStream, null);
            }
            sPrinterInfo.setPrinterSoftwareVersion(softVersion);
        } else {
            sPrinterInfo.setData(printerInfo);
        }

        // The outcome is taken from the cache after either path: code 0 with the version only when
        // it contains a dot, otherwise code -1 and no version.
        versionResult.code = -1;
        if (sPrinterInfo.getPrinterSoftwareVersion().contains(".")) {
            versionResult.code = 0;
            versionResult.version = sPrinterInfo.getPrinterSoftwareVersion();
        }
        return versionResult;
    }

    @Override
    public VersionResult getHardWareVersion() {

        VersionResult versionResult = new VersionResult();
        // The cached hardware version counts as valid when it contains no '-', unlike the software
        // check, which looks for a dot. A value containing '-' sends the call on to the printer.
        if (!sPrinterInfo.getPrinterHardwareVersion().contains("-")) {
            //如果打印机信息里面存了硬件版本信息则直接使用
            versionResult.code = 0;
            versionResult.version = sPrinterInfo.getPrinterHardwareVersion();
            return versionResult;
        }

        if (protocol >= 6) {
            String version = printerFactory.getPrinterGetter().getPrinterHardWareVersion(outputStream, inputStream, null);
            // Protocol 6 and above: an answer not starting with '-' is cached and returned with
            // code 0; otherwise it is kept as the version and parsed as the numeric code, so "-1"
            // gives code -1.
            if (!version.startsWith("-")) {
                versionResult.version = version;
                versionResult.code = 0;
                sPrinterInfo.setPrinterHardwareVersion(version);
                return versionResult;
            } else {
                versionResult.version = version;
                versionResult.code = Integer.parseInt(version);
                return versionResult;
            }
        }

        // Older protocols use the combined information query first and fall back to the single
        // hardware query when it reports -3, mirroring getSoftWareVersion.
        PrinterInfo printerInfo = printerFactory.getPrinterGetter().getPrinterInformation(outputStream, inputStream, null);
        if (printerInfo.getIsSupportGetPrinterInfo() == -3) {
            //不支持
            String hardVersion = printerFactory.getPrinterGetter().getPrinterHardWareVersion(outputStream, inputStream, null);
            // Mirrors the software case: if the software version is known but the hardware answer
            // has no dot, the query is sent once more and the second answer is cached.
            if (sPrinterInfo.getPrinterSoftwareVersion().contains(".") && !hardVersion.contains(".")) {
                hardVersion = printerFactory.getPrinterGetter().getPrinterHardWareVersion(outputStream, inputStream, null);
            }
            sPrinterInfo.setPrinterHardwareVersion(hardVersion);
        } else {
            sPrinterInfo.setData(printerInfo);
        }

        // The final decision uses a dot, while the early cache check above uses '-': code 0 and
        // the version only when it contains a dot, otherwise -1.
        versionResult.code = -1;
        if (sPrinterInfo.getPrinterHardwareVersion().contains(".")) {
            versionResult.code = 0;
            versionResult.version = sPrinterInfo.getPrinterHardwareVersion();
        }
        return versionResult;
    }

    @Override
    public CutterInfoResult getCutterInfo() {

        return printerFactory.getPrinterGetter().getCutterInfo(outputStream, inputStream);
    }

    @Override
    public int setVoice() {
        // Returns the setter's raw integer status rather than a result object.
        return printerFactory.getPrinterSetter().setVoice(outputStream, inputStream);
    }

    @Override
    public float getMultiple() {
        // Read from the print task, so it reflects that task's current settings and involves no
        // printer round trip.
        return printerFactory.getPrintTask().getPrinterMultiple();
    }

    @Override
    public FeedResult reversePrinterFeed() {
        // Passed straight through; the setter builds the FeedResult.
        return printerFactory.getPrinterSetter().reversePrinterFeed(outputStream, inputStream);
    }

    @Override
    public CoverStatusResult getCoverStatus() {

        // Besides the streams, the getter receives the printer type, the full-battery level and
        // the callback, so both setsPrinterType and conn affect this result.
        return printerFactory.getPrinterGetter().getCoverStatus(outputStream, inputStream, sPrinterType, electricLevel, globalCallback);

    }

    @Override
    public PaperInfoResult paperCalibration(int calibrationMode) {
        PaperInfoResult printerInfoResult = new PaperInfoResult();
        // With no configuration loaded, or when testPageMaxTime is 0, the freshly built result is
        // returned with its default code and nothing is sent.
        if (configBean == null || configBean.testPageMaxTime == 0) {//不支持测试页的打印机不支持走纸坐标校准
            return printerInfoResult;
        } else {
            // Goes through setPositioningCalibration, so a non-zero calibration code is copied
            // into the result unchanged.
            BaseResult baseResult = setPositioningCalibration(calibrationMode);
            if (baseResult.code != 0) {//如果坐标校准失败则不继续发送测试页
                printerInfoResult.code = baseResult.code;
                return printerInfoResult;

            } else {
                //坐标校准成功后则发送测试页
                int state = printerFactory.getPrinterGetter().getTestPage(outputStream, inputStream);
                // Test page state 1 means success, after which the gap height is read fresh and
                // that result replaces this one. A state of -3 gives code -3 and any other state
                // gives -1.
                printerInfoResult.code = -1;
                if (state == 1) { //测试页成功
                    return DataSend.getPrinterChinkHeight(outputStream, inputStream);
                }
                if (state == -3) {
                    printerInfoResult.code = -3;
                }
            }
        }
        return printerInfoResult;

    }

    @Override
    public ElectricityResult getElectricity() {
        ElectricityResult electricityResult = new ElectricityResult();
        // electricLevel is 0 only when the configuration's first electric entry was 0; the printer
        // is not queried and the result reports level 100 with code -3.
        if (electricLevel == 0) {
            //不支持直接返回100%
            electricityResult.code = -3;
            electricityResult.level = 100;
            return electricityResult;
        }
        // A negative reading is an error code and is returned as the code with the level left at
        // its default.
        int level = printerFactory.getPrinterGetter().getPrinterElectricity(outputStream, inputStream, null);
        if (level < 0) {
            electricityResult.code = level;
            return electricityResult;
        } else {

            // Turns the raw level into a percentage of the full level: the float ratio is rounded
            // half up to two places and multiplied by 100. For example 3 of 4 gives 0.75 and 75,
            // and 1 of 3 gives 0.333… to 0.33 and 33. Readings above the full level are not
            // clamped, so 5 of 4 gives 125.
            BigDecimal bigDecimal = new BigDecimal((float) level / electricLevel);
            BigDecimal decimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
            level = (int) (decimal.floatValue() * 100);
            electricityResult.code = 0;
            electricityResult.level = level;
            return electricityResult;
        }
    }

    @Override
    public PrintDensityResult getPrintDensity() {
        PrintDensityResult ret = new PrintDensityResult();
        // Same sign split as getAreaCode: a negative answer becomes the code and is also stored as
        // the density.
        int level = printerFactory.getPrinterGetter().getPrinterDensity(outputStream,inputStream,null);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.density = level;
        return ret;
    }
    

    @Override
    public BaseResult setPrintDensity(int printLevel) {
    
        // An empty string is passed as the first argument with the level, and the setter's status
        // becomes the code.
        int printerDensity = printerFactory.getPrinterSetter().setPrinterDensity("",printLevel, outputStream, inputStream,null);
        return new BaseResult(printerDensity);
    }

    @Override
    public PrintQualityResult getPrintQuality() {

        // Passed straight through; the getter builds the quality result.
        return printerFactory.getPrinterGetter().getPrintQuality(outputStream, inputStream);

    }

    @Override
    public PrintQualitySupportResult getQualitySupport() {
        // Passed straight through; the getter builds the support result.
        return printerFactory.getPrinterGetter().getPrintQualitySupport(outputStream, inputStream);
    }

    @Override
    public HalfCutResult getHalfCut() {
        // Passed straight through; the getter builds the half-cut result.
        return printerFactory.getPrinterGetter().getHalfCut(outputStream, inputStream);
    }

    @Override
    public HalfCutSupportResult getHalfCutSupport() {
        return printerFactory.getPrinterGetter().getHalfSupport(outputStream, inputStream);
    }

    @Override
    public BaseResult setHalfCut(int mode) {
        // The mode goes to the setter unchanged and its integer status becomes the code.
        return new BaseResult(printerFactory.getPrinterSetter().setHalfCut(mode, outputStream, inputStream));
    }

    @Override
    public BaseResult setTubeCalibration() {
        // The setter's integer status becomes the code of the returned BaseResult.
        return new BaseResult(printerFactory.getPrinterSetter().setTrachealCalibration(outputStream, inputStream));
    }

    @Override
    public BaseResult setTubeInfo(TubeInfoResult tubeInfoResult) {
        // The whole TubeInfoResult is handed to the setter, and its integer status becomes the
        // code.
        return new BaseResult(printerFactory.getPrinterSetter().setTubeTypeAndWidth(tubeInfoResult, outputStream, inputStream));
    }

    @Override
    public BaseResult setCloudParam(List<CloudParam> cloudParamList) {
        // The list is handed over as is, and the setter's BaseResult is returned unchanged.
        return printerFactory.getPrinterSetter().setCloudParam(cloudParamList, outputStream, inputStream);
    }

    @Override
    public BaseResult setOutNet(OutNetParameter outNetParameter) {
        return printerFactory.getPrinterSetter().setOutNet(outNetParameter, outputStream, inputStream);
    }

    @Override
    public BaseResult setUpdateType(int updateType) {
        return printerFactory.getPrinterSetter().setUpdateType(updateType, outputStream, inputStream);
    }

    @Override
    public TubeInfoResult getTubeInfo() {

        // Passed straight through; the getter builds the tube result.
        return printerFactory.getPrinterGetter().getTubeTypeAndWidth(outputStream, inputStream);
    }

    @Override
    public BaseResult setPrinterReset() {

        // The setter's integer status becomes the code of the returned BaseResult.
        return new BaseResult(printerFactory.getPrinterSetter().setPrinterReset(outputStream, inputStream, null));
    }

    @Override
    public BaseResult setAutoShutDownTime(int level) {

        // The level goes to the setter unchanged and its status becomes the code.
        int state = printerFactory.getPrinterSetter().setPrinterAutoShutDownTime(level, outputStream, inputStream, null);
        return new BaseResult(state);
    }

    @Override
    public BaseResult setPrintMode(int mode) {
        return new BaseResult(0);
    }

    @Override
    public PrintModeResult getPrintMode() {
        PrintModeResult ret = new PrintModeResult();
        ret.code = 0;
        // Unlike the density and speed getters, the returned value is stored as mode without a
        // sign check, and code is set to 0 beforehand.
        ret.mode = printerFactory.getPrinterGetter().getPrintMode(outputStream,inputStream,null);
        return ret;
    }

    @Override
    public CurrentTimeFormatResult getCurrentTimeFormat() {

        return printerFactory.getPrinterGetter().getCurrentTimeFormat(outputStream, inputStream);
    }

    @Override
    public BaseResult setCurrentTimeFormat(int format) {
        return new BaseResult(printerFactory.getPrinterSetter().setCurrentTimeFormat(format, outputStream, inputStream));
    }

    @Override
    public BaseResult setPrintSpeed(int speed) {
        return new BaseResult();
    }

    @Override
    public PrintSpeedResult getPrintSpeed() {
        PrintSpeedResult ret = new PrintSpeedResult();
        // Same sign split as getAreaCode: a negative answer becomes the code and is also stored as
        // the speed.
        int level = printerFactory.getPrinterGetter().getPrinterSpeed(outputStream,inputStream,null);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.speed = level;
        return ret;
    }

    @Override
    public BaseResult setPrinterTime(PrinterTime printerTime) {
        // Packs the time into a six-element array in the order year, month, day, hour, minute,
        // second, which is the order the setter receives.
        int value[] = new int[6];
        value[0] = printerTime.year;
        value[1] = printerTime.month;
        value[2] = printerTime.day;
        value[3] = printerTime.hour;
        value[4] = printerTime.minute;
        value[5] = printerTime.second;
        return new BaseResult(printerFactory.getPrinterSetter().setPrinterTime(value, outputStream, inputStream));
    }

    @Override
    public PrinterTimeResult getPrinterTime() {

        PrinterTimeBean result = printerFactory.getPrinterGetter().getPrinterTime(outputStream, inputStream);
        // All six time fields are copied whatever the state, and the state becomes the code, so
        // callers check code before trusting the fields.
        PrinterTimeResult ret = new PrinterTimeResult(result.year, result.month, result.day, result.hour, result.minute, result.second);
        ret.code = result.state;
        return ret;
    }

    @Override
    public PrinterUsageResult getPrinterUsage() {
        return printerFactory.getPrinterGetter().getPrinterUsage(outputStream, inputStream);
    }

    @Override
    public LocalTemplateHistoryResult getTemplateHistory() {

        return printerFactory.getPrinterGetter().getTemplateHistory(outputStream, inputStream);
    }

    @Override
    public TemplateInfoResult getTemplateInfo() {

        return printerFactory.getPrinterGetter().getTemplateInfo(outputStream, inputStream);
    }

    @Override
    public boolean isSupportRFID() {
        // Read from the cached style flags: a '1' at position 0 or 1 of styleSupport means RFID is
        // supported, so "01" gives true and "00" gives false.
        return configBean.styleSupport.charAt(0) == '1' || configBean.styleSupport.charAt(1) == '1' ? true : false;
    }

    @Override
    public DeviceVoiceResult getDeviceVoice() {
        DeviceVoiceResult ret = new DeviceVoiceResult();
        // Same sign split as getAreaCode: a negative answer becomes the code and is also stored as
        // the level.
        int level = printerFactory.getPrinterGetter().getDeviceVoice(outputStream, inputStream);
        int state = level < 0 ? level : 0;
        ret.code = state;
        ret.level = level;
        return ret;
    }

    @Override
    public BaseResult setDeviceVoice(int voiceLevel) {
        int setDeviceVoice = printerFactory.getPrinterSetter().setDeviceVoice(voiceLevel, outputStream, inputStream);
        return new BaseResult(setDeviceVoice);
    }

    @Override
    public BluetoothAddressResult getBluetoothAddress() {

        // Uses the streams returned by the stored attributes instead of the cached stream fields.
        return printerFactory.getPrinterGetter().getPrinterBluetoothAddress(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), null);
    }

    @Override
    public BaseResult setLocalTemplateData(byte[] templateData, int width, int height, int pageColor, String serialNumber) {
        // Without a configuration, or with the template flag at position 0 set to '0', a default
        // BaseResult is returned and nothing is sent.
        if (configBean == null || configBean.localTemplate.charAt(0) == '0') {
            return new BaseResult();
        }
        try {

            PageData pageData = null;
            byte[] serialNumberByte = null;
            // Normalises the serial number: null or empty becomes "", and anything longer than 32
            // characters is cut to its first 32.
            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = "";
            }
            if (serialNumber.length() > 32) {
                serialNumber = serialNumber.substring(0, 32);
            }
            printerFactory.getPrintTask().setPageColor(pageColor);
            // The cast expects the factory to hold a protocol-6 task; a ClassCastException is
            // caught below like any other exception and gives -1.
            ProtocolV6PrinterTask protocolV6PrinterTask = (ProtocolV6PrinterTask) printerFactory.getPrintTask();
            int checkStatus;
            // The task is marked as printing and set to one copy before the single page is
            // generated from the template bytes.
            protocolV6PrinterTask.printState.set(1);
            protocolV6PrinterTask.setTotalQuantityOfPrints(1);
            pageData = (PageData) protocolV6PrinterTask.generatePageData(1, templateData, width, height, 0, 0, 0, 0, 1);
            // The task gets the streams directly because this upload does not go through a
            // PrintQueue.
            printerFactory.getPrintTask().outputStream = outputStream;
            printerFactory.getPrintTask().inputStream = inputStream;
            // The start instruction is sent for one page in the given color; a non-zero status
            // returns -1 straight away.
            checkStatus = DataSend.printStartInstructionSendV5(outputStream, inputStream, 1, pageColor, 0, true);
            if (checkStatus != 0){
                return new BaseResult(-1);
            }
            SendPageSizeBean sendPageSizeBean = new SendPageSizeBean(pageData.pageHeight, pageData.pageWidth, 1, 0, 0, 0, 0);
            serialNumberByte = serialNumber.getBytes();
            // The serial number goes into a fixed 32-byte field using the default charset. At most
            // 32 bytes are copied and shorter input leaves the rest zero, so "AB12" fills 4 bytes
            // and leaves 28.
            sendPageSizeBean.serialNumber = ByteBuffer.allocate(32).put(serialNumberByte, 0, Math.min(serialNumberByte.length, 32)).array();
            checkStatus = DataSend.sendPageSize(sendPageSizeBean, outputStream, inputStream, null);
            if (checkStatus != 0){
                return new BaseResult(-1);
            }
            // Page data is sent and then the end-of-page marker, in that order, after the page
            // size was accepted.
            protocolV6PrinterTask.sendPrintData(pageData);
            protocolV6PrinterTask.sendEndPage();

        }catch (Exception e){
            // On any exception the end-of-job check still runs with 10 before -1 is returned,
            // matching the success path below.
            DataCheck.checkEndJob(10,outputStream,inputStream);
            return new BaseResult(-1);
        }
        DataCheck.checkEndJob(10,outputStream,inputStream);
        return new BaseResult(0);
    }

    @Override
    public BaseResult setLocalTemplateSettings(List<LocalTemplateSettings> localTemplateSettingsList) {

        // The settings list is handed to the setter as is, and its integer status becomes the
        // code.
        return new BaseResult(printerFactory.getPrinterSetter().setLocalTemplate(localTemplateSettingsList,outputStream,inputStream));
    }

    @Override
    public RfidParameterResult getRfidParameter() {
        RfidParameterResult rfidParameterResult = new RfidParameterResult();
        List<RfidParameterResult.RfidParameter> rfidParameterList = new ArrayList<>();
        rfidParameterResult.data = rfidParameterList;
        // Each map in the returned list describes one RFID entry, and values are read by fixed key
        // names and cast to their boxed types. code is 0 whenever a list comes back, even an empty
        // one.
        List<HashMap<String,Object>> lists = printerFactory.getPrinterGetter().getPrinterRfidParameters(outputStream,inputStream,null,"");
        rfidParameterResult.code = 0;
        for (int i = 0;i < lists.size();i++){
            HashMap<String,Object> result = lists.get(i);
            RfidParameterResult.RfidParameter rfidParameter = new RfidParameterResult.RfidParameter();
            rfidParameter.state = (Integer)result.get("RfidDefaultState");
            rfidParameter.allPaperMetres = (Integer)result.get("RfidAllPaperMetres");
            rfidParameter.usedPaperMetres = (Integer)result.get("RfidUsedPaperMetres");
            rfidParameter.serialNumber = (String)result.get("RfidBatchSerialNumber");
            rfidParameter.barCode = (String) result.get("RfidBarCode");
            rfidParameter.rfidCapacity = (Integer)result.get("RfidCapacity");
            rfidParameter.classCode = (Long)result.get("ClassCode");
            rfidParameter.type = (Integer)result.get("RfidConsumablesType");
            rfidParameter.uuid = (String)result.get("RfidUuid");
            rfidParameter.uuid2 = (String)result.get("RfidUuid2");
            rfidParameterList.add(rfidParameter);
        }
        return rfidParameterResult;
    }

    @Override
    public RfidSuccessResult getRfidSuccessTimes() {
        RfidSuccessResult ret = new RfidSuccessResult();
        HashMap<String,Object> data = printerFactory.getPrinterGetter().getPrinterRfidSuccessTimes(outputStream,inputStream,null);
        // RfidDefaultState 0 means success and fills the read counts; any other state becomes the
        // code and the counts keep their defaults.
        if ((Integer) data.get("RfidDefaultState") == 0) {
            ret.code = 0;
            ret.successNumber = (Integer) data.get("RfidReadSuccessNumber");
            ret.totalNumber = (Integer) data.get("RfidReadTotalNumber");
            return ret;
        }
        ret.code = (Integer) data.get("RfidDefaultState");
        return ret;
    }

    @Override
    public WifiModuleResult getWifiModuleInfos() {
            return printerFactory.getPrinterGetter().getWifiModuleInfos(outputStream, inputStream);
    }

    @Override
    public DeviceSnResult getDeviceSn() {
        DeviceSnResult ret = new DeviceSnResult();
        // A serial longer than 3 characters is treated as valid and served from the cache. The
        // initial "-1" (2 characters) or a reply like "-10" (3 characters) fails the test, which
        // leads to a query and, if the answer is still that short, code -1.
        if(sPrinterSn.length() > 3){
            ret.code = 0;
            ret.sn = sPrinterSn;
            return ret;
        }
        sPrinterSn = printerFactory.getPrinterGetter().getPrinterSn(outputStream,inputStream,null);
        if (sPrinterSn.length() > 3) {
            ret.code = 0;
            ret.sn = sPrinterSn;
            return ret;
        }
        ret.code = -1;
        return ret;
    }

    @Override
    public PrinterHistoryResult getPrinterHistory() {
        PrinterHistoryResult ret = new PrinterHistoryResult();
        List<PrinterHistoryResult.PrinterHistory> result = new ArrayList<>();
        ret.result = result;
        HashMap<String,Object> data = printerFactory.getPrinterGetter().getPrintingHistory(outputStream,inputStream,null);
        // rfidHistoryMetresStatusCode 0 means success; any other status leaves code at its default
        // and the list empty.
        if ((Integer)data.get("rfidHistoryMetresStatusCode") == 0) {
            ret.code = 0;
            ArrayList<PrintingHistoryData> printingHistoryDataList = (ArrayList<PrintingHistoryData>)data.get("rfidHistoryMetres");
            if (printingHistoryDataList == null || printingHistoryDataList.size() <= 0) {
                return ret;
            }
            int len = printingHistoryDataList.size();
            for (int i = 0;i < len;i++){
                PrintingHistoryData printingHistoryData = printingHistoryDataList.get(i);
                // Each history record becomes one entry of uuid, limit count and used count.
                result.add(new PrinterHistoryResult.PrinterHistory(printingHistoryData.getUuId(),printingHistoryData.getLimitNumber(),printingHistoryData.getAlreadyUsedNumberl()));
            }
        }
        return ret;
    }

    @Override
    public boolean isPrinterSupportWriteRfid() {
        // Answered by the getter without the streams, so no command is sent.
        return printerFactory.getPrinterGetter().isPrinterSupportrWriteRfid();
    }

    @Override
    public BaseResult setTubeAdjustLength(float value) {

        // The length goes to the setter unchanged and its integer status becomes the code.
        return new BaseResult(printerFactory.getPrinterSetter().setTrachealLength(value, outputStream, inputStream));
    }

    @Override
    public void setUpdateFirmwareRequest(String firmwareVersion, byte[] firmwareContent, String crc) {
        if (!isInitForConnectSuccess()) {
            // Each failure is reported through globalCallback with its own number and the method
            // simply returns: 1 not connected, 2 blank CRC or version, 4 CRC mismatch, 6 battery
            // read failed, 3 battery too low.
            globalCallback.sdkCallback(new OnFirmwareUpgrade(1));
            return;
        }
        if(TextUtils.isEmpty(crc.trim()) || TextUtils.isEmpty(firmwareVersion)){
            globalCallback.sdkCallback(new OnFirmwareUpgrade(2));
            return;
        }
        //1.先计算crc
        String checkCrc = DataGenerator.generateCyclicRedundancyCheckValue(firmwareContent);
        //2.比较crc
        if (!checkCrc.equalsIgnoreCase(crc)){
            globalCallback.sdkCallback(new OnFirmwareUpgrade(4));
            return;
        }
        //3.获取固件需要检测的硬件版本号,软件版本号
        String printerHardWareVersion = "";
        String printerSoftWareVersion = "";
        // Both calls are made for their side effect of filling sPrinterInfo; their results are not
        // checked, and the cached strings are passed on even if they hold no valid version.
        getHardWareVersion();
        getSoftWareVersion();
        printerHardWareVersion = sPrinterInfo.getPrinterHardwareVersion();
        printerSoftWareVersion = sPrinterInfo.getPrinterSoftwareVersion();
        //获取电量判断电量是否大于25
        if (configBean.electric != null && configBean.electric[0] > 0){
            ElectricityResult result = getElectricity();
            if (result.level == -1){//获取电量失败
                globalCallback.sdkCallback(new OnFirmwareUpgrade(6));
                return;
            }
            if (result.level <= 25){
                globalCallback.sdkCallback(new OnFirmwareUpgrade(3));
                return;
            }
        }
        // The shared heartbeat flag is cleared before the transfer is handed to the setter, which
        // receives the firmware, both versions, the CRC and the callback.
        HeartBeatConstant.getInstance().setBeat(false);
        printerFactory.getPrinterSetter().setUpdateFirmwareRequest(String.valueOf(firmwareVersion), printerHardWareVersion, printerSoftWareVersion, firmwareContent, crc, outputStream, inputStream, globalCallback);

    }

    @Override
    public WifiModuleOTAResult setWifiModuleOTA(String wifiModuleFilePath) {
       // The file path is handed to the setter with the cached streams, and its result is returned
       // unchanged.
       return printerFactory.getPrinterSetter().setWifiModuleOTA(wifiModuleFilePath,outputStream,inputStream);
    }

    @Override
    public void cancelFirmwareRequest() {
        // Delegates to the setter without the streams.
        printerFactory.getPrinterSetter().cancelUpdateFirmwareRequest();
    }

    @Override
    public AbstractDeviceAttributes getDeviceAttributes() {
        // Null after close, until the next conn.
        return sAbsDeviceAttributesConnect;
    }

    @Override
    public PrinterLogResult getPrinterLog() {
        // Like getPrinterLogV2, reads its streams from the stored attributes instead of the cached
        // fields.
        return printerFactory.getPrinterGetter().getPrinterLog(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream());
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2() {
        return printerFactory.getPrinterGetter().getPrinterLogV2(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream());
    }

    @Override
    public VersionResult getHardWareVersionV2() {
        VersionResult ret = new VersionResult();
        // Not cached: a version not starting with '-' is returned with code 0, otherwise it is
        // parsed as a numeric code, so "-2" gives code -2.
        String version = printerFactory.getPrinterGetter().getPrinterHardWareVersionV2(outputStream, inputStream, null);
        if (!version.startsWith("-")) {
            ret.version = version;
            ret.code = 0;
            return ret;
        } else {
            ret.version = version;
            ret.code = Integer.parseInt(version);
            return ret;
        }
    }

    /**
     * 创建&&开启心跳包线程
     */
    private void createBeatThread() {
        // An existing heartbeat is stopped first: its connection flag is cleared, its executor
        // interrupted with shutdownNow and given up to 3 seconds to end. Any exception there is
        // ignored, and the new thread is created regardless.
        if (mHeartBeatThread != null) {
            //旧心跳包线程取消连接状态，使该线程主动结束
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
        // A new shared HeartStatus is installed in Constant for each connection, before the new
        // thread starts.
        Constant.heartStatus = new HeartStatus();
        // The thread receives the stored attributes, printer type, protocol and the electric level
        // chosen in conn, so those must be set before this call.
        mHeartBeatThread = new HeartbeatThread(this.sAbsDeviceAttributesConnect, globalCallback, sPrinterType, protocol);
        mHeartBeatThread.setElectricLevel(electricLevel);
        mHeartBeatThread.setConnectionStatus(true);
        // The shared heartbeat flag is set before the thread is submitted;
        // setUpdateFirmwareRequest clears the same flag.
        HeartBeatConstant.getInstance().setBeat(true);
        // A fresh single-thread pool is obtained each time, because the previous one has been shut
        // down.
        heartExecutor = ThreadUtil.getSingleThreadPool();
        heartExecutor.execute(mHeartBeatThread);
    }

    @Override
    public void close() {
        // Refreshes the cached version data and resets the serial to "-1", so getSoftWareVersion,
        // getHardWareVersion and getDeviceSn query the next printer instead of reusing this one's
        // values.
        sPrinterInfo.refreshData();
        sPrinterSn = "-1";
        // Same stop sequence as in createBeatThread: clear the thread's connection flag, interrupt
        // the executor, wait up to 3 seconds and ignore any exception.
        if (mHeartBeatThread != null) {
            //旧心跳包线程取消连接状态，使该线程主动结束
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
        // After closeSocket the attributes field is cleared, so isInitForConnectSuccess returns
        // false until the next conn.
        sAbsDeviceAttributesConnect.closeSocket();
        sAbsDeviceAttributesConnect = null;
    }

    /**
     * 验证打印流程中需要的基本数据
     *
     * @return true 基本数据准备成功，false 基本数据有误需要中止打印流程
     */
    private boolean isInitForConnectSuccess() {
        boolean ret;
        // All four checks must pass: attributes stored, socket present, and both the output and
        // input streams non-null.
        if (null == sAbsDeviceAttributesConnect ||
                !sAbsDeviceAttributesConnect.hasSocket() ||
                sAbsDeviceAttributesConnect.getOutputStream() == null ||
                sAbsDeviceAttributesConnect.getInputStream() == null) {
            ret = false;
            PrintLog.info(JCPrinter.class.getSimpleName(), "isInitForConnectSuccess", "socket连接状态为未连接");
        } else {
            // For a Wi-Fi connection that is enough; any other connection also requires the
            // default Bluetooth adapter to be enabled.
            if (sAbsDeviceAttributesConnect instanceof WiFiDeviceAttributes){
                ret = true;
            }else {
                ret = BluetoothAdapter.getDefaultAdapter().isEnabled();
            }

        }
        return ret;
    }


}
