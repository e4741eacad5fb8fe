package com.elraro.user.api.bonuspoint;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.Map;

/**
 * An add request: each declared field goes to the server as a parameter, value as both coins and
 * points, and extraData's entries beside them. Its byte form is the serialized object.
 */
public class BonusPointParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public int value;
    public Map<String, Object> extraData;

    public BonusPointParams() {
    }

    public BonusPointParams(byte[] data) {
        BonusPointParams params = SkyObjectByteSerialzie.toObject(data, BonusPointParams.class);
        if (params != null) {
            value = params.value;
            extraData = params.extraData;
        }
    }
}
