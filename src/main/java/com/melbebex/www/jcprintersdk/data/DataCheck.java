/*
 * Decodes printer response bytes into values the SDK reports, and runs the handshake that waits
 * for the printer to accept print data. Most parsers take a raw buffer and find a frame by its
 * two-byte head and command byte. They confirm its XOR check byte and two-byte tail, then read
 * fields at fixed or length-prefixed offsets, and return sentinels such as -1, -2 or -3 when the
 * buffer holds no valid frame, a busy marker or a not-supported marker. The check-data methods
 * write a request, read 20-byte replies and loop until an accept frame arrives, throwing
 * JCPrinter.PrinterException on a reported error, a stream failure or when the rounds run out. The
 * heartbeat parsers compare most decoded statuses with the shared Constant.heartStatus, store the
 * new value and raise a GlobalCallback event only on change, so each call depends on the state
 * earlier calls left behind.
 */
package com.melbebex.www.jcprintersdk.data;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.OnBluetoothModuleUpdateStatus;
import com.melbebex.www.jcprintersdk.bean.OnCoverStatus;
import com.melbebex.www.jcprintersdk.bean.OnCutterStatus;
import com.melbebex.www.jcprintersdk.bean.OnElectricity;
import com.melbebex.www.jcprintersdk.bean.OnErrorFrameCount;
import com.melbebex.www.jcprintersdk.bean.OnLightingErrorCode;
import com.melbebex.www.jcprintersdk.bean.OnPaperRfidStatus;
import com.melbebex.www.jcprintersdk.bean.OnPaperStatus;
import com.melbebex.www.jcprintersdk.bean.OnRibbonRfidStatus;
import com.melbebex.www.jcprintersdk.bean.OnRibbonStatus;
import com.melbebex.www.jcprintersdk.bean.OnUpdateStatus;
import com.melbebex.www.jcprintersdk.bean.OnVoltageState;
import com.melbebex.www.jcprintersdk.bean.OnWifiModuleUpdateStatus;
import com.melbebex.www.jcprintersdk.bean.OnWifiRssi;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.canstant.Constant;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Frames handled here have the layout 0x55 0x55, command byte, body length n, n body bytes, XOR
 * check byte, 0xAA 0xAA, so a frame is n + 7 bytes long. The check byte is the XOR of the command
 * byte, the length byte and every body byte: the frame 55 55 C 02 B0 B1 X AA AA is valid only if X
 * equals C ^ 02 ^ B0 ^ B1.
 */
public class DataCheck {
    public static final int END_PAGE_PRINT = 1;
    private static final String TAG = "DataCheck";
    /**
     * Counts write-and-read rounds in the repeatCheckData loops before they give up with error
     * 5643; it is a number of iterations, not milliseconds.
     */
    private static final int TIME_OUT = 50;
    /**
     * Limit on rounds without any reply in the resend-aware repeatCheckData; reaching it throws
     * error 5632.
     */
    private static final int REPEAT_REQUEST_COUNTS = 10;

    public static boolean sAllowReportException = true;

    /**
     * Reads whatever is already waiting on the stream into catchStream, filling at most its
     * length. The content is kept only when the buffer holds both a 0x55 0x55 head and an 0xAA
     * 0xAA tail somewhere. Otherwise, or when nothing is available, every byte of catchStream is
     * set to zero, so callers get either a buffer that may contain a frame or an all-zero one.
     */
    public static void clearCatchStream(InputStream inputStream, byte[] catchStream) throws IOException {
        int length = catchStream.length;
        if (inputStream.available() > 0) {
            inputStream.read(catchStream);
            byte[] beging = {(byte) 0xaa, (byte) 0xaa};
            byte[] head = {0x55, 0x55};
            // Both markers must be present; a head without a tail, or a tail without a head, is
            // treated as noise and discarded.
            if (!isContainData(catchStream, head) || !isContainData(catchStream, beging)) {
                for (int i = 0; i < length; i++) {
                    catchStream[i] = 0;
                }
            }

        } else {
            for (int i = 0; i < length; i++) {
                catchStream[i] = 0;
            }
        }
    }

    /**
     * Looks for a complete frame that begins with the prefix sl and is bodyLegth bytes long in
     * total, checking its XOR byte and 0xAA 0xAA tail. It returns true for the first start
     * position that passes, and false when il is empty, bodyLegth is zero or no position passes.
     */
    public static boolean isContainData(byte[] il, byte[] sl, int bodyLegth) {
        int len = il.length;
        int SlLength = sl.length;
        if (len == 0 || bodyLegth == 0) {
            return false;
        } else {
            boolean isEqual = false;
            for (int i = 0; i < len; i++) {
                // A start position needs bodyLegth bytes from i to the end of il, so a frame cut
                // off by the end of the buffer is never matched.
                if (il[i] == sl[0] && i + bodyLegth <= len) {
                    for (int j = 1; j < SlLength; j++) {
                        if (il[i + j] == sl[j]) {
                            if (j == SlLength - 1) {
                                isEqual = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (isEqual) {
                        // With sl = 55 55 C and bodyLegth = n + 7, a is n + 2, which covers the
                        // command byte, the length byte and n body bytes; the XOR starts at
                        // il[start_temp - 1], the last byte of sl. For n = 2, bodyLegth is 9: the
                        // XOR runs over the four bytes from i + 2, the check byte is read at i + 6
                        // and the tail at i + 7 and i + 8.
                        int a = bodyLegth - SlLength - 2;
                        int start_temp = i + SlLength;
                        int end_temp = start_temp + a;
                        byte tempCheckData = il[start_temp - 1];
                        for (int k = 1; k < a; k++) {
                            tempCheckData = (byte) (tempCheckData ^ il[start_temp - 1 + k]);
                        }
                        byte check = il[end_temp - 1];
                        if (tempCheckData == check) {
                            // A wrong check byte or tail moves on to the next start position
                            // instead of ending the search.
                            int flag1 = il[end_temp];
                            if (flag1 == (byte) 0xaa) {
                                flag1 = il[end_temp + 1];
                                if (flag1 == (byte) 0xaa) {
                                    return true;
                                } else continue;
                            } else {
                                continue;
                            }

                        } else continue;

                    } else {
                        continue;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Reads a one-byte parameter reply for the parameter whose command word is
     * Command.GET_PARAMETER_COMMAND_WORD[command]. It returns -3 if the buffer contains the
     * not-supported marker and -2 if it contains the busy marker; the busy test runs only when the
     * not-supported marker is absent. Otherwise it returns the body byte of the first valid
     * eight-byte frame with the matching command byte, or -1 when there is none.
     */
    public static int checkPrinterInfo(int command, byte[] bytePrinterInfo) {
        int length = bytePrinterInfo.length;
        // The scan works on a copy, so bytePrinterInfo itself is not changed here.
        byte[] childBytePrinterInfo = new byte[length];
        System.arraycopy(bytePrinterInfo, 0, childBytePrinterInfo, 0, bytePrinterInfo.length);
        if (!isContainDataNotSupport(childBytePrinterInfo)) {
            if (isContainDataBusy(childBytePrinterInfo)) {
                return -2;
            }
        } else {
            return -3;
        }

        for (int i = 0; i < length; i++) {
            // A frame with a one-byte body spans i to i + 7. Once i + 7 reaches the end, no
            // complete frame can start, so the method returns -1 at that point instead of reading
            // past the array.
            if ((i + 7) >= length) {
                return -1;
            }
            // The tail is tested at the fixed offsets 6 and 7, so only frames whose body is
            // exactly one byte can match here.
            if ((byte) 0x55 == childBytePrinterInfo[i]
                    && childBytePrinterInfo[i + 1] == (byte) 0x55 // 帧头
                    && childBytePrinterInfo[i + 6] == (byte) 0xaa && childBytePrinterInfo[i + 7] == (byte) 0xaa) // 帧尾

            {

                // getCheckData gives the XOR over command, length and body for the frame at i, or
                // -1 when the length byte claims more bytes than the buffer holds.
                int checkData = getCheckData(childBytePrinterInfo, i);

                if (childBytePrinterInfo[i + 2] == Command.GET_PARAMETER_COMMAND_WORD[command]
                        && checkData == childBytePrinterInfo[i + 5]) {
                    return (int) childBytePrinterInfo[i + 4];
                }
            }
        }

        return -1;
    }

    /**
     * Plain subsequence search: true if exceptionData appears anywhere in bytePrinterInfo as
     * consecutive bytes, false for null or empty data or an empty pattern. For example {0x00,
     * 0x55, 0x55, 0x01} contains {0x55, 0x55}, starting at index 1.
     */
    public static boolean isContainData(byte[] bytePrinterInfo, byte[] exceptionData) {
        if (bytePrinterInfo == null || bytePrinterInfo.length == 0) {
            return false;
        }
        int len = bytePrinterInfo.length;
        int exceptionDataLength = exceptionData.length;
        if (len == 0 || exceptionDataLength == 0) {
            return false;
        } else {
            for (int i = 0; i < len; i++) {
                if (bytePrinterInfo[i] == exceptionData[0]) {
                    // Once the pattern no longer fits between i and the end, no later start can
                    // fit either, so the scan stops instead of reading past the array.
                    if (i + exceptionDataLength > len) {
                        //遍历到数据末尾了
                        break;
                    }

                    int j = 1;
                    for (; j < exceptionDataLength; j++) {
                        if (bytePrinterInfo[i + j] != exceptionData[j]) {
                            break;
                        }
                    }
                    if (j == exceptionDataLength) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 只匹配帧头，bodyLength 为数据中至少剩余的长度
    public static boolean isContainDataHead(byte[] data, byte[] head, int bodyLength) {
        // Returns true at the first index where head matches and at least bodyLength bytes remain,
        // counting from that index; no check byte or tail is examined. For example, with head 55
        // 55 and bodyLength 9, a head at index 3 of a 10-byte buffer is rejected because only 7
        // bytes remain from there.
        int len = data.length;
        int headLength = head.length;
        if (len == 0 || bodyLength == 0) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (data[i] == head[0] && i + bodyLength <= len) {
                for (int j = 1; j < headLength && data[i + j] == head[j]; j++) {
                    if (j == headLength - 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 匹配帧头后按长度字节校验异或值与帧尾
    public static boolean isContainVariableData(byte[] data, byte[] head) {
        // The frame at the first position where head matches decides the result: whether it passes
        // or fails, any later frame in data is not examined. The length byte n follows head, and
        // the frame is expected to end at i + n + 6.
        if (data == null || head == null) {
            return false;
        }
        int len = data.length;
        int headLength = head.length;
        for (int i = 0; i < len; i++) {
            if (data[i] != (byte) 0x55) {
                continue;
            }
            int lengthIndex = i + headLength;
            if (lengthIndex + 1 >= len) {
                continue;
            }
            int j = 0;
            for (; j < headLength; j++) {
                if (data[i + j] != head[j]) {
                    break;
                }
            }
            if (j < headLength) {
                continue;
            }
            // bodyEnd is i + n and the tail sits at bodyEnd + 5 and bodyEnd + 6, so the buffer
            // must hold at least bodyEnd + 7 bytes, otherwise the result is false.
            int bodyEnd = ByteUtil.byte2int(data[lengthIndex]) + i;
            if (len < bodyEnd + 7) {
                return false;
            }
            List<Byte> checkBytes = new ArrayList<>();
            // Collects n + 3 bytes starting at i + 2: with a three-byte head these are the command
            // byte, the length byte, n body bytes and the check byte. The first n + 2 are XORed
            // and compared with the last. For n = 1, bytes i + 2 to i + 5 are collected, i + 5 is
            // the check byte and the tail is at i + 6 and i + 7.
            for (int k = 0; k < bodyEnd - i + 3; k++) {
                int index = k + i + 2;
                if (index >= data.length) {
                    break;
                }
                checkBytes.add(data[index]);
            }
            byte checkData = 0;
            for (int k = 0; k < checkBytes.size() - 1; k++) {
                checkData = (byte) (checkData ^ checkBytes.get(k));
            }
            if (checkData != checkBytes.get(checkBytes.size() - 1)) {
                return false;
            }
            return data[bodyEnd + 5] == (byte) 0xaa && data[bodyEnd + 6] == (byte) 0xaa;
        }
        return false;
    }

    /**
     * Computes the check value for the frame starting at i: the XOR of the command byte at i + 2,
     * the length byte at i + 3 and the n body bytes after it, where n is the length byte. It
     * returns -1 unless n is smaller than the number of bytes from i + 3 to the end. For example,
     * 55 55 01 01 07 gives 0x01 ^ 0x01 ^ 0x07 = 0x07.
     */
    public static int getCheckData(byte[] data, int i) {
        byte tempCheckData = (byte) (data[i + 2] ^ data[i + 3]);
        if (data[i + 3] < data.length - 3 - i) {
            for (int k = 1; k <= data[i + 3]; k++) {
                tempCheckData = (byte) (tempCheckData ^ data[i + 3 + k]);
            }
        } else {
            return -1;
        }

        return tempCheckData;
    }

    /**
     * Combines one or two bytes into a big-endian 16-bit value, taking a single byte as the high
     * byte: {0x02} gives 512 and {0x02, 0x01} gives 513. Null or any other length gives -1.
     */
    public static int checkPrinterType(byte[] bytePrinterType) {
        if (bytePrinterType == null) {
            return -1;
        }
        int length = bytePrinterType.length;
        if (length == 1) {
            return ByteUtil.byte2int(bytePrinterType[0]) * 256;
        } else if (length == 2) {
            return ByteUtil.byte2int(bytePrinterType[0]) * 256 + ByteUtil.byte2int(bytePrinterType[1]);
        } else {
            return -1;
        }
    }


    /**
     * Accepts only a two-byte field and returns "-1" for any other length; the decoding and its
     * isHex rule are in getWareVersion.
     */
    public static String checkPrinterHardWareVersion(byte[] bytePrinterHardWareVersion, boolean isHex) {
        if (bytePrinterHardWareVersion.length != 2) {
            return "-1";
        } else {
            return getWareVersion(bytePrinterHardWareVersion, isHex);
        }
    }

    /**
     * Same two-byte rule as the hardware version; both share getWareVersion.
     */
    public static String checkPrinterSoftWareVersion(byte[] bytePrinterSoftWareVersion, boolean isHex) {
        if (bytePrinterSoftWareVersion.length != 2) {
            return "-1";
        } else {
            return getWareVersion(bytePrinterSoftWareVersion, isHex);
        }
    }

    /**
     * Formats a two-byte version. With isHex the bytes form one big-endian number divided by 100,
     * so {0x01, 0x2C} = 300 gives "3.00". Without isHex the first byte is the whole part and the
     * second the hundredths, so {3, 5} gives "3.05". The English locale fixes '.' as the decimal
     * point, exactly two fraction digits are written, and since the largest results are 655.35 and
     * 257.55 no grouping separator appears.
     */
    private static String getWareVersion(byte[] data, boolean isHex) {
        if (data == null || data.length != 2) {
            return "-1";
        }
        double prinerEdition;
        if (isHex) {
            prinerEdition = (ByteUtil.byte2int(data[0]) * 256 + ByteUtil.byte2int(data[1])) / 100.0;
        } else {
            prinerEdition = ByteUtil.byte2int(data[0]) + ByteUtil.byte2int(data[1]) / 100.0;
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(prinerEdition);
    }

    /**
     * Requires data to be exactly five bytes (otherwise "-1") and byteLength to be 4 or 5
     * (otherwise IllegalArgumentException). It then writes the first byteLength bytes as
     * upper-case hex, two digits each.
     */
    @Deprecated
    public static String checkPrinterSn(byte[] data, int byteLength) {
        if (data.length != 5) {
            return "-1";
        }

        if (byteLength != 4 && byteLength != 5) {
            throw new IllegalArgumentException("byteLength only can be 4 or 5");
        }

        // OR-ing 0xFFFFFF00 into the masked byte makes toHexString always return eight characters,
        // so substring(6) keeps exactly two digits including a leading zero: 0x0A becomes
        // "ffffff0a" and then "0a".
        String str = Integer.toHexString(data[0] & 0xFF | 0xFFFFFF00).substring(6)
                + Integer.toHexString(data[1] & 0xFF | 0xFFFFFF00).substring(6)
                + Integer.toHexString(data[2] & 0xFF | 0xFFFFFF00).substring(6)
                + Integer.toHexString(data[3] & 0xFF | 0xFFFFFF00).substring(6);
        if (byteLength == 5) {
            str += Integer.toHexString(data[4] & 0xFF | 0xFFFFFF00).substring(6);
        }

        return str.toUpperCase();
    }

    /**
     * Chooses the serial format by buffer length. Fewer than four bytes give "-1". With isTime2,
     * or with exactly four bytes, the result is the first four bytes as upper-case hex. Eight or
     * more bytes are returned as text through checkPrinterSnStr, and five to seven bytes give the
     * first five as hex. An exception inside the try block also yields "-1".
     */
    public static String checkPrinterSn(byte[] data, boolean isTime2) {
        int byteLength = data.length;
        if (byteLength < 4) {
            return "-1";
        }

        String sn = Integer.toHexString(data[0] & 0xFF | 0xFFFFFF00).substring(6)
                + Integer.toHexString(data[1] & 0xFF | 0xFFFFFF00).substring(6)
                + Integer.toHexString(data[2] & 0xFF | 0xFFFFFF00).substring(6)
                + Integer.toHexString(data[3] & 0xFF | 0xFFFFFF00).substring(6);

        if(isTime2)
            return sn.toUpperCase();
        try {
            if (byteLength == 4)
                return sn.toUpperCase();
            else if(byteLength >=8)
                return checkPrinterSnStr(data);
            else {
                String str = sn + Integer.toHexString(data[4] & 0xFF | 0xFFFFFF00).substring(6);
                return str.toUpperCase();
            }
        }catch (Exception e){
            return "-1";
        }
    }

    /**
     * Decodes with the platform default charset and keeps every byte of data, including any zero
     * bytes at the end.
     */
    public static String checkPrinterSnStr(byte[] data) {
        return new String(data);
    }

    /**
     * Builds a PrinterInfo from the body of the printer-information frame. The body must hold at
     * least ten bytes: two for the hardware version, two for the software version, two for the
     * print head width, then accuracy, alignment and two RFID flags. When the body is shorter or
     * the head is absent, only isSupportGetPrinterInfo is set, to -1; success sets it to 0.
     */
    public static PrinterInfo checkPrinterInformation(byte[] data, boolean isHex) {
        PrinterInfo info = new PrinterInfo();
        byte[] bodyData = parseContainHeadData(data, Command.GET_PRINTER_INFORMATION_SUCCESS_HEAD);

        // The extra head test is needed because parseContainHeadData returns a zero-filled 40-byte
        // array, not null, when no head matches, and that array alone would pass the length test.
        if(bodyData== null||bodyData.length<10||!isContainData(data, Command.GET_PRINTER_INFORMATION_SUCCESS_HEAD)){
            info.setIsSupportGetPrinterInfo(-1);
            return info;
        }

        byte[] printerHardwareVersion = new byte[2];
        System.arraycopy(bodyData, 0, printerHardwareVersion, 0, printerHardwareVersion.length);
        info.setPrinterHardwareVersion(getWareVersion(printerHardwareVersion, isHex));

        byte[] printerSoftwareVersion = new byte[2];
        System.arraycopy(bodyData, 2, printerSoftwareVersion, 0, printerSoftwareVersion.length);
        info.setPrinterSoftwareVersion(getWareVersion(printerSoftwareVersion, isHex));

        byte[] printerHeadWidth = new byte[2];
        System.arraycopy(bodyData, 4, printerHeadWidth, 0, printerHeadWidth.length);
        info.setPrinterHeadWidth(printerHeadWidth[0] * 256 + ByteUtil.byte2int(printerHeadWidth[1]));

        info.setPrintingAccuracy(ByteUtil.byte2int(bodyData[6]));
        info.setPrintHeadAlignment(ByteUtil.byte2int(bodyData[7]));
        // Each flag is true only for the exact value 0x01; any other byte reads as false.
        info.setSupportRfid(bodyData[8] == 0x01);
        info.setPrinterSupportrWriteRfid(bodyData[9] == 0x01);
        info.setIsSupportGetPrinterInfo(0);
        return info;
    }

    /**
     * Accepts exactly six bytes and joins each one, as written by ByteUtil.toHex and upper-cased,
     * with ':' between them. Null or any other length gives an empty string.
     */
    public static String checkPrinterMacAddress(byte[] data) {
        if (data == null) {
            return "";
        }
        int length = data.length;
        if (length != 6) {
            return "";
        }
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < length; i++) {
            temp.append(ByteUtil.toHex(data[i]).toUpperCase());
            // Breaking on the last byte keeps a colon from being appended after it.
            if (i == (length - 1)) {
                break;
            } else temp.append(":");
        }
        return temp.toString();
    }

    /**
     * Maps an RFID query reply to a result map. A success head together with the illegal-parameter
     * marker gives the fail placeholders with RfidDefaultState -1; a success head alone is decoded
     * by parseContainRfidHeadData with command byte 27. Without the success head, the
     * not-supported marker gives -3, the busy marker -2 and anything else -1; the not-supported
     * test runs before the busy test.
     */
    public static HashMap<String, Object> checkPrinterRfidParameter(byte[] data) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (isContainData(data, Command.QUERY_RFID_SUCCESS_HEAD)) {
            if (isContainData(data, Command.ILLEGAL_RFID_PARAMETER)) {
                setFailData(hashMap);
                hashMap.put("RfidDefaultState", -1);
            } else {
                return parseContainRfidHeadData(data, (byte) 27);
            }
        } else {
            if (isContainDataNotSupport(data)) {
                setFailData(hashMap);
                hashMap.put("RfidDefaultState", -3);
            } else {
                if (isContainDataBusy(data)) {
                    setFailData(hashMap);
                    hashMap.put("RfidDefaultState", -2);
                } else {
                    setFailData(hashMap);
                    hashMap.put("RfidDefaultState", -1);
                }
            }
        }
        return hashMap;
    }

    /**
     * Same decision tree as checkPrinterRfidParameter, but it matches the second query's success
     * head and illegal marker and decodes the frame with command byte 29.
     */
    public static HashMap<String, Object> checkPrinterRfidParameter2(byte[] data) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (isContainData(data, Command.QUERY_RFID2_SUCCESS_HEAD)) {
            if (isContainData(data, Command.ILLEGAL_RFID2_PARAMETER)) {
                setFailData(hashMap);
                hashMap.put("RfidDefaultState", -1);
            } else {
                return parseContainRfidHeadData(data, (byte) 29);
            }
        } else {
            if (isContainDataNotSupport(data)) {
                setFailData(hashMap);
                hashMap.put("RfidDefaultState", -3);
            } else {
                if (isContainDataBusy(data)) {
                    setFailData(hashMap);
                    hashMap.put("RfidDefaultState", -2);
                } else {
                    setFailData(hashMap);
                    hashMap.put("RfidDefaultState", -1);
                }
            }
        }
        return hashMap;
    }

    /**
     * Reads the RFID read counters. Busy is tested first (-2), then not-supported (-3), and a
     * missing frame or a body other than four bytes gives -1 for all three keys. Otherwise
     * RfidDefaultState is 0 and both counters are big-endian 16-bit values: body 00 64 00 5A gives
     * 100 total and 90 successful reads.
     */
    public static HashMap<String, Object> getPrinterRfidSuccessTimes(byte[] data) {
        HashMap<String, Object> hashMap = new HashMap<>(3);

        if (isContainDataBusy(data)) {
            hashMap.put("RfidDefaultState", -2);
            hashMap.put("RfidReadTotalNumber", -1);
            hashMap.put("RfidReadSuccessNumber", -1);
            return hashMap;
        }

        if (isContainDataNotSupport(data)) {
            hashMap.put("RfidDefaultState", -3);
            hashMap.put("RfidReadTotalNumber", -1);
            hashMap.put("RfidReadSuccessNumber", -1);
            return hashMap;
        }

        byte[] contentData = parseContainHeadData(data, Command.GET_PRINTER_RFID_SUCCESS_TIMES_HEADER);
        if (contentData == null) {
            hashMap.put("RfidDefaultState", -1);
            hashMap.put("RfidReadTotalNumber", -1);
            hashMap.put("RfidReadSuccessNumber", -1);
            return hashMap;
        }
        // The exact-length test also rejects the zero-filled 40-byte array that
        // parseContainHeadData returns when no head matches.
        if (contentData.length != 4) {
            hashMap.put("RfidDefaultState", -1);
            hashMap.put("RfidReadTotalNumber", -1);
            hashMap.put("RfidReadSuccessNumber", -1);
            return hashMap;
        }
        hashMap.put("RfidDefaultState", 0);
        hashMap.put("RfidReadTotalNumber", ByteUtil.byte2int(contentData[0]) * 256 + ByteUtil.byte2int(contentData[1]));
        hashMap.put("RfidReadSuccessNumber", ByteUtil.byte2int(contentData[2]) * 256 + ByteUtil.byte2int(contentData[3]));

        return hashMap;
    }

    /**
     * Finds the first 55 55 commandType sequence, trims data to start there, validates the frame's
     * check byte and tail, and passes the trimmed buffer to getRfidData. If the sequence is absent
     * it returns the fail placeholders without an RfidDefaultState entry; every other failure adds
     * RfidDefaultState -1.
     */
    private static HashMap<String, Object> parseContainRfidHeadData(byte[] data,byte commandType) {
        byte[] searchByte = {(byte) 0x55, (byte) 0x55, commandType};
        int indexCmd = DataResloveUtil.getByteIndexOf(data, searchByte);
        if (indexCmd == -1) {
            HashMap<String, Object> resultNull = new HashMap<>();
            setFailData(resultNull);
            return resultNull;
        }
        //去除无效的数据
        byte[] tmpBytes = Arrays.copyOfRange(data, indexCmd, data.length);

        // After trimming, the head sits at index 0, so the offsets in getRfidData count from the
        // frame start.
        int byteLength = tmpBytes.length;
        byte[] mData = new byte[byteLength];
        System.arraycopy(tmpBytes, 0, mData, 0, tmpBytes.length);

        int bodyLength = 0;
        //在接收到的有效数据mData中找报头
        for (int i = 0; i < byteLength; i++) {
            if (mData[i] == (byte) 0x55
                    && (i + 4 < byteLength)
                    && mData[i + 1] == (byte) 0x55
                    && mData[i + 2] == commandType) {
                // bodyLength is reassigned only where the head matches; at other positions it
                // keeps the value found earlier.
                bodyLength = ByteUtil.byte2int(mData[i + 3]);
            }

            // On the first pass i is 0 and the head is there, so bodyLength stays 0 only when
            // fewer than five bytes remain or the length byte is 0, and the method then returns
            // the -1 result.
            if (bodyLength == 0) {
                HashMap<String, Object> resultNull = new HashMap<>();
                setFailData(resultNull);
                resultNull.put("RfidDefaultState", -1);
                return resultNull;
            }

            // The whole frame, bodyLength + 7 bytes from i, must lie inside the buffer before any
            // of it is read.
            if ((mData[i] == (byte) 0x55) && (i + 7 + bodyLength <= byteLength)) {
                /*异或校验段开始的地址*/
                int a = i + 2;
                /*长度字节的地址*/
                int b = i + 3;
                byte checkBodyTemp = mData[a];
                /*异或校验计算的取值范围*/
                int temp = bodyLength + 2;
                // temp = bodyLength + 2 bytes are XORed from i + 2: command, length and body. The
                // check byte is then at i + bodyLength + 4 and the tail at i + bodyLength + 5 and
                // i + bodyLength + 6; for bodyLength 20 the check byte is at i + 24.
                for (int j = 1; j < temp; j++) {
                    checkBodyTemp = (byte) (checkBodyTemp ^ mData[a + j]);
                }
                byte checkBody = mData[b + temp - 1];
                if (checkBodyTemp == checkBody) {
                    int flag1 = mData[b + temp];
                    if (flag1 == (byte) 0xaa) {
                        flag1 = mData[b + temp + 1];
                        if (flag1 == (byte) 0xaa) {
                            // getRfidData decodes from index 0 of mData, not from i.
                            return getRfidData(mData);
                        }
                    }
                }
            }
        }
        HashMap<String, Object> resultNull = new HashMap<>();
        setFailData(resultNull);
        resultNull.put("RfidDefaultState", -1);
        return resultNull;
    }

    /**
     * Decodes an RFID frame that starts at index 0. The fields are an 8-byte UUID, a
     * length-prefixed bar code, a length-prefixed batch number, two-byte total and used metres and
     * one consumables-type byte, then capacity, a second UUID and a class code, each read only
     * when the body extends past the previous field. Strings use the platform default charset.
     * Optional fields absent from the body stay "", -3 and -3L, which differs from the -1
     * placeholders of setFailData, and RfidDefaultState is set to 0.
     */
    private static HashMap<String, Object> getRfidData(byte[] mData) {
        int byteLength = mData.length;
        byte[] data = new byte[byteLength];
        System.arraycopy(mData, 0, data, 0, mData.length);
        HashMap<String, Object> rfidData = new HashMap<>();
        //数据段长度
        byte bodyLength = data[3];
        //uuid 8 Bytes
        byte[] rfidUuid = new byte[8];
        // The UUID occupies indexes 4 to 11. The body length at index 3 places the last body byte
        // at bodyLength + 3, which the optional-field tests below compare against.
        int j = 4;
        for (int i = 0; i < 8; i++) {
            rfidUuid[i] = data[j];
            j++;
        }
        rfidData.put("RfidUuid", ByteUtil.toHex(rfidUuid));

        //bar code string
        int barCodeLength = ByteUtil.byte2int(data[j]);
        j++;
        byte[] rfidBarCode = new byte[barCodeLength];
        int k = 0;
        for (int i = j; i < (barCodeLength + j); i++) {
            rfidBarCode[k] = data[i];
            k++;
        }
        rfidData.put("RfidBarCode", new String(rfidBarCode));

        j = j + barCodeLength;
        //batch string
        int batchSerialNumberLength = ByteUtil.byte2int(data[j]);
        j++;
        // Worked layout: with a two-byte bar code and a three-byte batch number, the bar code
        // length is at 12, the bar code at 13 to 14, the batch length at 15 and the batch at 16 to
        // 18. That makes endIndex 19, total metres 19 to 20, used metres 21 to 22 and the
        // consumables type at 23.
        int endIndex = j + batchSerialNumberLength;
        byte[] rfidBatchSerialNumber = new byte[batchSerialNumberLength];
        k = 0;
        for (int i = j; i < endIndex; i++) {
            rfidBatchSerialNumber[k] = data[i];
            k++;
        }
        rfidData.put("RfidBatchSerialNumber", new String(rfidBatchSerialNumber));

        j = j + batchSerialNumberLength;
        //至少有五个字节
        int rfidAllPaperMetresHignPosition = endIndex;
        int rfidAllPaperMetresLowPosition = endIndex + 1;
        int rfidAllPaperMetres = ByteUtil.byte2int(data[rfidAllPaperMetresHignPosition]) * 256 + ByteUtil.byte2int(data[rfidAllPaperMetresLowPosition]);
        rfidData.put("RfidAllPaperMetres", rfidAllPaperMetres);
        // j is moved in step with endIndex so that after both two-byte fields it points at the
        // consumables-type byte.
        j = j + 2;

        int rfidUsedPaperMetresHignPosition = endIndex + 2;
        int rfidUsedPaperMetresLowPosition = endIndex + 3;
        int rfidUsedPaperMetres = ByteUtil.byte2int(data[rfidUsedPaperMetresHignPosition]) * 256 + ByteUtil.byte2int(data[rfidUsedPaperMetresLowPosition]);
        rfidData.put("RfidUsedPaperMetres", rfidUsedPaperMetres);

        j = j + 2;
        int rfidConsumablesType = ByteUtil.byte2int(data[j]);
        rfidData.put("RfidConsumablesType", rfidConsumablesType);
        rfidData.put("RfidUuid2","");
        rfidData.put("RfidCapacity",-3);
        rfidData.put("ClassCode",-3L);

        // More body follows the type byte only when its index j is below bodyLength + 3. In the
        // example above, a 20-byte body ends at index 23, so capacity and the later fields keep
        // their defaults.
        if((bodyLength + 3)-j > 0){
            // Capacity is the big-endian pair right after the type byte, and j is then left on its
            // low byte.
            int rfidCapacityHighPostion = j + 1;
            int rfidCapacityLowPostion = j + 2;
            int rfidCapacity = ByteUtil.byte2int(data[rfidCapacityHighPostion]) * 256 + ByteUtil.byte2int(data[rfidCapacityLowPostion]);
            rfidData.put("RfidCapacity",rfidCapacity);
            j = rfidCapacityLowPostion;

            if((bodyLength + 3)-j > 0){
                // The second UUID is the eight bytes after the capacity; j + 9 leaves j on the
                // first class-code byte.
                byte[] copyOfRange = Arrays.copyOfRange(data, j + 1, j + 9);
                rfidData.put("RfidUuid2",ByteUtil.toHex(copyOfRange));
                j = j + 9;

                if((bodyLength + 3)-j > 0){
                    // ClassCode is the four bytes from j, combined by
                    // ByteUtil.byteArray2LongUnsign into a long.
                    byte[] copyOfRangeClassCode = Arrays.copyOfRange(data, j, j + 4);
                    rfidData.put("ClassCode",ByteUtil.byteArray2LongUnsign(copyOfRangeClassCode));
                }
            }
        }


        rfidData.put("RfidDefaultState", 0);
        return rfidData;

    }


    /**
     * Returns the body of the first frame whose head is 55 55 followed by commandType[2] and whose
     * check byte and tail are valid; only the third byte of commandType is compared with the data.
     * It returns null when a matching head has length byte 0. When no frame validates, it returns
     * a zero-filled array: 40 bytes if no head matched, otherwise sized to the last matched head's
     * length byte. Callers must therefore check the content or length themselves.
     */
    public static byte[] parseContainHeadData(byte[] data, byte[] commandType) {
        int byteLength = data.length;
        int headerByteLength = commandType.length;

        byte[] bodyData = new byte[40];
        //在接收到的有效数据data中找报头
        for (int i = 0; i < byteLength; i++) {
            if (data[i] == (byte) 0x55
                    && (i + headerByteLength + 1 < byteLength)
                    && data[i + 1] == (byte) 0x55
                    && data[i + 2] == commandType[2]) {
                int bodyContentLength = ByteUtil.byte2int(data[i + 3]);
                if (bodyContentLength == 0) {
                    return null;
                } else {
                    bodyData = new byte[bodyContentLength];
                }

                // With a three-byte head and length n, the XOR covers temp = n + 2 bytes from i +
                // 2. The check byte is at i + n + 4, the tail at i + n + 5 and i + n + 6, and the
                // body is copied from i + 4. For n = 4 the frame is 11 bytes and the body runs
                // from i + 4 to i + 7.
                int frameLength = bodyContentLength + 7;
                // A frame cut off by the end of the buffer is skipped and the scan goes on from
                // the next byte.
                if (i + frameLength <= byteLength) {
                    int start = i + headerByteLength - 1;
                    byte checkBodyTemp = data[start];
                    int temp = frameLength - headerByteLength - 2;
                    for (int j = 1; j < temp; j++) {
                        checkBodyTemp = (byte) (checkBodyTemp ^ data[start + j]);
                    }

                    int position = i + headerByteLength + temp;
                    byte checkBody = data[position - 1];
                    if (checkBodyTemp == checkBody) {
                        if (data[position] == (byte) 0xaa) {
                            if (data[position + 1] == (byte) 0xaa) {
                                for (int j = 0; j < bodyContentLength; j++) {
                                    bodyData[j] = data[i + headerByteLength + 1 + j];
                                }
                                return bodyData;
                            }
                        }
                    }
                }
            }
        }
        return bodyData;
    }

    /**
     * Fills the map with placeholders: empty strings for the text fields and -1 for the numbers,
     * with ClassCode as -1L to keep the long type of a successful decode. RfidDefaultState is not
     * set here; callers add it.
     */
    public static void setFailData(HashMap<String, Object> failMap) {
        failMap.put("RfidUuid", "");
        failMap.put("RfidUuid2","");
        failMap.put("RfidBarCode", "");
        failMap.put("RfidBatchSerialNumber", "");
        failMap.put("RfidAllPaperMetres", -1);
        failMap.put("RfidUsedPaperMetres", -1);
        failMap.put("RfidConsumablesType", -1);
        failMap.put("RfidCapacity", -1);
        failMap.put("ClassCode", -1L);
    }

    /**
     * True when the Command.PRINTER_NOT_SUPPORTED byte sequence occurs anywhere in the buffer,
     * whether or not it forms a valid frame.
     */
    public static boolean isContainDataNotSupport(byte[] bytePrinterInfo) {
        return isContainData(bytePrinterInfo, Command.PRINTER_NOT_SUPPORTED);
    }

    /**
     * True when the Command.PRINTER_IS_BUSY byte sequence occurs anywhere in the buffer; no frame
     * check is made.
     */
    public static boolean isContainDataBusy(byte[] bytePrinterInfo) {
        return isContainData(bytePrinterInfo, Command.PRINTER_IS_BUSY);
    }

    /**
     * Waits for the printer to accept print data. It first reads one pending reply: a non-zero
     * code from DataProcess.parseException is thrown as PrinterException, with 1536 reported as
     * 1539, and a reply containing the frame generated with argument 0 returns true at once.
     * Otherwise it polls through repeatCheckData, which only returns true or throws. So false
     * comes back only for an IOException with isApp2 set; without isApp2 the IOException becomes
     * error 5632.
     */
    public static boolean printCheckData200(OutputStream mOutputStream, InputStream mInputStream, int printerType, boolean isApp2) {
        byte[] bytes = DataGenerator.generateCheckData200(printerType, 0);
        byte[] bytesCheckData200_1 = DataGenerator.generateCheckData200(printerType, 1);
        byte[] bytesCheckData200_2 = DataGenerator.generateCheckData200(printerType, 2);
        try {
            byte[] data = new byte[20];
            if (DataSend.waitResponse(mInputStream)) {
                DataSend.readData(mInputStream, data);
                int result = DataProcess.parseException(data);
                if (result == 0) {
                    if (isContainData(data, bytes)) {
                        return true;
                    }
                } else {
                    if (result == 1536) {
                        result = 1539;
                    }
                    throw new JCPrinter.PrinterException(result);
                }
            }
            if (repeatCheckData(mOutputStream, mInputStream, isApp2, bytes, bytesCheckData200_1, bytesCheckData200_2)) {
                return true;
            }
        } catch (IOException e) {
            if (!isApp2) {
                throw new JCPrinter.PrinterException(5632);
            }
        }
        return false;
    }

    /**
     * Sends the request built with argument 2 up to TIME_OUT times, reading a fresh 20-byte reply
     * each round. A reply containing the argument-0 frame returns true, while other error-free
     * replies and missing replies go on to the next round. An error code is thrown as in
     * printCheckData200, and after the last round error 5643 is thrown, so false is never
     * returned.
     */
    private static boolean repeatCheckData(OutputStream mOutputStream, InputStream mInputStream, boolean isApp2, byte[] bytes, byte[] bytesCheckData200_1, byte[] bytesCheckData200_2) throws IOException {
        byte[] data;
        for (int i = 0; i < TIME_OUT; i++) {
            data = new byte[20];
            DataSend.writeData(mOutputStream, bytesCheckData200_2);
            if (DataSend.waitResponse(mInputStream)) {
                DataSend.readData(mInputStream, data);
                int result = DataProcess.parseException(data);
                if (result == 0) {
                    PrintLog.debug(DataCheck.class.getSimpleName(), "repeatCheckData", "bytesCheckData200Allow is " + ByteUtil.toHexLog(bytes));
                    if (isContainData(data, bytes)) {
                        return true;
                    } else if (isContainData(data, bytesCheckData200_1)) {
                        // Only a reply containing the argument-1 frame waits 100 ms before the
                        // next request; other replies loop without delay.
                        SystemClock.sleep(100);
                    }
                } else {
                    if (result == 1536) {
                        result = 1539;
                    }
                    throw new JCPrinter.PrinterException(result);
                }
            }
        }
        throw new JCPrinter.PrinterException(5643);
    }


    /**
     * Same handshake as printCheckData200 but with an int result: 1 when the argument-0 frame
     * arrives and 3 when the resend frame arrives. A first reply holding the argument-1 frame, or
     * nothing recognised, falls through to polling. It returns 0 only for an IOException with
     * isApp2 set.
     */
    public static int printCheckDataDataResend(OutputStream mOutputStream, InputStream mInputStream, int printerType, boolean isApp2) {
        byte[] checkData0 = DataGenerator.generateCheckData(printerType, 0);
        byte[] checkData1 = DataGenerator.generateCheckData(printerType, 1);
        byte[] checkData2 = DataGenerator.generateCheckData(printerType, 2);
        byte[] checkDataResend = DataGenerator.generateCheckDataDataResend(printerType);

        try {
            byte[] data = new byte[20];
            if (DataSend.waitResponse(mInputStream)) {
                DataSend.readData(mInputStream, data);
                int result = DataProcess.parseException(data);
                if (result == 0) {
                    if (isContainData(data, checkData0)) {
                        return 1;
                    } else if (isContainData(data, checkData1)) {

                    } else if (isContainData(data, checkDataResend)) {
                        return 3;
                    }
                } else {
                    if (result == 1536) {
                        result = 1539;
                    }
                    throw new JCPrinter.PrinterException(result);
                }
            }
            return repeatCheckData(mOutputStream, mInputStream, isApp2, checkData0, checkData1, checkData2, checkDataResend);
        } catch (IOException e) {
            if (!isApp2) {
                throw new JCPrinter.PrinterException(5632);
            } else return 0;
        }
    }

    /**
     * Polls like the boolean overload with two additions: a reply containing the resend frame
     * returns 3, and rounds without any reply are counted up to REPEAT_REQUEST_COUNTS. The frames
     * are tested in the order accept, argument-1, resend, so a reply holding more than one is
     * handled by the first that matches. The method returns only 1 or 3 and otherwise throws.
     */
    private static int repeatCheckData(OutputStream mOutputStream, InputStream mInputStream, boolean isApp2, byte[] checkData0, byte[] checkData1, byte[] checkData2, byte[] checkDataResend) throws IOException {
        byte[] data;
        int repeatCountException = 0;
        for (int i = 0; i < TIME_OUT; i++) {
            data = new byte[20];
            DataSend.writeData(mOutputStream, checkData2);
            if (DataSend.waitResponse(mInputStream)) {
                DataSend.readData(mInputStream, data);
                int result = DataProcess.parseException(data);
                if (result == 0) {
                    PrintLog.debug(DataCheck.class.getSimpleName(), "repeatCheckData", "bytesCheckData200Allow is " + ByteUtil.toHexLog(checkData0));
                    if (isContainData(data, checkData0)) {
                        return 1;
                    } else if (isContainData(data, checkData1)) {
                        SystemClock.sleep(100);
                    } else if (isContainData(data, checkDataResend)) {
                        return 3;
                    }
                } else {
                    if (result == 1536) {
                        result = 1539;
                    }
                    throw new JCPrinter.PrinterException(result);
                }
            } else {
                // The counter is never reset, so ten missed replies anywhere among the 50 rounds
                // end the wait with 5632, even if replies arrived between them.
                repeatCountException++;
                if (repeatCountException >= REPEAT_REQUEST_COUNTS) {
                    throw new JCPrinter.PrinterException(5632);
                }
            }


        }
        throw new JCPrinter.PrinterException(5643);
    }

    /**
     * Both end checks delegate entirely to DataSend and return its result unchanged.
     */
    public static int checkEndJob(int printerType, OutputStream mOutputStream, InputStream mInputStream) {
        return DataSend.printEndInstructionSend(printerType, mOutputStream, mInputStream);
    }

    public static int checkEndPage(int printerType, OutputStream mOutputStream, InputStream mInputStream, final GlobalCallback globalCallback) {
        return DataSend.printPageEndInstructionSend(printerType, mOutputStream, mInputStream, globalCallback);
    }

    /**
     * Parses a heartbeat frame whose total length depends on deviceType: 17, 20, 26 or 27 bytes
     * for the listed groups. Scanning from xPosition, it validates the first frame that starts
     * with the advanced-parameters head. It then reads the status bytes at offsets fixed for the
     * device group and hands them to the parse helpers, which update Constant.heartStatus and fire
     * callbacks. coverStatus is set only for groups whose frame carries a cover byte; otherwise
     * the result keeps its default.
     */
    public static CoverStatusResult parsePrinterAdvancedData(int deviceType, int xPosition, byte[] responseData, int maxVoltage, final GlobalCallback globalCallback) {
        CoverStatusResult coverStatusResult = new CoverStatusResult();
        int len = responseData.length;

        byte[] bytes = Command.GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD;

        int lastXil = 0;

        int bytesLength = 0;
        // A deviceType outside these groups leaves bytesLength at 0, and no dispatch branch below
        // reads any status for it.
        if (deviceType == 0x0200 || deviceType == 0x0202 || deviceType == 0x0201 || deviceType == 0x0900 || deviceType == 0x0a00 || deviceType == 0x0100 || deviceType == 0x0104 || deviceType == 0x0101 || deviceType == 0x0102 || deviceType == 0x0106
                || deviceType == 0x0110 || deviceType == 0x0111 || deviceType == 0x0112 || deviceType == 0x0700 || deviceType == 0x0f00 || deviceType == 0x1100 || deviceType == 0x0e00 || deviceType == 0x1400) {
            bytesLength = HEART_BEAT_DATA_LENGTH_17;
        } else if (deviceType == 0x0401) {
            bytesLength = HEART_BEAT_DATA_LENGTH_27;
        } else if (deviceType == 0x0801 || deviceType == 0x0802 || deviceType == 0x0803 || deviceType == 0x0804) {
            bytesLength = HEART_BEAT_DATA_LENGTH_26;
        } else if (deviceType == 0x0300 || deviceType == 0x0301 || deviceType == 0x0302 || deviceType == 0x0303
                || deviceType == 0x0308 || deviceType == 0x0b00 || deviceType == 0x0304 || deviceType == 0x0307
                || deviceType == 0x1000 || deviceType == 0x0306) {
            bytesLength = HEART_BEAT_DATA_LENGTH_20;
        }

        if (len != 0) {
            boolean isEqual = false;
            for (int i = xPosition; i < len; i++) {
                // A start position needs the whole bytesLength-byte frame inside the buffer.
                if (responseData[i] == bytes[0] && i + bytesLength <= len) {
                    for (int j = 1; j < 3; j++) {
                        if (responseData[i + j] == bytes[j]) {
                            if (j == 2) {
                                isEqual = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (isEqual) {
                        // For a body of n = bytesLength - 7 bytes, a = bytesLength - 5 = n + 2, so
                        // the XOR spans command, length and body from i + 2. The check byte is at
                        // i + a + 2 and the tail at i + a + 3 and i + a + 4; for the 17-byte frame
                        // a is 12, the check byte is at i + 14 and the tail at i + 15 and i + 16.
                        int a = bytesLength - 5;
                        int start_temp = i + 3;
                        byte tempCheckData = responseData[i + 2];
                        for (int k = 1; k < a; k++) {
                            tempCheckData = (byte) (tempCheckData ^ responseData[i + 2 + k]);
                        }
                        byte check = responseData[start_temp + a - 1];
                        if (tempCheckData == check) {
                            int position = start_temp + a;
                            int flag1 = responseData[position];
                            if (flag1 == (byte) 0xaa) {
                                flag1 = responseData[position + 1];
                                if (flag1 == (byte) 0xaa) {
                                    // Offsets count from the frame start i and the body starts at
                                    // i + 4, so i + 12 is body byte 8 of the 17-byte frame.
                                    if (deviceType == 0x0100 || deviceType == 0x0104 || deviceType == 0x0106 || deviceType == 0x0102) {
                                        lastXil = i + 12;
                                        coverStatusResult.coverStatus = parseClosingState(globalCallback, responseData[lastXil], deviceType);
                                    } else if (deviceType == 0x0200 || deviceType == 0x0202 || deviceType == 0x0201 || deviceType == 0x0900 || deviceType == 0x0a00 || deviceType == 0x0700
                                            || deviceType == 0x0e00 || deviceType == 0x1400 || deviceType == 0x0f00 || deviceType == 0x1100 || deviceType == 0x0110 || deviceType == 0x0111 || deviceType == 0x0112) {
                                        lastXil = i + 12;
                                        coverStatusResult.coverStatus = parseClosingState(globalCallback, responseData[lastXil], deviceType);
                                        parsePowerLevel(globalCallback, maxVoltage, responseData[lastXil + 1]);
                                        parseRfidReadState(globalCallback, responseData[lastXil], deviceType);
                                    } else if (deviceType == 0x0401) {
                                        lastXil = i + 22;
                                        parsePaperState(globalCallback, responseData[lastXil]);
                                        lastXil++;
                                        parseRibbonRfidReadState(globalCallback, responseData[lastXil]);
                                    } else if (deviceType == 0x0801 || deviceType == 0x0802 || deviceType == 0x0803 || deviceType == 0x0804) {
                                        // In the 26-byte frame the body ends at i + 22, so cover,
                                        // power, paper and ribbon RFID are its last four bytes.
                                        lastXil = i + 19;
                                        coverStatusResult.coverStatus = parseClosingState(globalCallback, responseData[lastXil], deviceType);
                                        lastXil++;
                                        parsePowerLevel(globalCallback, maxVoltage, responseData[lastXil]);
                                        lastXil++;
                                        parsePaperState(globalCallback, responseData[lastXil]);
                                        lastXil++;
                                        parseRibbonRfidReadState(globalCallback, responseData[lastXil]);
                                    } else if (deviceType == 0x0300 || deviceType == 0x0301 || deviceType == 0x0302 || deviceType == 0x0303
                                            || deviceType == 0x0308 || deviceType == 0x0b00 || deviceType == 0x0304 || deviceType == 0x0307
                                            || deviceType == 0x1000 || deviceType == 0x0306) {
                                        // In the 20-byte frame the body ends at i + 16, so cover,
                                        // power, paper and paper RFID are its last four bytes.
                                        lastXil = i + 13;
                                        coverStatusResult.coverStatus = parseClosingState(globalCallback, responseData[lastXil], deviceType);
                                        lastXil++;
                                        parsePowerLevel(globalCallback, maxVoltage, responseData[lastXil]);
                                        lastXil++;
                                        parsePaperState(globalCallback, responseData[lastXil]);
                                        lastXil++;
                                        parseRfidReadState(globalCallback, responseData[lastXil], deviceType);
                                    }
                                    // Only the first valid frame is used; the scan ends here.
                                    break;
                                } else continue;

                            } else continue;

                        } else continue;

                    } else continue;

                }
            }
        }
        return coverStatusResult;
    }


    /**
     * Parses the V4 heartbeat. It finds the head with getByteIndexOf, reads seven fixed status
     * bytes at offsets 6 to 12 from the head, then reads optional fields according to the length
     * byte at offset 3; no check byte or tail is verified. Most statuses raise their callback only
     * when they differ from Constant.heartStatus, but the Wi-Fi signal is reported on every call
     * and the temperature is stored without any callback. Any exception, such as reading past a
     * short buffer, is swallowed, and the result is returned with whatever had been set so far.
     */
    public static CoverStatusResult parsePrinterAdvancedDataV4(byte[] responseData, int maxVoltage, final GlobalCallback globalCallback) {
        CoverStatusResult coverStatusResult = new CoverStatusResult();
        try {
            byte[] bytes = Command.GET_PRINTER_ADVANCED_PARAMETERS4_SUCCESS_HEAD;
            int lastXil ;

            // len holds the index where the head starts, not a length; every offset below is added
            // to it.
            int len = DataResloveUtil.getByteIndexOf(responseData,bytes);
            if(len != -1){
                // The body length byte controls which optional fields are read: above 9 the Wi-Fi
                // signal, above 11 the update status, above 12 the lighting code, above 13 the
                // voltage state, above 15 the cutter state, above 16 both module update states and
                // above 18 the error frame count.
                byte cLength = responseData[len + 3];

                int voltageState = ByteUtil.byte2int(responseData[len + 6]);
                if (Constant.heartStatus.lastPowerLevel != voltageState) {
                    Constant.heartStatus.lastPowerLevel = voltageState;
                    if (maxVoltage != 0) {
                        // Battery percentage is the level divided by maxVoltage, rounded half-up
                        // to two places, then multiplied by 100 and truncated: a level of 63 with
                        // maxVoltage 84 gives 0.75 and then 75. The level is stored even when
                        // maxVoltage is 0, so a later heartbeat with the same level raises no
                        // event.
                        BigDecimal b = new BigDecimal((float) Constant.heartStatus.lastPowerLevel / (float) maxVoltage);
                        float f1 = b.setScale(2, RoundingMode.HALF_UP).floatValue();
                        int percentPower = (int) (f1 * 100);
                        if (globalCallback != null) {
                            globalCallback.sdkCallback(new OnElectricity(percentPower));
                        }
                    }
                }

                int temp = ByteUtil.byte2int(responseData[len + 7]);
                if(Constant.heartStatus.lastTemp != temp){
                    Constant.heartStatus.lastTemp = temp;
                }

                int coverState = ByteUtil.byte2int(responseData[len + 8]);
                // A raw cover byte of 0 is returned and reported as 1 and any other value as 0,
                // while lastClosingState stores the raw byte.
                coverStatusResult.coverStatus = coverState == 0 ? 1 : 0;
                if(Constant.heartStatus.lastClosingState!= coverState){
                    Constant.heartStatus.lastClosingState = coverState;
                    if(globalCallback!= null){
                        globalCallback.sdkCallback(new OnCoverStatus(Constant.heartStatus.lastClosingState == 0 ? 1 : 0));
                    }
                }

                int paperState = ByteUtil.byte2int(responseData[len + 9]);
                if(Constant.heartStatus.lastPaperState != paperState){
                    Constant.heartStatus.lastPaperState = paperState;
                    if(globalCallback!=null){
                        globalCallback.sdkCallback(new OnPaperStatus(Constant.heartStatus.lastPaperState));
                    }
                }

                int paperRfidState = ByteUtil.byte2int(responseData[len + 10]);
                if(Constant.heartStatus.lastRfidReadState != paperRfidState){
                    Constant.heartStatus.lastRfidReadState = paperRfidState;
                    if(globalCallback!=null){
                        globalCallback.sdkCallback(new OnPaperRfidStatus(Constant.heartStatus.lastRfidReadState));
                    }
                }

                int ribbonRfidState = ByteUtil.byte2int(responseData[len + 11]);
                if(Constant.heartStatus.lastRibbonRfidReadState != ribbonRfidState){
                    Constant.heartStatus.lastRibbonRfidReadState = ribbonRfidState;
                    if(globalCallback!=null){
                        globalCallback.sdkCallback(new OnRibbonRfidStatus(Constant.heartStatus.lastRibbonRfidReadState));
                    }
                }

                int ribbonState = ByteUtil.byte2int(responseData[len + 12]);
                if(Constant.heartStatus.lastRibbonState != ribbonState){
                    Constant.heartStatus.lastRibbonState = ribbonState;
                    if(globalCallback!=null){
                        globalCallback.sdkCallback(new OnRibbonStatus(Constant.heartStatus.lastRibbonState));
                    }
                }

                if(cLength > 9){//WiFi信号强度
                    // The two signal bytes are placed into temporaries in reverse order before
                    // ByteUtil.byteToShort combines them.
                    byte[] temporaries = new byte[2];
                    temporaries[1] = responseData[len+13];
                    temporaries[0] = responseData[len+14];
                    short rssi = ByteUtil.byteToShort(temporaries);
                    if(globalCallback!=null){
                        globalCallback.sdkCallback(new OnWifiRssi(rssi));
                    }
                }

                if(cLength > 11){//升级状态
                    int onUpdateStatus = ByteUtil.byte2int(responseData[len + 15]);
                    if(Constant.heartStatus.lastUpdate != onUpdateStatus){
                        Constant.heartStatus.lastUpdate = onUpdateStatus;
                        globalCallback.sdkCallback(new OnUpdateStatus(Constant.heartStatus.lastUpdate));
                    }
                }

                if(cLength > 12){//解析灯效错误码
                    int lightingErrorCode = ByteUtil.byte2int(responseData[len + 16]);
                    if(Constant.heartStatus.lastLightingErrorCode!=lightingErrorCode){
                        Constant.heartStatus.lastLightingErrorCode = lightingErrorCode;
                        globalCallback.sdkCallback(new OnLightingErrorCode(Constant.heartStatus.lastLightingErrorCode));
                    }
                }

                if(cLength > 13){//解析电压电量状态
                    int voltageStatus = ByteUtil.byte2int(responseData[len + 17]);
                    if(Constant.heartStatus.lastVoltageState != voltageStatus){
                        Constant.heartStatus.lastVoltageState = voltageStatus;
                        globalCallback.sdkCallback(new OnVoltageState(Constant.heartStatus.lastVoltageState));
                    }
                }

                if(cLength > 15){//全切状态
                    int cutState = ByteUtil.byte2int(responseData[len + 18]);
                    if(Constant.heartStatus.lastCutType != cutState){
                        Constant.heartStatus.lastCutType = cutState;
                        globalCallback.sdkCallback(new OnCutterStatus(Constant.heartStatus.lastCutType));
                    }
                }

                if(cLength > 16){//WiFiOTA
                    int wifiOTAState = ByteUtil.byte2int(responseData[len + 19]);
                    if(Constant.heartStatus.lastWifiOTA != wifiOTAState){
                        Constant.heartStatus.lastWifiOTA = wifiOTAState;
                        globalCallback.sdkCallback(new OnWifiModuleUpdateStatus(Constant.heartStatus.lastWifiOTA));
                    }
                    int bluetoothOTAState = ByteUtil.byte2int(responseData[len + 20]);
                    if(Constant.heartStatus.lastBluetoothOTA != bluetoothOTAState){
                        Constant.heartStatus.lastBluetoothOTA = bluetoothOTAState;
                        globalCallback.sdkCallback(new OnBluetoothModuleUpdateStatus(Constant.heartStatus.lastBluetoothOTA));
                    }
                }

                if(cLength > 18){//错误帧数量
                    // The error frame count is read at offset 22; offset 21 is not read.
                    lastXil = len + 22;
                    int errorFrameCount = ByteUtil.byte2int(responseData[lastXil]);
                    if(Constant.heartStatus.lastErrorFrameCount != errorFrameCount){
                        Constant.heartStatus.lastErrorFrameCount = errorFrameCount;
                        globalCallback.sdkCallback(new OnErrorFrameCount(Constant.heartStatus.lastErrorFrameCount));
                    }
                }
            }
        }catch (Exception e){
            //ignore
        }
        return coverStatusResult;
    }


    /**
     * Total heartbeat frame lengths, from head to tail, used by parsePrinterAdvancedData; each
     * body is the value minus 7. The fields are public and not final, so reassigning one changes
     * how every later frame is matched.
     */
    public static int HEART_BEAT_DATA_LENGTH_17 = 17;
    public static int HEART_BEAT_DATA_LENGTH_20 = 20;
    public static int HEART_BEAT_DATA_LENGTH_27 = 27;
    public static int HEART_BEAT_DATA_LENGTH_26 = 26;

    /**
     * For device types outside the listed set, the raw cover byte is inverted, 0 to 1 and any
     * other value to 0; for the listed ones it passes through unchanged. The result is stored and
     * sent as OnCoverStatus only when it differs from the stored value, and it is returned either
     * way.
     */
    private static int parseClosingState(GlobalCallback globalCallback, byte responseData, int deviceType) {
        int closingState = ByteUtil.byte2int(responseData);
        if (deviceType != 0x0200 && deviceType != 0x0202 && deviceType != 0x0201 && deviceType != 0x0900 && deviceType != 0x0700 && deviceType != 0x0e00 && deviceType != 0x1400 && deviceType != 0x0a00 && deviceType != 0x0f00 && deviceType != 0x1100 && deviceType != 0x0110 && deviceType != 0x0111 && deviceType != 0x0112) {
            closingState = closingState == 0 ? 1 : 0;
        }
        if (Constant.heartStatus.lastClosingState != closingState) {
            Constant.heartStatus.lastClosingState = closingState;
            if (globalCallback != null) {
                globalCallback.sdkCallback(new OnCoverStatus(Constant.heartStatus.lastClosingState));
            }
        }
        return closingState;
    }

    /**
     * Applies the same percentage rule as parsePrinterAdvancedDataV4: with maxVoltage 84, a level
     * of 42 reports 50. The event needs a non-null callback and a non-zero maxVoltage, but the
     * level is stored in either case.
     */
    private static void parsePowerLevel(GlobalCallback globalCallback, int maxVoltage, byte responseData) {
        int voltageState = ByteUtil.byte2int(responseData);
        if (Constant.heartStatus.lastPowerLevel != voltageState) {
            Constant.heartStatus.lastPowerLevel = voltageState;
            if (maxVoltage != 0) {
                BigDecimal b = new BigDecimal((float) Constant.heartStatus.lastPowerLevel / (float) maxVoltage);
                float f1 = b.setScale(2, RoundingMode.HALF_UP).floatValue();
                int percentPower = (int) (f1 * 100);
                if (globalCallback != null) {
                    globalCallback.sdkCallback(new OnElectricity(percentPower));
                }
            }
        }
    }

    /**
     * Stores the ribbon RFID state and fires OnRibbonRfidStatus only when it changed; the stored
     * field is shared with the V4 parser, so either parser's last value sets the baseline.
     */
    private static void parseRibbonRfidReadState(GlobalCallback globalCallback, byte responseData) {
        int ribbonRfidReadState = ByteUtil.byte2int(responseData);
        if (Constant.heartStatus.lastRibbonRfidReadState != ribbonRfidReadState) {
            Constant.heartStatus.lastRibbonRfidReadState = ribbonRfidReadState;
            if (globalCallback != null) {
                globalCallback.sdkCallback(new OnRibbonRfidStatus(Constant.heartStatus.lastRibbonRfidReadState));
            }
        }
    }

    /**
     * Stores the paper state and fires OnPaperStatus only on change, using the same shared field
     * as the V4 parser.
     */
    private static void parsePaperState(GlobalCallback globalCallback, byte responseData) {
        int paperState = ByteUtil.byte2int(responseData);
        if (Constant.heartStatus.lastPaperState != paperState) {
            Constant.heartStatus.lastPaperState = paperState;
            if (globalCallback != null) {
                globalCallback.sdkCallback(new OnPaperStatus(Constant.heartStatus.lastPaperState));
            }
        }
    }

    /**
     * Stores the paper RFID state and fires OnPaperRfidStatus only on change, using the same
     * shared field as the V4 parser.
     */
    private static void parseRfidReadState(GlobalCallback globalCallback, byte responseData, int deviceType) {
        int rfidReadState = ByteUtil.byte2int(responseData);
        if (Constant.heartStatus.lastRfidReadState != rfidReadState) {
            Constant.heartStatus.lastRfidReadState = rfidReadState;
            if (globalCallback != null) {
                globalCallback.sdkCallback(new OnPaperRfidStatus(Constant.heartStatus.lastRfidReadState));
            }
        }
    }

    /**
     * A reply of exactly three bytes yields its third byte through ByteUtil.byte2int, so {x, y,
     * 0x05} gives 5; null or any other length gives -1.
     */
    public static int checkVoice(byte[] volumeData) {
        if (volumeData == null) {
            return -1;
        }
        if (volumeData.length == 3) {
            return ByteUtil.byte2int(volumeData[2]);
        } else return -1;
    }

    /**
     * Same big-endian decoding as checkPrinterType, but null or a length other than 1 or 2 yields
     * 0 instead of -1.
     */
    public static int checkAreaCode(byte[] bytePrinterType) {
        int areaCode = 0;
        if (bytePrinterType != null) {
            int length = bytePrinterType.length;
            if (length == 1) {
                return ByteUtil.byte2int(bytePrinterType[0]) * 256;
            } else if (length == 2) {
                return ByteUtil.byte2int(bytePrinterType[0]) * 256 + ByteUtil.byte2int(bytePrinterType[1]);
            }
        }
        return areaCode;
    }

    /**
     * Collects usage history entries from 0x62 frames and compares their number with the count
     * carried by the first valid 0x63 frame. Not-supported and busy replies each return a single
     * entry filled with -3 or -2. If the count minus the number of parsed entries is 3 or more, or
     * negative, an entry filled with -1 is appended: a count of 5 with 4 parsed entries passes,
     * while a count of 5 with 1 parsed entry gets the extra entry. With no 0x63 frame the count
     * stays 0, so any parsed entry leads to the -1 entry.
     */
    public static ArrayList<PrintingHistoryData> printingHistoryData(byte[] data, Callback callback, boolean isHex) {
        ArrayList<PrintingHistoryData> printingHistoryDataList = new ArrayList<>();
        if (isContainDataNotSupport(data)) {
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-3);
            printingHistoryData.setLimitNumber(-3);
            printingHistoryData.setUuId("-3");
            printingHistoryDataList.add(printingHistoryData);
            return printingHistoryDataList;
        }

        if (isContainDataBusy(data)) {
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-2);
            printingHistoryData.setLimitNumber(-2);
            printingHistoryData.setUuId("-2");
            printingHistoryDataList.add(printingHistoryData);
            return printingHistoryDataList;
        }
        int tempCount = 0;
        int count = 0;

        byte[] responseData = data;
        int len = responseData.length;
        for (int i = 0; i < len; i++) {
            // Testing the command byte and the length byte needs four bytes, so the scan stops
            // once fewer remain.
            if (i + 3 >= len) {
                break;
            }
            if (responseData[i] == (byte) 0x55 && responseData[i + 1] == (byte) 0x55 && responseData[i + 2] == (byte) 0x62) {
                int checkDataLength = ByteUtil.byte2int(responseData[i + 3]);
                int validDataLength = checkDataLength + 7;
                // A truncated 0x62 frame is skipped by moving on one byte.
                if (i + validDataLength > len) {
                    continue;
                }
                byte[] validData = new byte[validDataLength];

                System.arraycopy(responseData, i, validData, 0, validDataLength);
                getAnalyticalData(callback, printingHistoryDataList, validData, isHex);
                // Moves past the whole frame, with the loop's increment adding the final 1: a
                // 31-byte frame at index 0 makes the next test start at 31.
                i = i + validDataLength - 1;

            } else if (responseData[i] == (byte) 0x55 && responseData[i + 1] == (byte) 0x55 && responseData[i + 2] == (byte) 0x63) {
                int checkDataLength = ByteUtil.byte2int(responseData[i + 3]);
                int validDataLength = checkDataLength + 7;
                if (validDataLength >= len) {
                    continue;
                }
                byte[] validData = new byte[validDataLength];

                System.arraycopy(responseData, i, validData, 0, validDataLength);

                // The count frame is accepted only with its tail at n + 5 and n + 6. The break
                // then ends the scan, so 0x62 frames after the count frame are not read.
                if (validData[0] == (byte) 0x55 && validData[1] == (byte) 0x55 && validData[2] == (byte) 0x63 && validData[checkDataLength + 6] == (byte) 0xaa && validData[checkDataLength + 5] == (byte) 0xaa) {
                    // The expected count is the first body byte.
                    tempCount = ByteUtil.byte2int(validData[4]);
                    break;
                } else i = i + validDataLength - 1;
            }
        }

        count = tempCount - printingHistoryDataList.size();

        if (count >= 3 || count <= -1) {
            PrintingHistoryData printingHistoryData1 = new PrintingHistoryData();
            printingHistoryData1.setAlreadyUsedNumberl(-1);
            printingHistoryData1.setLimitNumber(-1);
            printingHistoryData1.setUuId("-1");
            printingHistoryDataList.add(printingHistoryData1);
        }

        return printingHistoryDataList;
    }

    /**
     * Verifies a 0x62 frame's check byte and splits its body into 12-byte records: an 8-byte UUID
     * written with ByteUtil.toHex, a big-endian limit count and a big-endian used count. Records
     * are added to the caller's list only if the check byte matches, so a damaged frame
     * contributes nothing. Body bytes short of a full record are ignored, and a 24-byte body in a
     * 31-byte frame yields two records.
     */
    private static void getAnalyticalData(Callback callback, ArrayList<PrintingHistoryData> printingHistoryDataList, byte[] data, boolean isHex) {
        int length = data.length;
        if (length <= 3) {
            return;
        }
        if (data[0] != (byte) 0x55 || data[1] != (byte) 0x55 || data[2] != (byte) 0x62) {
            return;
        }
        byte lengthData = data[3];
        // The XOR starts as length ^ command, which gives the same command, length and body check
        // used by the other parsers.
        byte checkData = (byte) (ByteUtil.byte2int(lengthData) ^ 0x62);
        byte[] temp = new byte[12];
        List<PrintingHistoryData> historyDataList = new ArrayList<>();
        int j = 0;
        // Indexes 4 to length - 4 are the body; length - 3 is the check byte and the last two
        // bytes are the tail.
        for (int i = 4; i < length - 3; i++) {
            checkData = (byte) (checkData ^ data[i]);
            temp[j] = data[i];
            if (j == 11) {
                PrintingHistoryData printingHistoryData = new PrintingHistoryData();
                byte[] uuid = new byte[8];
                System.arraycopy(temp, 0, uuid, 0, uuid.length);
                printingHistoryData.setUuId(ByteUtil.toHex(uuid));
                printingHistoryData.setLimitNumber(ByteUtil.byte2int(temp[8]) * 256 + ByteUtil.byte2int(temp[9]));
                printingHistoryData.setAlreadyUsedNumberl(ByteUtil.byte2int(temp[10]) * 256 + ByteUtil.byte2int(temp[11]));
                historyDataList.add(printingHistoryData);

                j = 0;
            } else {
                j++;
            }

        }

        if (checkData == data[length - 3]) {
            printingHistoryDataList.addAll(historyDataList);
        }
    }
}
