// Stand-in for Chainway's device API: the TLK1NC fingerprint module's buffers, image callback and status texts.
package com.rscja.deviceapi;

public class FingerprintWithTLK1NC {

    public static String getStatusMsg(int status) {
        switch (status) {
            case 1: return "finger detected, reading image";
            case 101: return "place a finger on the sensor";
            case 201: return "cancelled";
            case 202: return "busy";
            case 203: return "image upload failed";
            case 204: return "image read";
            case 205: return "timeout";
            default: return "status " + status;
        }
    }

    /** The module's two character buffers. */
    public enum BufferEnum {
        B1(1), B2(2);

        public final int value;

        BufferEnum(int value) {
            this.value = value;
        }
    }

    public interface IUPImageCallback {
        void messageInfo(String msg);

        void progress(int progress);

        void onComplete(boolean result, byte[] image, int code);
    }
}
