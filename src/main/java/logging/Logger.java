/*
 * Logging for the drivers behind one static switch. Only debug and log check it. isEnabled and
 * isDebugEnabled both report it.
 */
package logging;

import android.util.Log;

/**
 * Driver logging: info/error lines always, debug/log lines only while enabled (setEnabled).
 */
public final class Logger {
    /**
     * Off until setEnabled(true), so debug output is silent by default.
     */
    private static boolean enabled = false;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
