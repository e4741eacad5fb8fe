/* Stand-in for the platform's network API: the connection state is plain state a run can set. */
package com.elraro.net.api;

import android.content.Context;

public class NetApiForCommon {
    public static volatile boolean connected = true;

    public NetApiForCommon(Context context) {
    }

    public boolean isConnect() {
        return connected;
    }
}
