/*
 * Opens and closes a Bluetooth RFCOMM link to one printer address and exposes the link's input and
 * output streams. The constructor resolves the remote device, createSocket connects and fetches
 * the streams, hasSocket reports whether the link is usable, and closeSocket or onlyCloseSocket
 * tear it down. The device and socket are static and so are shared by every instance, while each
 * instance keeps its own streams.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintConnLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothDeviceAttributes extends AbstractDeviceAttributes {

    private static final String TAG = "BluetoothDeviceAttribut";

    /**
     * Static, so constructing another instance switches the target device for all instances.
     */
    private static BluetoothDevice mBluetoothDevice;

    private static BluetoothSocket mBluetoothSocket;

    private OutputStream mOutputStream;
    private InputStream mInputStream;

    /**
     * The well-known Serial Port Profile service UUID, which the printer must offer for the RFCOMM
     * connection to succeed.
     */
    private static UUID getUuid() {
        return UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     * getRemoteDevice throws IllegalArgumentException unless deviceValue is a valid
     * colon-separated uppercase hardware address.
     */
    public BluetoothDeviceAttributes(String deviceValue) {
        PrintConnLog.info(TAG, "createSocket", "开始连接mac：   传入的mac：" + deviceValue);
        mBluetoothDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(deviceValue);
    }

    /**
     * Closes the streams and then the socket, and clears all three references in finally even if a
     * close throws, so hasSocket reports false afterwards.
     */
    @Override
    public void closeSocket() {
        PrintConnLog.info(TAG, "closeSocket", "断开连接");
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mOutputStream = null;
            mInputStream = null;
            mBluetoothSocket = null;

        }
    }

    /**
     * Blocks the calling thread for the 200 ms pause plus the connect, so it belongs off the main
     * thread. It returns true only when both streams were obtained.
     */
    @Override
    public boolean createSocket() {
        boolean isSuccess = false;
        long startTime = System.currentTimeMillis();
        // 连接socket并且获取到输入输出流
        try {
            PrintConnLog.info(TAG, "createSocket", "开始连接mac："+ mBluetoothDevice.getName() +"   mac："+mBluetoothDevice.getAddress()+"   线程Id："+Thread.currentThread().getId() +"开始连接时间戳："+ startTime);
            //创建一个Socket连接：只需要服务器在注册时的UUID号
            mBluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(getUuid());

            Thread.sleep(200);
            //连接
            mBluetoothSocket.connect();
            //检验通道是否连接成功
            if (!mBluetoothSocket.isConnected()) {
                return false;
            }
            PrintConnLog.info(TAG, "createSocket", "连接成功耗时"+(System.currentTimeMillis()-startTime));

            mOutputStream = mBluetoothSocket.getOutputStream();
            mInputStream = mBluetoothSocket.getInputStream();
        } catch (Exception ioException) {
            // 关闭socket连接
            mOutputStream = null;
            mInputStream = null;
            // If the socket was never created, close throws NullPointerException here, and the
            // inner catch swallows it.
            try {
                PrintConnLog.info(TAG, "createSocket", "连接失败"+ioException.getMessage());
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (Exception ignored) {
            }
        }
        // 判断 socket 连接成功后，输出和输入流不为空，返回true准备发送数据
        if (mOutputStream != null && mInputStream != null) {
            isSuccess = true;
        }
        PrintConnLog.info(TAG, "createSocket", "连接成功总耗时："+(System.currentTimeMillis()-startTime)+"   结果isSuccess："+isSuccess);
        return isSuccess;
    }

    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    @Override
    public boolean hasSocket() {
        // Usable only when the shared socket reports connected and this instance still holds both
        // streams.
        if (mBluetoothSocket != null && mBluetoothSocket.isConnected() && mOutputStream != null && mInputStream != null) {
            return true;
        }
        return false;
    }

    /**
     * 是否开启蓝牙
     */
    @Override
    public boolean isEnabled(Context context) {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Unlike closeSocket, this closes without clearing the references, so the getters keep
     * returning the closed streams.
     */
    @Override
    public void onlyCloseSocket() {
        try {
            PrintConnLog.info(TAG, "onlyCloseSocket", "断开连接");
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
