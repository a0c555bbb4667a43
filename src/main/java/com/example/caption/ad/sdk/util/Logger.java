/*
 * Thin static wrappers over android.util.Log: log and debug both write at debug level, info writes
 * at info level, and nothing filters by build type.
 */
package com.example.caption.ad.sdk.util;

import android.util.Log;

/**
 * Log lines of the ad and task code, written to android.util.Log.
 */
public final class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
