/*
 * Turns the address-list answer into SkyAddressData entries and serializes the whole list for IPC.
 * The JSON constructor reads only the "list" array, mapping each snake_case key onto its field,
 * and sets count from the entries it built rather than from the answer's own "count".
 */
package com.elraro.user.api.address;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The address book: the list answered by address-list, {"count": n, "list": [ {address_id, ...} ]}.
 */
public class SkyAddressList implements Serializable {
    private static final long serialVersionUID = 1L;

    public int count;
    public List<SkyAddressData> list = new ArrayList<SkyAddressData>();

    public SkyAddressList() {
    }

    public SkyAddressList(String json) {
        // A body that parses to null, or has no "list" array, leaves an empty list and count 0.
        JSONObject obj = JSON.parseObject(json);
        JSONArray items = obj == null ? null : obj.getJSONArray("list");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            SkyAddressData data = new SkyAddressData();
            // getLongValue and getIntValue give 0 for a missing key and getString gives null, so
            // an entry with few keys still becomes an address with default values.
            data.addressId = item.getLongValue("address_id");
            data.isDefault = item.getIntValue("is_default");
            data.address = item.getString("address");
            data.addressName = item.getString("address_name");
            data.bestTime = item.getString("best_time");
            data.cityCn = item.getString("city_cn");
            data.consignee = item.getString("consignee");
            data.districtCn = item.getString("district_cn");
            data.email = item.getString("email");
            data.mobile = item.getString("mobile");
            data.provinceCn = item.getString("province_cn");
            data.signBuilding = item.getString("sign_building");
            data.tel = item.getString("tel");
            data.city = item.getIntValue("city");
            data.country = item.getIntValue("country");
            data.district = item.getIntValue("district");
            data.province = item.getIntValue("province");
            data.zipcode = item.getIntValue("zipcode");
            list.add(data);
        }
        // count follows what was parsed: an answer of {"count": 5, "list": [two entries]} gives
        // count 2.
        count = list.size();
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
