package com.melbebex.www.jcprintersdk.bean;

import java.util.List;

public class PrinterPropertyResult extends BaseResult {
    public boolean isSupportLocalTemplate;
    public boolean isSupportTemplateLog;
    public int maxTemplateCount;
    public List<KeyProperty> keyPropertys;

    public PrinterPropertyResult() {
    }

    public PrinterPropertyResult(int code) {
        super(code);
    }

    /**
     * A key of the printer and the functions (1-based) it can be set to.
     */
    public static class KeyProperty {
        public int keyIndex;
        public List<Integer> functionSupport;
    }
}
