package com.support.photoeditor.util;

import android.util.Log;

/**
 * Log output; log and logInfo are the names some screens use for debug and info.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }
}
