/*
 * Queries a printer over a given output/input stream pair for device details and turns the raw
 * replies into strings, ints, maps or result objects. Most getters send one request through
 * DataSend, then use DataCheck to spot "not supported" or "busy" replies, strip the expected
 * header and decode what remains. Failures follow one convention: -3 for unsupported, -2 for busy,
 * -1 for a reply without the expected header, and a non-zero transport state is passed back
 * unchanged. Behaviour is gated on the protocol level given to the constructor and on the software
 * version held in OldPrinter.sPrinterInfo, so that version must already be filled before any
 * getter that reads it is called. A few methods switch the shared heartbeat flag off before
 * talking to the printer.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothAddressResult;
import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class B21PrinterInfoGetter implements PrinterInfoGetter {
    /**
     * Software version below which serial numbers are decoded with the old layout flag set to
     * true; for example a printer at 1.5 takes the old path, while one at 2.0 takes the new one.
     */
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B21_C2B = 2.0;
    /**
     * Protocol level fixed at construction: 0 turns off the anti-counterfeit key, area code and
     * both voice queries, below 2 turns off hardware version V2, Bluetooth module and calibration
     * queries, and below 3 turns off log V2 and selects the older cover status path.
     */
    int protocol;

    public B21PrinterInfoGetter(int protocolType) {
        protocol = protocolType;
    }

    @Override
    public String getPrinterSn(OutputStream os, InputStream is, Callback callback) {
        byte[] getterSnHeader = Command.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD;
        GetResultBean getResultBean = DataSend.printerSnGetterInstructionSend(os, is, getterSnHeader);
        // A non-zero transport state is returned as its decimal text, so a state of -2 comes back
        // as "-2" and callers read it with the same codes as the other getters.
        if (getResultBean.state != 0) {
            return String.valueOf(getResultBean.state);
        }

        // Yields null when the reply does not contain the expected header, which is reported as
        // "-1".
        byte[] dataArr = DataCheck.parseContainHeadData(getResultBean.data, getterSnHeader);
        if (null == dataArr) {
            return "-1";
        }

        // The comparison is on the version cached in OldPrinter.sPrinterInfo, not on anything in
        // this reply.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < SUPPORT_GET_PRINTER_FIVE_SN_B21_C2B) {
            /*
             * 走老的机型
             */
            return DataCheck.checkPrinterSn(dataArr, true);
        }
        /*
         * 走新的机器
         */
        return DataCheck.checkPrinterSn(dataArr, false);
    }


    @Override
    public String getPrinterSoftWareVersion(OutputStream os, InputStream is, Callback callback) {
        byte[] softVersionHeader = Command.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD;
        byte[] softVersionResult = DataSend.printerSoftWareVersionGetterInstructionSend(os, is, softVersionHeader, 9);

        // The not-supported check runs before the busy check, so a reply that matches both yields
        // "-3".
        if (DataCheck.isContainDataNotSupport(softVersionResult)) {
            return "-3";
        }

        if (DataCheck.isContainDataBusy(softVersionResult)) {
            return "-2";
        }

        byte[] dataArr = DataCheck.parseContainHeadData(softVersionResult, softVersionHeader);
        if (null == dataArr) {
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(dataArr, false);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream os, InputStream is, Callback callback) {
        byte[] hardVersionHeader = Command.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD;
        byte[] hardVersionResult = DataSend.printerHardWareVersionGetterInstructionSend(os, is, hardVersionHeader, 9);

        // Same order as the software version getter: not-supported wins over busy, then a missing
        // header gives "-1".
        if (DataCheck.isContainDataNotSupport(hardVersionResult)) {
            return "-3";
        }

        if (DataCheck.isContainDataBusy(hardVersionResult)) {
            return "-2";
        }

        byte[] dataArr = DataCheck.parseContainHeadData(hardVersionResult, hardVersionHeader);
        if (null == dataArr) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(dataArr, false);
    }

    @Override
    public String getPrinterHardWareVersionV2(OutputStream os, InputStream is, Callback callback) {
        // Protocol levels 0 and 1 get "-3" without any bytes being sent.
        if (protocol < 2) {
            return "-3";
        }
        return DataSend.getPrinterHardWareVersionNew(os, is);
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream os, InputStream is, Callback callback) {
        // No request is sent; the returned object only carries -3 to mark the query as unsupported
        // on this model.
        PrinterInfo info = new PrinterInfo();
        info.setIsSupportGetPrinterInfo(-3);
        return info;
    }

    @Override
    public int getPrinterLanguage(OutputStream os, InputStream is, Callback callback) {
        return -3;
    }

    @Override
    public int getPrinterElectricity(OutputStream os, InputStream is, Callback callback) {

        // The heartbeat flag is switched off before the battery request goes out.
        HeartBeatConstant.getInstance().setBeat(false);

        byte[] result = DataSend.printerElectricityGetterInstructionSend(os, is, Command.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8);

        return DataCheck.checkPrinterInfo(9, result);
    }


    @Override
    public int getPrinterDensity(OutputStream os, InputStream is, Callback callback) {
        // The density value comes straight from DataSend, with no busy or not-supported screening
        // here.
        return DataSend.printerDensityGetterInstructionSend(os, is, Command.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8);
    }

    @Override
    public BluetoothAddressResult getPrinterBluetoothAddress(OutputStream os, InputStream is, Callback callback) {
        byte[] macHeader = Command.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD;

        byte[] macResult = DataSend.getPrinterBluetoothAddress(os, is, macHeader, 13);
        // Not-supported is checked before busy, as in the version getters.
        if (DataCheck.isContainDataNotSupport(macResult)) {
            return new BluetoothAddressResult(-3);
        }
        if (DataCheck.isContainDataBusy(macResult)) {
            return new BluetoothAddressResult(-2);
        }

        byte[] dataArr = DataCheck.parseContainHeadData(macResult, macHeader);
        if (dataArr == null) {
            return new BluetoothAddressResult(-1);
        }

        String printerAddress = DataCheck.checkPrinterMacAddress(dataArr);
        //如果正常转换成功
        boolean isGetPrinterAddressOk = !TextUtils.isEmpty(printerAddress);

        if (isGetPrinterAddressOk) {
            return new BluetoothAddressResult(0, printerAddress == null ? "" : printerAddress);
        }
        return new BluetoothAddressResult(-1, printerAddress == null ? "" : printerAddress);
    }

    @Override
    public String getAntiCounterfeiKey(OutputStream os, InputStream is) {
        // Only protocol 0 is rejected; every other level sends the anti-counterfeit request.
        if (protocol == 0) {
            return "-3";
        }

        return DataSend.printerGetAntiFake(os, is);
    }

    @Override
    public int getAreaCode(OutputStream os, InputStream is, Callback callback) {
        // At protocol 0 the area code is reported as 0 without contacting the printer, not as -3.
        if (protocol == 0) {
            return 0;
        }
        byte[] areaHeader = Command.GET_PRINTER_AREA_SUCCESS_HEAD;

        byte[] bytes = DataSend.printerAreaGetterInstructionSend(os, is, areaHeader, 9);
        // The header-stripped bytes, null when the header is absent, go straight to checkAreaCode
        // for decoding.
        bytes = DataCheck.parseContainHeadData(bytes, areaHeader);

        return DataCheck.checkAreaCode(bytes);
    }

    @Override
    public int getAutoShutDownTime(OutputStream os, InputStream is, Callback callback) {
        // Sends the auto shutdown request and decodes the reply in one expression.
        return DataCheck.checkPrinterInfo(6, DataSend.printerAutoShutDownTimeGetterInstructionSend(os, is, Command.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8));
    }

    @Override
    public int getPrinterSpeed(OutputStream os, InputStream is, Callback callback) {
        return -3;
    }

    @Override
    public int getLabelType(OutputStream os, InputStream is, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(os, is, Command.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8);
    }

    @Override
    public int getPrintMode(OutputStream os, InputStream is, Callback callback) {
        // Always reports print mode 1 without querying the printer.
        return 1;
    }

    @Override
    public int getVolumeLevel(OutputStream os, InputStream is, Callback callback) {
        return -3;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream os, InputStream is, Callback baseCallback) {
        // Heartbeat is paused for the exchange and switched back on before decoding, so decoding
        // never runs with the flag off.
        HeartBeatConstant.getInstance().setBeat(false);

        GetResultBean getResultBean = DataSend.getPrinterRfidSuccessTimes(os, is);

        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.getPrinterRfidSuccessTimes(getResultBean.data);
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        // Same 1.19 threshold as isSupportGetPrinterSuccessRfid and the early return in
        // getPrintingHistory; a printer at 1.18 reports false.
        return OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    @Override
    public boolean isSupportSetMaterial() {
        return false;
    }



    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream os, InputStream is, Callback baseCallback, String topic) {
        // Only the data bytes are decoded; the state field of the result is not consulted here.
        GetResultBean getResultBean = DataSend.printerRFIDInfoGetterInstructionSend(os, is);
        return DataCheck.checkPrinterRfidParameter(getResultBean.data);
    }

    @Override
    public List<HashMap<String, Object>> getPrinterRfidParameters(OutputStream os, InputStream is, Callback baseCallback, String topic) {
        // This model exposes one RFID reader, so the list always holds exactly one map, whatever
        // getPrinterRfidParameter returned.
        List<HashMap<String, Object>> rfidList = new ArrayList<>();
        HashMap<String, Object> hashMap = getPrinterRfidParameter(os, is, baseCallback, topic);
        rfidList.add(hashMap);
        return rfidList;
    }

    @Override
    public PrinterLogResultV2 getPrinterLogV2(OutputStream os, InputStream is) {
        if (protocol < 3) {
            // Below protocol 3 an empty result object is returned and no request is sent.
            return new PrinterLogResultV2();
        }
        return DataSend.getPrinterLogV2(os, is);
    }

    @Override
    public int getDeviceVoice(OutputStream os, InputStream is) {
        if (protocol == 0) {
            return -3;
        }
        GetResultBean getResultBean = DataSend.getDeviceVoiceSend(os, is);
        // Transport errors are returned as is; only a state of 0 goes on to header parsing.
        if (getResultBean.state != 0) {
            return getResultBean.state;
        }
        byte[] dataArr = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_DEVICE_VOICE_HEADER);
        if (null == dataArr) {
            return -1;
        }

        return DataCheck.checkVoice(dataArr);
    }

    @Override
    public int getBluetoothVoice(OutputStream os, InputStream is) {
        // Same flow as getDeviceVoice, differing only in the request sent and the header searched
        // for.
        if (protocol == 0) {
            return -3;
        }
        GetResultBean getResultBean = DataSend.getBluetoothVoiceSend(os, is);
        if (getResultBean.state != 0) {
            return getResultBean.state;
        }
        byte[] dataArr = DataCheck.parseContainHeadData(getResultBean.data, Command.GET_BLUETOOTH_VOICE_HEADER);
        if (null == dataArr) {
            return -1;
        }

        return DataCheck.checkVoice(dataArr);
    }

    @Override
    public CoverStatusResult getCoverStatus(OutputStream os, InputStream is, int majorVersion, int minorVersion, GlobalCallback callback) {
        // The boolean tells DataSend to use the older cover status handling; for example protocol
        // 2 passes true and protocol 3 passes false.
        return DataSend.getCoverStatus(os, is, protocol < 3, majorVersion, minorVersion, callback);
    }

    @Override
    public WifiModuleResult getWifiModuleInfos(OutputStream os, InputStream is) {
        // Wi-Fi module details are never queried on this model; an empty result is always
        // returned.
        return new WifiModuleResult();
    }

    @Override
    public BluetoothModuleResult getBluetoothModuleInfos(OutputStream os, InputStream is) {
        if (protocol < 2) {
            // Protocol levels 0 and 1 get an empty result instead of a request.
            return new BluetoothModuleResult();
        }
        return DataSend.getBluetoothModuleInfos(os, is);
    }

    @Override
    public PositioningCalibrationResult getPositioningCalibrationResult(OutputStream os, InputStream is) {
        if (protocol < 2) {
            // Protocol levels 0 and 1 get an empty result instead of a request.
            return new PositioningCalibrationResult();
        }

        return DataSend.getPositioningCalibrationResult(os, is);
    }

    @Override
    public HashMap<String, Object> getPrintingHistory(OutputStream os, InputStream is, Callback callback) {
        ArrayList<PrintingHistoryData> rfidHistoryMetres = new ArrayList<>();
        // Every return path fills exactly two keys, the status code and the history list, so the
        // map is sized for two entries.
        HashMap<String, Object> hashMap = new HashMap<>(2);
        // Firmware older than 1.19 is treated as unsupported: status -3 with an empty list, and
        // nothing is sent.
        if (OldPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.19) {
            //空数据
            hashMap.put("rfidHistoryMetresStatusCode", -3);
            hashMap.put("rfidHistoryMetres", rfidHistoryMetres);
            return hashMap;
        }
        byte[] bytes = DataSend.printerPrintingHistorySend(os, is);

        // Here busy is tested before not-supported, the reverse of the version and address
        // getters, so a reply matching both yields -2.
        if (DataCheck.isContainDataBusy(bytes)) {
            hashMap.put("rfidHistoryMetresStatusCode", -2);
            hashMap.put("rfidHistoryMetres", rfidHistoryMetres);
            return hashMap;
        }

        if (DataCheck.isContainDataNotSupport(bytes)) {
            hashMap.put("rfidHistoryMetresStatusCode", -3);
            hashMap.put("rfidHistoryMetres", rfidHistoryMetres);
            return hashMap;
        }

        // An empty reply gives status -1 and the empty list; a non-empty one is decoded and
        // reported as 0.
        if (bytes.length > 0) {
            rfidHistoryMetres = DataCheck.printingHistoryData(bytes, callback, false);
            hashMap.put("rfidHistoryMetresStatusCode", 0);
        } else {
            hashMap.put("rfidHistoryMetresStatusCode", -1);
        }
        hashMap.put("rfidHistoryMetres", rfidHistoryMetres);
        return hashMap;
    }
}
