/*
 * Static logger that builds one formatted line per call and sends it to a logcat output and a file
 * output. init must run first to create both outputs and set isInit; before that, error and info
 * warn to logcat and return, while debug does nothing. Even after init, nothing is written unless
 * enableDebug has set the debug flag. Each output sits in its own try, so an
 * IllegalArgumentException from one is only warned about and the other still gets the line.
 * logErrorCode and logException check only debug and then go through error, which applies the init
 * check.
 */
package com.melbebex.www.jcprintersdk.log;

import android.content.Context;
import android.util.Log;

import com.melbebex.www.jcprintersdk.util.ErrorCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具
 *
 *
 */
public class PrintLog {

    public static final String TAG = "PrintLog";

    private static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created lazily in
     * makeLogLine and reused after that.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<>();

    private static ILogOutput logcatOutput;
    private static ILogOutput fileOutput;

    private static boolean isInit = false;
    private static boolean debug;

    public static void debug(String className, String methodName, String message) {
        if (isInit && debug) {
            try {
                // debug writes to the file first and then to logcat, while error and info use the
                // reverse order.
                fileOutput.print("DEBUG", makeLogLine("DEBUG", className, methodName, message));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }
            try {
                logcatOutput.print("DEBUG", makeLogLine("DEBUG", className, methodName, message));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    public static void disableDebug() {
        debug = false;
    }

    public static void enableDebug() {
        debug = true;
    }

    public static void error(String className, String methodName, String message) {
        if (!isInit) {
            Log.w(TAG, "PrintLog not init!");
            return;
        }
        if (debug) {
            try {
                logcatOutput.print("ERROR", makeLogLine("ERROR", className, methodName, message));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }
            try {
                fileOutput.print("ERROR", makeLogLine("ERROR", className, methodName, message));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    public static void info(String className, String methodName, String message) {
        if (!isInit) {
            Log.w(TAG, "PrintLog not init!");
            return;
        }
        if (!debug) return;
        // As in debug and error, each output has its own try.
        try {
            logcatOutput.print("INFO", makeLogLine("INFO", className, methodName, message));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }
        try {
            fileOutput.print("INFO", makeLogLine("INFO", className, methodName, message));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void init(Context context) {
        logcatOutput = new LogcatLogOutput();
        fileOutput = new FileLogOutput(context);
        isInit = true;
    }

    public static boolean isEnableDebug() {
        return debug;
    }

    public static void logErrorCode(String className, String methodName, int errorCode) {
        if (debug) {
            // A fresh Throwable's stack trace records the call path that reached logErrorCode, and
            // it is logged before the code message.
            error(className, methodName, Log.getStackTraceString(new Throwable()));
        }

        // The lookup drops the low 8 bits, but the message shows the full code: for 0x1234, 0x12
        // is looked up and "0x1234" is printed. The shift keeps the sign of negative codes.
        int code = errorCode >> 8;
        String msg = ErrorCodeUtil.errorCodeToMsg(code);
        msg = String.format(Locale.getDefault(), "onError code: %s, msg: %s", "0x" + java.lang.Integer.toHexString(errorCode), msg);
        error(className, methodName, msg);
    }

    public static void logException(String className, String methodName, Exception e) {
        if (debug) {
            error(className, methodName, Log.getStackTraceString(e));
        }
    }

    private static String makeLogLine(String level, String className, String methodName, String message) {
        // A null message becomes an empty string, and that empty string is still passed to the
        // outputs.
        if (message == null) {
            return "";
        }
        message = message.trim();
        //date
        Date date = new Date();
        SimpleDateFormat dateFormat = threadLocal.get();
        if (dateFormat == null) {
            // Locale.US keeps the timestamp digits and format the same whatever the device locale
            // is.
            dateFormat = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
            threadLocal.set(dateFormat);
        }

        // The result has the form "PrintSDK: INFO: <timestamp>: main: Foo#bar(): text", with the
        // trimmed message at the end.
        StringBuilder builder = new StringBuilder();
        builder.append("PrintSDK");
        builder.append(": ");
        builder.append(level);
        builder.append(": ");
        builder.append(dateFormat.format(date));
        builder.append(": ");
        builder.append(Thread.currentThread().getName());
        builder.append(": ");
        builder.append(className);
        builder.append("#");
        builder.append(methodName);
        builder.append("(): ");
        builder.append(message);

        return builder.toString();
    }

}
