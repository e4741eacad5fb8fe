/*
 * An item that an app records or collects, sent between processes as serialized bytes: type, name,
 * icon, uri, two time strings and free-form extra pairs.
 */
package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An item an app records or collects; its byte form is the serialized object.
 */
public class MemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type, name, icon, uri;
    public String curTime, totalTime;
    public Map<String, String> extra = new HashMap<String, String>();

    public MemberInfo() {
    }

    /**
     * When the bytes deserialize to null, every field keeps its default; extra is replaced only by
     * a non-null map, so it is not null after this constructor.
     */
    public MemberInfo(byte[] data) {
        MemberInfo info = SkyObjectByteSerialzie.toObject(data, MemberInfo.class);
        if (info != null) {
            type = info.type;
            name = info.name;
            icon = info.icon;
            uri = info.uri;
            curTime = info.curTime;
            totalTime = info.totalTime;
            if (info.extra != null) {
                extra = info.extra;
            }
        }
    }

    @Override
    public String toString() {
        return "MemberInfo [type=" + type + ", name=" + name + ", uri=" + uri + ", curTime=" + curTime
                + ", totalTime=" + totalTime + ", extra=" + extra + "]";
    }
}
