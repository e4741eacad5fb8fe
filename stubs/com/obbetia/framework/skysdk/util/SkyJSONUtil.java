/* Stand-in for the platform's JSON helper: fastjson. */
package com.obbetia.framework.skysdk.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class SkyJSONUtil {
    private static final String TAG = "SkyJSONUtil";
    private static final SkyJSONUtil INSTANCE = new SkyJSONUtil();

    public static SkyJSONUtil getInstance() {
        return INSTANCE;
    }

    public String compile(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** null for null or empty text, or text that does not parse as the type (logged). */
    public <T> T parseObject(String text, TypeReference<T> type) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text, type);
        } catch (RuntimeException e) {
            Log.e(TAG, "parseObject failed: " + e);
            return null;
        }
    }

    /** null for null or empty text, or text that does not parse as the class (logged). */
    public <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text, clazz);
        } catch (RuntimeException e) {
            Log.e(TAG, "parseObject failed: " + e);
            return null;
        }
    }
}
