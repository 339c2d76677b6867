/*
 * Opens and closes a TCP connection to a printer by IP address and port and exposes its streams.
 * createSocket connects with an 8-second timeout, hasSocket checks that the connection is still
 * usable, and closeSocket or onlyCloseSocket tear it down. The socket is static and so shared by
 * all instances, and setsSocket can replace it, while each instance keeps its own streams.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintConnLog;
import com.melbebex.www.jcprintersdk.log.PrintLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class WiFiDeviceAttributes extends AbstractDeviceAttributes {
    public static final String TAG = "WiFiDeviceAttributes";

    /**
     * Connect timeout in milliseconds, passed to Socket.connect.
     */
    private static final int DEFAULT_TIMEOUT = 8000;
    private static final int DEFAULT_PORT = 35000;
    private static Socket sSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private String mDeviceIp;
    private int mPort;
    private int mTimeOut;

    public WiFiDeviceAttributes(String deviceValue, int port) {
        this.mDeviceIp = deviceValue;
        this.mPort = port;
        mTimeOut = DEFAULT_TIMEOUT;
    }

    @Override
    public void closeSocket() {
        PrintLog.info(TAG, "closeSocket", "销毁socket");
        try {

            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }

            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }


            if (sSocket != null) {
                sSocket.close();
                sSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the shared socket is already open and connected, so false does not always
     * mean there is no connection; hasSocket tells that case apart. A new connection succeeds only
     * when both streams are obtained.
     */
    @Override
    public boolean createSocket() {
        PrintLog.info(TAG, "createSocket", "创建socket:ip      port   " + mPort);
        if (sSocket != null && !sSocket.isClosed() && sSocket.isConnected()) {
            return false;
        }
        sSocket = new Socket();
        try {
            // bind(null) picks an ephemeral local port and any local address before connecting.
            sSocket.bind(null);
            // Disables Nagle's algorithm, so small command writes go out at once instead of
            // waiting to be coalesced.
            sSocket.setTcpNoDelay(true);
            // Throws SocketTimeoutException, which is an IOException, if no connection is made
            // within mTimeOut.
            sSocket.connect(new InetSocketAddress(mDeviceIp, mPort), mTimeOut);
            if (!sSocket.isConnected()) {
                return false;
            }
            mInputStream = sSocket.getInputStream();
            mOutputStream = sSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            mInputStream = null;
            mOutputStream = null;
        }
        if (mOutputStream != null && mInputStream != null) {
            return true;
        }
        return false;

    }

    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public Socket getSocket() {
        return sSocket;
    }

    @Override
    public boolean hasSocket() {
        // On top of the null and connected checks, getKeepAlive throws SocketException on a closed
        // socket, which is caught and reported as false.
        if (sSocket == null || !sSocket.isConnected() || mOutputStream == null || mInputStream == null) {
            return false;
        }
        try {
            sSocket.getKeepAlive();
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Needs Wi-Fi switched on and a live socket, so it is false until createSocket succeeds.
     */
    @Override
    public boolean isEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null
                && wifiManager.isWifiEnabled()
                && hasSocket();
    }

    /**
     * Closes without nulling the fields, so the getters and getSocket still return the closed
     * objects; hasSocket then fails through getKeepAlive.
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
            if (sSocket != null) {
                sSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared socket without touching this instance's streams.
     */
    public void setsSocket(Socket s) {
        sSocket = s;
    }

}
