/* Stand-in for the platform's key/value composer; its text form (toString) is a JSON object. */
package com.obbetia.framework.skysdk.util;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkyDataComposer {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void addValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(values);
    }
}
