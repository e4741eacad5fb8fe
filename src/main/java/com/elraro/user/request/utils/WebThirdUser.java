/*
 * Process-wide singleton that sends third-party account requests (login by external token, binding
 * to a logged-in account, unbinding) to the passport server's /skyapi/user path. Each request
 * carries the current account-type flag, the device MAC and two TV identifiers read from system
 * properties. HttpUtilSimple's query string is appended to every URL.
 */
package com.elraro.user.request.utils;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.util.SkyUserUtil;

import java.util.HashMap;
import java.util.Map;

public class WebThirdUser {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static WebThirdUser mWebUser;
    private String thirdAccountUrl;
    /**
     * Starts as the qq account type. Because the instance is shared, a value set by setFlag
     * applies to every later request until it is set again.
     */
    private String thirdFlag = SkyUserApi.AccountType.qq.toString();
    private String tvModel;
    private String tvCore;

    private WebThirdUser() {

    }

    public static WebThirdUser getInstance() {
        if (mWebUser == null) {
            mWebUser = new WebThirdUser();
        }
        return mWebUser;
    }

    public void setFlag(SkyUserApi.AccountType type) {
        SkyLogger.i("TCUser", "set flag = " + type);
        // A null type is ignored, so the previously set flag stays in effect.
        if (type != null) {
            this.thirdFlag = type.toString();
        }
    }

    /*==================================================================*/
    /*==========         third user api                          ==========*/
    /*==================================================================*/

    /*
     * 第三方小酷之token登录
     */
    public HttpResult login(String external_access_token) {
        // Login by external token alone: the body carries no local access_token, unlike bind and
        // unbind.
        Map<String, String> data = new HashMap<String, String>();
        data.put("flag", thirdFlag);
        data.put("external_access_token", external_access_token);
        data.put("mac", getMac());
        data.put("model", getTvModel());
        data.put("core", getTvCore());
        // The query string goes after the endpoint path, while the form fields travel in the POST
        // body.
        return HttpUtilSimple.post(getServerAddr() + "/login/external-token" + HttpUtilSimple.getQueryString(),data);
    }


    /**
     * 绑定第三方与小酷账户
     * 接口说明：小酷账号已经登录时，应调用该接口（而不是调用login接口）完成账户绑定
     */
    public HttpResult bind(String accessToken, String external_access_token) {
        // Sends both the local access_token and the external token so the server can link the two
        // accounts.
        Map<String, String> data = new HashMap<String, String>();
        data.put("flag", thirdFlag);
        data.put("access_token", accessToken);
        data.put("external_access_token", external_access_token);
        data.put("mac", getMac());
        data.put("model", getTvModel());
        data.put("core", getTvCore());
        return HttpUtilSimple.post(getServerAddr() + "/bind-account" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 第三方接口解除与小酷的绑定
     */
    public HttpResult unbind(String accessToken) {
        // Unbinding needs only the local token plus the flag that selects which third-party type
        // to drop.
        Map<String, String> data = new HashMap<String, String>();
        data.put("flag", thirdFlag);
        data.put("access_token", accessToken);
        data.put("mac", getMac());
        data.put("model", getTvModel());
        data.put("core", getTvCore());
        return HttpUtilSimple.post(getServerAddr() + "/unbind" + HttpUtilSimple.getQueryString(), data);
    }

    //============assit method===================
    private String getMac() {
        // Not cached: the MAC is fetched again for each request.
        return SkyUserUtil.getMacAddr();
    }

    private String getTvModel() {
        // Cached once non-empty. If the property is missing or empty, it is queried again on every
        // call.
        if (TextUtils.isEmpty(tvModel)) {
            tvModel = SkySystemProperties.getProperty("ro.build.skytype");
            SkyLogger.i("TCUser", " get tv model = " + tvModel);
        }
        return tvModel;
    }

    /**
     * Same caching rule as getTvModel, for a different build property.
     */
    private String getTvCore() {
        if (TextUtils.isEmpty(tvCore)) {
            tvCore = SkySystemProperties.getProperty("ro.build.skymodel");
            SkyLogger.i("TCUser", " get tv core = " + tvCore);
        }
        return tvCore;
    }

    private String getServerAddr() {
        if (TextUtils.isEmpty(thirdAccountUrl)) {
            // The base becomes passport + "/skyapi/user"; login then appends
            // "/login/external-token".
            thirdAccountUrl = ServerAddress.getPassportServer() + ServerAddress.SKY_API_USER;
            SkyLogger.e("TCUser", "getServerAddr = " + thirdAccountUrl);
        }
        return thirdAccountUrl;
    }
}
