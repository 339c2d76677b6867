// Stand-in for HMS Scan Kit: one read code (its text and zxing format).
package com.huawei.hms.ml.scan;

public class HmsScan {
    public final String originalValue;
    public final String format;

    public HmsScan(String originalValue, String format) {
        this.originalValue = originalValue;
        this.format = format;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
