// Stand-in for Aliyun SLS's Android log producer (aliyun-log-android-sdk, native code): a producer
// that cannot be set up.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
