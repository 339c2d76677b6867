package com.melbebex.www.jcprintersdk.bean;

import java.util.List;

public class RfidParameterResult extends BaseResult {
    public List<RfidParameter> data;

    public RfidParameterResult() {
    }

    public RfidParameterResult(int code) {
        super(code);
    }

    /**
     * The RFID data of one consumable (label roll or ribbon) in the printer.
     */
    public static class RfidParameter {
        public int state;
        public int allPaperMetres;
        public int usedPaperMetres;
        public String serialNumber;
        public String barCode;
        public int rfidCapacity;
        public Long classCode;
        public int type;
        public String uuid;
        public String uuid2;
    }
}
