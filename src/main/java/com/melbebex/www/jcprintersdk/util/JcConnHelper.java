package com.melbebex.www.jcprintersdk.util;

import com.melbebex.www.jcprintersdk.bean.BluetoothPrinter;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.HardWareInfoBean;
import com.melbebex.www.jcprintersdk.bean.OnFirmError;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.controller.AutoPrinter;
import com.melbebex.www.jcprintersdk.controller.OldPrinter;
import com.melbebex.www.jcprintersdk.controller.Printer;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.connecttype.BluetoothDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.connecttype.WiFiDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintConnLog;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the socket to a printer of the SDK's own protocol and shakes hands:
 * <ol>
 * <li>CONNECT, answered with 55 55 C2 01 level: 01 old protocol, 02 new, 03 V3, 5A firmware
 * error (connected, so the firmware can be upgraded), 00 refused;</li>
 * <li>the status query (55 55 A5), whose reply HardWareInfoBean reads: packet sizes and the
 * protocol version;</li>
 * <li>the printer type (info query 8, reply 55 55 48 02 typeH typeL).</li>
 * </ol>
 * A printer with protocol version 4 or more is an AutoPrinter, configured from its config
 * reply; an older one is an OldPrinter whose factory follows its type. Returns null when any
 * step fails, with the socket closed.
 */
public class JcConnHelper {
    private static final String TAG = "JcConnHelper";

    private final GlobalCallback callback;

    public JcConnHelper(GlobalCallback callback) {
        this.callback = callback;
    }

    public Printer jcConnBluetooth(BluetoothPrinter printer) {
        return connect(new BluetoothDeviceAttributes(printer.macAddress));
    }

    public Printer jcConnWifi(String ip, int port) {
        return connect(new WiFiDeviceAttributes(ip, port));
    }

    private Printer connect(AbstractDeviceAttributes attributes) {
        if (!attributes.createSocket()) {
            PrintConnLog.info(TAG, "connect", "socket failed");
            return null;
        }
        Printer printer = null;
        try {
            printer = handshake(attributes);
        } catch (Exception e) {
            PrintConnLog.info(TAG, "connect", "handshake failed " + e);
        }
        if (printer == null) {
            attributes.closeSocket();
        }
        return printer;
    }

    private Printer handshake(AbstractDeviceAttributes attributes) {
        OutputStream os = attributes.getOutputStream();
        InputStream is = attributes.getInputStream();
        byte[] connected = DataSend.getConnectProtocol(os, is);
        int head = DataResloveUtil.getByteIndexOf(connected, Command.CONNECTED_HEAD);
        if (head == -1 || !DataCheck.isContainVariableData(connected, Command.CONNECTED_HEAD)) {
            return null;
        }
        int level = connected[head + 4] & 0xFF;
        if (level == 0) {
            return null;
        }
        if (DataCheck.isContainData(connected, Command.FIRM_ERRORS)) {
            callback.sdkCallback(new OnFirmError());
            level = 3;
        }

        HardWareInfoBean hardWareInfo = HardWareInfoBean.resloveHardWareInfo(DataSend.getPrinterStatusData(os, is), attributes);
        int type = 0;
        GetResultBean typeResult = DataSend.printerTypeGetterInstructionSend(os, is, Command.GET_PRINTER_TYPE_SUCCESS_HEAD);
        if (typeResult.state == 0) {
            type = ((typeResult.data[typeResult.index + 4] & 0xFF) << 8) | (typeResult.data[typeResult.index + 5] & 0xFF);
        }
        int[] supportColor = {1, hardWareInfo != null ? hardWareInfo.color : 0, 0, 0, 0, 0, 0, 0};
        PrintConnLog.info(TAG, "handshake", "level " + level + " type " + type
                + " protocol " + (hardWareInfo != null ? hardWareInfo.protocol : -1));

        if (hardWareInfo != null && hardWareInfo.protocol >= 4) {
            AutoPrinter printer = new AutoPrinter(hardWareInfo.protocol, callback);
            printer.setsPrinterType(type, supportColor);
            return printer.conn(attributes, hardWareInfo) ? printer : null;
        }
        OldPrinter printer = new OldPrinter(level - 1, callback);
        printer.setsPrinterType(type, supportColor, attributes);
        return printer.conn(attributes, hardWareInfo) ? printer : null;
    }
}
