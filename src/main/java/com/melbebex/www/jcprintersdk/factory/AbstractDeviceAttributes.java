package com.melbebex.www.jcprintersdk.factory;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One connection to a printer (Bluetooth SPP socket or Wi-Fi TCP socket) and its two streams.
 */
public abstract class AbstractDeviceAttributes {

    public abstract boolean createSocket();

    public abstract void closeSocket();

    /**
     * Closes the streams and socket but keeps the references.
     */
    public abstract void onlyCloseSocket();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract boolean hasSocket();

    public abstract boolean isEnabled(Context context);
}
