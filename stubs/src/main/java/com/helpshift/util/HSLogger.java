// Stand-in for the Helpshift SDK (not served by any registry): the SDK's logger, writing to android.util.Log.
package com.helpshift.util;

import android.util.Log;

public class HSLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
