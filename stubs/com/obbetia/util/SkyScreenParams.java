/* Stand-in for the UI library's screen scaling: values pass through unscaled. */
package com.obbetia.util;

import android.content.Context;

public class SkyScreenParams {
    private static final SkyScreenParams INSTANCE = new SkyScreenParams();

    public static SkyScreenParams getInstence(Context context) {
        return INSTANCE;
    }

    public int getResolutionValue(int value) {
        return value;
    }

    public float getTextDpiValue(int value) {
        return value;
    }
}
