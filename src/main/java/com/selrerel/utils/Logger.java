/*
 * Wraps android.util.Log so each message is written only when its tag is loggable at that level; a
 * null message is written as "null" through String.valueOf.
 */
package com.selrerel.utils;

import android.util.Log;

/**
 * Writes to android.util.Log when Log.isLoggable allows the tag at that level.
 */
public class Logger {

    public static void logInfoIfEnabled(String tag, String msg) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * This one checks DEBUG, which is not loggable by default unless the tag's level is lowered.
     */
    public static void logIfLoggable(String tag, String msg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logErrorIfEnabled(String tag, String msg) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logExcep(String tag, String msg, Throwable e) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, String.valueOf(msg), e);
        }
    }
}
