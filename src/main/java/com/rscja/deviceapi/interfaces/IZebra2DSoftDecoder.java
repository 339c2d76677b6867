/*
 * Declares the operations a 2D soft decoder exposes: opening with a Context, setting and reading
 * numbered parameters and properties, registering decode and image callbacks, and starting or
 * stopping single and hands-free scans.
 */
package com.rscja.deviceapi.interfaces;

import decoder.BarcodeDecoder;

import android.content.Context;

public interface IZebra2DSoftDecoder {
    boolean open(Context context);

    void close();

    /**
     * Both overloads address parameters by the same number, so whether a value is numeric or
     * string decides which setter and getter to use.
     */
    boolean setParameter(int paramNum, int paramValue);

    boolean setParameter(int paramNum, String paramValue);

    int getNumParameter(int paramNum);

    String getStrParameter(int paramNum);

    void setDecodeCallback(BarcodeDecoder.DecodeCallback2 callback);

    String getStrProperty(int propertyNum);

    void setTimeOut(int timeout);

    boolean isOpen();

    boolean startHandsFree();

    boolean startScan();

    boolean stopHandsFree();

    void stopScan();

    void getLastDecImage(BarcodeDecoder.ImageCallback callback);

    int fWUpdate(String filePath, boolean firstOption, boolean secondOption);

    void setBackgroundThreadCallback(boolean enabled);
}
