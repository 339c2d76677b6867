/*
 * Builds the byte frames of a request/reply protocol with a printer and runs each exchange over
 * the OutputStream and InputStream the caller passes in. Most frames are 0x55 0x55, a type byte, a
 * length (one byte, or more for a few types), the payload, an XOR checksum over type, length and
 * payload, and 0xAA 0xAA. Public methods build a frame and hand it to one of the shared
 * repeat-request helpers near the end of the class. Those helpers clear stale input, write, poll
 * in 10 ms steps and turn the reply into an int code, a raw buffer, a GetResultBean or a thrown
 * PrinterException. The static sendDataLock and the retry count sRepeatRequestCounts are
 * class-wide state that many methods read.
 */
package com.melbebex.www.jcprintersdk.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.BluetoothModuleResult;
import com.melbebex.www.jcprintersdk.bean.CloudParam;
import com.melbebex.www.jcprintersdk.bean.CoverStatusResult;
import com.melbebex.www.jcprintersdk.bean.CurrentTimeFormatResult;
import com.melbebex.www.jcprintersdk.bean.CutterInfoResult;
import com.melbebex.www.jcprintersdk.bean.GetResultBean;
import com.melbebex.www.jcprintersdk.bean.HalfCutResult;
import com.melbebex.www.jcprintersdk.bean.KeyFunctionBean;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateHistoryResult;
import com.melbebex.www.jcprintersdk.bean.LocalTemplateSettings;
import com.melbebex.www.jcprintersdk.bean.OutNetParameter;
import com.melbebex.www.jcprintersdk.bean.PaperInfoResult;
import com.melbebex.www.jcprintersdk.bean.PaperOffsetResult;
import com.melbebex.www.jcprintersdk.bean.PositioningCalibrationResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResult;
import com.melbebex.www.jcprintersdk.bean.PrinterLogResultV2;
import com.melbebex.www.jcprintersdk.bean.PrinterTimeBean;
import com.melbebex.www.jcprintersdk.bean.PrinterUsageResult;
import com.melbebex.www.jcprintersdk.bean.SendPageSizeBean;
import com.melbebex.www.jcprintersdk.bean.TemplateInfoResult;
import com.melbebex.www.jcprintersdk.bean.TubeInfoResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleOTAResult;
import com.melbebex.www.jcprintersdk.bean.WifiModuleResult;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.canstant.Command;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.ByteResolveUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Every member is static, so each call works only on the streams passed in and on the class-wide
 * fields below.
 */
public class DataSend {
    /**
     * Number of write attempts most retry helpers make before giving up. It is public and mutable
     * and is read at call time, so changing it alters the retry budget of every exchange that uses
     * it. Each attempt can wait up to about 500 ms for a reply, so 10 attempts bound an exchange
     * near 5 s plus read time.
     */
    public static int sRepeatRequestCounts = 10;
    private static final String TAG = "DataSend";
    /**
     * Poll count for waitResponse(InputStream): 50 checks 10 ms apart, about 500 ms, before that
     * helper reports that no reply came.
     */
    private static final int TIME_OUT = 50;
    /**
     * Monitor that many public methods hold for a whole write-then-read exchange, so two exchanges
     * on the same streams don't interleave their replies. Java monitors are reentrant, so a method
     * that already holds it may call another that takes it again. writeData and readData
     * synchronize on DataSend.class instead, which guards only one write or one read.
     */
    public static Object sendDataLock = new Object();

    /**
     * 连接打印机
     */
    public static byte[] getConnectProtocol(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        // repeatRequestAndCheckAlways resends CONNECT until a read contains CONNECTED_HEAD, and
        // zeroes this 20-byte buffer if no attempt matched, so an all-zero result means no usable
        // reply.
        byte[] defaultReceive = new byte[20];
        try {
            defaultReceive = repeatRequestAndCheckAlways(outputStream, inputStream,
                    defaultReceive, Command.CONNECT, Command.CONNECTED_HEAD);
        } catch (IOException e) {
            // An I/O failure becomes PrinterException 5632 instead of a zeroed buffer, so callers
            // can tell a broken stream from a printer that never answered.
            throw new JCPrinter.PrinterException(5632);
        }

        return defaultReceive;
    }

    /**
     * 获取打印机状态
     */
    public static byte[] getPrinterStatusData(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        // The helper fills this 80-byte buffer in place, and the method also returns it.
        byte[] defaultReceive = new byte[80];
        try {
            defaultReceive = repeatRequestAndCheckAlways(outputStream, inputStream,
                    defaultReceive, Command.PRINTER_STATUS, Command.PRINTER_STATUS_HEAD);
        } catch (IOException e) {
            // Unlike connect and config, a stream failure is swallowed here. The buffer is
            // returned as the helper left it when the write or read failed.
            return defaultReceive;
        }
        return defaultReceive;
    }

    /**
     * 获取打印机参数
     */
    public static byte[] getPrinterConfigData(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        // readData takes at most buffer.length bytes per call, so a config reply longer than 240
        // bytes is cut and its remainder stays in the stream.
        byte[] defaultReceive = new byte[240];
        try {
            defaultReceive = repeatRequestAndCheckAlways(outputStream, inputStream,
                    defaultReceive, Command.PRINTER_CONFIG, Command.PRINTER_CONFIG_HEAD);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
        return defaultReceive;
    }

    /**
     * 打印心跳
     */
    public static byte[] getHeartConnect(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] defaultReceive = new byte[20];
        try {
            // The heartbeat makes a single attempt under sendDataLock: a 10 ms pause, one CONNECT
            // write and one wait of about 500 ms, with no retries.
            synchronized (sendDataLock) {
                SystemClock.sleep(10);
                writeData(outputStream, Command.CONNECT);
                // With no reply within the wait, the fresh buffer is returned still zero-filled,
                // since nothing was read into it.
                if (!waitResponse(inputStream)) {
                    return defaultReceive;
                }
                resetBytes(defaultReceive);
                // Any non-empty read counts as a heartbeat reply; its content isn't checked
                // against a header.
                int length = readData(inputStream, defaultReceive);
                if (length > 0) {
                    return defaultReceive;
                }
            }
        } catch (IOException e) {
            // Only IOException escapes, as 5632. The catch below swallows every other exception
            // and falls through to the zeroed return.
            throw new JCPrinter.PrinterException(5632);
        } catch (Exception e) {

        }
        // Reached when the read returned no bytes or a non-I/O exception occurred. The zeroed
        // buffer tells the caller that no heartbeat reply arrived.
        resetBytes(defaultReceive);
        return defaultReceive;
    }

    /**
     * Sends ALLOW_PRINT_CLEAR through the callback form of repeatRequestAndTimeoutProcessing. It
     * returns 0 when ALLOW_PRINT_CLEAR_SUCCESS is seen, -3 if not supported, 5632 after all
     * attempts, and -1 only on IOException. PrinterException must be unchecked, since
     * printStartInstructionSend throws it without declaring it, so a parsed printer error passes
     * this catch and reaches the caller.
     */
    public static int allowPrintClearInstructionSend(OutputStream outputStream, InputStream inputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[20];
        try {
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, defaultReceive,
                    Command.ALLOW_PRINT_CLEAR, Command.ALLOW_PRINT_CLEAR_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Cancels the job with up to sRepeatRequestCounts attempts and no callback. It returns 0 on
     * ALLOW_CANCEL_PRINT_JOB and -3 if not supported. On exhaustion, appendErrorState turns 5632
     * into 5641 because the frame is the CANCEL_PRINT_JOB constant itself. Printer errors found in
     * the reply are thrown, not returned.
     */
    public static int cancelPrintInstructionSend(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[30];
        try {
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream,
                    inputStream, null, defaultReceive,
                    Command.CANCEL_PRINT_JOB, Command.ALLOW_CANCEL_PRINT_JOB, Command.REFUSE_CANCEL_PRINT_JOB);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Makes the same helper call with the same arguments as cancelPrintInstructionSend, so its
     * results and thrown errors match.
     */
    public static int cancelPrintInstructionSendAndExceptionProcessing(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[30];
        try {
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream,
                    inputStream, null, defaultReceive,
                    Command.CANCEL_PRINT_JOB, Command.ALLOW_CANCEL_PRINT_JOB, Command.REFUSE_CANCEL_PRINT_JOB);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Expects times as {year, month, day, hour, minute, second}. With fewer than six elements,
     * ArrayIndexOutOfBoundsException is thrown here, before the lock and outside the try.
     */
    public static int setPrinterTime(int[] times, OutputStream outputStream, InputStream inputStream) {
        int year = times[0];
        // The year is split big-endian: 2024 / 256 = 7 and 2024 % 256 = 232, sent as 0x07 0xE8.
        byte yearFrist = (byte) (year / 256);
        byte yearNext = (byte) (year % 256);
        byte month = (byte) times[1];
        byte day = (byte) times[2];
        byte hour = (byte) times[3];
        byte minute = (byte) times[4];
        byte second = (byte) times[5];
        // The seed 0x0E equals type 0x07 XOR length 0x08 XOR sub-type 0x01, so the finished
        // checksum covers type, length and every payload byte.
        byte crc = (byte) (0x0E);
        crc = (byte) (crc ^ yearFrist ^ yearNext);
        crc = (byte) (crc ^ month);
        crc = (byte) (crc ^ day);
        crc = (byte) (crc ^ hour);
        crc = (byte) (crc ^ minute);
        crc = (byte) (crc ^ second);

        // Length 8 counts the sub-type byte 0x01 plus the seven time bytes that follow it.
        byte[] data = new byte[]{0x55, 0x55, 0x07, 0x08, 0x01, yearFrist, yearNext, month, day, hour, minute, second, crc, (byte) 0xaa, (byte) 0xaa};
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Returns 0 on SET_PRINTER_TIME_SUCCESS, -1 on refuse or when every attempt goes
                // unmatched, -3 if not supported and -2 if busy. Any exception maps to -1.
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                        Command.SET_PRINTER_TIME_SUCCESS, Command.SET_PRINTER_TIME_REFUSE);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public static PrinterTimeBean getPrinterTime(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[40];
        PrinterTimeBean timeBean = new PrinterTimeBean();
        try {
            GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    receive, data, Command.GET_PRINTER_TIME_HEAD);
            // A non-zero helper state (-1 no reply, -2 busy, -3 not supported) is copied into the
            // bean unchanged.
            if (ret.state != 0) {
                timeBean.state = ret.state;
                return timeBean;
            }
            if (ret.index != -1) {
                byte[] bytes = ret.data;
                int index = ret.index;
                // Fields sit at fixed offsets from the matched header. The year comes from index +
                // 5 and + 6 big-endian, so bytes that byte2int turns into 7 and 232 give 7 * 256 +
                // 232 = 2024. Month through second follow at one byte each.
                timeBean.year = ByteUtil.byte2int(bytes[index + 5]) * 256 + ByteUtil.byte2int(bytes[index + 6]);
                timeBean.month = ByteUtil.byte2int(bytes[index + 7]);
                timeBean.day = ByteUtil.byte2int(bytes[index + 8]);
                timeBean.hour = ByteUtil.byte2int(bytes[index + 9]);
                timeBean.minute = ByteUtil.byte2int(bytes[index + 10]);
                timeBean.second = ByteUtil.byte2int(bytes[index + 11]);
                timeBean.state = 0;
            }
            // If the helper succeeded but no index was set, the bean is returned with only the
            // fields its constructor set.
            return timeBean;
        } catch (Exception e) {
            e.printStackTrace();
            timeBean.state = -1;
            return timeBean;
        }
    }

    /**
     * Passes the helper's GetResultBean straight through; a -1 bean is built here only when the
     * exchange throws IOException.
     */
    public static GetResultBean getVolumeLevel(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[20];
        try {
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    receive, Command.GET_VOLUME_LEVEL, Command.GET_VOLUME_LEVEL_HEADER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new GetResultBean(-1);
    }

    public static int setVoiceSend(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[0];
        byte[] receive = new byte[20];
        try {
            // Returns 0 on success, -1 on refuse or no match after all attempts, -3 if not
            // supported and -2 if busy; IOException also gives -1.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_VOICE_SUCCESS, Command.SET_VOICE_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printerVolumeSetterSend(int volume, OutputStream outputStream, InputStream inputStream) {
        // Only the low eight bits of volume are sent, so 256 goes out as 0. Volume 5 produces the
        // frame 55 55 2E 01 05 2A AA AA.
        byte volumes = (byte) volume;
        byte[] data = generateVariableInstructionData((byte) 0x2E, new byte[]{volumes});
        byte[] receive = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_VOLUME_LEVEL_SUCCESS, Command.SET_VOLUME_LEVEL_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int setCurrentTimeFormat(int timeFormat, OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        // Holds sendDataLock for the whole retry loop and returns the helper's code, or -1 if
        // anything throws.
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, new byte[20], data,
                        Command.SET_CURRENT_TIME_FORMAT_SUCCESS, Command.SET_CURRENT_TIME_FORMAT_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static CurrentTimeFormatResult getCurrentTimeFormat(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[0];
        byte[] receive = new byte[20];
        // Code -1 is the default. It stays -1 when no usable reply arrives and the printer did not
        // report not supported.
        CurrentTimeFormatResult result = new CurrentTimeFormatResult(-1);
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_CURRENT_TIME_FORMAT_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // The format is the raw signed byte at index + 5, stored without range checks.
                    result.timeFormat = bytes[index + 5];
                    return result;
                }
                if (DataCheck.isContainDataNotSupport(receive)) {
                    result.code = -3;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static BluetoothModuleResult getBluetoothModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // Requests sub-type 0x02 under type 0x20. The 100-byte buffer leaves room for the two
        // length-prefixed strings in the reply.
        byte[] data = generateVariableInstructionData((byte) 0x20, new byte[]{0x02});
        byte[] receive = new byte[100];
        BluetoothModuleResult result = new BluetoothModuleResult();
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_BLUETOOTH_MODEL_INFO_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    // The reply counts only when the byte at index + 4 echoes sub-type 0x02;
                    // another value leaves code at -1.
                    if (bytes[index + 4] == 0x02) {
                        // After the sub-type comes the name length T at index + 5, T name bytes
                        // from index + 6, the version length V at index + 6 + T, then V version
                        // bytes from index + 7 + T. With T = 4 and V = 5, the name spans index +
                        // 6..9, V sits at index + 10 and the version spans index + 11..15.
                        int tpeLength = ByteUtil.byte2int(bytes[index + 5]);
                        int verisionLength = ByteUtil.byte2int(bytes[index + 5 + tpeLength + 1]);
                        // Both strings decode with the platform default charset.
                        // Arrays.copyOfRange pads with zeros when the range runs past the buffer,
                        // but throws when the start itself lies beyond it; the catch below then
                        // returns code -1.
                        result.type = new String(java.util.Arrays.copyOfRange(bytes, index + 6, index + 6 + tpeLength));
                        byte[] versions = java.util.Arrays.copyOfRange(bytes, index + 5 + tpeLength + 2, index + 5 + tpeLength + 2 + verisionLength);
                        result.version = new String(versions);
                        result.code = 0;
                        return result;
                    }
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static WifiModuleResult getWifiModuleInfos(OutputStream outputStream, InputStream inputStream) {
        // Uses the same layout and rules as getBluetoothModuleInfos, but requests and expects
        // sub-type 0x01.
        byte[] data = generateVariableInstructionData((byte) 0x20, new byte[]{0x01});
        byte[] receive = new byte[100];
        WifiModuleResult result = new WifiModuleResult();
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                GetResultBean ret  = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_WIFI_MODEL_INFO_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    if (bytes[index + 4] == 0x01) {
                        int tpeLength = ByteUtil.byte2int(bytes[index + 5]);
                        int verisionLength = ByteUtil.byte2int(bytes[index + 5 + tpeLength + 1]);
                        result.type = new String(java.util.Arrays.copyOfRange(bytes, index + 6, index + 6 + tpeLength));
                        byte[] versions = java.util.Arrays.copyOfRange(bytes, index + 5 + tpeLength + 2, index + 5 + tpeLength + 2 + verisionLength);
                        result.version = new String(versions);
                        result.code = 0;
                        return result;
                    }
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static GetResultBean getPrinterInformation(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[80];
        // Holds sendDataLock around a single helper call. The helper's bean, including its index
        // into the 80-byte buffer, is returned as is.
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        Command.GET_PRINTER_INFORMATION, Command.GET_PRINTER_INFORMATION_SUCCESS_HEAD);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }

    public static GetResultBean getConfigurationWifi(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[100];
        // Same pass-through as getPrinterInformation with a 100-byte buffer, but without taking
        // sendDataLock.
        try {
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                    Command.GET_PRINTER_CONFIGURATION_WIFI, Command.GET_PRINTER_CONFIGURATION_WIFI_HEADER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new GetResultBean(-1);
    }

    public static WifiModuleOTAResult setWifiModuleOTA(String url, OutputStream outputStream, InputStream inputStream) {
        // Code starts at -3, but every path that reaches a return sets it to 0, -1 or -3
        // explicitly. A null url throws NullPointerException here, before anything is sent.
        WifiModuleOTAResult result = new WifiModuleOTAResult(-3, 0);
        byte[] urlBytes =  url.getBytes();
        // The two-byte length covers the sub-type byte, the URL-length byte and the URL itself: a
        // 40-byte URL gives 42, sent as 0x00 0x2A. The one-byte URL length wraps for URLs of 256
        // bytes or more, while the two-byte length does not.
        int len = urlBytes.length + 2;

        byte h = (byte) (len / 256);
        byte l = (byte) (len % 256);
        // The seed folds in type 0x20, both length bytes, sub-type 0x01 and the URL length; the
        // loop below adds each URL byte.
        byte crc = (byte) (0x20 ^ h ^ l ^ 0x01 ^ (byte) urlBytes.length);
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        writer.write(0x55);
        writer.write(0x55);
        writer.write(0x20);
        writer.write(h);
        writer.write(l);
        writer.write(0x01);
        writer.write((byte) urlBytes.length);
        for (int i = 0; i < urlBytes.length; i++) {
            writer.write(urlBytes[i]);
            crc = (byte) (crc ^ urlBytes[i]);
        }
        writer.write(crc);
        writer.write(0xaa);
        writer.write(0xaa);

        try {
            synchronized (sendDataLock) {
                // Waits up to 15 s in total. Each pass spends up to about 500 ms in waitResponse
                // and then reads everything available in one go, without resending.
                long s = System.currentTimeMillis();
                writeData(outputStream, writer.toByteArray());
                while (System.currentTimeMillis() - s < 15000) {
                    if (!waitResponse(inputStream)) {
                        continue;
                    }
                    int aval = inputStream.available();
                    byte[] buf = new byte[aval];
                    readData(inputStream, buf);
                    // A status byte at index + 5 equal to 1 means success. Otherwise the signed
                    // byte at index + 6 is taken as the error code, so values above 0x7F arrive
                    // negative.
                    int index = DataResloveUtil.getByteIndexOf(buf, Command.SET_WIFI_OTA_HEAD);
                    if (index != -1) {
                        boolean isSuccess = buf[index + 5] == 1;
                        if (isSuccess) {
                            result.code = 0;
                            result.errCode = 0;
                        } else {
                            result.code = -1;
                            int errCode = buf[index + 6];
                            result.errCode = errCode;
                        }
                        return result;
                    } else {
                        // Replies that are neither the OTA reply nor not supported are dropped,
                        // and the loop keeps waiting without writing again.
                        if (DataCheck.isContainDataNotSupport(buf)) {
                            result.code = -3;
                            return result;
                        }
                    }
                }
                // Reached when 15 s pass with no matching or not-supported reply.
                result.code = -1;
            }
        } catch (Exception e) {
            result.code = -1;
            return result;
        }
        return result;
    }


    public static GetResultBean getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Holds sendDataLock and returns the helper's bean unchanged; -1 only on
                // IOException.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        Command.GET_PRINTER_RFID_SUCCESS_TIMES, Command.GET_PRINTER_RFID_SUCCESS_TIMES_HEADER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }

    public static byte[] getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // The caller's sendCommand array becomes the header expected in the reply, and
                // index is the extra value passed with it to DataCheck.isContainData. The request
                // itself is generateGetPrinterInfoType(13).
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, DataGenerator.generateGetPrinterInfoType(13), sendCommand, index);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On IOException the local 20-byte buffer is returned as clearStream left it. The
            // helper reads replies into its own arrays, so the reply bytes never land in this one.
            return receive;
        }
    }

    public static byte[] getPrinterPrintMode(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] receive = new byte[20];
        try {
            // Same exchange as the address query, with info type 14 and without taking
            // sendDataLock.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    receive, DataGenerator.generateGetPrinterInfoType(14), sendCommand, index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    public static boolean getPrinterQueryIsFree(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[30];
        try {
            // This overload fills the given 30-byte buffer in place, so the check below sees the
            // last reply, or zeros when none came. Any stream failure reports the printer as not
            // free.
            repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive, Command.PRINTER_FREE);
        } catch (IOException e) {
            return false;
        }
        return DataCheck.isContainData(receive, Command.PRINTER_IS_FREE);
    }

    public static PositioningCalibrationResult getPositioningCalibrationResult(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[30];
        PositioningCalibrationResult result = new PositioningCalibrationResult();
        // Code -1 stays unless a reply is parsed or the printer reports not supported.
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_POSITIONING_CALIBRATION_RESULT_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    // The state byte at index + 4 is stored as is.
                    result.state = bytes[index + 4];
                    result.code = 0;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取打印机序列号
     */
    public static byte[] printerSnGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] receive = new byte[20];
        try {
            // Info type 11. sendCommand and index describe the expected reply, as in the address
            // query; no lock is taken.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    receive, DataGenerator.generateGetPrinterInfoType(11), sendCommand, index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    public static byte[] printerSoftWareVersionGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        synchronized (sendDataLock) {
            byte[] receive = new byte[20];
            try {
                // Info type 9, with sendDataLock held across the exchange.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, DataGenerator.generateGetPrinterInfoType(9), sendCommand, index);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return receive;
        }
    }

    public static byte[] printerHardWareVersionGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        synchronized (sendDataLock) {
            byte[] receive = new byte[20];
            try {
                // Info type 12, with sendDataLock held across the exchange.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, DataGenerator.generateGetPrinterInfoType(12), sendCommand, index);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return receive;
        }
    }

    public static String getPrinterSoftWareVersionNew(OutputStream outputStream, InputStream inputStream) {
        // Requests sub-type 0x04 under type 0x20 and reuses the Bluetooth-info reply header.
        // Failure codes come back as strings: the helper state, "-3" for not supported, otherwise
        // "-1".
        byte[] data = generateVariableInstructionData((byte) 0x20, new byte[]{0x04});
        byte[] receive = new byte[100];
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_BLUETOOTH_MODEL_INFO_HEAD);
                if (ret.state != 0) {
                    return String.valueOf(ret.state);
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    // Accepts only a reply whose bytes at index + 3 and index + 4 are both 4,
                    // leaving three version bytes. Bytes 1, 2 and 10 produce "1.2.10".
                    if (bytes[index + 4] == 0x04 && bytes[index + 3] == 0x04) {
                        int s1 = ByteUtil.byte2int(bytes[index + 5]);
                        int s2 = ByteUtil.byte2int(bytes[index + 6]);
                        int s3 = ByteUtil.byte2int(bytes[index + 7]);
                        return s1 + "." + s2 + "." + s3;
                    }
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        return "-3";
                    }
                }
                return "-1";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "-1";
    }

    public static String getPrinterHardWareVersionNew(OutputStream outputStream, InputStream inputStream) {
        byte[] data = generateVariableInstructionData((byte) 0x20, new byte[]{0x03});
        byte[] receive = new byte[100];
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_BLUETOOTH_MODEL_INFO_HEAD);
                if (ret.state != 0) {
                    return String.valueOf(ret.state);
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    // Sub-type 0x03 carries one length-prefixed string: its length at index + 5
                    // and its text from index + 6, decoded with the default charset.
                    if (bytes[index + 4] == 0x03) {
                        int hardWareLength = ByteUtil.byte2int(bytes[index + 5]);
                        String hardWare = new String(java.util.Arrays.copyOfRange(bytes, index + 6, index + 6 + hardWareLength));
                        return hardWare;
                    }
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        return "-3";
                    }
                }
                return "-1";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "-1";
    }
    public static byte[] updateDeviceSoftwareVersionInstructionSend(byte[] sendCommand, OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[20];
        try {
            // The byte[] overload returns the first reply it reads, whatever it contains, or the
            // cleared buffer after all attempts.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive, sendCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return receive;
    }

    public static byte[] updateDeviceSoftwareVersionInstructionSendNew(byte[] sendCommand, OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // The expected reply header is 0x55 0x55 plus a type byte. For request bytes -11
                // (0xF5) and -9 (0xF7) that byte is one higher, -10 and -8; any other request
                // expects 0x00. A sendCommand shorter than three bytes throws
                // ArrayIndexOutOfBoundsException, which this IOException catch doesn't stop.
                byte[] temp = {0x55, 0x55, 0x00};
                if (sendCommand[2] == -11) {
                    temp[2] = -10;
                } else if (sendCommand[2] == -9) {
                    temp[2] = -8;
                }
                // repeatRequestAndCheckAlways resends until that header appears and returns a
                // zeroed buffer otherwise.
                return repeatRequestAndCheckAlways(outputStream, inputStream, receive, sendCommand, temp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return receive;

        }
    }

    public static byte[] printCancelInstructionSendWaitPageNumber(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[30];
        try {
            // repeatRequestAndCheck stops at the first non-empty reply it doesn't recognize. Null
            // comes back only on IOException, so callers must tell null (stream failure) apart
            // from a zeroed buffer (no match).
            return repeatRequestAndCheck(outputStream, inputStream, receive, Command.CANCEL_PRINT_JOB, Command.GET_CANCEL_PRINT_HEAD);
        } catch (IOException e) {
            PrintLog.debug(TAG, "printCancelInstructionSendWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static int printEndInstructionSend(int num, OutputStream mOutputStream, InputStream mInputStream) {
        byte[] defaultReceive = new byte[30];
        try {
            synchronized (sendDataLock) {
                // Drains up to 100 pending bytes before the first END_PRINT write. The helper then
                // returns 0, -3 or 5640 (appendErrorState for END_PRINT) and throws printer
                // errors; 5632 is returned only when the stream fails.
                clearStream(mInputStream, new byte[100]);
                return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(
                        num, mOutputStream, mInputStream, null,
                        defaultReceive, Command.END_PRINT,
                        Command.ALLOW_END_PRINT, Command.REFUSE_END_PRINT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            PrintLog.debug(TAG, "printEndInstructionSend", "IOException:" + e.getMessage() + "");
        }
        return 5632;
    }

    public static byte[] printEndInstructionSendWaitPageNumber(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[30];
        try {
            // Same single-check flow as printCancelInstructionSendWaitPageNumber, for END_PRINT
            // and GET_END_PRINT_HEAD; null only on IOException.
            return repeatRequestAndCheck(outputStream, inputStream, defaultReceive, Command.END_PRINT, Command.GET_END_PRINT_HEAD);
        } catch (IOException e) {
            e.printStackTrace();
            PrintLog.debug(TAG, "printEndInstructionSendWaitPageNumber", "IOException:" + e.getMessage());
        }
        return null;
    }


    public static byte[] printWaitPageNumber(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[100];
        try {
            synchronized (sendDataLock) {
                // One write and one wait under sendDataLock. The 100-byte buffer is returned
                // whether or not anything matched.
                return requestPagerNumber(outputStream, inputStream, receive, Command.QUERY_PRINTER_STATUS, Command.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
            }
        } catch (IOException e) {
            PrintLog.debug(TAG, "printWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }
        return receive;
    }

    public static byte[] printCompressWaitPageNumber(OutputStream outputStream, InputStream inputStream, int page) {
        byte[] receive = new byte[100];
        // page is sent as a two-byte big-endian counter: page 300 gives 0x01 0x2C. The seed 0x8B
        // is type 0x89 XOR length 0x02.
        byte pageH = (byte) (page / 256);
        byte pageL = (byte) (page % 256);
        byte crc = (byte) (0x8B);
        crc = (byte) (crc ^ pageH);
        crc = (byte) (crc ^ pageL);
        byte[] data = new byte[]{0x55, 0x55, (byte) 0x89, 0x02, pageH, pageL, crc, (byte) 0xaa, (byte) 0xaa};

        try {
            synchronized (sendDataLock) {
                return requestPagerNumber(outputStream, inputStream, receive, data,
                        Command.QUERY_PRINTER_STATUS_RECEIVE_COMPRESS);
            }
        } catch (IOException e) {
            PrintLog.debug(TAG, "printWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }
        return receive;
    }


    public static byte[] requestPagerNumber(OutputStream outputStream, InputStream inputStream, byte[] receive, byte[] data, byte[] head) throws IOException {
        // Makes one write and one wait. The buffer is returned in every case, filled by the read
        // when a reply came and untouched otherwise, so callers inspect its bytes themselves.
        writeData(outputStream, data);
        if (waitResponse(inputStream)) {
            resetBytes(receive);
            int sum = readData(inputStream, receive);
            if (sum > 0) {
                if (DataCheck.isContainVariableData(receive, head)) {
                    return receive;
                } else if (DataCheck.isContainVariableData(receive, Command.PRINTER_NOT_SUPPORTED)) {
                    return receive;
                } else if (DataCheck.isContainVariableData(receive, Command.PRINTER_IS_BUSY)) { //打印机繁忙
                    return receive;
                }
            }
        }
        return receive;
    }

    /**
     * 开始打印指令
     */
    public static int printStartInstructionSend(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[30];
        try {
            // sendPrintStart only ever returns 0 and throws every failure; a stream failure is
            // rethrown here as PrinterException 5888.
            return sendPrintStart(outputStream, inputStream, defaultReceive, Command.START_PRINT,
                    Command.ALLOW_START_PRINT, Command.REFUSE_START_PRINT);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5888);
        }
    }

    public static int printStartInstructionSendV3(OutputStream outputStream, InputStream inputStream, int num) {
        synchronized (sendDataLock) {
            byte[] defaultReceive = new byte[30];
            try {
                // num is the two-byte payload of the start frame (type 0x01, length 2), and the
                // seed 0x03 is 0x01 XOR 0x02. For num 1 the frame is 55 55 01 02 00 01 02 AA AA.
                byte h = (byte) (num / 256);
                byte l = (byte) (num % 256);
                byte crc = (byte) (0x03);
                crc = (byte) (crc ^ h);
                crc = (byte) (crc ^ l);
                byte[] data = new byte[]{0x55, 0x55, (byte) 0x01, 0x02, h, l, crc, (byte) 0xaa, (byte) 0xaa};
                return sendPrintStart(outputStream, inputStream, defaultReceive, data,
                        Command.ALLOW_START_PRINT, Command.REFUSE_START_PRINT);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }
        }

    }



    public static int printStartInstructionSendV4(OutputStream outputStream, InputStream inputStream, int num, int labelMaterials) {
        synchronized (sendDataLock) {
            byte[] defaultReceive = new byte[30];
            try {
                // The payload is seven bytes: num big-endian, four zero bytes and the label
                // material. The seed 0x06 is type 0x01 XOR length 0x07; the zero bytes need no XOR
                // step since they leave the checksum unchanged.
                byte h = (byte) (num / 256);
                byte l = (byte) (num % 256);
                byte lmType = (byte) labelMaterials;
                byte crc = (byte) (0x06);
                crc = (byte) (crc ^ h);
                crc = (byte) (crc ^ l);
                crc = (byte) (crc ^ lmType);

                byte[] data = new byte[]{0x55, 0x55, (byte) 0x01, 0x07, h, l, 0x00, 0x00, 0x00, 0x00, lmType, crc, (byte) 0xaa, (byte) 0xaa};
                return sendPrintStart(outputStream, inputStream, defaultReceive, data,
                        Command.ALLOW_START_PRINT, Command.REFUSE_START_PRINT);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }
        }

    }

    private static int sendPrintStart(OutputStream outputStream, InputStream inputStream,
                                      byte[] receiveBytes,
                                      byte[] printStartData, byte[] allowData,
                                      byte[] refuseData) throws IOException {
        // availableCount keeps the largest number of bytes read in any attempt, so the end can
        // tell a printer that never answered from one that answered but never allowed the start.
        int availableCount = 0;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            // Each attempt clears stale input, writes the start frame and waits about 500 ms.
            clearStream(inputStream, receiveBytes);
            writeData(outputStream, printStartData);
            if (waitResponse(inputStream)) {
                availableCount = Math.max(availableCount, readData(inputStream, receiveBytes));
                // A printer status error frame ends the exchange at once with its parsed code. A
                // parse result of 0 becomes 0xFF00, so an error frame is never reported as
                // success.
                int index = DataResloveUtil.getByteIndexOf(receiveBytes, Command.PRINTER_STATUS_ERROR_HEAD);
                if (index != -1) {
                    int ret = DataProcess.parseException(receiveBytes);
                    if (ret == 0) {
                        ret = 0xFF00;
                    }
                    throw new JCPrinter.PrinterException(ret);
                }
                if (DataCheck.isContainData(receiveBytes, allowData)) {
                    return 0;
                }
                // Busy is thrown right away as 0x902 rather than retried.
                if (DataCheck.isContainDataBusy(receiveBytes)) {
                    throw new JCPrinter.PrinterException(0x902);
                }
            }
        }
        // If nothing was read in any attempt, 0x1603 (5635) is thrown. Replies that matched none
        // of error, allow or busy end in 0x902 after the log below.
        if (availableCount == 0) {
            throw new JCPrinter.PrinterException(0x1603);
        }
        PrintLog.debug("DataSend", "sendPrintStart", "发送总开始读取到数据-进入忙碌-读取到的数据：" + ByteUtil.toHexLog(receiveBytes));
        throw new JCPrinter.PrinterException(0x902);
    }

    /**
     * 开始打印指令
     */

    public static int printStartInstructionSendV5(OutputStream outputStream, InputStream inputStream, int labelStn, int labelMaterials,int skipStart, boolean isSc) {
        synchronized (sendDataLock) {
            byte[] defaultReceive = new byte[30];
            try {
                // Built with the generic generator: labelStn big-endian, four zero bytes, the
                // material and skipStart, eight payload bytes in all. Only the low eight bits of
                // the material and skipStart are sent.
                byte h = (byte) (labelStn / 256);
                byte l = (byte) (labelStn % 256);
                byte lmType = (byte) labelMaterials;
                byte skipStartByte = (byte) skipStart;

                byte[] data = generateVariableInstructionData((byte) 0x01, new byte[]{h, l, 0x00, 0x00, 0x00, 0x00, lmType, skipStartByte});
                return sendPrintStart(outputStream, inputStream, defaultReceive, data,
                        Command.ALLOW_START_PRINT, Command.REFUSE_START_PRINT);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }
        }

    }

    public static int sendPageSize(SendPageSizeBean bean, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {

            // Each 16-bit field is split with / 256 and % 256. Values above 65535 lose high bits:
            // 70000 / 256 = 273, which casts to 0x11.
            byte h = (byte) (bean.height / 256);
            byte l = (byte) (bean.height % 256);
            byte wh = (byte) (bean.width / 256);
            byte wl = (byte) (bean.width % 256);
            byte qh = (byte) (bean.quantity / 256);
            byte ql = (byte) (bean.quantity % 256);
            byte chh = (byte) (bean.cutHight / 256);
            byte chl = (byte) (bean.cutHight % 256);
            byte cutT = (byte) (bean.cutType);
            byte all = (byte) (bean.sendAll);
            byte ph = (byte) (bean.partHeight / 256);
            byte pl = (byte) (bean.partHeight % 256);

            byte[] data;
            if (bean.serialNumber != null && bean.serialNumber.length > 0) {
                // With a serial number, the frame is built by hand in a ByteBuffer of 20 + n
                // bytes: 4 header bytes, 13 fixed payload bytes, n serial bytes, the checksum and
                // 2 tail bytes. The h, l and similar locals above are read only by the else
                // branch.
                ByteBuffer buffer = ByteBuffer.allocate(20 + bean.serialNumber.length);
                buffer.put((byte) 0x55);
                buffer.put((byte) 0x55);
                buffer.put((byte) 0x13);


                // The length counts the 13 fixed bytes plus the serial. It is stored in one byte,
                // so serials up to 242 bytes fit and longer ones wrap it.
                int len = 13 + bean.serialNumber.length;

                buffer.put((byte) len);
                // The helpers below both write into buffer and return the running XOR, so the
                // order of these calls is the order of the bytes on the wire.
                byte crc = (byte) (0x13 ^ (byte) len);
                crc = updateCheckShortIntSum(buffer, crc, bean.height);
                crc = updateCheckShortIntSum(buffer, crc, bean.width);
                crc = updateCheckShortIntSum(buffer, crc, bean.quantity);
                crc = updateCheckShortIntSum(buffer, crc, bean.cutHight);
                crc = updateChecksum(buffer, crc, cutT);
                // A zero byte sits between the cut type and sendAll, matching the 0x00 in the else
                // branch.
                crc = updateChecksum(buffer, crc, (byte) 0);
                crc = updateChecksum(buffer, crc, all);
                crc = updateCheckShortIntSum(buffer, crc, bean.partHeight);
                for (int i = 0; i < bean.serialNumber.length; i++) {
                    crc = updateChecksum(buffer, crc, bean.serialNumber[i]);
                }

                buffer.put(crc);

                buffer.put((byte) 0xaa);
                buffer.put((byte) 0xaa);

                data = buffer.array();
            } else {
                // Without a serial, the generic generator builds the same 13-byte payload with a
                // one-byte length.
                data = generateVariableInstructionData((byte) 0x13, new byte[]{h, l, wh, wl, qh, ql, chh, chl, cutT, 0x00, all, ph, pl});
            }
            // Success needs RECEIVED_PAGE_HEIGHT_V3 in the reply; 5632 means no such reply after
            // all attempts, or a stream failure.
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_PAGE_HEIGHT_V3);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * XOR of all arguments; with no arguments it returns 0, which leaves later XORs unchanged.
     */
    private static byte calculateInitialChecksum(byte... bytes) {
        byte crc = 0;
        for (byte b : bytes) {
            crc ^= b;
        }
        return crc;
    }

    private static byte updateChecksum(ByteBuffer buffer, byte origin, int data) {
        // Writes every element ByteUtil.int2ByteArray returns for data and folds each into the
        // checksum, so the frame grows by that array's length.
        byte[] checks = ByteUtil.int2ByteArray(data);
        buffer.put(checks);
        for (int i = 0; i < checks.length; i++) {
            origin = (byte) (origin ^ checks[i]);
        }
        return origin;
    }

    /**
     * 只写入int的低两个字节并更新校验
     */
    private static byte updateCheckShortIntSum(ByteBuffer buffer, byte origin, int data) {
        // Takes elements 2 and 3 of the int2ByteArray result, so that array must have at least
        // four elements or this throws.
        byte[] checks = ByteUtil.int2ByteArray(data);
        byte[] finalData = new byte[2];
        finalData[0] = checks[2];
        finalData[1] = checks[3];
        buffer.put(finalData);
        for (int i = 0; i < finalData.length; i++) {
            origin = (byte) (origin ^ finalData[i]);
        }
        return origin;
    }

    private static byte updateChecksum(ByteBuffer buffer, byte origin, byte data) {
        // Single-byte form: write the byte, then XOR it into the checksum.
        buffer.put(data);
        return (byte) (origin ^ data);
    }

    public static int sendPageSize(int height, int width, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // Oldest page-size frame: type 0x13, length 4, height then width, with seed 0x17 =
            // 0x13 XOR 0x04. Height 600 and width 384 go out as 02 58 01 80. The XOR order below
            // doesn't match the byte order, which doesn't matter since XOR is commutative.
            byte h = (byte) (height / 256);
            byte l = (byte) (height % 256);
            byte wh = (byte) (width / 256);
            byte wl = (byte) (width % 256);

            byte crc = (byte) (0x17);
            crc = (byte) (crc ^ wh);
            crc = (byte) (crc ^ wl);
            crc = (byte) (crc ^ h);
            crc = (byte) (crc ^ l);

            byte[] data = new byte[]{0x55, 0x55, (byte) 0x13, 0x04, h, l, wh, wl, crc, (byte) 0xaa, (byte) 0xaa};

            // This form needs RECEIVED_PAGE_HEIGHT, not the V3 reply that the longer frames wait
            // for.
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendPageSize(int height, int width, int quantity, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // Adds a two-byte quantity, making length 6 with seed 0x15 = 0x13 XOR 0x06.
            byte h = (byte) (height / 256);
            byte l = (byte) (height % 256);
            byte wh = (byte) (width / 256);
            byte wl = (byte) (width % 256);
            byte qh = (byte) (quantity / 256);
            byte ql = (byte) (quantity % 256);

            byte crc = (byte) (0x15);
            crc = (byte) (crc ^ h);
            crc = (byte) (crc ^ l);
            crc = (byte) (crc ^ wh);
            crc = (byte) (crc ^ wl);
            crc = (byte) (crc ^ qh);
            crc = (byte) (crc ^ ql);

            byte[] data = new byte[]{0x55, 0x55, (byte) 0x13, 0x06, h, l, wh, wl, qh, ql, crc, (byte) 0xaa, (byte) 0xaa};

            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_PAGE_HEIGHT_V3);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendPageSize(int height, int width, int quantity, int cutHight, int cutType, OutputStream mOutputStream,
                                   InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // Adds a two-byte cut height and a one-byte cut type, making length 9 with seed 0x1A =
            // 0x13 XOR 0x09.
            byte h = (byte) (height / 256);
            byte l = (byte) (height % 256);
            byte wh = (byte) (width / 256);
            byte wl = (byte) (width % 256);
            byte qh = (byte) (quantity / 256);
            byte ql = (byte) (quantity % 256);
            byte chh = (byte) (cutHight / 256);
            byte chl = (byte) (cutHight % 256);
            byte cutT = (byte) cutType;

            byte crc = (byte) (0x1A);
            crc = (byte) (crc ^ h);
            crc = (byte) (crc ^ l);
            crc = (byte) (crc ^ wh);
            crc = (byte) (crc ^ wl);
            crc = (byte) (crc ^ qh);
            crc = (byte) (crc ^ ql);
            crc = (byte) (crc ^ chh);
            crc = (byte) (crc ^ chl);
            crc = (byte) (crc ^ cutT);

            byte[] data = new byte[]{0x55, 0x55, (byte) 0x13, 0x09, h, l, wh, wl, qh, ql, chh, chl, cutT, crc,
                    (byte) 0xaa, (byte) 0xaa};

            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_PAGE_HEIGHT_V3);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendCompressMode(int compressMode, String compressValue, int pageNumb, OutputStream mOutputStream,
                                       InputStream mInputStream, GlobalCallback callback) {
        // Only 11 bytes of each reply are read per call.
        byte[] defaultReceive = new byte[11];
        try {
            // The text is parsed as a decimal, scaled by 100 and split into whole part and
            // hundredths: "1.25" gives 125, sent as 1 and 25. The int cast truncates. parseDouble
            // throws NumberFormatException, which is unchecked and not caught here, for text that
            // isn't a number.
            double compress = Double.parseDouble(compressValue) * 100;
            byte[] data = new byte[]{(byte) ((int) compress / 100), (byte) ((int) compress % 100)};
            byte mode = (byte) compressMode;
            byte d0 = data[0];
            byte d1 = data[1];
            byte pg = (byte) pageNumb;

            byte crc = (byte) 0x03;
            crc = (byte) (crc ^ mode);
            crc = (byte) (crc ^ d0);
            crc = (byte) (crc ^ d1);
            crc = (byte) (crc ^ pg);

            // Type 0x07, length 4: mode, the two compress bytes and a one-byte page number, with
            // seed 0x03 = 0x07 XOR 0x04.
            byte[] newData = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x07, 0x04, mode, d0, d1, pg, crc, (byte) 0xaa, (byte) 0xaa};
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, newData,
                    Command.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int printPageNumberInstructionSend(int allNum, int num, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // Both counts go out as two bytes big-endian, under type 0x05 and length 4 with seed
            // 0x01 = 0x05 XOR 0x04. The method returns 0, -3, 5632, or -1 on IOException; parsed
            // printer errors are thrown.
            byte aH = (byte) (allNum / 256);
            byte aL = (byte) (allNum % 256);
            byte h = (byte) (num / 256);
            byte l = (byte) (num % 256);
            byte crc = (byte) (0x01);
            crc = (byte) (crc ^ aH);
            crc = (byte) (crc ^ aL);
            crc = (byte) (crc ^ h);
            crc = (byte) (crc ^ l);
            byte[] data = new byte[]{0x55, 0x55, (byte) 0x05, 0x04, aH, aL, h, l, crc, (byte) 0xaa, (byte) 0xaa};
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_PAGE_NUMBER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Synchronized on the class object, so concurrent writes don't mix bytes, though this lock is
     * separate from sendDataLock. An IOException and a null stream (NullPointerException) both
     * surface as a new IOException without message. The hex dump of the bytes is logged either
     * way.
     */
    public synchronized static void writeData(OutputStream outputStream, byte[] bytes) throws IOException {
        try {
            outputStream.write(bytes);
        }catch (IOException e){
            PrintLog.debug(DataSend.class.getSimpleName(), "writeData",
                    String.format("SDK测试-send data %s", ByteUtil.toHexLog(bytes)) +  "    Exception:" + e.getMessage());
            throw new IOException();
        }catch (NullPointerException e1){
            e1.printStackTrace();
            throw new IOException();
        }

        PrintLog.debug(DataSend.class.getSimpleName(), "writeData", String.format("SDK测试数据-send data %s",
                ByteUtil.toHexLog(bytes)));
    }

    public synchronized static int readData(InputStream inputStream, byte[] buffer, int offset, int length) throws IOException {
        try {
            // Returns 0 at once when nothing is pending, instead of blocking in read.
            if (inputStream.available() <= 0) {
                return 0;
            }
            // Reads at most length bytes starting at offset. The log that follows dumps the whole
            // buffer, not only the new bytes.
            int actualLength = inputStream.read(buffer, offset, length);
            PrintLog.debug(DataSend.class.getSimpleName(), "readData", String.format("SDK测试-receive data %s",
                    ByteUtil.toHexLog(buffer)));
            return actualLength;
        }catch (NullPointerException e1){

            throw new IOException();
        }
    }

    public static int readData(InputStream inputStream, byte[] buffer) throws IOException {
        // Reads into the whole buffer from index 0. Bytes past what arrived keep their old values,
        // which is why several callers reset the buffer before reading.
        return readData(inputStream, buffer, 0, buffer.length);
    }

    public static int getTestPage(OutputStream outputStream, InputStream inputStream) {
        byte[] buffer = new byte[40];
        try {
            byte[] dataSend = Command.GET_TEST_PAGE;
            byte[] head = Command.GET_TEST_PAGE_HEAD;
            // repeatRequestAndCheck returns the buffer on the test-page header, not supported,
            // busy or the page-index reply, and otherwise returns it zeroed.
            byte[] receive = repeatRequestAndCheck(outputStream, inputStream, buffer, dataSend, head);
            if (DataCheck.isContainDataNotSupport(receive)) {
                return -3;
            }
            if (DataCheck.isContainDataBusy(receive)) {
                return 0;
            }
            // Mapping: -3 not supported, 0 busy or any exception, the signed byte 4 past the
            // header when it is found, and -1 otherwise, including for the zeroed buffer.
            int i = DataResloveUtil.getByteIndexOf(receive, head);
            if (i != -1) {
                i = i + 4;
                return receive[i];
            }
        } catch (Exception e) {
            return 0;
        }
        return -1;
    }


    public static GetResultBean getBluetoothVoiceSend(OutputStream outputStream, InputStream inputStream) {
        synchronized (sendDataLock) {
            byte[] data = new byte[]{};
            byte[] receive = new byte[20];
            try {
                // Uses the same request and reply header as getDeviceVoiceSend below, under
                // sendDataLock.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_DEVICE_VOICE_HEADER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }


    /**
     * 获取设备声音
     */
    public static GetResultBean getDeviceVoiceSend(OutputStream outputStream, InputStream inputStream) {
        synchronized (sendDataLock) {
            byte[] data = new byte[]{};
            byte[] receive = new byte[20];
            try {
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_DEVICE_VOICE_HEADER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }

    public static int setBluetoothVoiceSend(int volume, OutputStream outputStream, InputStream inputStream) {
        byte volumes = (byte) volume;
        byte[] data = new byte[]{};
        byte[] receive = new byte[20];
        try {
            // Returns 0 on success, -1 on refuse or no match, -2 busy, -3 not supported; -1 also
            // on IOException.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_BLUETOOTH_VOICE_SUCCESS, Command.SET_BLUETOOTH_VOICE_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 设置设备声音
     *
     * @return 状态码  0 设置声音成功
     * -1 未知错误
     */
    public static int setDeviceVoiceSend(int volume, OutputStream outputStream, InputStream inputStream) {
        byte volumes = (byte) volume;
        byte[] data = new byte[]{};
        byte[] receive = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_DEVICE_VOICE_SUCCESS, Command.SET_DEVICE_VOICE_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    public static String printerGetAntiFake(OutputStream outputStream, InputStream inputStream) {
        // Collects a text sent in numbered chunks, requesting chunk 1, 2 and so on until the end
        // marker arrives. It returns the joined text, "-3" if not supported, "" if a chunk holds a
        // byte outside printable ASCII, and "-1" after 5 s from the start or on an exception.
        byte[] dataReceive = new byte[40];
        synchronized (sendDataLock) {
            byte[] startData;
            byte[] receive;
            int num = 1;
            int sum;
            try {
                // Drains up to 40 pending bytes before the first request.
                clearStream(inputStream, dataReceive);
                StringBuffer result = new StringBuffer();
                long st = System.currentTimeMillis();
                // Expected chunk header; byte 4 holds the chunk number and is advanced as chunks
                // are accepted.
                byte[] head = {0x55, 0x55, 0x0C, 0x00, (byte) num};
                while (true) {
                    while (true) {
                        byte numH = (byte) num;
                        // The checksum of type 0x0B, length 0x01 and num reduces to num XOR 0x0A,
                        // since 0x0B XOR 0x01 = 0x0A. num 3 sends 03 09.
                        byte numT = (byte) (num ^ 0x0a);
                        startData = new byte[]{0x55, 0x55, 0x0B, 0x01, numH, numT, (byte) 0xaa, (byte) 0xaa};
                        // The 5 s limit counts from the first request and is checked only before
                        // each write, so the whole transfer, not each chunk, must fit in it.
                        if ((System.currentTimeMillis() - st) > 5000) {
                            return "-1";
                        }
                        writeData(outputStream, startData);
                        if (waitResponse(inputStream)) {
                            // Reads exactly the bytes pending once the first one arrived. A chunk
                            // split across reads isn't matched below, and the same number is
                            // requested again.
                            sum = inputStream.available();
                            receive = new byte[sum];
                            readData(inputStream, receive);
                            break;
                        }
                    }

                    try {
                        if (DataCheck.isContainData(receive, Command.GET_PRINTER_ANTI_FAKE_END)) {
                            return result.toString();
                        }
                        if (DataCheck.isContainDataNotSupport(receive)) {
                            return "-3";
                        }
                    } catch (Exception e) {
                        // An exception from the checks skips this reply, and the same chunk number
                        // is requested again.
                        continue;
                    }

                    for (int i = 0; i < sum; i++) {
                        try {
                            byte data = receive[i];
                            // Byte i + 3 is not compared, since it holds the chunk's length. The
                            // scan continues after a match, so several consecutive chunks in one
                            // read are all taken.
                            if (data == head[0] && receive[i + 1] == head[1] && receive[i + 2] == head[2] && receive[i + 4] == head[4]) {
                                byte len = receive[i + 3];
                                // The text runs len - 1 bytes from i + 5, so the length byte
                                // counts the chunk-number byte plus the text: a length of 6 yields
                                // 5 characters.
                                byte[] content = java.util.Arrays.copyOfRange(receive, i + 5, i + 5 + len - 1);
                                for (int a = 0; a < content.length; a++) {
                                    int temp = ByteUtil.byte2int(content[a]);
                                    // Any byte outside 32..126 ends the whole read with an empty
                                    // string; the chunk is not skipped.
                                    if (temp > 126 || temp < 32) {
                                        return "";
                                    }
                                }
                                String aa = new String(content);
                                result.append(aa);

                                PrintLog.info(TAG, "printerGetAntiFake", aa + "-----length:" + aa.length());

                                // num is cast to a byte for both header and request, so after
                                // chunk 255 the number wraps to 0.
                                num++;
                                head[4] = (byte) num;
                            }
                        } catch (Exception e) {
                            // Indexing past the end of this read stops the scan, and the outer
                            // loop asks for the current num again.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "-1";
            }
        }
    }

    public static int printerAntiSetterSend(int num, OutputStream outputStream, InputStream inputStream) {
        byte number = (byte) num;
        // Type 0x2F frame with one byte; only the low eight bits of num are sent.
        byte[] data = generateVariableInstructionData((byte) 0x2F, new byte[]{number});
        byte[] receive = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_ANTI_SUCCESS, Command.SET_ANTI_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printPageStartInstructionSend(OutputStream outputStream, InputStream inputStream, GlobalCallback callBack) {
        byte[] defaultReceive = new byte[30];
        try {
            // Starts a page with sRepeatRequestCounts attempts. It returns 0 on ALLOW_PAGE_PRINT,
            // -3 if not supported, 5637 after all attempts (appendErrorState for START_PAGE_PRINT)
            // and 5632 on stream failure; printer errors are thrown.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream,
                    inputStream, callBack, defaultReceive,
                    Command.START_PAGE_PRINT, Command.ALLOW_PAGE_PRINT, Command.REFUSE_PAGE_PRINT);
        } catch (IOException e) {
            return 5632;
        }
    }
    public static int printPageStartInstructionSend(OutputStream outputStream, InputStream inputStream, int triesCount, GlobalCallback callBack) {
        byte[] defaultReceive = new byte[30];
        try {
            // Same as above with a caller-chosen attempt count; 0 or fewer attempts go straight to
            // 5637.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(triesCount, outputStream,
                    inputStream, callBack, defaultReceive,
                    Command.START_PAGE_PRINT, Command.ALLOW_PAGE_PRINT, Command.REFUSE_PAGE_PRINT);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int printPageStartInstructionSendDivideError(OutputStream outputStream, InputStream inputStream, GlobalCallback callBack) {
        byte[] defaultReceive = new byte[30];
        try {
            // Turns thrown printer errors into return values: 0x800 (2048) comes back as is, and
            // every other thrown code, like any stream failure, becomes 5632.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream,
                    inputStream, callBack, defaultReceive,
                    Command.START_PAGE_PRINT, Command.ALLOW_PAGE_PRINT, Command.REFUSE_PAGE_PRINT);
        } catch (JCPrinter.PrinterException e) {
            if (e.errorCode == 0x800) {
                return e.errorCode;
            }
            return 5632;
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * Core exchange for job and page control. Each of repeatCount rounds first consumes a reply
     * still pending from the previous round, then clears, writes and waits. Every reply is checked
     * in the same order: parsed printer error (thrown, after appendErrorState), not supported
     * (-3), allow header (0). When all rounds are used, it returns appendErrorState(5632,
     * dataSend).
     */
    private static int repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(int repeatCount, OutputStream outputStream,
                                                                               InputStream inputStream,
                                                                               GlobalCallback callBack,
                                                                               byte[] receive, byte[] dataSend,
                                                                               byte[] allowHead, byte[] refuseHead) throws IOException {
        for (int i = 0; i < repeatCount; i++) {

            // Checking pending data before resending lets a reply that arrived after the previous
            // wait timed out still count, rather than being drained by clearStream.
            if (inputStream.available() > 0) {
                readData(inputStream, receive);
                logReceiveData(receive, dataSend);
                int result = DataProcess.parseException(receive);
                if (result != 0) {
                    result = appendErrorState(result, dataSend);
                    throw new JCPrinter.PrinterException(result);
                }
                if (DataCheck.isContainVariableData(receive, Command.PRINTER_NOT_SUPPORTED)) {//不支持
                    return -3;
                }
                if (DataCheck.isContainData(receive, allowHead)) {
                    return 0;
                }
            }

            // clearStream reads up to receive.length pending bytes and zeroes them unless they
            // hold both the frame head and tail.
            clearStream(inputStream, receive);
            writeData(outputStream, dataSend);
            if (waitResponse(inputStream)) {
                readData(inputStream, receive);
                logReceiveData(receive, dataSend);
                int result = DataProcess.parseException(receive);
                if (result != 0) {
                    result = appendErrorState(result, dataSend);
                    throw new JCPrinter.PrinterException(result);
                }
                if (DataCheck.isContainVariableData(receive, Command.PRINTER_NOT_SUPPORTED)) {//不支持
                    return -3;
                }
                boolean c = DataCheck.isContainData(receive, allowHead);
                PrintLog.info(TAG, "repeatRequestAndTimeoutWithRefuseAndExceptionProcessing", "SDK-功能测试-比对数据：\n收到的数据：" + ByteUtil.toHexLog(receive) + ByteUtil.toHexLog(allowHead) + c);
                if (c) {
                    return 0;
                }
                // A refuse reply costs half a second before the next round resends.
                if (DataCheck.isContainData(receive, refuseHead)) {
                    resetBytes(receive);
                    SystemClock.sleep(500);
                } else {
                    resetBytes(receive);
                    // Any other reply starts a second wait of up to 50 polls 10 ms apart (about
                    // 500 ms) for the allow frame, without resending; each read there gets the
                    // same error and not-supported checks.
                    for (int j = 0; j < 50; j++) {
                        if (inputStream.available() > 0) {
                            readData(inputStream, receive);
                            logReceiveData(receive, dataSend);
                            result = DataProcess.parseException(receive);
                            if (result != 0) {
                                result = appendErrorState(result, dataSend);
                                throw new JCPrinter.PrinterException(result);
                            }
                            if (DataCheck.isContainVariableData(receive, Command.PRINTER_NOT_SUPPORTED)) {//不支持
                                return -3;
                            }
                            c = DataCheck.isContainData(receive, allowHead);
                            PrintLog.info(TAG, "repeatRequestAndTimeoutWithRefuseAndExceptionProcessing", "SDK-功能测试-比对数据：\n收到的数据：" + ByteUtil.toHexLog(receive) + ByteUtil.toHexLog(allowHead) + c);
                            if (c) {
                                return 0;
                            }
                        } else {
                            SystemClock.sleep(10);
                        }
                    }
                }
            }
        }
        // All rounds used: the generic 5632 is specialized per command, e.g. 5637 for
        // START_PAGE_PRINT.
        return appendErrorState(5632, dataSend);
    }

    private static int appendErrorState(int result, byte[] dataSend) {
        // Arrays.equals compares whole arrays, so only a dataSend equal to one of the four Command
        // constants is remapped; any other frame keeps 1536 or 5632. 1536 becomes 1542, 1543, 1544
        // or 1545 and 5632 becomes 5641, 5637, 5638 or 5640, for cancel, page start, page end and
        // end print in that order.
        if (result == 1536) {
            if (Arrays.equals(dataSend, Command.CANCEL_PRINT_JOB)) {
                result = 1542;
            } else if (Arrays.equals(dataSend, Command.START_PAGE_PRINT)) {
                result = 1543;
            } else if (Arrays.equals(dataSend, Command.END_PAGE_PRINT)) {
                result = 1544;
            } else if (Arrays.equals(dataSend, Command.END_PRINT)) {
                result = 1545;
            }
        } else if (result == 5632) {
            if (Arrays.equals(dataSend, Command.CANCEL_PRINT_JOB)) {
                result = 5641;
            } else if (Arrays.equals(dataSend, Command.START_PAGE_PRINT)) {
                result = 5637;
            } else if (Arrays.equals(dataSend, Command.END_PAGE_PRINT)) {
                result = 5638;
            } else if (Arrays.equals(dataSend, Command.END_PRINT)) {
                result = 5640;
            }
        }
        return result;
    }

    private static void logReceiveData(byte[] receive, byte[] dataSend) {
        // Logs the reply only for page-end, end-print and page-start frames; other commands
        // produce no log here.
        if (DataCheck.isContainData(dataSend, Command.END_PAGE_PRINT)) {
            PrintLog.info(TAG, "logReceiveData", "SDK-功能测试-清除缓存-页结束收到指令:" + ByteUtil.toHexLog(receive));
        }
        if (DataCheck.isContainData(dataSend, Command.END_PRINT)) {
            PrintLog.info(TAG, "logReceiveData", "SDK-功能测试--清除缓存-总结束收到指令:" + ByteUtil.toHexLog(receive));
        }
        if (DataCheck.isContainData(dataSend, Command.START_PAGE_PRINT)) {
            PrintLog.info(TAG, "logReceiveData", "SDK-功能测试-清除缓存-页开始收到指令:" + ByteUtil.toHexLog(receive));
        }
    }

    /**
     * Generic set-command exchange. It checks allow (0), refuse (-1), not supported (-3) and busy
     * (-2) in that order, so when one read holds several frames the first match in that order
     * wins. Other replies are discarded and the command resent. After sRepeatRequestCounts
     * attempts it returns -1, so refuse and timeout look the same;
     * printRepeatRequestAndTimeoutWithRefuseProcessing returns -4 for timeout instead.
     */
    public static int repeatRequestAndTimeoutWithRefuseProcessing(OutputStream outputStream,
                                                                  InputStream inputStream,
                                                                  byte[] receive, byte[] dataSend,
                                                                  byte[] allowHead, byte[] refuseHead) throws IOException {
        for (int i = 0; i < sRepeatRequestCounts; i++) {

            clearStream(inputStream, receive);
            writeData(outputStream, dataSend);
            if (waitResponse(inputStream)) {
                // Replaces the local buffer with one sized to what is pending. The caller's array
                // is used only by clearStream until the first reply and never receives the reply
                // bytes.
                receive = new byte[inputStream.available()];
                readData(inputStream, receive);
                if (DataCheck.isContainData(receive, allowHead)) {
                    return 0;
                } else if (DataCheck.isContainData(receive, refuseHead)) {
                    return -1;
                } else if (DataCheck.isContainDataNotSupport(receive)) {//不支持
                    return -3;
                } else if (DataCheck.isContainDataBusy(receive)) { // 忙碌
                    return -2;
                } else {
                    resetBytes(receive);
                }
            }
        }

        return -1;
    }

    public static int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] defaultReceive = new byte[20];
        byte[] data;
        // Only modes 1 and 2 are sent; any other value returns -3 without touching the streams.
        if (printMode == 1) {
            data = Command.SET_PRINT_MODE_THERMAL;
        } else if (printMode == 2) {
            data = Command.SET_PRINT_MODE_HEAT_TRANSFER;
        } else {
            return -3;
        }
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive, data,
                    Command.SET_PRINT_MODE_ACCEPT, Command.SET_PRINT_MODE_REJECT);
        } catch (IOException e) {
            // A stream failure calls callback.onDisConnect() and then returns -1.
            callback.onDisConnect();
        }
        return -1;
    }


    public static int printPageEndInstructionSend(int triesCount, OutputStream outputStream, InputStream inputStream, GlobalCallback callBack) {
        byte[] defaultReceive = new byte[30];
        try {
            // On exhaustion, appendErrorState turns 5632 into 5638 for END_PAGE_PRINT; -1 only on
            // IOException; printer errors are thrown.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(triesCount, outputStream, inputStream, callBack,
                    defaultReceive, Command.END_PAGE_PRINT,
                    Command.ALLOW_END_PAGE_PRINT, Command.REFUSE_END_PAGE_PRINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printPageHeightInstructionSend(int num, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // Type 0x13, length 2: a two-byte page height with seed 0x11 = 0x13 XOR 0x02. Height
            // 600 sends 02 58.
            byte h = (byte) (num / 256);
            byte l = (byte) (num % 256);
            byte crc = (byte) (0x11);
            crc = (byte) (crc ^ h);
            crc = (byte) (crc ^ l);
            byte[] data = new byte[]{0x55, 0x55, (byte) 0x13, 0x02, h, l, crc, (byte) 0xaa, (byte) 0xaa};
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int printTimesInstructionSend(int num, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // The quantity frame comes from DataGenerator.generateSendPrintQuantity; success needs
            // RECEIVED_PRINT_QUANTITY in the reply.
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive,
                    DataGenerator.generateSendPrintQuantity(num), Command.RECEIVED_PRINT_QUANTITY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printMarginTopInstructionSend(int num, OutputStream mOutputStream, InputStream mInputStream, GlobalCallback callback) {
        byte[] defaultReceive = new byte[30];
        try {
            // Type 0x1E, length 2, with seed 0x1C = 0x1E XOR 0x02.
            byte h = (byte) (num / 256);
            byte l = (byte) (num % 256);
            byte crc = (byte) (0x1C);
            crc = (byte) (crc ^ h);
            crc = (byte) (crc ^ l);
            byte[] data = new byte[]{0x55, 0x55, (byte) 0x1E, 0x02, h, l, crc, (byte) 0xaa, (byte) 0xaa};
            return repeatRequestAndTimeoutProcessing(mOutputStream, mInputStream, callback, defaultReceive, data,
                    Command.RECEIVED_MARGIN_TOP_HEIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int sendPauseOrResume(boolean isPause, OutputStream outputStream, InputStream inputStream, GlobalCallback callback) throws Exception {
        byte[] pauseData = new byte[30];
        synchronized (sendDataLock) {
            // Payload 1 pauses and 2 resumes; the seed 0xA7 is 0xA6 XOR 0x01. Unlike most methods
            // here, this one lets IOException and printer errors reach the caller.
            byte isPauseInt = (byte) (isPause ? 0x01 : 0x02);
            byte crc = (byte) (0xA7);
            crc = (byte) (crc ^ isPauseInt);
            byte[] data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0xA6, 0x01, isPauseInt, (byte) crc, (byte) 0xaa, (byte) 0xaa};
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, pauseData, data,
                    Command.RECEIVE_PAUSE_RESUME);
        }
    }

    public static IxlebexSppPacket[] sendRequest(int timeOut, OutputStream outputStream, InputStream inputStream, byte[] dataSend) throws IOException {
        List<IxlebexSppPacket> receivedPackets = new ArrayList<>();
        // If bytes are already pending, they are parsed and returned without anything being sent.
        if (inputStream.available() > 0) {    // 有可能有遗留的包含了缓冲区中
            return IxlebexSppPacket.readFromInputStream(inputStream);
        } else {
            // Otherwise up to timeOut rounds clear up to 128 stale bytes, write and wait about 500
            // ms. The first round with data returns the parsed packets; an empty array means no
            // reply.
            for (int i = 0; i < timeOut; i++) {

                clearStream(inputStream, new byte[128]);
                writeData(outputStream, dataSend);
                if (waitResponse(inputStream)) {
                    if (inputStream.available() > 0) {
                        return IxlebexSppPacket.readFromInputStream(inputStream);
                    }
                }
            }

        }
        return new IxlebexSppPacket[0];
    }

    /**
     * 清空输入流，防止误判
     */
    static public void clearStream(InputStream mInputStream, byte[] receive) throws IOException {
        // Reads at most receive.length pending bytes; anything beyond stays in the stream. The
        // buffer is zeroed unless the read holds both 0x55 0x55 and 0xAA 0xAA, in which case the
        // bytes stay in receive. A null stream leaves the buffer untouched.
        int length = receive.length;
        if (mInputStream != null) {
            int aval = mInputStream.available();
            if (aval > 0) {
                readData(mInputStream, receive);

                byte[] sEND = new byte[]{(byte) 0X55, (byte) 0X55};
                byte[] sEND2 = new byte[]{(byte) 0XAA, (byte) 0XAA};
                if (!DataCheck.isContainData(receive, sEND) || !DataCheck.isContainData(receive, sEND2)) {
                    for (int i = 0; i < length; i++) {
                        receive[i] = 0;
                    }
                }
            } else {
                for (int i = 0; i < length; i++) {
                    receive[i] = 0;
                }
            }
        }
    }

    /**
     * 等待输入流有数据可读
     */
    public static boolean waitResponse(InputStream inputStream) throws IOException {
        int waitTime = 0;
        while (waitTime < TIME_OUT) {
            // Returns as soon as one byte is pending; true doesn't mean a whole frame has arrived.
            if (inputStream.available() > 0) {
                return true;
            }
            SystemClock.sleep(10);
            waitTime++;
        }
        return false;
    }

    /**
     * 等待输入流有数据可读，最多等待指定次数（每次10毫秒）
     */
    public static boolean waitResponse(InputStream inputStream, int count) throws IOException {
        // count polls 10 ms apart, so count 100 waits about one second at most.
        for (int i = 0; i < count; i++) {
            if (inputStream.available() > 0) {
                return true;
            }
            SystemClock.sleep(10);
        }
        return false;
    }

    public static byte[] repeatRequestAndTimeoutProcessingForHeart(OutputStream outputStream, InputStream inputStream, byte[] receive, byte[] startData) throws IOException {
        // One attempt under sendDataLock: returns the reply read in place, or a zeroed buffer when
        // none came within about 500 ms.
        synchronized (sendDataLock) {
            clearStream(inputStream, receive);
            writeData(outputStream, startData);
            if (waitResponse(inputStream)) {
                readData(inputStream, receive);
            } else {
                resetBytes(receive);
            }
        }
        return receive;
    }

    /**
     * 指令重复发送和超时的处理
     *
     * @return byte[]
     */
    public static byte[] repeatRequestAndTimeoutProcessing(OutputStream outputStream, InputStream inputStream, byte[] receive, byte[] startData) throws IOException {
        // Returns the first reply read, whatever it contains. After all attempts, the buffer holds
        // what clearStream left: zeros, unless a framed leftover was found.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, receive);
            writeData(outputStream, startData);
            if (waitResponse(inputStream)) {
                resetBytes(receive);
                readData(inputStream, receive);
                return receive;
            }
        }
        return receive;
    }

    public static int repeatRequestAndTimeoutProcessing(OutputStream outputStream, InputStream inputStream, byte[] receive,
                                                        byte[] startData,
                                                        byte[] sucHead, byte[] failHead) throws IOException {
        // Works like the refuse-aware helper without the busy check: 0 on sucHead, -1 on failHead
        // or timeout, -3 if not supported. The local receive is reallocated to the pending size in
        // the same way.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, receive);
            writeData(outputStream, startData);
            if (waitResponse(inputStream)) {
                receive = new byte[inputStream.available()];
                readData(inputStream, receive);
                if (DataCheck.isContainData(receive, sucHead)) {
                    return 0;
                }
                if (DataCheck.isContainData(receive, failHead)) {
                    return -1;
                }
                if (DataCheck.isContainDataNotSupport(receive)) {
                    return -3;
                }
                resetBytes(receive);

            }
        }
        return -1;
    }

    public static PrinterLogResult getPrinterLog(OutputStream outputStream, InputStream inputStream) {
        // Code -1 stays until the first accepted chunk sets 0.
        PrinterLogResult result = new PrinterLogResult();
        result.code = -1;
        byte[] defaultReceive;
        ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
        try {
            synchronized (sendDataLock) {
                long currentTimeMillis = System.currentTimeMillis();
                // Sends the log request once and then only reads, for up to 3 s.
                writeData(outputStream, Command.GET_PRINTER_LOG);
                while (System.currentTimeMillis() - currentTimeMillis < 3000) {
                    // waitResponse gives up after about 500 ms; the loop then checks the 3 s
                    // deadline and waits again without resending.
                    if (!waitResponse(inputStream)) {
                        continue;
                    }
                    defaultReceive = new byte[inputStream.available()];
                    readData(inputStream, defaultReceive);
                    // Chunks without the success header are skipped; a not-supported reply returns
                    // a fresh PrinterLogResult at once.
                    if (!DataCheck.isContainData(defaultReceive, Command.GET_PRINTER_GET_PRINTER_LOG_SUCCESS_HEAD)) {
                        if (DataCheck.isContainDataNotSupport(defaultReceive)) {
                            return new PrinterLogResult();
                        }
                        continue;
                    }

                    // Whole chunks, headers and checksums included, are kept and hex-encoded in
                    // upper case below.
                    allBytes.write(defaultReceive);
                    result.code = 0;

                    // The end marker stops collection before the deadline.
                    if (DataCheck.isContainData(defaultReceive, Command.GET_PRINTER_GET_PRINTER_LOG_END)) {
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        result.log = ByteUtil.toHex(allBytes.toByteArray());
        // A null hex result is replaced by an empty log before upper-casing.
        if (result.log == null) {
            result.log = "";
        }
        result.log = result.log.toUpperCase();
        return result;
    }

    public static PrinterLogResultV2 getPrinterLogV2(OutputStream outputStream, InputStream inputStream) {
        PrinterLogResultV2 v2 = new PrinterLogResultV2();

        v2.code = -1;
        // Pulls two logs for up to 5 s, resending on every pass. isError starts true, and only a
        // RAM reply with response code 1 clears it.
        v2.isError = true;
        try {
            synchronized (sendDataLock) {
                long currentTimeMillis = System.currentTimeMillis();
                boolean frameNumber = true;
                while (System.currentTimeMillis() - currentTimeMillis < 5000) {
                    // While frameNumber is true, frame records are requested; after a non-zero
                    // frame response, the RAM text log is requested instead.
                    if (frameNumber) {
                        writeData(outputStream, Command.GET_PRINTER_LOG_V2_FRAME);
                    } else {
                        writeData(outputStream, Command.GET_PRINTER_LOG_V2_RAM);
                    }

                    if (!waitResponse(inputStream)) {
                        continue;
                    }
                    byte[] defaultReceive = new byte[inputStream.available()];
                    readData(inputStream, defaultReceive);
                    int index = DataResloveUtil.getByteIndexOf(defaultReceive, Command.GET_PRINTER_LOG_V2_HEAD);
                    if (index != -1) {
                        // The command type at index + 4 and the response code at index + 5 pick
                        // the branch: 0x81 frame records, 0x82 RAM text, 0x80 an immediate fresh
                        // result.
                        byte cmdType = defaultReceive[index + 4];
                        byte rspCode = defaultReceive[index + 5];
                        if (cmdType == (byte) 0x81) {
                            if (rspCode == 0x00) {
                                // Response 0 carries frame records, parsed by ByteResolveUtil from
                                // the matched index, and the frame request is repeated.
                                List<PrinterLogResultV2.EsmFrame> esmFrames = ByteResolveUtil.resloveFrameLog(defaultReceive, index);
                                v2.frames.addAll(esmFrames);
                            } else {
                                PrinterLogResultV2.EsmFrame frame = new PrinterLogResultV2.EsmFrame();
                                frame.rspCode = rspCode;
                                v2.frames.add(frame);
                                frameNumber = false;
                            }
                        } else if (cmdType == (byte) 0x82) {
                            // A non-zero RAM response ends the transfer: 1 counts as a normal end,
                            // and any other code returns with isError still true.
                            if (rspCode != 0x00) {
                                if (rspCode == 0x01) {
                                    v2.isError = false;
                                }
                                return v2;
                            }
                            // The RAM text length is one byte at index + 6, so one reply adds at
                            // most 255 bytes, decoded with the default charset.
                            int length = ByteUtil.byte2int(defaultReceive[index + 6]);
                            if (length > 0) {
                                String s = new String(java.util.Arrays.copyOfRange(defaultReceive, index + 7, index + 7 + length));
                                v2.ramLogs += s;
                            }
                        } else if (cmdType == (byte) 0x80) {
                            return new PrinterLogResultV2();
                        }
                        // Any recognized reply sets code 0, even one that only recorded a frame
                        // error.
                        v2.code = 0;
                    } else {
                        if (DataCheck.isContainDataNotSupport(defaultReceive)) {
                            return new PrinterLogResultV2();
                        }
                    }
                }
                // Deadline reached: whatever was collected is returned with its current code.
                return v2;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return v2;
    }

    public static byte[] printerAreaGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            // One attempt, no retries. It returns a buffer sized to what was pending, or the
            // 20-byte buffer as clearStream left it when nothing came.
            byte[] data = DataGenerator.generateGetPrinterInfoType(15);
            try {
                clearStream(inputStream, receive);
                writeData(outputStream, data);
                if (waitResponse(inputStream)) {
                    receive = new byte[inputStream.available()];
                    readData(inputStream, receive);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return receive;
    }

    public static byte[] printerElectricityGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        synchronized (sendDataLock) {
            // Info type 10, with sendDataLock held; reply matching works as in the address query.
            byte[] data = DataGenerator.generateGetPrinterInfoType(10);
            byte[] receive = new byte[20];
            try {
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, sendCommand, index);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return receive;
        }
    }

    /**
     * 查询RFID参数，参数非法时最多重试3秒
     */
    public static GetResultBean printerRFIDInfoGetterInstructionSend(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[80];
        synchronized (sendDataLock) {
            try {
                // After the first query, while the reply still contains ILLEGAL_RFID_PARAMETER, it
                // waits 200 ms and asks again, for at most 3 s. The check reads defaultReceive,
                // which each helper call zeroes and refills, so it always sees the latest reply.
                GetResultBean ret =  repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        Command.QUERY_RFID_PARAMETER, Command.QUERY_RFID_SUCCESS_HEAD);
                long st = System.currentTimeMillis();
                while (DataResloveUtil.getByteIndexOf(defaultReceive,  Command.ILLEGAL_RFID_PARAMETER) != -1) {
                    // Breaking on the deadline returns the last bean, whatever its state.
                    if (System.currentTimeMillis() - st > 3000) {
                        break;
                    }
                    SystemClock.sleep(200);

                   ret =  repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                            Command.QUERY_RFID_PARAMETER, Command.QUERY_RFID_SUCCESS_HEAD);
                }
                return ret;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }

    /**
     * 查询RFID2参数，参数非法时最多重试2秒
     *
     * @return 状态码 0 成功
     * -1 未知错误
     * -2 忙碌
     * -3 不支持
     **/
    public static GetResultBean printerRFID2InfoGetterInstructionSend(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[80];
        GetResultBean ret = new GetResultBean(-1);
        synchronized (sendDataLock) {
            try {
                // Same retry loop as the RFID query, with the RFID2 command and headers and a 2 s
                // limit; the bean starts as -1 so an IOException returns that.
                ret =   repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        Command.QUERY_RFID2_PARAMETER, Command.QUERY_RFID2_SUCCESS_HEAD);
                long st = System.currentTimeMillis();
                while (DataResloveUtil.getByteIndexOf(defaultReceive,  Command.ILLEGAL_RFID2_PARAMETER) != -1) {
                    if ( (System.currentTimeMillis() - st) > 2000) {
                        break;
                    }
                    SystemClock.sleep(200);

                    ret =   repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                            Command.QUERY_RFID2_PARAMETER, Command.QUERY_RFID2_SUCCESS_HEAD);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 打印机标签类型
     **/
    public static int printerLabelGetterInstructionSend(OutputStream mOutputStream, InputStream mInputStream,
                                                        byte[] sendCommand, int index) {
        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // The info-type-3 reply goes to DataCheck.checkPrinterInfo with 2; any exception
                // returns -1.
                return DataCheck.checkPrinterInfo(2, repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, mInputStream,
                        defaultReceive, DataGenerator.generateGetPrinterInfoType(3), sendCommand, index));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 获取打印浓度
     */
    public static int printerDensityGetterInstructionSend(OutputStream outputStream, InputStream inputStream,
                                                          byte[] sendCommand, int index) {

        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // The info-type-1 reply goes to DataCheck.checkPrinterInfo with 0; any exception
                // returns -1.
                return DataCheck.checkPrinterInfo(0, repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        defaultReceive, DataGenerator.generateGetPrinterInfoType(1), sendCommand, index));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 设置打印浓度
     *
     * @return 0成功设置 -1 超时或失败 -2 拒绝或忙碌 -3 不支持
     */
    public static int printerDensitySetterInstructionSend(int printerDensity, OutputStream outputStream, InputStream inputStream) {
        byte density;
        density = (byte) printerDensity;
        // A negative density is sent as 256 + value, so -1 goes out as 0xFF; only the low eight
        // bits of any value are sent.
        if (printerDensity < 0) {
            density = (byte) (256 + printerDensity);
        }
        // 0x20 is type 0x21 XOR length 0x01, so crc covers type, length and density.
        byte densityCheckNum = (byte) 0x20;
        byte crc = (byte) (density ^ densityCheckNum);

        byte[] data = new byte[]{0x55, 0x55, 0x21, 0x01, density, crc, (byte) 0xaa, (byte) 0xaa};
        byte[] defaultReceive = new byte[20];
        try {
            synchronized (DataSend.sendDataLock) {
                int ret = printRepeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive, data,
                        Command.SET_PRINT_DENSITY_SUCCESS, Command.SET_PRINT_DENSITY_REFUSE);
                // Remaps the helper's codes to this method's documented set: refuse -1 becomes -2,
                // and timeout -4 becomes -1.
                if (ret == -1) {
                    ret = -2;
                }
                if (ret == -4) {
                    ret = -1;
                }
                return ret;
            }

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 获取打印机序列号
     */
    public static GetResultBean printerSnGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand) {
        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Here sendCommand is the reply header expected by the five-argument helper, and
                // the bean comes back unchanged.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        DataGenerator.generateGetPrinterInfoType(11), sendCommand);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }

    /**
     * 获取打印速度
     */
    public static int printerSpeedGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // The info-type-2 reply goes to DataCheck.checkPrinterInfo with 1; IOException
                // returns -1.
                return DataCheck.checkPrinterInfo(1, repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        defaultReceive, DataGenerator.generateGetPrinterInfoType(2), sendCommand, index));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 设置打印速度
     *
     * @return -1失败 -2 忙碌 -3 不支持 0成功设置
     */
    public static int printerSpeedSetterInstructionSend(int printerSpeed, OutputStream outputStream, InputStream inputStream) {
        // Type 0x22 with one byte. Helper codes are returned unchanged, so refuse and timeout both
        // give -1.
        byte[] data = generateVariableInstructionData((byte) 0x22, new byte[]{(byte) printerSpeed});
        byte[] defaultReceive = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive, data,
                    Command.SET_PRINT_SPEED_SUCCESS, Command.SET_PRINT_SPEED_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置打印机标签类型
     *
     * @return 0成功设置 -1 超时或失败 -2 拒绝或忙碌 -3 不支持
     */
    public static int printerLabelSetterInstructionSend(int labelType, OutputStream outputStream, InputStream inputStream) {
        // Type 0x23 with one byte; the same remapping as the density setter follows.
        byte[] data = generateVariableInstructionData((byte) 0x23, new byte[]{(byte) labelType});
        byte[] defaultReceive = new byte[20];
        try {
            int ret = printRepeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive, data,
                    Command.SET_LABEL_TYPE_SUCCESS, Command.SET_LABEL_TYPE_REFUSE);
            if (ret == -1) {
                PrintLog.info(TAG, "printerLabelSetterInstructionSend", "");
                ret = -2;
            }

            if (ret == -4) {
                PrintLog.info(TAG, "printerLabelSetterInstructionSend", "设置纸张类型超时");
                ret = -1;
            }
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置标签定位校准
     *
     * @return -1失败 -2 忙碌 -3 不支持 0成功设置
     */
    public static int printerLabelPositioningCalibrationSetterInstructionSend(int type, OutputStream outputStream, InputStream inputStream) {
        byte types = (byte) type;
        // Type 0x8E with the low byte of type as payload; refuse and timeout both return -1.
        byte[] data = generateVariableInstructionData((byte) 0x8E, new byte[]{types});
        byte[] defaultReceive = new byte[30];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive, data,
                    Command.CALIBRATION_SUCCESS, Command.CALIBRATION_FAIL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取打印机类型
     */
    public static GetResultBean printerTypeGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand) {
        byte[] defaultReceive = new byte[20];
        try {
            // Info type 8, without taking sendDataLock; the bean is returned unchanged.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                    DataGenerator.generateGetPrinterInfoType(8), sendCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new GetResultBean(-1);
    }

    /**
     * 获取打印机语言
     */
    public static byte[] printerLanguageGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Info type 6, with sendDataLock held; the reply array is returned as the helper
                // built it.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        DataGenerator.generateGetPrinterInfoType(6), sendCommand, index);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return defaultReceive;
        }
    }

    /**
     * 设置打印机语言
     */
    public static int printerLanguageSetterInstructionSend(int languageType, OutputStream outputStream, InputStream inputStream) {
        byte types = (byte) languageType;
        byte[] data = generateVariableInstructionData((byte) 0x26, new byte[]{types});
        byte[] defaultReceive = new byte[20];
        try {
            // Uses the helper without a busy branch, so a busy reply is just retried; -1 covers
            // failure, timeout and IOException.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream, defaultReceive, data,
                    Command.SET_LANGUAGE_TYPE_SUCCESS, Command.SET_LANGUAGE_TYPE_FAIL);
        } catch (IOException e) {

        }
        return -1;
    }

    /**
     * 获取自动关机时间
     */
    public static byte[] printerAutoShutDownTimeGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] sendCommand, int index) {
        byte[] defaultReceive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Info type 7, with sendDataLock held.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, defaultReceive,
                        DataGenerator.generateGetPrinterInfoType(7), sendCommand, index);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return defaultReceive;
        }
    }


    /**
     * 设置自动关机时间
     */
    public static int printerAutoShutDownTimeSetterInstructionSend(int time, OutputStream outputStream, InputStream inputStream) {
        byte t = (byte) time;
        // Type 0x27 with one byte: only the low eight bits of time are sent, so 256 goes out as 0.
        byte[] data = generateVariableInstructionData((byte) 0x27, new byte[]{t});
        byte[] defaultReceive = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive, data,
                    Command.SET_AUTO_SHUT_DOWN_TIME_SUCCESS, Command.SET_AUTO_SHUT_DOWN_TIME_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printerResetSetterInstructionSend(OutputStream outputStream, InputStream inputStream) {
        byte[] defaultReceive = new byte[20];
        try {
            // SET_PRINTER_RESET is a fixed frame; the usual 0, -1, -2, -3 codes come back.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, defaultReceive,
                    Command.SET_PRINTER_RESET, Command.SET_RESET_SUCCESS, Command.SET_RESET_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static byte[] printerPrintingHistorySend(OutputStream outputStream, InputStream inputStream) {
        byte[] emptyResult = new byte[0];
        synchronized (sendDataLock) {
            try {
                // Returns the concatenated history replies, the raw not-supported or busy reply,
                // or an empty array when nothing arrived or the stream failed.
                return repeatRequestAndTimeoutProcessingHistory(outputStream, inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return emptyResult;
        }
    }

    /**
     * 设置按键功能
     *
     * @param key 按键功能数组
     **/
    public static int setKeyFunction(int[] key, OutputStream outputStream, InputStream inputStream) {
        byte head = 0x55;
        byte end = (byte) 0xaa;
        byte instrType = (byte) 0x09;
        byte subInstrType = (byte) 0x01;

        byte crc = instrType;
        // Frame type 0x09 with sub-type 0x01 and one byte per key entry. The length key.length + 1
        // counts the sub-type, so 255 or more entries no longer fit in its byte.
        int dataLen = key.length + 1;
        crc = (byte) (crc ^ dataLen);
        crc = (byte) (crc ^ subInstrType);

        ArrayList<Byte> dataList = new ArrayList<>();
        dataList.add((byte) head);
        dataList.add((byte) head);
        dataList.add((byte) instrType);
        dataList.add((byte) dataLen);
        dataList.add((byte) subInstrType);

        // Each entry keeps only its low eight bits and is folded into the checksum, after type,
        // length and sub-type.
        for (int i = 0; i < key.length; i++) {
            dataList.add((byte) key[i]);
            crc = (byte) (crc ^ (byte) key[i]);
        }
        dataList.add((byte) crc);
        dataList.add((byte) end);
        dataList.add((byte) end);
        dataList.add((byte) instrType);

        byte[] data = new byte[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            data[i] = dataList.get(i);
        }

        byte[] receive = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_KEY_FUNCTION_SUCCESS, Command.SET_KEY_FUNCTION_REFUSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取按键功能
     *
     * @return KeyFunctionBean map 中 key 按键id value 功能id
     * @see KeyFunctionBean
     **/
    public static KeyFunctionBean getKeyFunction(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[40];
        KeyFunctionBean mKeyFunctionBean = new KeyFunctionBean();
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_KEY_FUNCTION_HEAD);
                if (ret.state != 0) {
                    mKeyFunctionBean.state = ret.state;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    // The variable length at index + 3 includes one sub-type byte, so len bytes of
                    // pairs follow from index + 5, key id then function id. A length of 5 gives
                    // len 4 and two pairs: keys at index + 5 and + 7, functions at + 6 and + 8.
                    int varibleLen = bytes[index + 3];
                    int len = varibleLen - 1;

                    // The TreeMap keeps entries sorted by key id; a repeated key id keeps the
                    // later function.
                    TreeMap<Integer, Integer> mKeyFunctionList = new TreeMap<>();
                    int[] keyFunctionId = new int[len];
                    for (int i = 0; i < len / 2; i++) {
                        mKeyFunctionList.put(ByteUtil.byte2int(bytes[i * 2 + 1 + index + 4]), ByteUtil.byte2int(bytes[i * 2 + 2 + index + 4]));
                    }
                    mKeyFunctionBean.state = 0;
                    mKeyFunctionBean.keyFunction = mKeyFunctionList;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        mKeyFunctionBean.state = -3;
                    }
                }
                return mKeyFunctionBean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mKeyFunctionBean.state = -1;
        return mKeyFunctionBean;
    }

    public static PrinterUsageResult getPrinterUsage(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[0];
        byte[] receive = new byte[20];
        PrinterUsageResult result = new PrinterUsageResult(-1);
        synchronized (sendDataLock) {
            try {
                GetResultBean ret  =  repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_PRINT_USE_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // Two 32-bit big-endian counters follow the header at index + 4 and index + 8.
                    // Masking with 0xffffffffL reads them unsigned, so FF FF FF FF gives
                    // 4294967295 instead of -1.
                    ByteBuffer inBuffer = ByteBuffer.wrap(java.util.Arrays.copyOfRange(bytes, index + 4, index + 8));
                    result.innerUse = inBuffer.order(ByteOrder.BIG_ENDIAN).getInt() & 0xffffffffL;
                    ByteBuffer outBuffer = ByteBuffer.wrap(java.util.Arrays.copyOfRange(bytes, index + 8, index + 12));
                    result.outUse = outBuffer.order(ByteOrder.BIG_ENDIAN).getInt() & 0xffffffffL;
                    return result;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置套管类型和宽度
     **/
    public static int setTubeTypeAndWidth(TubeInfoResult mTubeInfoRequest, OutputStream outputStream, InputStream inputStream) {

        // The width is scaled by 100 and truncated: 3.5 gives 350, sent as 0x01 0x5E.
        int width = (int) (mTubeInfoRequest.width * 100);
        byte widthH = (byte) (width / 256);
        byte widthL = (byte) (width % 256);
        byte type = (byte) mTubeInfoRequest.type;

        // The seed 0x0A is type 0x0F XOR length 0x05 XOR the two 0x01 bytes that precede the tube
        // type in the payload.
        byte crc = (byte) 0x0a;
        crc = (byte) (crc ^ type);
        crc = (byte) (crc ^ widthH);
        crc = (byte) (crc ^ widthL);

        byte[] data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x0f, (byte) 0x05, (byte) 0x01, (byte) 0x01,
                type, (byte) widthH, (byte) (widthL), crc, (byte) 0xaa, (byte) 0xaa};

        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                        Command.SET_TUBE_TYPE_WIDTH_SUCCESS, Command.SET_TUBE_TYPE_WIDTH_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 获取套管类型和宽度
     **/
    public static TubeInfoResult getTubeTypeAndWidth(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[0];
        byte[] receive = new byte[20];
        TubeInfoResult result = new TubeInfoResult();
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                GetResultBean ret  = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_TUBE_TYPE_WIDTH_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // The tube type is the byte at index + 6; the width follows at index + 7 and +
                    // 8.
                    result.type = bytes[index + 6];
                    // Width bytes 01 5E give 350 / 100 = 3.5. The float is then rounded to two
                    // places with HALF_DOWN to remove float digits past hundredths.
                    BigDecimal b = new BigDecimal((ByteUtil.byte2int(bytes[index + 7]) * 256 + ByteUtil.byte2int(bytes[index + 8])) / 100f);
                    result.width = b.setScale(2, RoundingMode.HALF_DOWN).floatValue();
                    return result;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getPrintQuality(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[0];
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_PRINT_QUALITY_HEAD);
                if (ret.state != 0) {
                    return ret.state;
                }
                if (ret.index == -1) {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        return -3;
                    }
                    return -1;
                }
                // On success the signed byte at index + 5 is the return value itself; failures
                // return the helper state, -3 or -1.
                return ret.data[ret.index + 5];

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static PaperOffsetResult getPaperOffset(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[0];
        byte[] receive = new byte[20];
        PaperOffsetResult result = new PaperOffsetResult(-1);
        synchronized (sendDataLock) {
            try {
                GetResultBean ret  = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_CUT_MODEL_HEAD);
                if (ret.state != 0) {
                    return new PaperOffsetResult(ret.state);
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // Direction at index + 6 and a two-byte magnitude in tenths at index + 7 and +
                    // 8: 00 19 reads as 25 / 10 = 2.5, and direction 1 turns it into -2.5. The
                    // value is rounded to one decimal with HALF_UP.
                    int type = bytes[index + 4 + 2];
                    result.length = (ByteUtil.byte2int(bytes[index + 4 + 3] ) * 256 + ByteUtil.byte2int(bytes[index + 4 + 4])) / 10f;
                    result.length = new BigDecimal(result.length).setScale(1, RoundingMode.HALF_UP).floatValue();
                    if (type == 1) {
                        result.length = -result.length;
                    }
                    return result;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置走纸偏移，负值表示反向偏移
     */
    public static int setPaperOffset(int offset, OutputStream outputStream, InputStream inputStream) {
        int direction;
        // The sign becomes a direction byte, 0 for zero or positive and 1 for negative, and the
        // magnitude is sent two bytes big-endian: -300 sends direction 1, then 01 2C.
        if (offset >= 0) {
            direction = 0;
        } else {
            direction = 1;
        }
        if (offset < 0) {
            offset = -offset;
        }
        byte h = (byte) (offset / 256);
        byte l = (byte) (offset % 256);
        // 0x1A is type 0x1F XOR length 0x05 XOR the two 0x01 bytes before the direction byte.
        byte crc = (byte) (direction ^ 0x1a ^ h ^ l);
        byte[] data = new byte[]{0x55, 0x55, (byte) 0x1f, 0x05, 0x01, 0x01, (byte) direction, h, l, crc, (byte) 0xaa, (byte) 0xaa};
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, new byte[20], data,
                        Command.SET_CUT_MODEL_SUCCESS, Command.SET_CUT_MODEL_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static CoverStatusResult getCoverStatus(OutputStream outputStream, InputStream inputStream, boolean isAdvanced,
                                                   int parseType, int parseParam, GlobalCallback callback) {
        // isAdvanced picks both the request and the expected header. false uses the ...4 pair and
        // parsePrinterAdvancedDataV4; true uses the plain pair and parsePrinterAdvancedData with
        // parseType and the match index.
        byte[] data = !isAdvanced ? Command.GET_PRINTER_ADVANCED_PARAMETERS4 : Command.GET_PRINTER_ADVANCED_PARAMETERS;
        CoverStatusResult result = new CoverStatusResult();
        byte[] receive = new byte[100];
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, data,
                        isAdvanced ? Command.GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD
                                : Command.GET_PRINTER_ADVANCED_PARAMETERS4_SUCCESS_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    result.code = 0;
                    if (isAdvanced) {
                        result.coverStatus = DataCheck.parsePrinterAdvancedData(parseType, ret.index, ret.data, parseParam, callback).coverStatus;
                        return result;
                    }
                    result.coverStatus = DataCheck.parsePrinterAdvancedDataV4(ret.data, parseParam, callback).coverStatus;
                    return result;
                }
                if (DataCheck.isContainDataNotSupport(receive)) {
                    result.code = -3;
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static PaperInfoResult getPrinterChinkHeight(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] receive = new byte[40];
        PaperInfoResult result = new PaperInfoResult(0);
        // Declares PrinterException, but this catch takes every exception and returns code -1.
        try {
            synchronized (sendDataLock) {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, Command.CHINK_HEIGHT, Command.CHINK_HEIGHT_HEAD);
                if (ret.state == 0) {
                    result.code = 0;
                    int index = ret.index;
                    byte[] data = ret.data;
                    // varSize is the payload length byte. The first four payload bytes are two
                    // big-endian pixel counts, gap then total: 01 2C gives 300.
                    int varSize = ByteUtil.byte2int(data[index + 3]);
                    result.gapHeightPixel = ByteUtil.byte2int(data[index + 4]) * 256
                            + ByteUtil.byte2int(data[index + 5]);
                    result.totalHeightPixel = ByteUtil.byte2int(data[index + 6]) * 256
                            + ByteUtil.byte2int(data[index + 7]);
                    // Replies with at least 9 payload bytes carry the extended fields up to index
                    // + 21. Values in tenths divide by 10f, so 01 2C becomes 30.0.
                    if (varSize >= 9) {
                        result.paperType = ByteUtil.byte2int(data[index + 8]);
                        result.gapHeight = (ByteUtil.byte2int(data[index + 9]) * 256
                                + ByteUtil.byte2int(data[index + 10]))
                                / 10f;
                        result.totalHeight = (ByteUtil.byte2int(data[index + 11]) * 256
                                + ByteUtil.byte2int(data[index + 12]))
                                / 10f;
                        result.paperWidthPixel = ByteUtil.byte2int(data[index + 13]) * 256
                                + ByteUtil.byte2int(data[index + 14]);
                        result.paperWidth = (ByteUtil.byte2int(data[index + 15]) * 256
                                + ByteUtil.byte2int(data[index + 16]))
                                / 10f;
                        result.direction = ByteUtil.byte2int(data[index + 17]);
                        result.tailLengthPixel = ByteUtil.byte2int(data[index + 18]) * 256
                                + ByteUtil.byte2int(data[index + 19]);
                        result.tailLength = (ByteUtil.byte2int(data[index + 20]) * 256
                                + ByteUtil.byte2int(data[index + 21]))
                                / 10f;
                    }
                    return result;
                } else {
                    // A failed exchange returns a fresh result carrying only the helper state.
                    return new PaperInfoResult(ret.state);
                }
            }
        } catch (Exception e) {
            result.code = -1;
            return result;
        }
    }

    /**
     * Each round first consumes pending data and checks parsed errors (thrown), not supported (-3)
     * and sucHead (0). After a fresh write, errors and not supported are checked only when
     * callback is non-null; with a null callback only sucHead matters. 5632 comes back after all
     * rounds.
     */
    public static int repeatRequestAndTimeoutProcessing(OutputStream outputStream, InputStream inputStream,
                                                        GlobalCallback callback, byte[] receive,
                                                        byte[] startData,
                                                        byte[] sucHead) throws IOException {
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            if (inputStream.available() > 0) {
                readData(inputStream, receive);
                int result = DataProcess.parseException(receive);
                if (result != 0) {
                    throw new JCPrinter.PrinterException(result);
                }
                if (DataCheck.isContainDataNotSupport(receive)) {//不支持
                    return -3;
                }
                if (DataCheck.isContainData(receive, sucHead)) {
                    return 0;
                }
            }


            clearStream(inputStream, receive);
            writeData(outputStream, startData);
            if (waitResponse(inputStream)) {
                readData(inputStream, receive);
                if (callback != null) {
                    int result = DataProcess.parseException(receive);
                    if (result != 0) {
                        throw new JCPrinter.PrinterException(result);
                    }
                    if (DataCheck.isContainDataNotSupport(receive)) {//不支持
                        return -3;
                    }
                }

                if (DataCheck.isContainData(receive, sucHead)) {
                    return 0;
                }
                resetBytes(receive);

            }
        }

        return 5632;
    }

    /**
     * 生成压缩数据指令
     */
    public static byte[] getCompressCommand(byte[] data, int id) {

        // The length counts the two id bytes plus data. The frame is 10 + data.length bytes:
        // header 2, type 1, length 2, id 2, data, checksum 1, tail 2. Data of 3 bytes with id 300
        // gives length 00 05 and id 01 2C.
        int len = 2 + data.length;
        byte lenH = (byte) (len / 256);
        byte lenL = (byte) (len % 256);
        byte h = (byte) (id / 256);
        byte l = (byte) (id % 256);

        byte crc = (byte) (0x87 ^ lenH ^ lenL ^ h ^ l);
        byte[] dataR = new byte[10 + data.length];
        dataR[0] = (byte) 0x55;
        dataR[1] = (byte) 0x55;
        dataR[2] = (byte) 0x87;
        dataR[3] = lenH;
        dataR[4] = lenL;
        dataR[5] = (byte) (h);
        dataR[6] = (byte) (l);
        for (int i = 0; i < data.length; i++) {
            dataR[7 + i] = data[i];
            crc = (byte) (crc ^ data[i]);
        }
        // Tail and checksum positions are computed from data.length, so the order of these three
        // writes doesn't matter.
        dataR[9 + data.length] = (byte) 0xaa;
        dataR[8 + data.length] = (byte) 0xaa;
        dataR[7 + data.length] = crc;
        return dataR;
    }

    /**
     * 生成压缩图像指令
     *
     * @param data 压缩后的数据
     * @param id   编号
     */
    public static byte[] getCompressImage(byte[] data, int id) {

        // A four-byte big-endian length (id plus data) makes the frame 12 + data.length bytes; the
        // checksum folds type 0xA7, all four length bytes, the id and the data.
        long len = 2 + data.length;
        byte h = (byte) (id / 256);
        byte l = (byte) (id % 256);

        byte[] dataR = new byte[12 + data.length];
        dataR[0] = (byte) 0x55;
        dataR[1] = (byte) 0x55;
        dataR[2] = (byte) 0xa7;
        dataR[3] = (byte) ((len >> 8 * 3) & 0x000000FF);
        dataR[4] = (byte) ((len >> 8 * 2) & 0x000000FF);
        dataR[5] = (byte) ((len >> 8 * 1) & 0x000000FF);
        dataR[6] = (byte) ((len >> 8 * 0) & 0x000000FF);
        dataR[7] = (byte) (h);
        dataR[8] = (byte) (l);
        byte crc = (byte) (0xA7 ^ dataR[3] ^ dataR[4] ^ dataR[5] ^ dataR[6] ^ h ^ l);
        for (int i = 0; i < data.length; i++) {
            dataR[9 + i] = data[i];
            crc = (byte) (crc ^ data[i]);
        }
        dataR[11 + data.length] = (byte) 0xaa;
        dataR[10 + data.length] = (byte) 0xaa;
        dataR[9 + data.length] = crc;
        return dataR;
    }

    /**
     * Parses a one-byte-length reply into 48-byte records, so at most 5 records fit in 255 bytes
     * (5 × 48 = 240).
     */
    public static LocalTemplateHistoryResult getTemplateHistory(OutputStream outputStream, InputStream inputStream) {
        LocalTemplateHistoryResult result = new LocalTemplateHistoryResult();
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                byte[] res = new byte[40];
                // Drains up to 40 pending bytes before the request; the 1000-byte buffer then
                // takes the reply.
                clearStream(inputStream, res);
                long st = System.currentTimeMillis();
                byte[] receive = new byte[1000];
                GetResultBean ret =
                        repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, new byte[]{}, new byte[]{});
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    int dataLength = ByteUtil.byte2int(bytes[index + 3]);
                    byte[] realHistorys = java.util.Arrays.copyOfRange(bytes, index + 4, index + 4 + dataLength);
                    int offset = 0;
                    // Each record holds year (2 bytes big-endian), month, day, hour, minute,
                    // second, key, a 32-byte template id and 8 bytes shown as upper-case hex. A
                    // trailing part shorter than 48 bytes is ignored.
                    while (offset <= realHistorys.length - 48) {
                        LocalTemplateHistoryResult.LocalTemplateHistory history = new LocalTemplateHistoryResult.LocalTemplateHistory();
                        history.year = (ByteUtil.byte2int(realHistorys[offset]) << 8) | (ByteUtil.byte2int(realHistorys[offset + 1]) & 0xFF);
                        history.month = ByteUtil.byte2int(realHistorys[offset + 2]);
                        history.day = ByteUtil.byte2int(realHistorys[offset + 3]);
                        history.hour = ByteUtil.byte2int(realHistorys[offset + 4]);
                        history.minute = ByteUtil.byte2int(realHistorys[offset + 5]);
                        history.second = ByteUtil.byte2int(realHistorys[offset + 6]);
                        history.key = ByteUtil.byte2int(realHistorys[offset + 7]);
                        byte[] res1 = java.util.Arrays.copyOfRange(realHistorys, offset + 8, offset + 8 + 32);
                        // The template id is zero-padded to 32 bytes: trailing zeros are cut and
                        // the rest is decoded as US-ASCII, and an id with nothing left gives "".
                        byte[] templateId = removeTrailingZerosSimple(res1);
                        history.templateId = templateId.length == 0?"":new String(templateId, StandardCharsets.US_ASCII);
                        PrintLog.info(TAG,
                                "getTemplateHistory",  history.templateId + "---");
                        byte[] res2 = java.util.Arrays.copyOfRange(realHistorys, offset + 8 + 32, offset + 8 + 32 + 8);
                        history.uuid = ByteUtil.toHex(res2).toUpperCase();
                        offset += 48;
                        result.history.add(history);
                    }
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Cuts only trailing zero bytes: {0x41, 0, 0x42, 0, 0} becomes {0x41, 0, 0x42}, so inner zeros
     * stay. null and empty input come back unchanged, and all zeros give a new empty array.
     */
    public static byte[] removeTrailingZerosSimple(byte[] data) {
        if (data == null || data.length == 0) {
            return data; // 空数组直接返回
        }
        int end = data.length - 1;

        // 从后向前找第一个非零字节
        while (end >= 0 && data[end] == 0) {
            end--;
        }

        // 如果全是0，返回新空数组
        if (end < 0) {
            return new byte[0];
        }

        // 直接复制到结束位置+1的长度
        return Arrays.copyOf(data, end + 1);
    }


    public static TemplateInfoResult getTemplateInfo(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[100];
        TemplateInfoResult result = new TemplateInfoResult();
        result.code = -1;
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                        receive, data, Command.GET_TEMPLATE_INFO_HEAD);
                if (ret.state != 0) {
                    result.code = ret.state;
                    return result;
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // Template info is a 32-byte zero-padded field starting at index + 5; trailing
                    // zeros are cut before US-ASCII decoding.
                    byte[] res1 = java.util.Arrays.copyOfRange(bytes, index + 5, index + 5 + 32);
                    byte[] infos = removeTrailingZerosSimple(res1);
                    result.templateInfo = infos.length == 0?"":new String(infos, StandardCharsets.US_ASCII);
                    PrintLog.info(TAG,
                            "getTemplateHistory",  result.templateInfo + "---");
                    PrintLog.info(TAG,
                            "getTemplateHistory",  new String(infos) + "---");
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int setLocalTemplateData(List<LocalTemplateSettings> templateSettings, OutputStream outputStream, InputStream inputStream) {
        // Each entry takes 33 bytes, and the frame adds 8: header 2, type, length, sub-type,
        // checksum, tail 2. That stride matches the fields below when int2ByteArray yields four
        // bytes for expirationDate. The length byte is n × 33 + 1, which wraps from 8 entries on
        // (8 × 33 + 1 = 265).
        ByteBuffer buffer = ByteBuffer.allocate(templateSettings.size() * 33 + 8);
        buffer.put((byte) 0x55);
        buffer.put((byte) 0x55);
        buffer.put((byte) 0x11);
        byte length = (byte) (templateSettings.size() * 33 + 1);
        buffer.put(length);
        buffer.put((byte) 0x01);
        // The seed covers type 0x11, the length byte and sub-type 0x01.
        byte crc = calculateInitialChecksum((byte) 0x11, length, (byte) 0x01);
        for (LocalTemplateSettings settings : templateSettings) {
            crc = updateCheckShortIntSum(buffer, crc, settings.columnIndex);
            crc = updateCheckShortIntSum(buffer, crc, settings.rowIndex);
            crc = updateCheckShortIntSum(buffer, crc, settings.width);
            crc = updateCheckShortIntSum(buffer, crc, settings.height);
            crc = updateCheckShortIntSum(buffer, crc, settings.showX);
            crc = updateCheckShortIntSum(buffer, crc, settings.showY);
            crc = updateChecksum(buffer, crc, settings.expirationDate);
            crc = updateChecksum(buffer, crc, (byte) settings.dateOffsetType);
            crc = updateChecksum(buffer, crc, (byte) settings.dateOffset);
            crc = updateChecksum(buffer, crc, (byte) settings.languageCode);
            crc = updateChecksum(buffer, crc, (byte) settings.fontType);
            crc = updateCheckShortIntSum(buffer, crc, settings.fontSize);
            crc = updateChecksum(buffer, crc, (byte) settings.dateFormat);
            crc = updateChecksum(buffer, crc, (byte) settings.timeFormat);
            crc = updateChecksum(buffer, crc, (byte) settings.align);
            crc = updateChecksum(buffer, crc, (byte) settings.orientation);
            crc = updateChecksum(buffer, crc, (byte) settings.canvasOrientation);
            crc = updateChecksum(buffer, crc, (byte) settings.colorType);

            // 各标志位按位拼成一个字节，bold 为最低位
            StringBuffer flags = new StringBuffer();
            // Each flag must render as a single digit 0 or 1, and the trailing "0" becomes bit 7
            // after reversal. bold 1 with the rest 0 gives 10000000, reversed 00000001, so 1;
            // italic alone gives bit 3, value 8. Anything that isn't a binary digit makes parseInt
            // throw before anything is sent.
            flags.append("" + settings.bold + settings.underline + settings.hourFormat + settings.italic
                    + settings.isInverse + settings.displayWeek + settings.expirationDateType + "0");
            flags.reverse();
            byte flagByte = (byte) Integer.parseInt(flags.toString(), 2);
            // The zero byte before the flag byte needs no checksum step, since XOR with zero
            // leaves the checksum unchanged.
            buffer.put((byte) 0);
            buffer.put(flagByte);
            crc = (byte) (crc ^ flagByte);
            crc = updateChecksum(buffer, crc, (byte) settings.textDirection);
            // Spacing is sent in tenths offset by 50: 1.5 gives 65 and -2.0 gives 30, so spacings
            // down to -5.0 stay non-negative.
            crc = updateChecksum(buffer, crc, (byte) ((int) (settings.charSpacing * 10.0F) + 50));
            crc = updateChecksum(buffer, crc, (byte) ((int) (settings.lineSpacing * 10.0F) + 50));
        }
        buffer.put(crc);
        buffer.put((byte) 0xaa);
        buffer.put((byte) 0xaa);
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, buffer.array(),
                        Command.SET_LOCAL_TEMPLATE_SUCCESS, Command.SET_LOCAL_TEMPLATE_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    /**
     * Zeroes the array in place by copying from a new zero-filled one, so every holder of the
     * reference sees the cleared bytes.
     */
    private static void resetBytes(byte[] b) {
        byte[] resetB = new byte[b.length];
        System.arraycopy(resetB, 0, b, 0, b.length);
    }

    /**
     * 重复请求指令直到收到完整的数据包
     *
     * @return 解析过的数据
     */
    public static GetResultBean repeatRequestAndTimeoutOrOtherProcessing(
            OutputStream outputStream, InputStream inputStream,
            byte[] receive, byte[] dataSend, byte[] specHead) throws IOException {
        // Each of sRepeatRequestCounts rounds zeroes receive, writes once and gathers reply bytes
        // into receive at a growing offset. When nothing is pending it sleeps 10 ms, up to 50
        // polls per round. Gathering stops once a whole frame is present: a 0x55 0x55 header whose
        // length byte L puts 0xAA 0xAA at k + 5 + L and k + 6 + L, i.e. 4 header bytes, L data
        // bytes, checksum and tail, L + 7 bytes in all.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            resetBytes(receive);
            writeData(outputStream, dataSend);
            int length = receive.length;
            int offset = 0;
            boolean isComplete = false;
            int dataLength = 0;
            for (int j = 0; j < 50; j++) {
                // A null stream ends with -1 rather than an exception.
                if (inputStream == null) {
                    return new GetResultBean(-1);
                }
                if (inputStream.available() > 0) {
                    // Reads only into the free tail of the buffer; once it is full, length -
                    // offset is 0 and later reads add nothing.
                    offset += readData(inputStream, receive, offset, length - offset);
                    for (int k = 0; k < length; k++) {
                        // Stops the scan before a four-byte header could run past the buffer.
                        if (k + 4 > length) {
                            break;
                        }
                        if (receive[k] == 0x55 && receive[k + 1] == 0x55) {
                            dataLength = ByteUtil.byte2int(receive[k + 3]);
                        }
                        // With a header at k = 0 and length 2, the frame needs 9 bytes, and tail
                        // bytes at indexes 7 and 8 mark it complete. A frame that wouldn't fit in
                        // the buffer ends the scan.
                        if (dataLength + 7 + k > length) {
                            break;
                        }
                        // 包头4字节 + 数据 + 校验 + 两个0xaa结束符
                        int end = k + 4 + dataLength;
                        if (receive[end + 1] == (byte) 0xaa && receive[end + 2] == (byte) 0xaa) {
                            isComplete = true;
                            break;
                        }
                    }
                    if (isComplete) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A complete reply is matched against specHead first, then not supported (-3) and busy
            // (-2). Anything else is discarded and the request resent. GetResultBean(0, index,
            // receive) hands back the buffer itself, so callers read fields at index plus an
            // offset.
            if (isComplete) {
                int index = DataResloveUtil.getByteIndexOf(receive, specHead);
                if (index != -1) {
                    return new GetResultBean(0, index, receive);
                }
                if (DataCheck.isContainDataNotSupport(receive)) {
                    return new GetResultBean(-3);
                }
                if (DataCheck.isContainDataBusy(receive)) {
                    return new GetResultBean(-2);
                }
                resetBytes(receive);
            }
        }
        // -1 after all rounds without a usable reply.
        return new GetResultBean(-1);
    }

    /**
     * 重复请求指令直到收到完整的数据包，且包头后第5个字节为指定值
     *
     * @return 解析过的数据
     */
    public static GetResultBean repeatRequestAndTimeoutOrOtherProcessing(
            OutputStream outputStream, InputStream inputStream,
            byte[] receive, byte[] dataSend, byte[] specHead, byte specByte) throws IOException {
        // Gathers replies exactly like the five-argument form. A header match counts only if the
        // byte at index + 4 equals specByte; a header with another byte is retried. Not supported
        // and busy are checked only when the header is absent.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            resetBytes(receive);
            writeData(outputStream, dataSend);
            int length = receive.length;
            int offset = 0;
            boolean isComplete = false;
            int dataLength = 0;
            for (int j = 0; j < 50; j++) {
                if (inputStream == null) {
                    return new GetResultBean(-1);
                }
                if (inputStream.available() > 0) {
                    offset += readData(inputStream, receive, offset, length - offset);
                    for (int k = 0; k < length; k++) {
                        if (k + 4 > length) {
                            break;
                        }
                        if (receive[k] == 0x55 && receive[k + 1] == 0x55) {
                            dataLength = ByteUtil.byte2int(receive[k + 3]);
                        }
                        if (dataLength + 7 + k > length) {
                            break;
                        }
                        int end = k + 4 + dataLength;
                        if (receive[end + 1] == (byte) 0xaa && receive[end + 2] == (byte) 0xaa) {
                            isComplete = true;
                            break;
                        }
                    }
                    if (isComplete) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isComplete) {
                int index = DataResloveUtil.getByteIndexOf(receive, specHead);
                if (index != -1) {
                    if (receive[index + 4] == specByte) {
                        return new GetResultBean(0, index, receive);
                    }
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        return new GetResultBean(-3);
                    }
                    if (DataCheck.isContainDataBusy(receive)) {
                        return new GetResultBean(-2);
                    }
                }
                resetBytes(receive);
            }
        }
        return new GetResultBean(-1);
    }


    /**
     * 重复请求指令直到
     *
     * @return 解析过的数据
     */
    public static byte[] repeatRequestAndTimeoutOrOtherProcessing(
            OutputStream outputStream, InputStream inputStream,
            byte[] receive, byte[] dataSend, byte[] specHead, int specByte) throws IOException {
        byte[] repeatReceive;
        // Fixed at 15 rounds, not sRepeatRequestCounts. Each round clears, writes, waits about 500
        // ms and reads everything pending into a new array. It returns on
        // DataCheck.isContainData(reply, specHead, specByte), on busy or on not supported, and
        // otherwise zeroes that array and resends.
        for (int i = 0; i < 15; i++) {
            clearStream(inputStream, receive);
            writeData(outputStream, dataSend);
            if (waitResponse(inputStream)) {
                receive = new byte[inputStream.available()];
                readData(inputStream, receive);
                repeatReceive = receive;
                if (DataCheck.isContainData(repeatReceive, specHead, specByte)) {
                    return receive;
                } else if (DataCheck.isContainDataBusy(repeatReceive)) {
                    return repeatReceive;
                } else if (DataCheck.isContainDataNotSupport(repeatReceive)) {
                    return repeatReceive;
                }

                resetBytes(receive);
            }
        }

        // On exhaustion, returns the last local array: the caller's buffer as clearStream left it
        // if no reply came, otherwise a zeroed array of reply size.
        return receive;
    }

    /**
     * 读取打印历史，逐条请求直到收到结束包或连续两次空数据
     */
    public static byte[] repeatRequestAndTimeoutProcessingHistory(OutputStream outputStream, InputStream inputStream) throws IOException {
        ArrayList<byte[]> packets = new ArrayList<>();
        byte[] emptyResult = new byte[0];
        byte[] emptyReceive = new byte[10];
        int emptyCount = 0;
        int totalLength = 0;
        int packetCount = 1;
        // Requests entries one at a time until a pass-header reply arrives or two empty replies
        // come in a row. Single-entry replies reset the empty count, and not-supported or busy
        // replies are returned at once.
        while (emptyCount < 2) {
            byte[] data = repeatRequestAndTimeoutSingleStripProcessingHistory(outputStream, inputStream, new byte[]{});
            if (DataCheck.isContainDataNotSupport(data) || DataCheck.isContainDataBusy(data)) {
                return data;
            }
            totalLength += data.length;
            if (DataCheck.isContainVariableData(data, Command.GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER)) {
                packets.add(data);
                packetCount++;
                emptyCount = 0;
                continue;
            }
            // The pass reply completes the history, and all kept replies are joined in arrival
            // order into one array of totalLength bytes.
            if (DataCheck.isContainData(data, Command.GET_HISTORY_PRINTING_RETURN_PASS_HEADER)) {
                packets.add(data);
                byte[] allData = new byte[totalLength];
                int offset = 0;
                for (int i = 0; i < packets.size(); i++) {
                    int length = packets.get(i).length;
                    System.arraycopy(packets.get(i), 0, allData, offset, length);
                    offset += length;
                }
                return allData;
            }
            // Replies matching emptyReceive count toward the two-in-a-row limit and are not kept.
            if (DataCheck.isContainData(data, emptyReceive)) {
                emptyCount++;
                continue;
            }
            // Other replies are kept but don't reset the empty count.
            packets.add(data);
        }
        return emptyResult;
    }

    /**
     * 发送指令后等待输入流数据量稳定再一次性读取
     */
    private static byte[] repeatRequestAndTimeoutSingleStripProcessingHistory(OutputStream outputStream, InputStream inputStream,
                                                                              byte[] dataSend) throws IOException {
        byte[] receive = new byte[20];
        // After the first byte arrives, available() is sampled every 10 ms. Reading starts once
        // the count has stayed the same for six samples in a row (stableCount must exceed 5),
        // about 60 ms with no new bytes, and one read then takes the settled count. If no attempt
        // gets a reply, the zeroed 20-byte buffer is returned.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            writeData(outputStream, dataSend);
            if (waitResponse(inputStream)) {
                int available = 0;
                int stableCount = 0;
                do {
                    if (available == inputStream.available()) {
                        stableCount++;
                    } else {
                        available = inputStream.available();
                        stableCount = 0;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (stableCount <= 5);
                byte[] data = new byte[available];
                inputStream.read(data);
                PrintLog.info(TAG, "repeatRequestAndTimeoutSingleStripProcessingHistory", "read:" + ByteUtil.toHexLog(data));
                return data;
            }
        }
        return receive;
    }


    public static int sendWriteRFID(byte[] rfidData, OutputStream outputStream, InputStream inputStream, GlobalCallback callback) throws IOException {
        byte[] receive = new byte[30];
        // Wraps rfidData in a type 0x70 frame with a one-byte length. Printer errors are thrown,
        // exhaustion returns appendErrorState(5632, frame), and stream failures propagate as
        // IOException.
        byte[] sendData = generateVariableInstructionData((byte) 0x70, rfidData);
        return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream, inputStream,
                callback, receive, sendData, Command.WRITE_RFID_SUCCESS, Command.WRITE_RFID_REFUSE);
    }


    /**
     * The frame is 0x55 0x55, type, one length byte, payload, XOR of type, length and payload,
     * then 0xAA 0xAA. Type 0x2E with payload {0x05} gives 55 55 2E 01 05 2A AA AA, since 0x2E ^
     * 0x01 ^ 0x05 = 0x2A.
     */
    private static byte[] generateVariableInstructionData(byte type, byte[] data) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte end = (byte) 0xaa;
        byte head = (byte) 0x55;
        int dataLen = data.length;
        byte crc = type;
        outputStream.write(head);
        outputStream.write(head);
        outputStream.write(type);
        // dataLen is XORed as an int and cast, which matches the low byte that write(int) puts on
        // the wire; payloads over 255 bytes keep only those eight bits in both places.
        crc = (byte) (crc ^ dataLen);
        outputStream.write(dataLen);

        for (int i = 0; i < data.length; i++) {
            outputStream.write(data[i]);
            crc = (byte) (crc ^ data[i]);
        }
        outputStream.write(crc);
        outputStream.write(end);
        outputStream.write(end);
        return outputStream.toByteArray();
    }

    /**
     * 在指令头后追加名称（以及可选的密码），每段前带一个字节的长度
     */
    private static byte[] generateVariableInstructionData(byte[] commandData, String data, String data1) {
        // Appends to commandData, whose byte at index 2 seeds the checksum as the type. After it
        // come a length byte, the name length and name, and, with a non-empty password, its length
        // and bytes, then the checksum and 0xAA 0xAA. Strings use the platform default charset. A
        // 3-byte command with name "ab" and no password gives 10 bytes with length byte 3.
        byte[] data2 = data.getBytes();
        byte[] data3 = new byte[0];


        boolean hasPwd = data1 != null && !data1.isEmpty();


        int len = commandData.length;
        int len1 = data2.length;
        byte value = commandData[2];
        if (hasPwd) {
            data3 = data1.getBytes();
        }
        int len3 = data3.length;

        int newLen;
        if (hasPwd) {
            // With a password, one more length byte plus the password are added: name "ab" and a
            // 4-byte password give 3 + 2 + 2 + 1 + 4 + 3 = 15 bytes, with length byte 2 + 2 + 4 =
            // 8.
            newLen = len + 2 + len1 + 1 + len3 + 3;
        } else {
            newLen = len + 2 + len1 + 3;
        }


        byte[] result = new byte[newLen];
        System.arraycopy(commandData, 0, result, 0, commandData.length);

        if (hasPwd) {
            result[len] = (byte) (len1 + 2 + len3);
        } else {
            result[len] = (byte) (len1 + 1);
        }

        byte check = (byte) (value ^ result[len]);
        result[len + 1] = (byte) len1;
        check = (byte) (check ^ result[len + 1]);
        int offset = len + 2;
        for (int i = 0; i < len1; i++) {
            result[offset] = data2[i];
            check = (byte) (check ^ result[offset]);
            offset++;
        }

        if (hasPwd) {
            result[offset] = (byte) len3;
            check = (byte) (check ^ result[offset]);
            offset++;
            for (int i = 0; i < len3; i++) {
                result[offset] = data3[i];
                check = (byte) (check ^ result[offset]);
                offset++;
            }
        }
        result[newLen - 3] = check;

        result[newLen - 2] = (byte) 0xaa;
        result[newLen - 1] = (byte) 0xaa;
        return result;
    }

    public static boolean printerSetterWifiNameAndWifiPasswordSend(OutputStream outputStream, InputStream inputStream, String wifiName, String password) {
        byte[] defaultReceive = new byte[20];
        // A null or empty name returns false without sending anything.
        if (wifiName == null || wifiName.isEmpty()) {
            return false;
        }
        try {
            byte[] sendData = generateVariableInstructionData(Command.SET_PRINTER_WIFI_NAME_AND_PASSWORD_HEADER, wifiName, password);
            writeData(outputStream, sendData);
            // One write, then up to 3000 polls 10 ms apart, about 30 s, for the success or fail
            // frame; timeout and stream failure both return false.
            for (int i = 0; i < 3000; i++) {
                if (inputStream.available() > 0) {
                    readData(inputStream, defaultReceive);
                    if (DataCheck.isContainData(defaultReceive, Command.SET_PRINTER_WIFI_NAME_AND_PASSWORD_SUCCESS)) {
                        return true;
                    } else if (DataCheck.isContainData(defaultReceive, Command.SET_PRINTER_WIFI_NAME_AND_PASSWORD_FAIL)) {
                        return false;
                    }
                }
                SystemClock.sleep(10);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Two-byte big-endian split: 300 gives {0x01, 0x2C}.
     */
    private static byte[] intArrayToByteArray(int a) {
        byte[] result = new byte[2];
        result[0] = (byte) (a / 256);
        result[1] = (byte) (a % 256);
        return result;
    }

    /**
     * 设置云参数
     *
     * @return 状态码
     * 0 设置成功
     * -1 未知错误
     * -2 忙碌
     * -3 不支持
     **/
    public static int setCloudParam(List<CloudParam> cloudParams, OutputStream outputStream, InputStream inputStream) {
        try {
            // 构建参数段字节数据 V=ASCII;L=1字节;T=1字节
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Each parameter is written as its tag byte, its length field and then the full
            // US-ASCII bytes of its value. A null list or value throws NullPointerException, which
            // this IOException catch doesn't stop.
            for (int i = 0; i < cloudParams.size(); i++) {
                CloudParam cloudParam = cloudParams.get(i);
                baos.write((byte) cloudParam.tag);
                baos.write((byte) cloudParam.length);
                baos.write(cloudParam.value.getBytes(StandardCharsets.US_ASCII));
            }

            byte[] paramsBytes = baos.toByteArray();
            baos.close();

            // The two-byte variable length counts the sub-type byte plus all parameter bytes. The
            // seed folds type 0x20, both length bytes and sub-type 3.
            int varLength = paramsBytes.length + 1;
            byte varLengthHigh = (byte) (varLength / 256);
            byte varLengthLow = (byte) (varLength % 256);
            byte instruction = 0x20;
            byte subInstruction = 3;
            byte checkNum = (byte) (instruction ^ varLengthHigh ^ varLengthLow ^ subInstruction);

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            baos2.write((byte) 0x55);
            baos2.write((byte) 0x55);
            baos2.write(instruction);
            baos2.write(varLengthHigh);
            baos2.write(varLengthLow);
            baos2.write(subInstruction);

            for (int i = 0; i < paramsBytes.length; i++) {
                baos2.write(paramsBytes[i]);
                checkNum = (byte) (checkNum ^ paramsBytes[i]);
            }

            baos2.write(checkNum);
            baos2.write((byte) 0xaa);
            baos2.write((byte) 0xaa);
            byte[] data = baos2.toByteArray();

            byte[] receive = new byte[20];
            // Returns 0, -1 (refuse or timeout), -2 or -3; -1 also on IOException.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_CLOUD_PARAM_SUCCESS, Command.SET_CLOUD_PARAM_REFUSE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置外网连接参数，每个字段为 类型 + 长度 + 内容
     */
    public static int setOutNet(OutNetParameter parameter, OutputStream outputStream, InputStream inputStream) {
        byte end = (byte) 0xaa;
        byte head = (byte) 0x55;
        ByteArrayOutputStream paramStream = new ByteArrayOutputStream();
        try {
            // Parameters are type-length-value records after the serverType byte: record 1 holds
            // the domain, record 2 the port (only when non-zero), and records 3 to 7 clientId,
            // userName, password, pushTheme and subscribeTheme when non-empty. Texts are cut to
            // 128 bytes, the password to 512. write(int) keeps only the low eight bits of
            // serverType.
            paramStream.write(parameter.serverType);
            paramStream.write(1);
            byte[] domainBytes = parameter.domain.getBytes();
            if (domainBytes.length > 128) {
                domainBytes = Arrays.copyOfRange(domainBytes, 0, 128);
            }
            paramStream.write(domainBytes.length);
            paramStream.write(domainBytes);
            if (parameter.port != 0) {
                paramStream.write(2);
                paramStream.write(2);
                paramStream.write(parameter.port / 256);
                paramStream.write(parameter.port % 256);
            }
            if (!TextUtils.isEmpty(parameter.clientId)) {
                paramStream.write(3);
                byte[] fieldBytes = parameter.clientId.getBytes();
                if (fieldBytes.length > 128) {
                    fieldBytes = Arrays.copyOfRange(fieldBytes, 0, 128);
                }
                paramStream.write(fieldBytes.length);
                paramStream.write(fieldBytes);
            }
            if (!TextUtils.isEmpty(parameter.userName)) {
                paramStream.write(4);
                byte[] fieldBytes = parameter.userName.getBytes();
                if (fieldBytes.length > 128) {
                    fieldBytes = Arrays.copyOfRange(fieldBytes, 0, 128);
                }
                paramStream.write(fieldBytes.length);
                paramStream.write(fieldBytes);
            }
            if (!TextUtils.isEmpty(parameter.password)) {
                paramStream.write(5);
                byte[] fieldBytes = parameter.password.getBytes();
                if (fieldBytes.length > 512) {
                    fieldBytes = Arrays.copyOfRange(fieldBytes, 0, 512);
                }
                // 密码长度占两个字节
                paramStream.write(fieldBytes.length / 256);
                // A 512-byte password length goes out as 0x02 0x00.
                paramStream.write(fieldBytes.length % 256);
                paramStream.write(fieldBytes);
            }
            if (!TextUtils.isEmpty(parameter.pushTheme)) {
                paramStream.write(6);
                byte[] fieldBytes = parameter.pushTheme.getBytes();
                if (fieldBytes.length > 128) {
                    fieldBytes = Arrays.copyOfRange(fieldBytes, 0, 128);
                }
                paramStream.write(fieldBytes.length);
                paramStream.write(fieldBytes);
            }
            if (!TextUtils.isEmpty(parameter.subscribeTheme)) {
                paramStream.write(7);
                byte[] fieldBytes = parameter.subscribeTheme.getBytes();
                if (fieldBytes.length > 128) {
                    fieldBytes = Arrays.copyOfRange(fieldBytes, 0, 128);
                }
                paramStream.write(fieldBytes.length);
                paramStream.write(fieldBytes);
            }
        } catch (Exception e) {
        }
        // An exception while building leaves only the records written so far, and those are still
        // framed and sent.
        byte[] paramsBytes = paramStream.toByteArray();
        ArrayList<Byte> dataList = new ArrayList<>();
        dataList.add(head);
        dataList.add(head);
        dataList.add((byte) 0x10);
        // This frame's two-byte length counts only the parameter bytes, with no sub-type.
        dataList.add((byte) (paramsBytes.length / 256));
        dataList.add((byte) (paramsBytes.length % 256));
        // Java evaluates / and % before ^, so this is type 0x10 XOR high byte XOR low byte. crc is
        // an int; sign-extended payload bytes only change bits that the final byte cast drops.
        int crc = 0x10 ^ paramsBytes.length / 256 ^ paramsBytes.length % 256;
        for (int i = 0; i < paramsBytes.length; i++) {
            dataList.add(paramsBytes[i]);
            crc ^= paramsBytes[i];
        }
        dataList.add((byte) crc);
        dataList.add(end);
        dataList.add(end);
        byte[] data = new byte[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            data[i] = dataList.get(i);
        }
        byte[] receive = new byte[20];
        try {
            // Uses the variant that returns -4 on timeout and passes its code through unchanged.
            return printRepeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_OUT_NEN_SUCCESS, Command.SET_OUT_NEN_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置升级类型，按位取值
     */
    public static int setUpdateType(int updateType, OutputStream outputStream, InputStream inputStream) {
        // Bits 0, 1 and 2 of updateType become three 0/1 bytes: 5 (binary 101) sends 1, 0, 1.
        int first = (updateType & 1) == 1 ? 1 : 0;
        int second = (updateType & 2) == 2 ? 1 : 0;
        int third = (updateType & 4) == 4 ? 1 : 0;
        byte b0 = (byte) first;
        byte b1 = (byte) second;
        byte b2 = (byte) third;
        // The two-byte length 0x00 0x04 and sub-type 0x02 give the seed 0x26 = 0x20 ^ 0x00 ^ 0x04
        // ^ 0x02.
        byte[] data = new byte[]{0x55, 0x55, 0x20, 0x00, 0x04, 0x02, b0, b1, b2, (byte) (b0 ^ 0x26 ^ second ^ third),
                (byte) 0xaa, (byte) 0xaa};
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, new byte[20], data,
                        Command.SET_UPDATE_TYPE_SUCCESS, Command.SET_UPDATE_TYPE_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static GetResultBean setReversePrinterFeed(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        synchronized (sendDataLock) {
            try {
                // Returns the helper's bean unchanged, or -1 if anything throws.
                return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, new byte[20], data,
                        Command.SET_REVERSE_PRINTER_FEED_HEAD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new GetResultBean(-1);
    }

    public static int setTrachealCalibration(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Returns the refuse-aware helper's 0, -1, -2 or -3, and -1 on any exception.
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                        Command.TRACHEAL_CALIBRATION_SUCCESS, Command.TRACHEAL_CALIBRATION_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int setTrachealLength(int length, OutputStream outputStream, InputStream inputStream) {
        byte h = (byte) (length / 256);
        byte l = (byte) (length % 256);
        byte[] data = new byte[]{};
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                // Returns the refuse-aware helper's code, or -1 on any exception.
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                        Command.TRACHEAL_LENGTH_SUCCESS, Command.TRACHEAL_LENGTH_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static CutterInfoResult getCutterInfo(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[100];
        CutterInfoResult result = new CutterInfoResult(-1);
        synchronized (sendDataLock) {
            try {
                // The reply counts only when the byte right after the matched header's four bytes
                // is 2, via the specByte overload.
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, data, Command.GET_NUMBER_CUT_HEAD, (byte) 2);
                if (ret.state != 0) {
                    return new CutterInfoResult(ret.state);
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // The serial length at index + 5 is followed by the serial text and then a
                    // four-byte count.
                    int serialNumberLength = ByteUtil.byte2int(bytes[index + 5]);
                    if (serialNumberLength > 0) {
                        result.serialNumber = new String(java.util.Arrays.copyOfRange(bytes, index + 6, index + 6 + serialNumberLength));
                    } else {
                        result.serialNumber = "";
                    }
                    // ByteUtil.byteArray2LongUnsign reads the count as a long, and counts above
                    // Integer.MAX_VALUE turn negative in the int cast.
                    result.count = (int) ByteUtil.byteArray2LongUnsign(java.util.Arrays.copyOfRange(bytes,
                            index + 6 + serialNumberLength, index + 6 + serialNumberLength + 4));
                    return result;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static HalfCutResult getHalfCut(OutputStream outputStream, InputStream inputStream) {
        byte[] data = new byte[]{};
        byte[] receive = new byte[20];
        HalfCutResult result = new HalfCutResult(-1);
        synchronized (sendDataLock) {
            try {
                GetResultBean ret = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, data, Command.GET_HALF_CUT_HEAD);
                if (ret.state != 0) {
                    return new HalfCutResult(ret.state);
                }
                if (ret.index != -1) {
                    byte[] bytes = ret.data;
                    int index = ret.index;
                    result.code = 0;
                    // The cut depth is the raw signed byte at index + 5.
                    result.cutDepth = bytes[index + 5];
                    return result;
                } else {
                    if (DataCheck.isContainDataNotSupport(receive)) {
                        result.code = -3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置半切深度
     */
    public static int setHalfCut(int cutDepth, OutputStream outputStream, InputStream inputStream) {
        // Negative depths are shifted by 256 before the cast, so -3 is sent as 0xFD. The frame is
        // type 0x5C, length 2, sub-type 0x01, and the seed 0x5F is 0x5C ^ 0x02 ^ 0x01.
        byte depth = (byte) (cutDepth < 0 ? cutDepth + 256 : cutDepth);
        byte crc = (byte) (depth ^ 0x5f);
        byte[] data = new byte[]{0x55, 0x55, 0x5c, 0x02, 0x01, depth, crc, (byte) 0xaa, (byte) 0xaa};
        byte[] receive = new byte[20];
        synchronized (sendDataLock) {
            try {
                return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                        Command.SET_HALF_CUT_SUCCESS, Command.SET_HALF_CUT_FAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int setLabelMaterial(int labelMaterial, OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[20];
        byte[] data = new byte[]{};
        try {
            // Returns the -4-on-timeout variant's code unchanged (0, -1 refuse, -2, -3, -4), and
            // -1 on IOException.
            return printRepeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive, data,
                    Command.SET_PRINT_LABEL_MATERIAL_ACCEPT, Command.SET_PRINT_LABEL_MATERIAL_REJECT);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * 指令重复发送和超时的处理，读取到数据且符合条件即返回，否则结束重试
     *
     * @return byte[]
     */
    public static byte[] repeatRequestAndCheck(OutputStream outputStream, InputStream inputStream, byte[] receive, byte[] startData, byte[] head) throws IOException {
        // Sleeps 10 ms before each write. The first read that returns bytes decides the outcome:
        // the header, not supported, busy or PRINTER_PAGE_INDEX return the buffer, and any other
        // reply breaks out with no further attempts. Only attempts with no reply at all are
        // retried, and a final miss returns a zeroed buffer.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            SystemClock.sleep(10);
            writeData(outputStream, startData);
            if (waitResponse(inputStream)) {
                resetBytes(receive);
                int result = readData(inputStream, receive);
                if (result > 0) {
                    if (DataCheck.isContainVariableData(receive, head)) {
                        return receive;
                    } else if (DataCheck.isContainDataNotSupport(receive)) {
                        return receive;
                    } else if (DataCheck.isContainDataBusy(receive)) {
                        return receive;
                    } else if (DataCheck.isContainVariableData(receive, Command.PRINTER_PAGE_INDEX)) {
                        return receive;
                    }
                    break;
                }
            }
        }
        resetBytes(receive);
        return receive;
    }

    /**
     * 指令重复发送和超时的处理，直到收到指定头的数据
     *
     * @return byte[]
     */
    public static byte[] repeatRequestAndCheckAlways(OutputStream outputStream, InputStream inputStream, byte[] receive, byte[] startData, byte[] head) throws IOException {
        // Keeps resending through all sRepeatRequestCounts attempts until the header shows up;
        // unlike repeatRequestAndCheck, other replies don't stop it.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            SystemClock.sleep(10);
            writeData(outputStream, startData);
            if (waitResponse(inputStream)) {
                resetBytes(receive);
                int result = readData(inputStream, receive);
                if (result > 0) {
                    if (DataCheck.isContainVariableData(receive, head)) {
                        return receive;
                    }
                }
            }
        }
        resetBytes(receive);
        return receive;
    }

    /**
     * 指令重复发送和超时的处理
     *
     * @return int 0 成功
     * -1 拒绝
     * -2 忙碌
     * -3 不支持
     * -4 超时
     */
    public static int printRepeatRequestAndTimeoutWithRefuseProcessing(OutputStream outputStream,
                                                                       InputStream inputStream,
                                                                       byte[] receive, byte[] dataSend,
                                                                       byte[] allowHead, byte[] refuseHead) throws IOException {
        // Uses the same checks and buffer reallocation as
        // repeatRequestAndTimeoutWithRefuseProcessing. Only the final code differs, -4 here
        // against -1 there, which lets callers tell timeout from refusal.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, receive);
            writeData(outputStream, dataSend);
            if (waitResponse(inputStream)) {
                receive = new byte[inputStream.available()];
                readData(inputStream, receive);
                if (DataCheck.isContainData(receive, allowHead)) {
                    return 0;
                } else if (DataCheck.isContainData(receive, refuseHead)) {
                    return -1;
                } else if (DataCheck.isContainDataNotSupport(receive)) {//不支持
                    return -3;
                } else if (DataCheck.isContainDataBusy(receive)) { // 忙碌
                    return -2;
                } else {
                    resetBytes(receive);
                }
            }
        }
        return -4;
    }

    private static boolean waitInputStreamAvailable(InputStream inputStream, long time, long duration) {
        // Polls every duration ms until data is pending or time ms have passed, then reports
        // whether data is pending; a stream error gives false. time 500 with duration 10 checks
        // about 50 times.
        long gg = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - gg < time && inputStream.available() <= 0) {
                SystemClock.sleep(duration);
            }
            return inputStream.available() > 0;
        } catch (IOException ex) {

        }
        return false;
    }

}
