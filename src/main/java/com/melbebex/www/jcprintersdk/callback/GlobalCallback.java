/*
 * A single-method listener through which SDK data arrives as an OnBaseData object.
 */
package com.melbebex.www.jcprintersdk.callback;

import com.melbebex.www.jcprintersdk.bean.OnBaseData;

public interface GlobalCallback {
    void sdkCallback(OnBaseData data);
}
