/* Stand-in for the platform's logger: writes to android.util.Log. */
package com.obbetia.framework.skysdk.logger;

import android.util.Log;

public class SkyLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
