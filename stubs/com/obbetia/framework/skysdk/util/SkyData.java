/* Stand-in for the platform's key/value text container; its text form (toString) is a JSON object. */
package com.obbetia.framework.skysdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkyData {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public SkyData() {
    }

    /** Reads the text form written by toString; text that is not a JSON object gives an empty container. */
    public SkyData(String text) {
        if (text != null && !text.isEmpty()) {
            try {
                JSONObject obj = JSON.parseObject(text);
                if (obj != null) {
                    values.putAll(obj);
                }
            } catch (RuntimeException e) {
                // not SkyData text: stays empty
            }
        }
    }

    public void add(String key, Object value) {
        values.put(key, value);
    }

    /** null when the key is absent or does not hold a list. */
    public List<String> getStringList(String key) {
        Object value = values.get(key);
        if (!(value instanceof Collection)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (Object item : (Collection<?>) value) {
            list.add(item == null ? null : String.valueOf(item));
        }
        return list;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(values);
    }
}
