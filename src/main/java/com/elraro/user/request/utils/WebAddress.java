/*
 * Wraps the address-book endpoints under the passport server's /api/user path: list, add, update,
 * delete and set default. Call init with an access token first; until then every request sends an
 * empty access_token. Each method builds a form map, adds the token and hands it to HttpUtilSimple
 * with a base URL that is built once per instance. add and update share conv2Map to flatten a
 * SkyAddressData into request fields.
 */
package com.elraro.user.request.utils;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.address.SkyAddressData;

import java.util.HashMap;
import java.util.Map;

public class WebAddress {

    /**
     * Sent as access_token on every request. It stays "" until init is called.
     */
    private String token = "";
    /**
     * Base URL cached per instance by getServerAddr.
     */
    private String API_URL;

    public void init(String token) {
        this.token = token;
    }

    /**
     * 接口说明：获取收货地址列表
     * URL：api/user/address-list ;
     */
    public HttpResult getList() {
        // A GET carrying only the token, to passport + "/api/user/address-list".
        Map<String, String> data = new HashMap<String, String>();
        data.put("access_token", token);
        return HttpUtilSimple.get(getServerAddr() + "/address-list", data);
    }

    /**
     * 添加收货地址
     * 接口说明：添加用户收货地址
     * URL：/api/user/address-add
     */
    public HttpResult add(SkyAddressData skyAddressData) {
        Map<String, String> data = conv2Map(skyAddressData);
        // The log line runs before the token is put, so the logged map does not include
        // access_token.
        SkyLogger.i("TCUser", "add, data = " + data);
        data.put("access_token", token);
        return HttpUtilSimple.post(getServerAddr() + "/address-add", data);
    }

    /**
     * 修改地址
     * 更新用户的一个收货地址
     * URL：/api/user/address-update
     * <p/>
     * access_token 和 address_id 需要加入
     */
    public HttpResult update(SkyAddressData skyAddressData) {
        // Sends the same fields as add. address_id is present only when the data's addressId is
        // positive, because conv2Map leaves it out otherwise.
        Map<String, String> data = conv2Map(skyAddressData);
        data.put("access_token", token);
        return HttpUtilSimple.post(getServerAddr() + "/address-update", data);
    }

    /**
     * 删除地址
     *
     * @param addressId
     */
    public HttpResult delete(long addressId) {
        Map<String, String> data = new HashMap<String, String>();
        // The id is sent as a decimal string, e.g. 42 becomes "42".
        data.put("address_id", String.valueOf(addressId));
        data.put("access_token", token);
        return HttpUtilSimple.post(getServerAddr() + "/address-delete", data);
    }

    /**
     * 设置地址为默认地址
     *
     * @param addressId
     */
    public HttpResult setDefault(long addressId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("address_id", String.valueOf(addressId));
        data.put("access_token", token);
        return HttpUtilSimple.post(getServerAddr() + "/address-default", data);
    }

    /**
     * Numeric fields go through String.valueOf, so a 0 is still sent as "0". String fields are put
     * unchanged, so an unset field becomes a null map value, and HttpUtilSimple decides how that
     * is sent.
     */
    private Map<String, String> conv2Map(SkyAddressData skyAddressData) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("address", skyAddressData.address);
        data.put("address_name", skyAddressData.addressName);
        // Left out when zero or negative, which is what lets the same map serve add, where no id
        // exists yet.
        if (skyAddressData.addressId > 0) {
            data.put("address_id", String.valueOf(skyAddressData.addressId));
        }
        data.put("best_time", skyAddressData.bestTime);
        data.put("city", String.valueOf(skyAddressData.city));
        data.put("city_cn", skyAddressData.cityCn);
        data.put("consignee", skyAddressData.consignee);
        data.put("country", String.valueOf(skyAddressData.country));
        data.put("district", String.valueOf(skyAddressData.district));
        data.put("district_cn", skyAddressData.districtCn);
        data.put("email", skyAddressData.email);
        // Sent only when positive. A 0 leaves is_default out of the request rather than sending
        // "0".
        if (skyAddressData.isDefault > 0) {
            data.put("is_default", String.valueOf(skyAddressData.isDefault));
        }
        data.put("mobile", skyAddressData.mobile);
        data.put("province", String.valueOf(skyAddressData.province));
        data.put("province_cn", skyAddressData.provinceCn);
        data.put("sign_building", skyAddressData.signBuilding);
        data.put("tel", skyAddressData.tel);
        data.put("zipcode", String.valueOf(skyAddressData.zipcode));
        return data;
    }

    //============assit method===================
    private String getServerAddr() {
        if (TextUtils.isEmpty(API_URL)) {
            API_URL = ServerAddress.getPassportServer() + ServerAddress.API_USER;
            SkyLogger.e("TCUser", "getServerAddr = " + API_URL);
        }
        return API_URL;
    }

    //============test method===================
    public static void main(String[] args) {
        // Issues a list request with a placeholder token. The returned HttpResult is discarded,
        // and only the separator is printed.
        WebAddress webAddress = new WebAddress();
        webAddress.init("<ACCESS_TOKEN>");
        webAddress.getList();
        System.out.println("=================================");
    }

    private SkyAddressData generateData() {
        double x = Math.random();
        // Math.random() is in [0, 1), so rand is 0 to 99; for example 0.4237 becomes 42. It is
        // appended to the street, name and building so that samples differ.
        int rand = (int) (x * 100);
        SkyAddressData data = new SkyAddressData();
        data.address = "测试路" + rand;
        data.addressName = "Sky Address" + rand;
        data.cityCn = "深圳";
        data.consignee = "收货人";
        data.country = 1;
        data.province = 2;
        data.city = 3;
        data.district = 4;
        data.districtCn = "宝安区";
        data.email = "user@mail.example";
        data.mobile = "13800138000";
        data.provinceCn = "广东省";
        data.signBuilding = "测试大厦" + rand;
        data.tel = "0755-07551234";
        data.zipcode = 518001;
        return data;
    }
}
