// Stand-in for Chainway's device API: the Morpho fingerprint module's callbacks and status texts.
package com.rscja.deviceapi;

public class FingerprintWithMorpho {

    public static String getStatusMsg(int status) {
        switch (status) {
            case 0: return "success";
            case 1: return "place a finger on the sensor";
            case 202: return "busy";
            case 203: return "invalid parameter";
            default: return status < 0 ? "error " + status : "status " + status;
        }
    }

    public interface EnrollCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int code);
    }

    public interface PtCaptureCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, byte[] template, int code);
    }

    public interface IdentificationCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int id, String userId, int code);
    }

    public interface TemplateVerifyCallBack {
        void messageInfo(String msg, int status);

        void onComplete(boolean result, int code);
    }
}
