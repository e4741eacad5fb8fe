/*
 * Entry point for account requests, kept as a lazy singleton that sends every call through one
 * SkyAccountCommunication. It remembers the last account name, password and captcha between calls,
 * so later steps can leave them empty. getCaptcha reuses the account, register and bindMobile
 * reuse the captcha stored by verifyCaptcha, and resetPassword reuses both. Most calls return
 * startTask's HttpResult, which is null when the network check fails.
 */
package com.elraro.user.manager;

import android.text.TextUtils;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ULog;
import com.elraro.user.manager.SkyAccountCommunication.AccoutAction;
import com.elraro.user.request.utils.WebUser;
import com.elraro.user.util.SkyUserUtil;

import java.util.Map;

public class SkyUserAccount {

    private static SkyUserAccount instance = null;

    //记录用户名
    private String account = null;
    //记录验证码
    private String captcha = null;
    //记录账户密码
    private String password = null;

    /**
     * One communication object serves every call, and its stored action and parameters always
     * belong to the latest request.
     */
    private SkyAccountCommunication communication = null;

    public static SkyUserAccount getInstance() {
        if (instance == null) {
            instance = new SkyUserAccount();
        }
        return instance;
    }

    private SkyUserAccount() {
        communication = new SkyAccountCommunication();
    }

    /**
     * @param nameOrNumber
     *
     */
    public HttpResult getCaptcha(String nameOrNumber) {
        // An empty argument falls back to the remembered account, which may still be null; a
        // non-empty one replaces it.
        if (TextUtils.isEmpty(nameOrNumber)) {
            nameOrNumber = account;
        } else {
            this.account = nameOrNumber;
        }
        return communication.startTask(AccoutAction.getCaptcha, nameOrNumber);
    }

    public HttpResult getToken(String userName, final String password) {
        this.account = userName;
        this.password = password;
        // Passes the device MAC address as the third parameter that the getToken case reads.
        return communication.startTask(AccoutAction.getToken, userName, password, SkyUserUtil.getMacAddr());
    }

    public HttpResult loginPlus(String userName, String password) {
        // Unlike getToken, this leaves the remembered account and password unchanged.
        return communication.startTask(AccoutAction.loginPlus, userName, password, SkyUserUtil.getMacAddr());
    }

    /**
     * @param nameOrNumber
     * @param password
     * @param captcha
     */
    public HttpResult register(String nameOrNumber, String password, String captcha) {
        // An empty captcha is replaced by the one stored by the last verifyCaptcha call, which may
        // be null.
        if (TextUtils.isEmpty(captcha)) {
            captcha = this.captcha;
            ULog.d("TCUser", "register, captcha is Empty, reset = " + captcha);
        }

        return communication.startTask(AccoutAction.registe, nameOrNumber, password, captcha, SkyUserUtil.getMacAddr());
    }

    /**
     * 验证短信验证码
     * @param account
     * @param captcha
     */
    public HttpResult verifyCaptcha(String account, String captcha) {
        // The captcha is stored before the request, whatever its outcome, so later register, bind
        // or reset calls can reuse it.
        this.captcha = captcha;
        return communication.startTask(AccoutAction.verifyCaptcha, account, captcha);
    }

    public HttpResult update(String token, Map<String, String> params) {
        // Calls WebUser directly, skipping the communication object and its network check.
        return WebUser.getInstance().update(token, params);
    }

    /**
     * 在获取验证码之前，先检查是否已经注册
     * @param account
     */
    public HttpResult checkRegister(String account) {
        // Records the account so that a following getCaptcha with an empty name targets it.
        this.account = account;
        return communication.startTask(AccoutAction.checkMobile, account);
    }

    /**
     * 获取用户信息
     * @param token
     */
    public HttpResult getUserInfo(String token) {
        return communication.startTask(AccoutAction.getInfo, token);
    }

    /**
     * 绑定手机号
     * @param account
     * @param password
     * @param captcha
     */
    @Deprecated
    public HttpResult bindMobile(String account, String password, String captcha, String phoneNumber) {
        if (TextUtils.isEmpty(account)) {
            ULog.i("TCUser", "bindMobile, reset account = " + this.account);
        }
        if (TextUtils.isEmpty(password)) {
            ULog.i("TCUser", "bindMobile, reset password, empty = " + TextUtils.isEmpty(this.password));
        }

        if (TextUtils.isEmpty(captcha)) {
            ULog.i("TCUser", "bindMobile, reset captcha = " + this.captcha);
        }
        return null;
    }

    public HttpResult bindMobile(String accessToken, String mobile, String code) {
        // An empty code falls back to the captcha stored by verifyCaptcha.
        if (TextUtils.isEmpty(code)) {
            code = captcha;
            ULog.i("TCUser", "bindMobile, reset captcha = " + code);
        }

        return communication.startTask(AccoutAction.bind, accessToken, mobile, code);
    }

    /**
     * 通过手机号，短信验证码重置密码
     *
     */
    public HttpResult resetPassword(String mobile, String newPassword, String code) {

        // An empty mobile or code falls back to the remembered account or captcha; the new
        // password has no fallback.
        if (TextUtils.isEmpty(mobile)) {
            mobile = account;
        }

        if (TextUtils.isEmpty(code)) {
            code = captcha;
        }
        return communication.startTask(AccoutAction.resestPwd, mobile, newPassword, code);
    }
}
