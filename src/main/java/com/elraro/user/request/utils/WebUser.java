/*
 * Process-wide singleton for account requests to the passport server: password login,
 * registration, profile read and update, password reset, captcha request and validation,
 * registration check, and phone binding. Passwords are AES-encrypted with HttpUtilSimple's client
 * secret before they are sent. Paths use three prefixes: /skyapi/user, /api/user and this class's
 * own /skyapi/common. loginMobile and the five-argument bindPhone chain getToken with a second
 * request. getServerAddr caches the passport address on first use and can switch HttpUtilSimple
 * into beta mode before the first request is sent.
 */
package com.elraro.user.request.utils;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.account.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class WebUser {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static WebUser mWebUser;
    private String serverAddr;
    /**
     * Prefix used only by the captcha endpoints.
     */
    private String HTTP_COMMON = "/skyapi/common";

    private WebUser() {
    }

    public static WebUser getInstance() {
        if (mWebUser == null) {
            mWebUser = new WebUser();
        }
        return mWebUser;
    }

    /*==================================================================*/
    /*==========         user api                          ==========*/
    /*==================================================================*/

    /**
     * 接口说明：使用手机和密码请求 access_token（须加密连接请求）
     *
     * @param phoneNum
     * @param passWord
     * @return
     */
    public HttpResult getToken(String phoneNum, String passWord, String mac) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile_email", phoneNum);
        // The plain password is never put in the map; only its encrypted form is sent.
        data.put("password", CipherUtil.encryptAES(passWord, HttpUtilSimple.getClientSecret()));
        // mac is optional here: a null or empty value leaves the field out entirely.
        if (!TextUtils.isEmpty(mac)) {
            data.put("mac", mac);
        }
        return HttpUtilSimple.post(getServerAddr() + ServerAddress.SKY_API_USER + "/login/mobile-email" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 接口说明：使用手机和密码登陆
     *
     * @param phoneNum
     * @param passWord
     * @return
     */
    public HttpResult loginMobile(String phoneNum, String passWord, String mac) {
        // Returns getToken's result unchanged when it is null, has a non-200 status or has no
        // token. Only a 200 response with a token leads to the getInfo request, and in that case
        // the caller receives the user-info result, not the token response.
        HttpResult result = getToken(phoneNum, passWord, mac);

        if (result != null) {
            if (result.httpStatus != 200)
                return result;
            else if (result.getAccessToken() != null) {
                return getInfo(result.getAccessToken());
            }
        }

        return result;
    }

    /**
     * 接口说明：更新用户信息
     *
     * @param token
     * @param map
     * @return
     */
    public HttpResult update(String token, Map<String, String> map) {
        HttpResult httpResult = null;

        // A null or empty token returns null without any request being made.
        if (token != null && !token.equals("")) {
            // The token travels in the URL rather than the body, and no HttpUtilSimple query
            // string is appended.
            httpResult = HttpUtilSimple.post(getServerAddr() + ServerAddress.API_USER + "/update?access_token=" + token, map);
        }

        return httpResult;
    }

    /**
     * 接口说明：使用手机注册
     *
     * @param phoneNum
     * @param passWord
     * @param mac
     * @return
     */
    public HttpResult registMobile(String phoneNum, String passWord, String captcha, String mac) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile", phoneNum);
        data.put("password", CipherUtil.encryptAES(passWord, HttpUtilSimple.getClientSecret()));
        data.put("captcha", captcha);
        // Unlike getToken, mac is always put, even when null or empty.
        data.put("mac", mac);
        return HttpUtilSimple.post(getServerAddr() + ServerAddress.SKY_API_USER + "/register/mobile" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 接口说明：得到用户信息（通过token）（须加密连接请求）
     *
     * @param token
     * @return
     */
    public HttpResult getInfo(String token) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("access_token", token);
        // A GET to /api/user/info, the second step of loginMobile.
        return HttpUtilSimple.get(getServerAddr() + ServerAddress.API_USER + "/info", data);
    }

    /**
     * 通过手机重置密码
     *
     * @param phoneNum 手机
     * @param passWord 密码
     * @param captcha  验证码
     * @return
     */
    public HttpResult resetPWDByNum(String phoneNum, String passWord, String captcha) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile", phoneNum);
        // Encrypted the same way as in getToken, so the server must accept the same key for both.
        data.put("password", CipherUtil.encryptAES(passWord, HttpUtilSimple.getClientSecret()));
        data.put("captcha", captcha);
        return HttpUtilSimple.post(getServerAddr() + ServerAddress.SKY_API_USER + "/password/reset-by-mobile" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 发邮件给用户，让用户自己修改密码
     *
     * @param email 邮箱
     * @return
     */
    public HttpResult resetPWDByEmail(String email) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("email", email);
        return HttpUtilSimple.post(getServerAddr() + ServerAddress.SKY_API_USER + "/password/reset-by-email" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 验证验证码是否有效
     *
     * @param captcha      验证码
     * @param mobile 手机号或邮箱
     * @return
     */
    public HttpResult verifyCaptcha(String mobile, String captcha) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile_email", mobile);
        data.put("captcha", captcha);
        // Under /skyapi/common, not the user prefix. The one field accepts a phone number or an
        // email.
        return HttpUtilSimple.post(getServerAddr() + HTTP_COMMON + "/validate-captcha" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 获取验证码
     * @return
     */
    public HttpResult getCaptcha(String mobileEmail) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile_email", mobileEmail);
        return HttpUtilSimple.post(getServerAddr() + HTTP_COMMON + "/captcha" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 检测是否已经被注册
     * @param mobileEmail
     * @return
     */
    public HttpResult checkRegister(String mobileEmail) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile_email", mobileEmail);
        // Same single-field body as getCaptcha, but under the user prefix.
        return HttpUtilSimple.post(getServerAddr() + ServerAddress.SKY_API_USER + "/can-register" + HttpUtilSimple.getQueryString(), data);
    }

    /**
     * 绑定手机
     *
     * @param accountNumber 手机号或邮箱
     * @param password      密码
     * @param captcha       绑定手机验证码
     * @param phoneNumber   手机号
     * @return
     */
    public HttpResult bindPhone(String accountNumber, String password, String captcha, String phoneNumber, String mac) {
        // Logs in with the account credentials to obtain a fresh token. When that fails, the login
        // result is returned as is and no bind request is sent.
        HttpResult result = getToken(accountNumber, password, mac);
        HttpResult httpResult = result;
        if (result != null) {
            if (result.httpStatus == 200 && result.getAccessToken() != null) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("access_token", result.getAccessToken());
                data.put("mobile", phoneNumber);
                data.put("captcha", captcha);
                // Same endpoint and fields as the three-argument overload, using the token just
                // obtained.
                httpResult = HttpUtilSimple.post(getServerAddr() + ServerAddress.API_USER + "/bind/mobile", data);
            }
        }
        return httpResult;
    }

    /**
     * 绑定手机
     *
     * @param accessToken 用户登录之后，userInfo 中获取的token
     * @param captcha     // 绑定手机的验证码
     * @param mobile      // 手机号
     * @return
     */
    public HttpResult bindPhone(String accessToken, String mobile, String captcha) {
        // For callers that already hold a token; no login is performed.
        Map<String, String> data = new HashMap<String, String>();
        data.put("access_token", accessToken);
        data.put("mobile", mobile);
        data.put("captcha", captcha);
        return HttpUtilSimple.post(getServerAddr() + ServerAddress.API_USER + "/bind/mobile", data);
    }
    //============assit method===================
    private String getServerAddr() {
        if (TextUtils.isEmpty(serverAddr)) {
            serverAddr = ServerAddress.getPassportServer();
            SkyLogger.e("TCUser", "getServerAddr = " + serverAddr);
            if (serverAddr != null && (serverAddr.contains("beta") || serverAddr.contains("sandbox"))) {
                HttpUtilSimple.setIsBeta(true);
            }
        }
        return serverAddr;
    }

    //============test method===================
    public static void main(String[] args) {
        HttpResult ret = null;
        // Prints "null" followed by the separator; no request is made.
        System.out.println(ret);
        System.out.println("=================================");
    }
}
