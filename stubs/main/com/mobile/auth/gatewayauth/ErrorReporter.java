// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): where caught errors are
// reported; here they go to the log.
package com.mobile.auth.gatewayauth;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable throwable) {
        Log.w("ErrorReporter", throwable);
    }
}
