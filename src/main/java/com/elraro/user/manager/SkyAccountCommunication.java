/*
 * Runs one account request against WebUser through the UserCommunication base. startTask stores
 * the action and its parameters in fields, calls start(), and then reads getResult(). communicate
 * switches on the stored action and calls the matching WebUser method with the stored parameters,
 * so it always works on the values from the latest startTask.
 */
package com.elraro.user.manager;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ULog;
import com.elraro.user.request.utils.WebUser;
import com.elraro.user.util.SkyUserUtil;
import com.elraro.user.util.UserCommunication;

/**
 * 和server通讯类
 *
 */
public class SkyAccountCommunication extends UserCommunication {

    enum AccoutAction{
        getCaptcha,
        getToken,
        loginPlus,
        registe,
        verifyCaptcha,
        checkMobile,
        getInfo,
        bind,
        resestPwd,
    }

    private AccoutAction action;
    private String[] params;

    private WebUser web = null;

    public SkyAccountCommunication() {
        setCloseSign(false);
        web = WebUser.getInstance();
    }

    /**
     * 启动通信，并获取结果
     */
    public HttpResult startTask(AccoutAction action, String... params) {
        // Returns null, not an empty result, when the network check fails, so callers must handle
        // both null and an empty HttpResult.
        if (!SkyUserUtil.checkNetStatus()) {
            return null;
        }
        this.action = action;
        this.params = params;
        start();
        Object obj = getResult();
        // A null result from the base is replaced by an empty HttpResult, so past the network
        // check the caller never gets null.
        if (obj == null) {
            ULog.e("TCUser", "communication result null, constuct empty");
            return new HttpResult();
        }
        return (HttpResult) obj;
    }

    @Override
    public Object communicate() {
        ULog.i("TCUser", "communicate, action[0] = " + action);
        HttpResult ret = null;
        // Each case reads a fixed number of params by position: registe needs four (name,
        // password, captcha, MAC address), getCaptcha needs one. Fewer arguments throw
        // ArrayIndexOutOfBoundsException. loginPlus calls loginMobile.
        switch (action) {
        case getCaptcha:
            ret = web.getCaptcha(params[0]);
            break;
        case getToken:
            ret = web.getToken(params[0], params[1], params[2]);
            break;
        case loginPlus:
            ret = web.loginMobile(params[0], params[1], params[2]);
            break;
        case registe:
            ret = web.registMobile(params[0], params[1], params[2], params[3]);
            break;
        case verifyCaptcha:
            ret = web.verifyCaptcha(params[0], params[1]);
            break;
        case checkMobile:
            ret = web.checkRegister(params[0]);
            break;
        case getInfo:
            ret = web.getInfo(params[0]);
            break;
        case bind:
            ret = web.bindPhone(params[0], params[1], params[2]);
            break;
        case resestPwd:
            ret = web.resetPWDByNum(params[0], params[1], params[2]);
            break;
        // An unmatched action returns null, which startTask turns into an empty HttpResult.
        default:
            break;
        }
        return ret;
    }

}
