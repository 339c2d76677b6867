/*
 * Static front for connection logs. After init, each debug, info or error call builds a line with
 * a timestamp, thread name, class and method, then sends it to logcat and to a FileLogOutput
 * writing under connlog. debug starts false, so nothing is logged until enableDebug is called.
 * logErrorCode and logException build on error, adding a stack trace and an error message lookup.
 */
package com.melbebex.www.jcprintersdk.log;

import android.content.Context;
import android.util.Log;

import com.melbebex.www.jcprintersdk.util.ErrorCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrintConnLog {
    private static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    public static final String TAG = "PrintConnLog";
    public static final String LOG_DIR_NAME = "connlog";

    private static boolean debug;
    private static boolean isInit;
    private static ILogOutput fileOutput;
    private static ILogOutput logcatOutput;

    /**
     * SimpleDateFormat is not thread-safe, so each thread formats with its own instance, created
     * on first use.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<>();

    /*初始化标志*/
    static {
        isInit = false;
    }

    /**
     * 初始化日志输出
     *
     * @param context
     */
    public static void init(Context context) {
        // Calling init again replaces both outputs with new instances.
        logcatOutput = new LogcatLogOutput();

        fileOutput = new FileLogOutput(context);
        ((FileLogOutput) fileOutput).setDirName(LOG_DIR_NAME);

        isInit = true;
    }


    public static void debug(String classname, String method, String msg) {
        // Unlike info and error, this returns silently before init instead of warning.
        if (isInit && debug) {
            try {
                // Here the file gets the line before logcat. Each output builds its own line, so
                // the two timestamps can differ.
                fileOutput.print("DEBUG", makeLogLine("DEBUG", classname, method, msg));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }

            try {
                logcatOutput.print("DEBUG", makeLogLine("DEBUG", classname, method, msg));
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

    public static void error(String classname, String method, String msg) {
        if (!isInit) {
            Log.w(TAG, "PrintLog not init!");
            return;
        }

        if (!debug) {
            return;
        }

        try {
            logcatOutput.print("ERROR", makeLogLine("ERROR", classname, method, msg));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }

        try {
            fileOutput.print("ERROR", makeLogLine("ERROR", classname, method, msg));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void info(String classname, String method, String msg) {
        if (!isInit) {
            Log.w(TAG, "PrintLog not init!");
            return;
        }

        if (!debug) {
            return;
        }

        // As in debug and error, rejections from each output are caught separately. A null msg
        // makes an empty line, which the file output rejects with IllegalArgumentException.
        try {
            logcatOutput.print("INFO", makeLogLine("INFO", classname, method, msg));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }

        try {
            fileOutput.print("INFO", makeLogLine("INFO", classname, method, msg));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void logErrorCode(String classname, String method, int errorCode) {
        if (debug) {
            // With debug on, a stack trace of a new Throwable is logged first to show the call
            // path.
            error(classname, method, Log.getStackTraceString(new Throwable()));
        }

        String fmtString = "onError code: %s, msg: %s";
        String errorCodeStr = "0x" + Integer.toHexString(errorCode);
        // The lookup uses the code without its low byte; for example, 0x1203 prints as "0x1203"
        // and is looked up as 0x12.
        String errorCodeMsg = ErrorCodeUtil.errorCodeToMsg(errorCode >> 8);
        error(classname, method, String.format(Locale.getDefault(), fmtString, errorCodeStr, errorCodeMsg));
    }

    public static void logException(String classname, String method, Exception e) {
        if (debug) {
            error(classname, method, Log.getStackTraceString(e));
        }
    }

    private static String makeLogLine(String level, String classname, String method, String msg) {
        // The empty string skips the formatting work and leaves the outputs' own empty checks to
        // handle the line.
        if (msg == null) {
            return "";
        }

        // Trimming strips leading and trailing whitespace, such as the trailing newline of a stack
        // trace.
        msg = msg.trim();
        Date date = new Date();
        SimpleDateFormat dateFormat = threadLocal.get();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
            threadLocal.set(dateFormat);
        }
        String dateString = dateFormat.format(date);
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();

        // The result looks like "PrintSDK: INFO: <timestamp>: main: Foo#bar(): text".
        return "PrintSDK: " + level + ": " + dateString + ": " + threadName + ": " + classname + "#" + method + "(): " + msg;
    }

}
