// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served by Maven Central): the
// crash-report log calls write to the device log instead of the crash report.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "Crashlytics" : tag, msg == null ? "null" : msg);
    }
}
