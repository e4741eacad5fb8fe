/*
 * Keeps the QQ third-party account state for the user module and drives its login, bind, unbind
 * and token-refresh flows. Commands from handleCmd go either to QQApiProxy (SDK login or token
 * refresh) or, after a confirm dialog, to ThirdAccountImpl. The SDK answers through OnLoginSuccess
 * and the OnAuthRefreshToken callbacks, and server requests answer through onCommunicateResult.
 * The shared fields hasLogin, hasBind and curBindQQId (set by setCoocaaInfo), plus the cached
 * baseInfo, vipInfo and accessToken, decide whether a request binds or logs in and whether the
 * logged-in QQ account matches the bound one. The token is persisted so init can re-authenticate
 * silently, and autoAuthSign and autoLoginSign mark those silent retries, which skip the toasts.
 */
package com.elraro.user.partner;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.tencent.ktcp.vipsdk.AccountBaseInfo;
import com.tencent.ktcp.vipsdk.AccountVipInfo;
import com.tencent.ktcp.vipsdk.LoginActivity;
import com.tencent.ktcp.vipsdk.TencentVideoVipMgr;
import com.elraro.user.R;
import com.elraro.user.UserCmdHandlerRes;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.manager.SkyAccoutCache;
import com.elraro.user.manager.SkyUserManager;
import com.elraro.user.partner.request.ThirdAccountBind;
import com.elraro.user.partner.request.ThirdAccountImpl;
import com.elraro.user.partner.request.ThirdAccountLogin;
import com.elraro.user.partner.request.ThirdAccountParams;
import com.elraro.user.partner.request.ThirdAccountUnbind;
import com.elraro.user.request.utils.WebThirdUser;
import com.elraro.user.ui.SkyUserToast;
import com.elraro.user.ui.UserUIDefine;
import com.elraro.user.ui.UserUIUtils;
import com.elraro.user.util.ShareParam;
import com.elraro.user.util.SkyUserUtil;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QQAccountManager implements LoginActivity.OnLoginStatusListener,TencentVideoVipMgr.OnAuthRefreshTokenListener, ThirdAccountImpl.OnThirdAccountCommunicate {

    /**
     * Preference key of the persisted QQ token. It is read in init, written after SDK login and
     * token refresh, and removed by resetQQCache(true).
     */
    private  static final String KEY_ACCESS_TOKEN = "third_access_token";

    private static QQAccountManager instance;

    private  boolean hasLogin;  // 可可是否登录
    private  boolean hasBind;  // 可可是否绑定
    private  boolean hasThirdAccount;  // 是否登录三方账号
    private  String accessToken;  // qq的token

    private  AccountBaseInfo baseInfo;  // qq用户信息
    private  AccountVipInfo vipInfo;  // qq会员信息
    /**
     * True only for refreshes started by autoAuthToken. handleAuth copies it into autoLoginSign,
     * so a silent refresh leads to a silent login.
     */
    private boolean autoAuthSign = false; // 是否自动认证中
    private int autoAuthCount = 0;  // 自动认证次数
    private int autoLoginCount = 0;  //可可登录失败自动登录次数
    private boolean autoLoginSign = false; //是否自动登录可可（用于可可登录失败时有次数限制）

    /**
     * Set in onCommunicateResult when the logged-in QQ openId differs from curBindQQId. Read by
     * handleUiOprate to drop the binding before logging in.
     */
    private boolean accountDiff = false; //是否两个账号不一致（可可账号和三方账号不一致）
    /**
     * Filled from the external_id extra in setCoocaaInfo and compared with baseInfo.openId in
     * checkQQId.
     */
    private String curBindQQId; //当前绑定的qq的id

    /**
     * Request payload that collects the QQ token and the account token. Every request serializes
     * it with getBytes, so tokens must be added before a request is built.
     */
    private ThirdAccountParams params = new ThirdAccountParams();

    private QQApiProxy qqProxy;
    private WebThirdUser thirdUser;

    public static QQAccountManager getInstance(){
        if(null == instance) {
    		instance = new QQAccountManager();
    	}
    	return instance;
    }

    /**
     * Registers this object as the listener for SDK login, SDK token refresh and ThirdAccountImpl
     * results, so all callbacks land on the singleton. Creating QQApiProxy also initializes the
     * SDK.
     */
    private QQAccountManager() {
        qqProxy = new QQApiProxy();
        qqProxy.setLoginListener(this);
        qqProxy.setAuthTokenListener(this);

        thirdUser = WebThirdUser.getInstance();
        thirdUser.setFlag(SkyUserApi.AccountType.qq);

        ThirdAccountImpl.getInstance().setCommunicateListener(this);
    }

    /**
     * Without a persisted token nothing else happens until a THIRD_ACCOUNT_LOGIN command arrives.
     * With one, a silent refresh starts at once.
     */
    public void init(boolean hasLogin) {
        SkyLogger.i("TCUser", ">- init, hasThirdAccount = "+ hasThirdAccount);
        autoLoginCount = 0;
        this.hasLogin = hasLogin;

        accessToken = ShareParam.getString(SkyContext.context, KEY_ACCESS_TOKEN, null);
        SkyLogger.i("TCUser", ">- init, has token = " + !TextUtils.isEmpty(accessToken));

        if(!TextUtils.isEmpty(accessToken)) {
            autoAuthToken();
        }
    }

    /**
     * The post-increment test lets the counter values 0 to 3 pass, which allows four refreshes.
     * Only the first runs without the 3 s sleep on the calling thread. Trace: at count 3 the
     * counter becomes 4 and a refresh runs after a sleep; at count 4 it becomes 5 and the else
     * branch clears the account info but keeps the token.
     */
    private void autoAuthToken() {
        if(autoAuthCount++ <= 3) {
            if(autoAuthCount != 1) {
                SkyUserUtil.sleep(3000);
            }
            SkyLogger.e("TCUser", "auto auth token, count = "+ autoAuthCount);

            autoAuthSign = true;
            qqProxy.refreshToken();
        } else {
            SkyLogger.e("TCUser", "auto auth token, count = "+ autoAuthCount);
            autoAuthSign = false;
            resetQQCache(false);
        }
    }

    /**
     * The strict test allows three login requests, at counts 1, 2 and 3, with a 1.5 s sleep before
     * the second and third. A fourth call clears autoLoginSign and the QQ info but keeps the
     * token. It is re-entered from onCommunicateResult while autoLoginSign is set.
     */
    private void autoLoginCoocaa() {
        if(autoLoginCount++ < 3) {
            if (autoLoginCount != 1) {
                SkyUserUtil.sleep(1500);
            }
            SkyLogger.e("TCUser", "auto login, count = "+ autoLoginCount );
            autoLoginSign = true;
            ThirdAccountImpl.getInstance().request(new ThirdAccountLogin(params.getBytes()));
        }else{
            SkyLogger.e("TCUser", "auto login cc failed, count = "+ autoLoginCount );
            autoLoginSign = false;
            resetQQCache(false);
        }
    }

    /**
     * Runs after a successful refresh. It sends a login only when the local flag or SkyUserManager
     * reports no signed-in account. A silent refresh goes through the retry-limited
     * autoLoginCoocaa with its counter reset, and a user-started refresh sends a single request.
     */
    private void handleAuth() {
        SkyLogger.i("TCUser", "handleAuth, has login = " + hasLogin);

        boolean isSignin = hasLogin && SkyUserManager.getInstance().hasLogin();

        if (!isSignin) {
            // 将token放入缓存
            params.addToken(SkyUserApi.AccountType.qq, accessToken);

            autoLoginSign = autoAuthSign;
            if(autoLoginSign) {
                autoLoginCount = 0;
                autoLoginCoocaa();
            }else {
                ThirdAccountImpl.getInstance().request(new ThirdAccountLogin(params.getBytes()));
            }
        }
    }

    /**
     * Commands that do not parse as a ThirdAccountCmd return handled = false.
     */
    public UserCmdHandlerRes handleCmd(String user, String cmd, byte[] params) {
        UserCmdHandlerRes res = new UserCmdHandlerRes();
        UserCmdDefine.ThirdAccountCmd accountCmd = ByteUtil.parseEnum(UserCmdDefine.ThirdAccountCmd.class, cmd);
        if (accountCmd != null) {
            res.handled = true;

            SkyLogger.i("TCUser", "handleCmd(), cmd = " + accountCmd);
            switch (accountCmd) {
                case THIRD_ACCOUNT_LOGIN:
                    SkyLogger.i("TCUser", "hasLogin = "+ hasLogin + ", has token = "+ !TextUtils.isEmpty(accessToken));
                    // With no token the full SDK login runs. With a token a visible refresh is
                    // tried (autoAuthSign false), so a failure toasts and falls back to SDK login
                    // in OnAuthRefreshTokenFail.
                    if(TextUtils.isEmpty(accessToken)) {
                        autoLoginSign = false;
                        qqProxy.login();
                    } else {
                        UserUIUtils.getInstance().startLoading(UserUIDefine.UserLoadingType.AuthToken);
                        autoAuthSign = false;
                        qqProxy.refreshToken();
                    }
                    break;
                case THIRD_ACCOUNT_BIND:
                    // Binding always starts with an SDK login. OnLoginSuccess then calls
                    // relateAccount, which binds when an account is logged in but not yet bound.
                    autoLoginSign = false;
                    qqProxy.login();
                    break;
                case THIRD_ACCOUNT_UNBIND:
                    // Only asks for confirmation. The unbind request is sent from handleUiOprate
                    // when the user answers yes.
                    UserUIUtils.getInstance().startConfirm(UserUIDefine.UserConfirmType.UnBind, null, null);
                    break;
            }
        }

        return res;
    }

    /**
     * Null or empty info means logged out and clears all three fields. Otherwise curBindQQId is
     * only overwritten when an external_id is present, so an earlier id stays in place and keeps
     * hasBind true.
     */
    public void setCoocaaInfo(Map<String, String> info) {
        // 绑定信息
        if (info != null && !info.isEmpty()) {
            // 登录可可
            hasLogin = true;
            // 获取三方账号信息
            Map<String, Object> extra = ByteUtil.getExtraInfo(info, SkyUserApi.AccountType.qq);

            if (extra != null && !extra.isEmpty()) {
                Object id = extra.get("external_id");
                if (id != null) {
                    // String.valueOf turns a numeric id into text so checkQQId can compare it with
                    // openId.
                    curBindQQId = String.valueOf(id);
                }
            }

            // 绑定id是否为空
            hasBind = !TextUtils.isEmpty(curBindQQId);
        } else {
            // 未登录可可
            hasLogin = false;
            // 未绑定账号
            hasBind = false;
            curBindQQId = null;
        }

        SkyLogger.i("TCUser", "update coocaa info, id = " + curBindQQId);
        SkyLogger.i("TCUser", "update coocaa info, login = " + hasLogin);
        SkyLogger.i("TCUser", "update coocaa info, bind = " + hasBind);
    }

    public void setCoocaaToken(String coocaaToken) {
        params.addCoocaaToken(coocaaToken);
    }

    /**
     * Clears account state and the persisted token before logging out of the SDK.
     */
    public void logout() {
        SkyLogger.i("TCUser", "logout.. has third account = " + hasThirdAccount);
        resetCache();
        qqProxy.logout();
    }

    private void resetCache() {
        hasLogin = false;
        hasBind = false;
        curBindQQId = null;
        resetQQCache(true);
    }

    /**
     * With false the token stays in memory and preferences, so a later init can still try a silent
     * refresh. With true both copies are removed.
     */
    private void resetQQCache(boolean resetToken) {
        hasThirdAccount = false;
        baseInfo = null;
        vipInfo = null;
        if(resetToken) {
            accessToken = null;
            ShareParam.removeString(SkyContext.context, KEY_ACCESS_TOKEN);
        }
    }

    /**
     * Exceptions from the SDK or from writeInfo2XML are only logged. The result depends on
     * baseInfo alone, so it is true even when vipInfo could not be read.
     */
    private boolean updateAccountInfo(boolean isAuth) {
        boolean res = true;

        try {
            baseInfo = qqProxy.getBaseInfo();
            vipInfo = qqProxy.getVipInfo();
            writeInfo2XML();
        } catch (Exception e) {
            SkyLogger.e("TCUser", "get qq info, exception = "+ e.getMessage());
            e.printStackTrace();
        }

        SkyLogger.e("TCUser", "baseInfo: " + SkyJSONUtil.getInstance().compile(baseInfo));
        if(baseInfo != null){
            hasThirdAccount = true;
            // Takes the token from the fresh baseInfo. OnAuthRefreshTokenSuc later compares it
            // with the token from the callback.
            accessToken = baseInfo.accessToken;
        }else {
            res = false;
        }

        return res;
    }

    /**
     * Each info is stored as JSON under its class's simple name. Both infos must be non-null, so
     * both callers run it inside their try.
     */
    private void writeInfo2XML() {
        ShareParam.setString(SkyContext.context, baseInfo.getClass().getSimpleName(), SkyJSONUtil.getInstance().compile(baseInfo));
        ShareParam.setString(SkyContext.context, vipInfo.getClass().getSimpleName(), SkyJSONUtil.getInstance().compile(vipInfo));
    }

    /**
     * Binds when an account is logged in but unbound, attaching the ACCESS token from
     * SkyAccoutCache. Every other case sends a login. The result is always true.
     */
    private boolean relateAccount() {
        SkyLogger.i("TCUser", "relate, bind = "+ hasBind + ", login = "+ hasLogin);
        if(hasLogin && !hasBind) { //绑定
            UserUIUtils.getInstance().startLoading(UserUIDefine.UserLoadingType.Bind);
            String ccToken = SkyAccoutCache.getInstance().getTokenByName(SkyAccoutCache.TokenEnum.ACCESS);
            params.addCoocaaToken(ccToken);
            ThirdAccountImpl.getInstance().request(new ThirdAccountBind(params.getBytes()));
        }else{ //登录
            UserUIUtils.getInstance().startLoading(UserUIDefine.UserLoadingType.Login);
            ThirdAccountImpl.getInstance().request(new ThirdAccountLogin(params.getBytes()));
        }

        return true;
    }

    @Override
    public void OnLoginFail(int code) {
        SkyLogger.e("TCUser", " -- OnLoginFail -- " + code);
    }

    @Override
    public void OnLoginSuccess(AccountBaseInfo info) {
        baseInfo = info;
        SkyLogger.i("TCUser", " -- OnLoginSuccess -- ");
        SkyLogger.i("TCUser", "info = "+ SkyJSONUtil.getInstance().compile(baseInfo));

        if(baseInfo != null) {
            hasThirdAccount = true;
            accessToken = baseInfo.accessToken;
            try {
                vipInfo = qqProxy.getVipInfo();
                writeInfo2XML();
            } catch (Exception e) {
                SkyLogger.i("TCUser", "= getVipInfo, Exception = "+ e.getMessage());
                e.printStackTrace();
            }

            params.addToken(SkyUserApi.AccountType.qq, accessToken);

            ShareParam.setString(SkyContext.context, KEY_ACCESS_TOKEN, accessToken);

            relateAccount();
        }
    }

    @Override
    public void OnRegist() {
        SkyLogger.e("TCUser", " -- OnRegist -- ");
    }

    @Override
    public void OnAuthRefreshTokenFail(int code) {
        boolean isWan = SkyUserUtil.checkWan();
        SkyLogger.e("TCUser", "+-- OnAuthRefreshTokenFail -wan- "+ isWan);
        SkyLogger.e("TCUser", "+-- OnAuthRefreshTokenFail -code- "+ code);
        SkyLogger.e("TCUser", "+-- OnAuthRefreshTokenFail -auto- "+ autoAuthSign);

        if(autoAuthSign) {
            if(isWan) {
                String tmpToken = accessToken;
                resetQQCache(true);
                accessToken = tmpToken;
            }else {
                autoAuthToken();
            }
        }else {
            if(isWan) {
                resetQQCache(true);
            }

            String msg = UserUIUtils.getInstance().getTextByResId(R.string.ACCOUNT_AUTH_TOKEN_FAILED);
            SkyLogger.i("TCUser", "OnAuthRefreshTokenFail, toast msg = "+ msg);
            SkyUserToast.showMini(msg);
            UserUIUtils.getInstance().finishUi();
            qqProxy.login();
        }

        SkyLogger.e("TCUser", "qq init, refresh token failed");
        // The key contains the code, so each failure code keeps only its latest date and token.
        ShareParam.setString(SkyContext.context, "auth_token_failed - " + code, new Date() + " - " + accessToken);
    }

    @Override
    public void OnAuthRefreshTokenSuc(String token) {
        SkyLogger.e("TCUser", "+-- OnAuthRefreshTokenSuc -- has token = "+ !TextUtils.isEmpty(token));
        hasThirdAccount = true;
        params.addToken(SkyUserApi.AccountType.qq, accessToken);
        boolean isUpdate = updateAccountInfo(true);
        SkyLogger.i("TCUser", "auth succ, update info, res = "+ isUpdate);
        if(isUpdate) {
            handleAuth();
        }
        if(!autoAuthSign){
            SkyUserToast.showMini(UserUIUtils.getInstance().getTextByResId(R.string.ACCOUNT_AUTH_TOKEN_SUCCESS));
            SkyUserUtil.sleep(300);
            UserUIUtils.getInstance().finishUi();
        }
        // The callback token wins. It is persisted only when it differs from the current value,
        // which may have come from baseInfo.
        if(!TextUtils.equals(accessToken, token)) {
            accessToken = token;
            ShareParam.setString(SkyContext.context, KEY_ACCESS_TOKEN, accessToken);
        }
    }

    /**
     * Always holds "login". When a QQ account is known, the attributes of both infos are merged,
     * and vip entries overwrite base entries with the same name because of the putAll order.
     */
    public Map<String, Object> getAccountInfo() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("login", hasThirdAccount);

        if (hasThirdAccount) {
            result.putAll(SkyUserUtil.attr2Map(baseInfo));
            result.putAll(SkyUserUtil.attr2Map(vipInfo));
        } else {
            SkyLogger.i("TCUser", "get qq info, not login qq ");
        }

        return result;
    }

    public void handleUiOprate(UserUIDefine.UserConfirmType type, boolean isYes) {
        // Cleared first, so every result of a dialog choice shows its toast and closes the UI.
        autoLoginSign = false;
        SkyLogger.i("TCUser", "handle ui oprate, type = "+ type);

        // 如果是解绑
        if (type == UserUIDefine.UserConfirmType.UnBind) {
            if (isYes) {
                // 启动加载界面
                UserUIUtils.getInstance().startLoading(UserUIDefine.UserLoadingType.UnBind);
                // 携带cookie
                String cookie = SkyAccoutCache.getInstance().getTokenByName(SkyAccoutCache.TokenEnum.ACCESS);
                params.addCoocaaToken(cookie);
                // 请求解绑
                ThirdAccountImpl.getInstance().request(new ThirdAccountUnbind(params.getBytes()));
            } else {
                SkyLogger.i("TCUser", "user cancel, UnBind");
            }
        } else if(type == UserUIDefine.UserConfirmType.HasBind) {  // 如果可可账号已经绑定
            // 如果点击确定，登录绑定成功的可可账号
            if (isYes) {
                // 启动加载界面
                UserUIUtils.getInstance().startLoading(UserUIDefine.UserLoadingType.Login);
                // 如果不一致
                if(accountDiff) {
                    // Clearing the binding sends the coming login success down the unbound branch,
                    // which forwards the result to SkyUserManager instead of reopening the HasBind
                    // dialog.
                    curBindQQId = null;
                    hasBind = false;
                }
                // 登录可可
                ThirdAccountImpl.getInstance().request(new ThirdAccountLogin(params.getBytes()));
            } else { // 如果不登录，清除当前三方账号缓存。
                SkyLogger.i("TCUser", "user cancel, reset qq cache");
                resetQQCache(true);
                resetDataLog("user_cancel", "HasBind");
            }
        } else if (type == UserUIDefine.UserConfirmType.Inconsistent) {
            if(isYes) {
                UserUIUtils.getInstance().startLoading(UserUIDefine.UserLoadingType.Login);
                ThirdAccountImpl.getInstance().request(new ThirdAccountLogin(params.getBytes()));
            } else {
                SkyLogger.i("TCUser", "user cancel, reset qq cache");
                resetQQCache(true);
                resetDataLog("user_cancel", "Inconsistent");
            }
        }
    }

    @Override
    public void onCommunicateResult(UserCmdDefine.ThirdAccountCmd cmd, HttpResult result) {
        SkyLogger.i("TCUser", "onCommunicateResult, cmd = "+ cmd);

        boolean isUseManager = false;
        boolean isFinish = true;
        int resId = 0;

        if (cmd == UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_UNBIND) {  // 解绑
            if (SkyUserUtil.checkHttpResult(result)) {
                // On a successful unbind the local state and the SDK session are cleared before
                // the result is forwarded.
                logout();
                isUseManager = true;
                resId = R.string.ACCOUNT_UNBIND_SUCCESS;
            } else {
                resId = R.string.ACCOUNT_UNBIND_FAILED;
            }

        } else if (cmd == UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_LOGIN) { // 登录
            if (SkyUserUtil.checkHttpResult(result)) {
                SkyLogger.i("TCUser", "login success, hasBind = "+ hasBind);

                if(hasBind){
                    // Trace: if the bound id is "A" and openId is "A", a success toast follows. If
                    // openId is "B", accountDiff is set and the HasBind dialog keeps the UI open.
                    if(checkQQId()) {
                        accountDiff = false;
                        resId = R.string.USER_ACCOUNT_LOGIN_SUCCESS;
                    }else {
                        isFinish = false;
                        accountDiff = true;
                        UserUIUtils.getInstance().startConfirm(UserUIDefine.UserConfirmType.HasBind, baseInfo.nick, null);
                    }
                }else{
                    resId = R.string.USER_ACCOUNT_LOGIN_SUCCESS;
                    isUseManager = true;
                }
            } else {
                resId = R.string.USER_ACCOUNT_LOGIN_FAILED;
                SkyLogger.i("TCUser", "onLogin, FAILED, auto = "+ autoLoginSign);
                // A silent retry keeps the UI open without a toast. Once autoLoginCoocaa runs out,
                // only the QQ info is cleared, still without a toast.
                if(autoLoginSign) {
                    autoLoginCoocaa();
                    isFinish = false;
                }else {
                    resetQQCache(true);
                    resetDataLog("login_failed", "auto=false", "autoCount="+autoLoginCount);
                }
            }
        } else if (cmd == UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_BIND) { // 绑定
            // A null result or a status of 0 counts as a bind failure and clears the whole QQ
            // cache, token included.
            if (result != null && result.httpStatus != 0) {
                // 如果客户端出错
                if (result.httpStatus == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // 异常处理，如果不是异常，文案和错误登录提示一样
                    isFinish = !dealBindException(result);

                    if(isFinish) {
                        logout();
                        resId = R.string.ACCOUNT_BIND_FAILED;
                    }
                } else if (result.httpStatus == HttpURLConnection.HTTP_OK) {  // 绑定成功
                    isUseManager = true;
                    resId = R.string.ACCOUNT_BIND_SUCCESS;
                } else {
                    resId = R.string.ACCOUNT_BIND_FAILED;
                }
            } else {
                resId = R.string.ACCOUNT_BIND_FAILED;
                resetQQCache(true);
                resetDataLog("bind_failed");
            }
        }

        // 存入帐号信息
        if(isUseManager) {
            SkyUserManager.getInstance().handleThirdAccountResult(cmd, result);
        }

        // No toast or UI close during a silent login.
        if(isFinish && !autoLoginSign) {
            String msg = UserUIUtils.getInstance().getTextByResId(resId);
            SkyLogger.i("TCUser", "onCommunicate, toast msg = "+ msg);
            SkyUserToast.showMini(msg);
            UserUIUtils.getInstance().finishUi();
        }
    }

    /**
     * A null baseInfo counts as a match. Otherwise openId must equal curBindQQId as text; for
     * example, openId "B" against a bound "A" returns false.
     */
    private boolean checkQQId() {
        boolean res = false;

        if(baseInfo == null) {
            res = true;
        }else {
            if(TextUtils.equals(baseInfo.openId, curBindQQId)){
                res = true;
            }
        }

        SkyLogger.i("TCUser", "check qq id, res = "+ res);
        return res;
    }

    /**
     * Reads "code" from the response body. 20562 opens the Inconsistent dialog and 20566 opens the
     * HasBind dialog, both showing the QQ nick. Any other code returns false.
     */
    private boolean dealBindException(HttpResult result) {
        boolean hasDeal = false;

        Map<String, Object> data = result.parseMsgToObject();
        if(data != null && data.get("code") != null) {
            int exCode = (int) data.get("code");
            if(exCode == 20562) {
                hasDeal = true;
                UserUIUtils.getInstance().startConfirm(UserUIDefine.UserConfirmType.Inconsistent, baseInfo.nick, null);
            }else if(exCode == 20566) {
                hasDeal = true;
                UserUIUtils.getInstance().startConfirm(UserUIDefine.UserConfirmType.HasBind, baseInfo.nick, null);
            }
        }

        return hasDeal;
    }

    /**
     * Overwrites the one "reset-cache" entry, so only the latest reset is kept. For example
     * ("bind_failed") is stored as "bind_failed-|-" followed by the current date.
     */
    private void resetDataLog(String...msgs) {
        StringBuffer buffer = new StringBuffer();
        for(String item : msgs) {
            buffer.append(item).append("-|-");
        }
        buffer.append((new Date()).toString());

        ShareParam.setString(SkyContext.context, "reset-cache", buffer.toString());
    }
}
