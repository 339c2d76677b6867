package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

/**
 * Printer error reports (55 55 DB 01 code chk AA AA) turned into SDK error codes. The printer's
 * code is the category of ErrorCode, so code n becomes n << 8 (1, cover open, gives 0x0100).
 */
public class DataProcess {

    /** Codes the current print task tolerates (e.g. 0x0A while a page prints). */
    private static volatile byte[] ignoredErrors = new byte[0];

    public static void setIgnoredErrors(byte[] errors) {
        ignoredErrors = errors == null ? new byte[0] : errors;
    }

    /**
     * SDK error code for a printer fault code, 0 for a code that is not a printer fault.
     */
    public static int getCallBackErrorCode(byte code) {
        int value = ByteUtil.byte2int(code);
        if ((value >= 0x01 && value <= 0x10) || (value >= 0x1B && value <= 0x1D)) {
            return value << 8;
        }
        return 0;
    }

    /**
     * The SDK error code of the first error report in data: 0 when there is none or its code is
     * ignored, 65280 (unknown) for a code that is not a printer fault.
     */
    public static int parseException(byte[] data) {
        int index = DataResloveUtil.getByteIndexOf(data, Command.PRINTER_STATUS_ERROR_HEAD);
        if (index == -1 || data.length <= index + 4) {
            return 0;
        }
        byte code = data[index + 4];
        for (byte ignored : ignoredErrors) {
            if (ignored == code) {
                return 0;
            }
        }
        int errorCode = getCallBackErrorCode(code);
        return errorCode != 0 ? errorCode : 65280;
    }
}
