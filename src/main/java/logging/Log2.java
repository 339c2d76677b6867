/*
 * Logs for the decoders, switched by a level that uses android.util.Log's priority constants.
 * Debug output needs the level set to DEBUG or VERBOSE; the short names d, i and e forward to
 * debug, info and error.
 */
package logging;

import android.util.Log;

/**
 * Logging for the scan-engine decoders. Debug lines are written only at level DEBUG or below
 * (setLevel); info and error lines always.
 */
public final class Log2 {

    /**
     * Starts at INFO, so debug lines are dropped until setLevel lowers the level.
     */
    private static int level = Log.INFO;

    private Log2() {
    }

    public static void setLevel(int level) {
        Log2.level = level;
    }

    public static boolean isDebug() {
        // VERBOSE and DEBUG are the only standard priorities at or below DEBUG.
        return level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void error(String tag, String msg) {
        // A null message is logged as the text "null"; the overload with a Throwable passes msg
        // unchanged.
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
