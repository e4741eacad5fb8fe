package com.elraro.user.data;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.api.SkyUserApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ByteUtil {

    public static boolean isEmptyBody(byte[] body) {
        return body == null || body.length == 0;
    }

    public static byte[] getByteFromBool(boolean value) {
        return SkyObjectByteSerialzie.toBytes(value);
    }

    public static String getStringFromBytes(byte[] body) {
        return body == null ? null : new String(body);
    }

    public static byte[] getBytes(MemberInfoList list) {
        return list == null ? null : list.getBytes();
    }

    /**
     * The constant of that name, or null for a null or unknown name.
     */
    public static <T extends Enum<T>> T parseEnum(Class<T> clz, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(clz, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isDTV(String type) {
        return type != null && type.toUpperCase().contains(InfoFilter.InfoType.DTV.toString());
    }

    /**
     * 0 for a missing or non-numeric value.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * null, empty and "all" (any case) stand for every type or provider.
     */
    public static boolean isAllType(String type) {
        return TextUtils.isEmpty(type) || "all".equalsIgnoreCase(type);
    }

    public static int getSlashCount(String path) {
        int count = 0;
        for (int i = 0; path != null && i < path.length(); i++) {
            if (path.charAt(i) == '/') {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops the index of an "id/provider/index" rsPath, e.g. "12/tv/3" gives "12/tv"; any other
     * path stays as it is.
     */
    public static String cutRsPathTail(String rsPath) {
        if (getSlashCount(rsPath) == 2) {
            int cut = rsPath.lastIndexOf('/');
            String tail = rsPath.substring(cut + 1);
            if (!tail.isEmpty() && TextUtils.isDigitsOnly(tail)) {
                return rsPath.substring(0, cut);
            }
        }
        return rsPath;
    }

    /**
     * The entry of the account's "external_info" list whose external_flag is that account type;
     * empty when there is none.
     */
    public static Map<String, Object> getExtraInfo(Map<String, String> info, SkyUserApi.AccountType type) {
        String external = info == null ? null : info.get("external_info");
        if (!TextUtils.isEmpty(external)) {
            List<Map<String, Object>> list = SkyJSONUtil.getInstance().parseObject(external,
                    new TypeReference<List<Map<String, Object>>>() {});
            if (list != null) {
                for (Map<String, Object> map : list) {
                    if (map != null && type.toString().equals(map.get("external_flag"))) {
                        return map;
                    }
                }
            }
        }
        return new HashMap<String, Object>();
    }
}
