/*
 * Stand-in for part of the efs analytics SDK, which no registry serves: only what NetCache and
 * HttpRequest use.
 */
package com.efs.sdk.base.core.util;

/** The SDK's log, written to android.util.Log. */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
