/*
 * A small replacement of the KJFrame library class KJLoger (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.utils;

import android.util.Log;

/** Debug logging, off until openDebutLog(true). A null message is logged as "null". */
public class KJLoger {

    private static boolean debugLog;

    public static void openDebutLog(boolean open) {
        debugLog = open;
    }

    public static void debug(String msg) {
        debugLog("debug", msg);
    }

    public static void debugLog(String tag, String msg) {
        if (debugLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
