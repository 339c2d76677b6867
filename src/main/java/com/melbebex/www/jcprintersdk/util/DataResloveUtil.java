package com.melbebex.www.jcprintersdk.util;

/**
 * Byte-array search used to find a reply head in what the printer sent.
 */
public class DataResloveUtil {

    /**
     * Index of the first occurrence of pattern in data, or -1.
     */
    public static int getByteIndexOf(byte[] data, byte[] pattern) {
        if (data == null || pattern == null || pattern.length == 0) {
            return -1;
        }
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
