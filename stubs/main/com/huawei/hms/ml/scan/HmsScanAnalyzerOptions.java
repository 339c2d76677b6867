// Stand-in for HMS Scan Kit: decode options (photo mode: a still picture rather than a camera frame).
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final boolean photoMode;
    /** The code types asked for (HmsScan type flags; 8191 is all of them). */
    public final int scanTypes;

    private HmsScanAnalyzerOptions(boolean photoMode, int scanTypes) {
        this.photoMode = photoMode;
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private boolean photoMode;
        private int scanTypes = 8191;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = type;
            for (int more : moreTypes) scanTypes |= more;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(photoMode, scanTypes);
        }
    }
}
