/* Stand-in for the third-party sign-in SDK's logger: writes to android.util.Log. */
package com.tencent.ktcp.vipsdk;

import android.util.Log;

public class AccountLogger {
    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
