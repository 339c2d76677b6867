/*
 * Base class for USB transports: it lists attached devices through the platform UsbManager and
 * holds the status, status callback and data callback. Opening, connecting and writing are left
 * abstract. The wrapper transports in this package install their relays on a wrapped instance
 * through the two setters and delegate the abstract methods to it.
 */
package usb.reader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class UsbTransport {

    /**
     * Log tag used by listDevices; empty by default.
     */
    public String tag = "";

    /**
     * Starts as DISCONNECTED; the wrappers overwrite it from their status relays.
     */
    public ConnectionStatus status = ConnectionStatus.DISCONNECTED;

    /**
     * 连接状态改变的回调函数
     */
    public ConnectionStatusCallback statusCallback = null;

    public DataCallback dataCallback = null;

    /**
     * 获取USB设备列表
     * @return 设备列表
     */
    public synchronized List listDevices(Context context) {
        // Returns null rather than an empty list when no context is given.
        if(context==null){
            return null;
        }
        UsbManager usbMan = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbMan.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // The list is empty when no device is attached.
        List lstDevices = new ArrayList();
        while(deviceIterator.hasNext()){
            UsbDevice device = deviceIterator.next();
            lstDevices.add(device);

            Logger.debug(tag, "getDeviceList" + " getDeviceName=" + device.getDeviceName());
        }
        return lstDevices;
    }

    /**
     * 设置连接状态改变时通知的回调函数
     * @param cb
     */
    public void setStatusCallback(ConnectionStatusCallback cb) {
        statusCallback = cb;
    }

    /**
     * 设置接收到数据时通知的回调函数
     * @param cb
     */
    public void setDataCallback(DataCallback cb) {
        // Replaces any earlier callback, so only one receiver is registered at a time.
        dataCallback = cb;
    }

    public abstract UsbDevice openDevice();

    public abstract UsbDeviceConnection getConnection();

    public abstract void open(Context ctx);

    /**
     * UhfUsbReader treats a return of 0 as success.
     */
    public abstract int connect(UsbDevice device);

    /**
     * Callers in this package treat a result above 0 as a successful send.
     */
    public abstract int write(byte[] data);

    public static interface DataCallback {
        void onData(byte[] datas);
    }
}
