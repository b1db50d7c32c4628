/*
 * Thin static wrappers that pass tag and message unchanged to android.util.Log at two levels.
 */
package com.support.photoeditor.util;

import android.util.Log;

/**
 * Log output: log writes at debug level, info at info level.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
