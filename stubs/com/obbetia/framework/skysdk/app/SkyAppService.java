/* Stand-in for the platform's installed-app service: looks the app up through PackageManager. */
package com.obbetia.framework.skysdk.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Makes a new instance per call; getAppInfo fills in only the label, and gives null for null input
 * or an uninstalled package.
 */
public class SkyAppService {
    private final Context context;

    private SkyAppService(Context context) {
        this.context = context;
    }

    public static SkyAppService getSkyAppService(Context context) {
        return new SkyAppService(context);
    }

    /** null when the package is not installed. */
    public SkyAppInfo getAppInfo(String packageName) {
        if (packageName == null || context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            SkyAppInfo info = new SkyAppInfo();
            info.appName = String.valueOf(pm.getApplicationLabel(ai));
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
