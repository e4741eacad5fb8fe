/* Stand-in for the platform's process context holder: SkyService.onCreate sets it, the rest of the
 * process reads it. */
package com.obbetia.framework.skysdk.ipc;

import android.content.Context;

public class SkyContext {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
