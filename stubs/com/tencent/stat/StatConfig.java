/* Stand-in for the stat SDK's settings: the report URL, the app key (a run sets it) and a
 * per-device id. */
package com.tencent.stat;

import android.content.Context;

import java.util.UUID;

public class StatConfig {
    /** The app key; null until a run sets it (WDKService refuses to report without one). */
    public static volatile String appKey;

    private static volatile String statReportUrl;
    private static final String MID = UUID.randomUUID().toString().replace("-", "");

    public static void setStatReportUrl(String url) {
        statReportUrl = url;
    }

    public static String getStatReportUrl() {
        return statReportUrl;
    }

    public static String getAppKey(Context context) {
        return appKey;
    }

    /** This device's id, the same for the whole run. */
    public static String getMid(Context context) {
        return MID;
    }
}
