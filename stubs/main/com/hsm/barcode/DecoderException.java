// Stand-in for Honeywell's decoder library: its error (5 = timeout, 11 = cancelled, 6 = no image).
package com.hsm.barcode;

public class DecoderException extends Exception {
    private final int errorCode;

    public DecoderException(int errorCode) {
        super("decoder error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
