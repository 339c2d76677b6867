/*
 * A single shared facade over a JCAPI object for printer connection, label drawing and printing.
 * The first getInstance call registers one GlobalCallback that routes each status event by type:
 * device events go to the Callback given then, job events go to the PrintCallback stored by
 * startPrintJob, and upgrade events go to the listener stored by setUpdateFirmwareRequest. The
 * drawing methods forward to a static drawing board in the canvas library, so drawEmptyLabel comes
 * first, the draw calls follow, and generateLabelJson reads the result. That label JSON and a
 * per-page parameter string are rendered by nPrintDrawMargin at the printer multiple, and the
 * raster goes to commitJob. setTotalPrintQuantity must come before startPrintJob, which captures
 * the count and the listener that later events and commitData errors reach.
 */
package com.melbebex.www.jcprintersdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothPrinter;
import com.melbebex.www.jcprintersdk.bean.CommitJobParameter;
import com.melbebex.www.jcprintersdk.bean.ConsumablesInfo;
import com.melbebex.www.jcprintersdk.bean.ImageDataInfo;
import com.melbebex.www.jcprintersdk.bean.OnBaseData;
import com.melbebex.www.jcprintersdk.bean.OnCoverStatus;
import com.melbebex.www.jcprintersdk.bean.OnDisconnect;
import com.melbebex.www.jcprintersdk.bean.OnElectricity;
import com.melbebex.www.jcprintersdk.bean.OnFirmError;
import com.melbebex.www.jcprintersdk.bean.OnFirmwareUpgrade;
import com.melbebex.www.jcprintersdk.bean.OnPaperRfidStatus;
import com.melbebex.www.jcprintersdk.bean.OnPaperStatus;
import com.melbebex.www.jcprintersdk.bean.OnPrintBuffer;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintPauseing;
import com.melbebex.www.jcprintersdk.bean.OnPrintProgress;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.bean.OnRibbonRfidStatus;
import com.melbebex.www.jcprintersdk.bean.OnRibbonStatus;
import com.melbebex.www.jcprintersdk.bean.PaperInfo;
import com.melbebex.www.jcprintersdk.bean.PaperInfoResult;
import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.bean.ThirdJobParam;
import com.melbebex.www.jcprintersdk.bean.WifiConfigureParameter;
import com.melbebex.www.jcprintersdk.bean.WifiPrinter;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.callback.ScanCallback;
import com.melbebex.www.jcprintersdk.callback.SearchCallback;
import com.melbebex.www.jcprintersdk.callback.UpdateFirmwareCallBack;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.FileUtil;
import com.ixlebex.canvas.image.NBCanvasImage;
import com.ixlebex.canvas.image.NBCanvasImageApi;
import com.ixlebex.canvas.image.NBCanvasImageApiSzwy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据输出类
 *
 */

public final class JCPrintApi {

    /**
     * The one instance. It is created only inside getInstance, after the dispatcher is registered.
     */
    private static JCPrintApi jcPrint;
    /**
     * Device-event listener. It is assigned only when the instance is first created, so a callback
     * passed to any later getInstance call is ignored.
     */
    static Callback mCallBack;
    /**
     * Job-event listener. Each startPrintJob replaces it, and the dispatcher, commitData and
     * cancelJob read it and skip the notification while it is null.
     */
    public static PrintCallback printCallback;
    /**
     * Upgrade listener. It is set by setUpdateFirmwareRequest and read only by the dispatcher.
     */
    static UpdateFirmwareCallBack updateFirmwareCallBack;
    /**
     * Shared by every instance method. It is assigned in getInstance, so no instance method can
     * run before it exists.
     */
    private static JCAPI jcapi;
    /**
     * initSdk sets this to the app's external files directory plus "font".
     * initDefaultImageLibrarySettings falls back to it when no path is given.
     */
    private String SdkFontPath = "";    // 字体库文件地址
    /**
     * The total quantity handed to ThirdJobParam. It stays 0 unless setTotalPrintQuantity runs
     * before startPrintJob reads it.
     */
    int printCount = 0;


    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private JCPrintApi() {
    }

    /**
     * 初始化
     *
     * @param callback
     * @return
     */
    public static synchronized JCPrintApi getInstance( Callback callback) {
        // The method is already synchronized on the class, so the inner block takes the same
        // monitor again. All setup happens only on the first call, and later calls simply return
        // the existing instance.
        if (jcPrint == null) {
            synchronized (JCPrintApi.class) {
                mCallBack = callback;
                jcapi = JCAPI.getInstance();
                // One dispatcher serves the whole process. Each branch tests one event type and
                // returns after it. An event whose target listener is still null is dropped, and
                // an unmatched type does nothing.
                jcapi.registCallback(new GlobalCallback() {
                    @Override
                    public void sdkCallback(OnBaseData onPrintStatus) {
                        if (onPrintStatus instanceof OnDisconnect) {
                            if (mCallBack != null) {
                                mCallBack.onDisConnect();
                            }
                            return;
                        } else if (onPrintStatus instanceof OnElectricity) {
                            if (mCallBack != null) {
                                mCallBack.onElectricityChange(((OnElectricity) onPrintStatus).powerValue);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnCoverStatus) {
                            if (mCallBack != null) {
                                mCallBack.onCoverStatus(((OnCoverStatus) onPrintStatus).coverStatus);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPaperStatus) {
                            if (mCallBack != null) {
                                mCallBack.onPaperStatus(((OnPaperStatus) onPrintStatus).paperStatus);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPaperRfidStatus) {  //纸张耗材信息状态
                            if (mCallBack != null) {
                                mCallBack.onRfidReadStatus(((OnPaperRfidStatus) onPrintStatus).paperRfidStatus);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnRibbonRfidStatus) {  //碳带耗材信息状态
                            if (mCallBack != null) {
                                mCallBack.onRibbonRfidReadStatus(((OnRibbonRfidStatus) onPrintStatus).ribbonRfidStatus);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnRibbonStatus) {
                            if (mCallBack != null) {
                                mCallBack.onRibbonStatus(((OnRibbonStatus) onPrintStatus).ribbonStatus);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnFirmError) {
                            if (mCallBack != null) {
                                mCallBack.onFirmErrors();
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPrintBuffer) {
                            if (printCallback != null) {
                                // The buffer index is forwarded with a fixed second argument of 1.
                                printCallback.onBufferFree(((OnPrintBuffer) onPrintStatus).index, 1);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPrintProgress) {
                            OnPrintProgress data = (OnPrintProgress) onPrintStatus;
                            // Keys are added only when they carry data: "time" only for a non-zero
                            // wait, and "rfid" only for a non-empty string. With waitTime 0 and an
                            // empty rfid, the listener receives an empty map.
                            Map<String, Object> extra = new HashMap<>();
                            if (data.waitTime != 0) {
                                extra.put("time", data.waitTime);
                            }
                            if (!TextUtils.isEmpty(data.rfid)) {
                                extra.put("rfid", data.rfid);
                            }
                            if (printCallback != null) {
                                printCallback.onProgress(data.pageIndex,
                                        data.quantityIndex, extra);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPrintError) {
                            OnPrintError data = (OnPrintError) onPrintStatus;
                            if (printCallback != null) {
                                printCallback.onError(data.errorCode, data.printState);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPrintPause) {
                            if (printCallback != null) {
                                printCallback.onPause(((OnPrintPause) onPrintStatus).isPaused);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPrintResume) {
                            if (printCallback != null) {
                                printCallback.onResume(((OnPrintResume) onPrintStatus).isResumed);
                            }
                            return;
                        } else if (onPrintStatus instanceof OnPrintPauseing) {
                            if (printCallback != null) {
                                printCallback.onPausing();
                            }
                            return;
                        } else if (onPrintStatus instanceof OnFirmwareUpgrade) {
                            // With no upgrade listener set, the event falls out of the chain
                            // unreported.
                            if (updateFirmwareCallBack != null) {
                                OnFirmwareUpgrade data = (OnFirmwareUpgrade) onPrintStatus;
                                updateFirmwareCallBack.onFirmwareUpgrade(data.errorCode, data.progress
                                );
                                return;
                            }
                        }
                    }
                });
                // The instance is built after registration, so the dispatcher is in place before
                // any caller holds the facade.
                jcPrint = new JCPrintApi();
            }
        }
        return jcPrint;
    }


    /**
     * 初始化sdk 此接口已废弃，建议使用initSdk替代
     *
     * @param mApp
     */
    @Deprecated
    public boolean init(Application mApp) {
        // Same result as initSdk, including false for a null application.
        return initSdk(mApp);
    }

    /**
     * 销毁sdk
     */
    public void close() {
        // Any exception from the underlying close is discarded, and the caller gets no signal of
        // failure.
        try {
            jcapi.close();
        } catch (Exception e) {
        }
    }

    /**
     * 初始化sdk 预加载一些东西
     *
     * @param mApp
     * @return
     */
    public boolean initSdk(Application mApp) {
        // A null application returns false before jcapi is touched.
        if (mApp == null) return false;
        try {
            // jcapi is initialised before the font steps. A later false return therefore still
            // leaves jcapi initialised.
            jcapi.init(mApp);
            // If getExternalFilesDir returns null, the dereference throws inside the try and the
            // method ends with false.
            SdkFontPath = mApp.getExternalFilesDir(null).getPath() + File.separator + "font";
            File file = new File(SdkFontPath);
            // An existing directory is reused as is. mkdir creates only the last path segment.
            if (!file.exists() && !file.mkdir()) {
                return false;
            }
            // Both language.json and ZT001.ttf are copied from the "font" asset folder, and
            // failure of either copy returns false. SdkFontPath keeps its new value even on
            // failure.
            if (!FileUtil.copyAssetFile(mApp.getApplicationContext(), "font", "language.json", SdkFontPath)) {
                return false;
            }
            if (!FileUtil.copyAssetFile(mApp.getApplicationContext(), "font", "ZT001.ttf", SdkFontPath)) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 初始化字体库目录配置
     *
     * @param inrPath           字体库文件位置
     * @param fallbackFont      兜底字体库文件位置(未设置字体库文件位置时使用)
     * @return    0-正常； -1：错误具体问题可以自行定位
     */
    public int initDefaultImageLibrarySettings(String inrPath, String fallbackFont) {
        // Priority is inrPath when non-empty, then fallbackFont, then SdkFontPath. For example,
        // ("", "/fonts") uses "/fonts", and ("/a", "/b") uses "/a".
        try {
            if (TextUtils.isEmpty(inrPath) && TextUtils.isEmpty(fallbackFont)){//都为空
                NBCanvasImageApi.initFontPath(SdkFontPath);
            } else if(!TextUtils.isEmpty(inrPath)){// 首选字体库不为空的时候
                NBCanvasImageApi.initFontPath(inrPath);
            } else if(!TextUtils.isEmpty(fallbackFont)){// 兜底字体库不为空的时候
                NBCanvasImageApi.initFontPath(fallbackFont);
            } else {
                NBCanvasImageApi.initFontPath(SdkFontPath);
            }
            // Returns 0 once initFontPath returns normally. Any exception from it yields -1.
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 连接wifi打印机
     *
     * @param ip   wifi打印机Ip地址
     * @param port 端口号
     * @return 0:ok     -1:no
     */
    public int connectWifiPrinter(String ip, int port) {
        // The IP and port are wrapped in a WifiPrinter. jcapi's boolean result is mapped to 0 for
        // connected and -1 otherwise.
        WifiPrinter usbDevice = new WifiPrinter();
        usbDevice.ipAddress = ip;
        usbDevice.port = port;
        int returnValue = -1;
        if (jcapi.connectWifiPrinter(usbDevice)) {
            returnValue = 0;
        }
        // The device listener is told only on success. The second argument 1 marks Wi-Fi here,
        // while Bluetooth connections report 0.
        if (returnValue == 0 && mCallBack != null){
            mCallBack.onConnectSuccess(ip, 1);
        }
        return returnValue;
    }

    /**
     * 蓝牙连接打印机
     *
     * @param bluetoothAddress 蓝牙Mac地址
     * @return 0:ok     -1:no
     */
    public int connectBluetoothPrinter(String bluetoothAddress) {
        // The address must be in a form BluetoothAdapter accepts. The resulting device supplies
        // the name and address used for the connection.
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(bluetoothAddress);
        BluetoothPrinter bluetoothPrinter =
                new BluetoothPrinter(bluetoothDevice.getName(),
                        bluetoothDevice.getAddress(), -50);
        int returnValue = -1;
        if (jcapi.connectBluetoothPrinter(bluetoothPrinter)) {
            returnValue = 0;
        }
        // On success, the listener gets the address as passed and connection type 0.
        if (returnValue == 0 && mCallBack != null) mCallBack.onConnectSuccess(bluetoothAddress, 0);
        return returnValue;
    }

    /**
     * 是否已连接打印机
     *
     * @return 0：成功 -1：未连接
     */
    public int isConnection() {
        // Maps jcapi's boolean to the 0 / -1 convention used by the connect methods.
        if (jcapi.isConnection()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 扫描蓝牙打印机
     *
     * @param scanTime 扫描时间
     * @param callback 回调
     */
    public void scanBluetoothPrinter(int scanTime, ScanCallback callback) {
        // Every result from jcapi is filtered before the caller sees it. Only classic Bluetooth
        // devices whose class matches pass. Each match becomes a PrinterDevice carrying just the
        // address and name, and onFinish is forwarded unchanged.
        jcapi.getBluetoothPrinter(scanTime, new SearchCallback<BluetoothPrinter>() {
            @Override
            @SuppressLint("MissingPermission")
            public void onScan(BluetoothPrinter bluetoothPrinter) {
                BluetoothDevice device = bluetoothPrinter.device;
                // 非BLE蓝牙，且设备类为成像类打印机(0x0680)
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE
                        && device.getBluetoothClass().getDeviceClass() == 1664) {
                    PrinterDevice printerDevice = new PrinterDevice();
                    printerDevice.setDeviceAddress(bluetoothPrinter.macAddress);
                    printerDevice.setDeviceName(bluetoothPrinter.printerName);
                    callback.onScan(printerDevice);
                }
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }


    /**
     * 扫描wifi打印机
     *
     * @param scanCallback 回调
     */
    public void scanWifiPrinter(ScanCallback scanCallback) {
        jcapi.getWifiPrinter(new SearchCallback<WifiPrinter>() {
            @Override
            public void onScan(WifiPrinter wifiPrinter) {
                // The IP is stored both as the device IP and as the device address, so callers
                // keying devices by address get the IP. The port and the available count are
                // copied over as well.
                PrinterDevice printerDevice = new PrinterDevice();
                printerDevice.port = wifiPrinter.port;
                printerDevice.setDeviceIp(wifiPrinter.ipAddress);
                printerDevice.setDeviceName(wifiPrinter.printerName);
                printerDevice.setDeviceAddress(wifiPrinter.ipAddress);
                printerDevice.connNum = wifiPrinter.available;
                scanCallback.onScan(printerDevice);
            }

            @Override
            public void onFinish() {
                scanCallback.onFinish();
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopScanPrinter(int type) {
        // The type value goes to jcapi unchanged.
        jcapi.stopScanPrinter(type);
    }

    /**
     * 清空画板
     *
     * @param width
     * @param height
     * @param fontPath
     */
    @Deprecated
    public void drawEmptyLabel(float width, float height, int orientation, String fontPath) {
        // The single path is wrapped in a one-element array, matching the list overload.
        NBCanvasImageApiSzwy.InitDrawingBoard(width, height, orientation, new String[]{fontPath});
    }

    /**
     * 清空画板
     *
     * @param width
     * @param height
     * @param fontPathList
     */
    public void drawEmptyLabel(float width, float height, int orientation, List<String> fontPathList) {
        // The list becomes an array. An empty list, as commitImageData passes, yields an empty
        // array, and a null list throws NullPointerException.
        NBCanvasImageApiSzwy.InitDrawingBoard(width, height, orientation, fontPathList.toArray(new String[0]));
    }

    /**
     * 画文字
     *
     * @param startX        文本外框起始X
     * @param startY        文本外框起始Y
     * @param width         文本外框宽度
     * @param height        文本外框高度
     * @param text          文字信息
     * @param fontPath      字体库文件路径(若指定了自定义字体库，这里还得指明字体库名称)
     * @param fontSize      字号
     * @param speaceWidth   字间距
     * @param lineSpace     行间距(若为多行文本，且文本存在换行效果时，使用该参数，单行文本效果保持一致及可)
     * @param angle         倾斜度
     * @param align         对齐方式
     * @param degree        整体倾斜度
     * @param switchHeight  自适应高度参数
     * @param fontStyle     字形样式（字体样式：1：黑体，2：阴影，3：空心，0：正常）
     */
    public void drawLabelText(float startX, float startY, float width, float height, String text,
                              String fontPath, float fontSize, int speaceWidth, int lineSpace, int angle, int align, float degree,
                              float switchHeight, boolean[] fontStyle) {
        // This overload passes a fixed 1 as the final outline/hollow argument, which the next
        // overload takes from its caller.
        NBCanvasImageApiSzwy.DrawLableText(startX, startY, width, height, text, fontPath, fontSize, speaceWidth, lineSpace,
                angle, align, degree, switchHeight, fontStyle, 1);
    }

    /**
     * 画文字
     *
     * @param startX        文本外框起始X
     * @param startY        文本外框起始Y
     * @param width         文本外框宽度
     * @param height        文本外框高度
     * @param text          文字信息
     * @param fontPath      字体库文件路径(若指定了自定义字体库，这里还得指明字体库名称)
     * @param fontSize      字号
     * @param speaceWidth   字间距
     * @param lineSpace     行间距(若为多行文本，且文本存在换行效果时，使用该参数，单行文本效果保持一致及可)
     * @param angle         倾斜度
     * @param align         对齐方式
     * @param degree        整体倾斜度
     * @param switchHeight  自适应高度参数
     * @param fontStyle     字形样式（字体样式：1：黑体，2：阴影，3：空心，0：正常）
     * @param outlineHollow 描边/空心：0 描边：1 空心：2
     */
    public void drawLabelText(float startX, float startY, float width, float height, String text,
                              String fontPath, float fontSize, int speaceWidth, int lineSpace, int angle, int align, float degree,
                              float switchHeight, boolean[] fontStyle, int outlineHollow) {
        NBCanvasImageApiSzwy.DrawLableText(startX, startY, width, height, text, fontPath, fontSize, speaceWidth, lineSpace,
                angle, align, degree, switchHeight, fontStyle, outlineHollow);
    }

    /**
     * 绘制二维码，不带LOGO
     *
     * @param startX   二维码外框起始X
     * @param startY   二维码外框起始Y
     * @param width    二维码外框宽度
     * @param height   二维码外框高度
     * @param contents 二维码内容
     * @param isAdapt  宽度/高度是否自适应(0 不自适应 1 宽度自适应 2 高度自适应)
     * @param degree   倾斜度
     */
    public void drawLabelQrCode(float startX, float startY, float width, float height, String contents, int isAdapt, int degree) {
        // Draws into the board set up by the last drawEmptyLabel call, as every drawing method
        // here does.
        NBCanvasImageApiSzwy.DrawLableQrCode(startX, startY, width, height, contents, isAdapt, degree);
    }

    /**
     * 绘制二维码，带LOGO
     *
     * @param startX   二维码外框起始X
     * @param startY   二维码外框起始Y
     * @param width    二维码外框宽度
     * @param height   二维码外框高度
     * @param contents 二维码内容
     * @param isAdapt  宽度/高度是否自适应(0 不自适应 1 宽度自适应 2 高度自适应 3 render_corr二维码容错率)
     * @param degree   倾斜度
     * @param qrcodeVersion 二维码版本：0-40
     * @param logo LOGO图地址 nullable(为空表示无LOGO，若为文件地址则表示二维码中间存在LOGO图)
     * @param isRatio 如果接口传入1，则该字段的单位为像素
     * @param ratio   调整LOGO图大小 [0.1-0.3]
     */
    public void drawLabelQrCode(float startX, float startY, float width, float height, String contents, int isAdapt, int degree,
                                int qrcodeVersion, String logo, int isRatio, float ratio) {
        // This overload adds the version, logo and ratio arguments and forwards to the
        // logo-capable drawing call.
        NBCanvasImageApiSzwy.DrawLableQrCodeWithImage(startX, startY, width, height, contents, isAdapt, degree, qrcodeVersion, logo, isRatio, ratio);
    }

    /**
     * 绘制条形码
     *
     * @param startX     条形码外框起始X
     * @param startY     条形码外框起始Y
     * @param width      条形码外框宽度
     * @param height     条形码外框高度
     * @param type       条形码类型( 0:Code128A, 1:Code128B，2:Code128C, 3:UPCA, 4:UPCE, 5:UPC2CODE, 6:UPC5CODE, 7:EAN13, 8:EAN8, 9:CODE39，10:ITF)
     * @param contents    条形码内容
     * @param barcodeIsAdapt  条形码宽度度/高度是否自适应(0 不自适应 1 宽度自适应 2 高度自适应 3 baer_width表示条码柱宽)
     * @param isShow    是否显示条码内容
     * @param fontSize 文字大小
     * @param degree  倾斜度
     */
    public void drawLabelBarCode(float startX, float startY, float width, float height, int type, String contents,
                                 float barcodeIsAdapt, int isShow, float fontSize, int degree) {
        // All arguments, including type and adapt mode, are passed to the board unchanged.
        NBCanvasImageApiSzwy.DrawLableBarCode(startX, startY, width, height, type, contents, barcodeIsAdapt, isShow, fontSize, degree);
    }

    /**
     * 画图形
     *
     * @param startX     图形外框起始X
     * @param startY     图形外框起始Y
     * @param width      图形外框宽度
     * @param height     图形外框高度
     * @param type       图形类型( 1:直线, 2:矩形，3:圆形)
     * @param direction  图形方向(不自适应:0---不取填充值,自动按绘图数据绘制;自适应:1---会强行弃用绘图数据,宽高按填充值的宽高等比例缩放)
     * @param filledNess 图形填充值
     * @param colour     图形颜色
     */
    public void drawLabelGraph(float startX, float startY, float width, float height, int type, int direction, float filledNess, float colour, int degree, float[] vertexList) {
        // degree and vertexList are forwarded as given, alongside the documented shape fields.
        NBCanvasImageApiSzwy.DrawLableGraph(startX, startY, width, height, type, direction, filledNess, colour, degree, vertexList);
    }

    /**
     * 画直线
     *
     * @param startX     线段外框起始X
     * @param startY     线段外框起始Y
     * @param width      线段外框宽度
     * @param height     线段外框高度
     * @param direction  线段方向(不自适应:0---不取填充值,自动按绘图数据绘制;自适应:1---会强行弃用绘图数据,宽高按填充值的宽高等比例缩放)
     * @param lineWidth  线段粗细
     * @param dashArray  线段虚线数组
     */
    public void drawLabelLine(float startX, float startY, float width, float height, int direction, int lineWidth, float[] dashArray) {
        NBCanvasImageApiSzwy.DrawLableLine(startX, startY, width, height, direction, lineWidth, dashArray);
    }

    /**
     * 画图片/水印(只能显示一个元素)
     *
     * @param filePath     图对应的路径
     * @param startX     图片外框起始X
     * @param startY     图片外框起始Y
     * @param width      图片外框宽度
     * @param height     图片外框高度
     * @param direction  图片方向(不自适应:0---不取填充值,自动按绘图数据绘制;自适应:1---会强行弃用绘图数据,宽高按填充值的宽高等比例缩放)
     * @param pictureId  图片编号(0或者1...n)
     * @param constraint 图片调色区间值
     */
    public void drawLabelImage(String filePath, float startX, float startY, float width, float height, int direction, int pictureId, float constraint) {
        // commitImageData passes Base64 image content through filePath, with image id 1 and
        // constraint 127.
        NBCanvasImageApiSzwy.DrawLableImage( filePath, startX, startY, width, height, direction, pictureId, constraint);
    }

    /**
     * 生成json
     *
     * @return
     */
    public byte[] generateLabelJson() {
        // Returns the board's label description as bytes. Callers turn it into the labelJson that
        // the preview and commit methods render.
        return NBCanvasImageApiSzwy.GenerateLableJson();
    }


    /**
     * 生成预览图
     *
     * @param labelJson  要打印的json数据
     * @param printParam 打印的参数 参数格式为{"printerImageProcessingInfo":{"printQuantity":1, "width":18.88, "height":11.88}}
     * @return
     */
    public Bitmap generatePreviewImage(String labelJson, String printParam) {
        NBCanvasImage printimg;
        try {
            // printParam must contain a printerImageProcessingInfo object. If it does not, the
            // parse throws and the method returns null.
            JSONObject printJson = new JSONObject(printParam);
            JSONObject printerImageProcessingInfo = printJson.getJSONObject("printerImageProcessingInfo");
            // Margins default to zero when the parameter has no "margin" entry.
            float[] margin = new float[4];
            margin[0] = 0;
            margin[1] = 0;
            margin[2] = 0;
            margin[3] =0;
            int orientation = 0;
            // Orientation is optional and defaults to 0.
            if (printerImageProcessingInfo.has("orientation")) {
                orientation = printerImageProcessingInfo.getInt("orientation");
            }
            if (printerImageProcessingInfo.has("margin")) {
                JSONArray marginArray = printerImageProcessingInfo.getJSONArray("margin");
                // A margin array that does not have exactly four entries throws, and the catch
                // below turns that into null.
                if (marginArray.length() != 4) {
                    throw new JCPrinter.PrinterException(0x1500);
                } else {

                    for (int i = 0; i < marginArray.length(); i++) {
                        // Unlike commitData, a negative entry is clamped to 0 here instead of
                        // rejected. For example, [-1, 2, 0, 0] becomes [0, 2, 0, 0].
                        if (marginArray.getDouble(i) < 0) {
                            margin[i] = 0;
                            continue;
                        }
                        margin[i] = (float) marginArray.getDouble(i);
                    }
                }
            }
            // optInt yields 0 when a key is absent. The array puts vertical first, so
            // horizontalOffset 3 with verticalOffset 5 becomes {5, 3}.
            int x = printerImageProcessingInfo.optInt("horizontalOffset");
            int y = printerImageProcessingInfo.optInt("verticalOffset");
            float[] moveDistance = new float[]{y, x};
            // The printer multiple fills both scale arguments, so the preview is rendered at print
            // resolution.
            printimg = NBCanvasImageApi.nPrintDrawMargin(orientation, labelJson, jcapi.getMultiple(), jcapi.getMultiple(), false,
                    margin, moveDistance, new int[]{0xFF, 0, 0, 0});
        } catch (Exception e) {
            return null;
        }
        // A null render result is reported as a null bitmap.
        if (printimg == null) {
            return null;
        }
        // 初始化bitmap
        if (printimg.data != null) {
            //新建int数组保存像素点信息
            int length = printimg.data.length / printimg.channels;
            // The pixel count is data length divided by the channel count. For example, 400 bytes
            // at 4 channels gives 100 pixels.
            int[] flipArray = new int[length];
            for (int i = 0; i < length; i++) {
                // Bytes 1, 2 and 3 of each pixel group are taken as red, green and blue, and byte
                // 0 is skipped. With 4 channels, pixel 2 reads bytes 9, 10 and 11. Color.rgb makes
                // each pixel fully opaque.
                flipArray[i] = Color.rgb(ByteUtil.byte2int(printimg.data[i * printimg.channels + 1]), ByteUtil.byte2int(printimg.data[i * printimg.channels + 2]), ByteUtil.byte2int(printimg.data[i * printimg.channels + 3]));
            }
            Bitmap bitmap = Bitmap.createBitmap(flipArray, printimg.width, printimg.height, Bitmap.Config.ARGB_8888);
            // The error code and info are wrapped with the bitmap, but only the bitmap is returned
            // to the caller.
            ImageDataInfo imageDataInfo = new ImageDataInfo(bitmap, printimg.errorCode, printimg.errorInfo);
            return imageDataInfo.getBitmap();
        } else {
            ImageDataInfo imageDataInfo = new ImageDataInfo(null, printimg.errorCode, printimg.errorInfo);
            return imageDataInfo.getBitmap();
        }
    }


    /**
     * 提交打印数据
     * @param imageList
     * @param paramList
     */
    public void commitData(List<String> imageList, List<String> paramList) {
        // 未指定方向时沿用上一条数据的方向
        int orientation = 0;
        try {
            // The loop is driven by imageList, so paramList must have at least as many entries,
            // matched by index. Any exception ends the loop: pages already passed to commitJob
            // stay committed, later ones are skipped, and the error goes to the job's callback.
            for (int index = 0; index < imageList.size(); index++) {
                // Each page's parameter is parsed on its own. printQuantity is required, and a
                // missing value throws into the catch below.
                JSONObject printJson = new JSONObject(paramList.get(index));
                JSONObject printerImageProcessingInfo = printJson.getJSONObject("printerImageProcessingInfo");
                int printQuantity = printerImageProcessingInfo.getInt("printQuantity");
                // 校验宽高字段存在
                printerImageProcessingInfo.getDouble("width");
                printerImageProcessingInfo.getDouble("height");
                if (printerImageProcessingInfo.has("orientation")) {
                    orientation = printerImageProcessingInfo.getInt("orientation");
                }
                float[] margin = new float[4];
                margin[0] = 0;
                margin[1] = 0;
                margin[2] = 0;
                margin[3] = 0;
                if (printerImageProcessingInfo.has("margin")) {
                    JSONArray marginArray = printerImageProcessingInfo.getJSONArray("margin");
                    // A wrong count or any negative margin raises error 0x1500, which ends the
                    // loop.
                    if (marginArray.length() != 4) {
                        throw new JCPrinter.PrinterException(0x1500);
                    } else {

                        for (int i = 0; i < marginArray.length(); i++) {
                            if (marginArray.getDouble(i) < 0) {
                                throw new JCPrinter.PrinterException(0x1500);
                            }
                            margin[i] = (float) marginArray.getDouble(i);
                        }
                    }
                }
                //距离左边距（毫米）
                float Margin_left = margin[0];
                //距离右边距（毫米）
                float Margin_right = margin[1];
                //距离上边距（毫米）
                float Margin_up = margin[2];
                //距离下边距（毫米）
                float Margin_bottom = margin[3];
                // The same swap as in generatePreviewImage: vertical offset first, horizontal
                // second.
                int x = printerImageProcessingInfo.optInt("horizontalOffset");
                int y = printerImageProcessingInfo.optInt("verticalOffset");
                float[] moveDistance = new float[]{y, x};
                // Each page is rendered at the printer multiple with an empty int array. A null
                // result fails when its fields are read below and ends the loop through the catch.
                NBCanvasImage printimg = NBCanvasImageApi.nPrintDrawMargin(orientation, imageList.get(index),
                        jcapi.getMultiple(), jcapi.getMultiple(), false,
                        new float[]{Margin_left, Margin_right, Margin_up, Margin_bottom}, moveDistance, new int[0]);


                // commitJob
                CommitJobParameter commitJobParameter = new CommitJobParameter(printimg.data, printimg.width,
                        printimg.height, printQuantity, printerImageProcessingInfo.optString("epc"),
                        0);
                jcapi.commitJob(commitJobParameter);
            }
        } catch (Exception e) {
            // The exception message is logged before the listener is told.
            PrintLog.error("PrintLog", "第三方错误", e.getMessage());
            if (printCallback != null) {
                // As the print queue reports errors: the code's high byte (0x1500, a bad page
                // parameter) and state 2, a job that does not resume.
                printCallback.onError(0x1500 >> 8, 2);
            }
        }
    }

    /**
     * 设置总打印量（用于最终进度回调)
     * @param totalQuantity
     */
    public void setTotalPrintQuantity(int totalQuantity) {
        // This takes effect only for a startPrintJob call made after it.
        printCount = totalQuantity;
    }

    /**
     * 开始打印
     *
     * @param density  浓度
     * @param pageSpacingPercentage
     * @param printPageType
     */
    public void startPrintJob(int density, int pageSpacingPercentage, int printPageType,PrintCallback callback) {
        // Same as the five-argument form, with closePageTimes 0.
        startPrintJob(density, pageSpacingPercentage, printPageType, 0, callback);
    }

    /**
     * 开始打印
     *
     * @param density 浓度
     * @param pageSpacingPercentage
     * @param printPageType
     * @param closePageTimes
     */
    public void startPrintJob(int density, int pageSpacingPercentage, int printPageType, int closePageTimes, PrintCallback callback) {
        // The listener is replaced before the job starts, so the previous listener stops receiving
        // dispatcher events and commitData errors.
        printCallback = callback;
        // printCount is captured here, so later setTotalPrintQuantity calls do not change a job
        // already started.
        ThirdJobParam thirdJobParam = new ThirdJobParam(closePageTimes, pageSpacingPercentage, 0,
                printCount);
        thirdJobParam.density = density;
        // printPageType is stored as the job's model, and density is set alongside it.
        thirdJobParam.model = printPageType;
        jcapi.startJob(thirdJobParam);
    }

    /**
     * 取消打印
     */
    public boolean cancelJob() {
        try {
            // If jcapi throws, the listener is not told and false is returned.
            boolean cancelJob = jcapi.cancelJob();
            // The cancel result is reported to the listener, if one is set, before it is returned.
            if (printCallback != null) {
                printCallback.onCancelJob(cancelJob);
            }
            return cancelJob;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 结束打印
     */
    public boolean endPrintJob() {
        // jcapi's result is returned as is. The stored printCallback is left in place.
        return jcapi.endJob();
    }

    /**
     * 暂停打印
     */
    public void pausePrint() {
        jcapi.pausePrint();
    }

    /**
     * 恢复打印
     */
    public void resumePrint() {
        // Resumes through jcapi's third-party resume call, which differs from the call
        // pausePrint's counterpart might suggest.
        jcapi.thirdResumePrint();
    }

    /**
     * 获取倍率
     *
     * @return
     */
    public float getMultiple() {
        // The same value that the preview and commit methods pass as both scale arguments to
        // nPrintDrawMargin.
        return jcapi.getMultiple();
    }

    /**
     * 获取打印机标纸数据
     *
     * @return
     */
    public PaperInfo getPaperInfo() {
        // Each field of jcapi's result is copied into the returned PaperInfo, including the code
        // and both the pixel and physical sizes.
        PaperInfoResult paperInfoResult = jcapi.getPaperInfo();
        return new PaperInfo(paperInfoResult.code, paperInfoResult.gapHeightPixel, paperInfoResult.totalHeightPixel,
                paperInfoResult.paperType, paperInfoResult.gapHeight, paperInfoResult.totalHeight,
                paperInfoResult.paperWidthPixel, paperInfoResult.paperWidth, paperInfoResult.direction,
                paperInfoResult.tailLengthPixel, paperInfoResult.tailLength);
    }

    /**
     * 获取打印机耗材信息
     *
     * @return
     */
    public ConsumablesInfo getConsumablesInfo() {
        return jcapi.getConsumablesInfo();
    }


    /**
     * The unit conversions below are static wrappers, usable without an instance.
     */
    public static float mmToInch(float mm) {
        return NBCanvasImageApi.mmToInch(mm);
    }

    public static float inchToMm(float inch) {
        return NBCanvasImageApi.inchToMm(inch);
    }

    public static float getDisplayMultiple(float ratio, int dpi) {
        return NBCanvasImageApi.getDisplayRatio(ratio, dpi);
    }

    /**
     * Converts a millimetre length to pixels at a given multiple. Passing getMultiple() matches
     * the scale the render calls use.
     */
    public static int mmToPixel(float mm, float multiple) {
        return NBCanvasImageApi.mmToPixel(mm, multiple);
    }

    public int checkBarcodeContent(String codeContent, int codeType) {
        return NBCanvasImageApi.checkBarcodeContent(codeContent, codeType);
    }

    public int checkQrcodeContent(String codeContent, int codeType) {
        return NBCanvasImageApi.checkBarcodeContent(codeContent, codeType);
    }

    public static float pixelToMm(int pixel, float multiple) {
        return NBCanvasImageApi.pixelToMm(pixel, multiple);
    }

    public static NBCanvasImage generatePrintPreviewImage(String prettyParamJson, float labelWidth, float labelHeight, int orientation) {
        // Static and independent of jcapi, so it can run before getInstance. The margins are all
        // zero.
        float[] margin = new float[4];
        margin[0] = 0;
        margin[1] = 0;
        margin[2] = 0;
        margin[3] = 0;
        // Here the label width and height fill the two slots that the other calls fill with the
        // printer multiple, together with true for the flag. The orientation argument is
        // forwarded as given.
        return NBCanvasImageApi.nPrintDrawMargin(orientation, prettyParamJson, labelWidth,
                labelHeight, true, margin,
                new float[]{0, 0, 0, 0}, new int[]{0xFF, 0, 0, 0});
    }

    /**
     * 提交图片数据并生成json直接打印
     *
     * @param orientation   旋转角度
     * @param bitmap        图片
     * @param labelWidth    标签宽
     * @param labelHeight   标签高
     * @param printQuantity 打印量
     * @param marginLeft    左边距
     * @param marginRight   右边距
     * @param marginTop     上边距
     * @param marginBottom  下边距
     */
    public void commitImageData(int orientation, Bitmap bitmap, float labelWidth, float labelHeight, int printQuantity, int marginLeft, int marginRight, int marginTop, int marginBottom, String epc) {
        // The label size is converted from millimetres to pixels by jcapi, which sets the canvas
        // size.
        int pixelWidth = jcapi.mm2Pix(labelWidth);
        int pixelHeight = jcapi.mm2Pix(labelHeight);
        // The source bitmap is drawn unscaled at the top-left of a white label-sized canvas.
        // Anything beyond the label is cut off, and a smaller image leaves white space.
        Bitmap newBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        List<String> fontLists = new ArrayList<>();
        // Resets the drawing board with no fonts, since only an image is drawn.
        drawEmptyLabel(labelWidth, labelHeight, orientation, fontLists);
        // The composite is encoded as Base64 and drawn as one image filling the whole label.
        String content = Base64BitmapUtil.bitmapToBase64(newBitmap);
        drawLabelImage( content, 0, 0, labelWidth, labelHeight, 0, 1, 127);
        // The JSON bytes are turned back into a String using the platform default charset.
        byte[] label = generateLabelJson();
        // Integer margins widen to floats, the offsets are fixed at zero, and the render uses the
        // printer multiple.
        NBCanvasImage printimg = NBCanvasImageApi.nPrintDrawMargin(orientation, new String(label), jcapi.getMultiple(),
                jcapi.getMultiple(), false, new float[]{marginLeft, marginRight, marginTop, marginBottom},
                new float[]{0, 0}, new int[]{0xFF, 0, 0, 0});
        CommitJobParameter commitJobParameter = new CommitJobParameter(printimg.data, printimg.width,
                printimg.height, printQuantity, epc, 0);
        // Commits the single rendered page with its quantity and epc, as commitData does per page.
        jcapi.commitJob(commitJobParameter);
    }

    /**
     * 设置语音状态
     *
     * @return
     */
    public int setVoiceOnce() {
        // The result of jcapi.setVoice is returned unchanged.
        return jcapi.setVoice();
    }

    /**
     * 启动固件更新流程
     *
     * @param bype     固件数据
     * @param hashCode hash值
     */
    public void setUpdateFirmwareRequest(byte bype[], String hashCode, UpdateFirmwareCallBack callBack) {
        // The listener is stored before the request, so upgrade events arriving afterwards have a
        // target.
        updateFirmwareCallBack = callBack;
        // The first argument is the fixed string "1.0", followed by the firmware bytes and hash.
        jcapi.setUpdateFirmwareRequest("1.0", bype, hashCode);
    }

    /**
     * 配置wifi信息
     *
     * @param account
     * @param password
     * @return
     */
    public int configurationWifi(String account, String password) {
        // Returns only the code field of jcapi's result.
        return jcapi.setDeviceWifi(new WifiConfigureParameter(account, password)).code;
    }
}
