/*
 * Static shortcuts to android.util.Log at info, debug, warning and error level, passing tag and
 * message unchanged; error also logs the throwable.
 */
package com.priravan.writeometer.typography;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
