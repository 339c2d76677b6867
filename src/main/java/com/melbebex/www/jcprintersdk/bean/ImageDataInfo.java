/*
 * Pairs a Bitmap with an integer error code and an error message, all reachable through getters
 * and setters.
 */
package com.melbebex.www.jcprintersdk.bean;

import android.graphics.Bitmap;

/**
 * @file ImageDataInfo
 * @note 本地图片转换加工信息，用于解析
 */

public class ImageDataInfo {

    /**
     * Package-private, so code in other packages reaches it only through getBitmap and setBitmap.
     */
    Bitmap bitmap;
    public int errorCode;
    public String errorInfo;

    public ImageDataInfo(Bitmap bitmap, int errorCode, String errorInfo) {
        this.bitmap = bitmap;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /**
     * Starts with no bitmap, code 0 and the text No error!.
     */
    public ImageDataInfo() {
        errorCode = 0;
        errorInfo = "No error!";
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
