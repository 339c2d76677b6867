// Stand-in for Datalogic's EVL decoding library: its error.
package com.datalogic.iptech.evl.utils;

public class EVLException extends Exception {
    public EVLException(String message) {
        super(message);
    }
}
