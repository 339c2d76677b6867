/*
 * Sends one line to logcat under the PrintLog tag, at DEBUG, INFO or ERROR. Any other level string
 * prints nothing.
 */
package com.melbebex.www.jcprintersdk.log;

import android.text.TextUtils;
import android.util.Log;

public class LogcatLogOutput implements ILogOutput{
    public static final int MAX_CONTENT_LENGTH = 4 * 1024;

    @Override
    public void print(String level, String content) {
        if (TextUtils.isEmpty(level)) {
            Log.w("PrintLog", "log content can not be level");
        }

        if (TextUtils.isEmpty(content)) {
            Log.w("PrintLog", "log content can not be empty");
        }

        // The empty checks above only warn, so the switch still runs. Levels match
        // case-sensitively, so a value like "debug" is dropped.
        switch (level) {
            case "DEBUG":
                Log.d("PrintLog", content);
                break;
            case "INFO":
                Log.i("PrintLog", content);
                break;
            case "ERROR":
                Log.e("PrintLog", content);
                break;
        }
    }
}
