/*
 * A string-keyed bag of values for IPC requests: the sender adds entries and sends getBytes(), and
 * the receiving command rebuilds it with the byte constructor and reads entries by key, as
 * AccountRegister does with "account", "password" and "captcha".
 */
package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Named values carried over IPC; its byte form is the serialized object.
 */
public class MemberParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> values = new HashMap<String, Object>();

    public MemberParams() {
    }

    /**
     * When the bytes do not deserialize, the bag stays empty and each get answers null.
     */
    public MemberParams(byte[] data) {
        MemberParams params = SkyObjectByteSerialzie.toObject(data, MemberParams.class);
        if (params != null) {
            values = params.values;
        }
    }

    public void add(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }

    @Override
    public String toString() {
        return "MemberParams " + values;
    }
}
