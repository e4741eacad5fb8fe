/* Stand-in for the web SDK's JSON helper: fastjson. */
package com.obbetia.webSDK.utils;

import com.alibaba.fastjson.JSON;

public class SkyJSONUtil {
    private static final SkyJSONUtil INSTANCE = new SkyJSONUtil();

    public static SkyJSONUtil getInstance() {
        return INSTANCE;
    }

    public String compile(Object obj) {
        return JSON.toJSONString(obj);
    }
}
