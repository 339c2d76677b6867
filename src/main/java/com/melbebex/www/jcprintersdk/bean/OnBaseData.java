package com.melbebex.www.jcprintersdk.bean;

/**
 * Base of every event the SDK reports through GlobalCallback.sdkCallback.
 */
public class OnBaseData {
}
