// Stand-in for NPAW Youbora lib6's log (com.npaw.youbora.lib6.YouboraLog), which Maven Central
// does not serve: logs through android.util.Log up to the level set.
package com.npaw.youbora.lib6;

import android.util.Log;

public class YouboraLog {
    public enum Level { SILENT, ERROR, DEBUG, VERBOSE }

    private static final String TAG = "Youbora";
    private static Level debugLevel = Level.ERROR;

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }

    public static void error(String message) {
        if (debugLevel.compareTo(Level.ERROR) >= 0) Log.e(TAG, message);
    }

    public static void debug(String message) {
        if (debugLevel.compareTo(Level.DEBUG) >= 0) Log.d(TAG, message);
    }
}
