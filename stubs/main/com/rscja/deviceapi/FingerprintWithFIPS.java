// Stand-in for Chainway's device API: the FIPS fingerprint module's callbacks, formats and status texts.
package com.rscja.deviceapi;

public class FingerprintWithFIPS {

    public enum DataFormat { ANSI, ISO_FMR, ISO_FMC_NORMAL, ISO_FMC_COMPACT }

    public static String getStatusMsg(int status) {
        switch (status) {
            case 0: return "success";
            case 0x2F: return "place a finger on the sensor";
            case 0x30: return "cancelled";
            case 0x65: return "image data";
            case 201: return "stopped";
            case 202: return "busy";
            default: return status < 0 ? "error " + status : "status " + status;
        }
    }

    public interface GRABCallBack {
        void messageInfo(String msg);

        void progress(int progress);

        void onComplete(boolean result, byte[] image, int code);
    }

    public interface EnrollCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, byte[] template, int id, int errorCode);
    }

    public interface PtCaptureCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, byte[] template, int code);
    }

    public interface IdentificationCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, int id, int errorCode);
    }

    public interface TemplateVerifyCallBack {
        void messageInfo(String msg);

        void onComplete(boolean result, int code);
    }

    public static class FingerprintInfo {
        private String versions = "";
        private String id = "";

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
