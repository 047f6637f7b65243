/*
 * Stand-in for the logging helper of an outside common library, which no registry serves:
 * writes to android.util.Log.
 */
package app.core.common.util;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
