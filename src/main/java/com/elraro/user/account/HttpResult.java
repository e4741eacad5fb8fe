package com.elraro.user.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Status and body of one HTTP answer; an empty one (httpStatus 0) stands for no answer. The body
 * is the server's JSON object. Sent over IPC whole, as getByte().
 */
public class HttpResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public int httpStatus;
    public String result;

    public String getAccessToken() {
        Map<String, String> map = parseMsg();
        return map.get("access_token");
    }

    /**
     * The body's fields as text; a nested value keeps its JSON text. Empty for a body that is
     * not a JSON object.
     */
    public Map<String, String> parseMsg() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : parseMsgToObject().entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v == null || v instanceof String ? (String) v : JSON.toJSONString(v));
        }
        return map;
    }

    public Map<String, Object> parseMsgToObject() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject json = JSON.parseObject(result);
            if (json != null) {
                map.putAll(json);
            }
        } catch (Exception e) {
            // not a JSON object
        }
        return map;
    }

    public byte[] getByte() {
        return SkyObjectByteSerialzie.toBytes(this);
    }

    @Override
    public String toString() {
        return "HttpResult [httpStatus=" + httpStatus + ", result=" + result + "]";
    }
}
