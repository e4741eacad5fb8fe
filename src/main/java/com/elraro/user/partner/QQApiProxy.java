/*
 * Wraps the static TencentVideoVipMgr SDK calls in an instance that holds a context and two
 * listeners. The constructor selects the release server environment and initializes the SDK with
 * the app id and guid. Each later call passes getContext(), which uses SkyContext.context until
 * setContext supplies another context. Login and refresh results go to the listeners given by
 * setLoginListener and setAuthTokenListener, so these must be set before login() or
 * refreshToken(). Exceptions from the login, logout and refresh calls are logged and not rethrown.
 */
package com.elraro.user.partner;

import android.content.Context;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.tencent.ktcp.vipsdk.AccountBaseInfo;
import com.tencent.ktcp.vipsdk.AccountVipInfo;
import com.tencent.ktcp.vipsdk.LoginActivity;
import com.tencent.ktcp.vipsdk.TencentVideoVipMgr;
import com.tencent.ktcp.vipsdk.UrlConstants;
import com.elraro.user.api.SkyUserApi;

public class QQApiProxy {

    private final String appId = SkyUserApi.getAppId();
    private final String guid = "0";
    private Context mContext;
    private LoginActivity.OnLoginStatusListener loginListener;
    private TencentVideoVipMgr.OnAuthRefreshTokenListener authListener;
    private UrlConstants.SERVER_ENV serverEnv;

    public QQApiProxy() {
        serverEnv = UrlConstants.SERVER_ENV.SERVER_ENV_RELEASE;
        TencentVideoVipMgr.setServerEnv(serverEnv);
        SkyLogger.i("TCUser", "-QQApi, server env = "+ serverEnv);

        boolean res = TencentVideoVipMgr.initSdk(getContext(), appId, guid, "1");
        SkyLogger.i("TCUser", "-QQApi, init result = "+ res);
    }

    /**
     * Replaces the fallback context for every later SDK call, and the reference is kept for the
     * life of this object.
     */
    public void setContext(Context context) {
        SkyLogger.i("TCUser", "setContext -- Activity context");
        mContext = context;
    }

    public void setLoginListener(LoginActivity.OnLoginStatusListener listener) {
        loginListener = listener;
    }

    public void setAuthTokenListener(TencentVideoVipMgr.OnAuthRefreshTokenListener listener) {
        authListener = listener;
    }

    @Deprecated
    public void init() {
        boolean res = TencentVideoVipMgr.initSdk(getContext(), appId, guid, "1");
        SkyLogger.i("TCUser", " init, result = "+ res);
    }

    /**
     * Uses the given listener instead of the registered one. It always returns true, even when the
     * SDK call threw, so the outcome is known only from the listener.
     */
    public boolean refreshToken(TencentVideoVipMgr.OnAuthRefreshTokenListener listener) {
        try {
            TencentVideoVipMgr.authRefreshToken(getContext(), listener);
        } catch (Exception e) {
            SkyLogger.i("TCUser", "= authRefreshToken, Exception = "+ e.getMessage());
            e.printStackTrace();
        }

        return true;
    }

    public boolean refreshToken() {
        try {
            TencentVideoVipMgr.authRefreshToken(getContext(), authListener);
        } catch (Exception e) {
            SkyLogger.i("TCUser", "= authRefreshToken, Exception = "+ e.getMessage());
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns the SDK result as it comes, which may be null, after logging it as JSON.
     */
    public AccountBaseInfo getBaseInfo() {
        AccountBaseInfo info = TencentVideoVipMgr.getLoginUserBaseInfo(getContext());
        SkyLogger.i("TCUser", "get user info, result = "+ SkyJSONUtil.getInstance().compile(info));
        return info;
    }

    public AccountVipInfo getVipInfo() {
        AccountVipInfo info = TencentVideoVipMgr.getLoginUserVipInfo(getContext());
        SkyLogger.i("TCUser", "get vip info, result = "+ SkyJSONUtil.getInstance().compile(info));
        return info;
    }

    @Deprecated
    public boolean isLoginExpired() {
        boolean res = TencentVideoVipMgr.isLoginExpired(getContext());
        SkyLogger.d("TCUser", "IsLoginExpired = "+ res);
        return res;
    }

    /**
     * The SDK reports the login result to the listener set by setLoginListener.
     */
    public void login() {
        try {
            TencentVideoVipMgr.startLogin(getContext(), loginListener);
        } catch (Exception e) {
            SkyLogger.i("TCUser", "= login, Exception = "+ e.getMessage());
            e.printStackTrace();
        }
    }

    public void logout() {
        try {
            TencentVideoVipMgr.Logout(getContext());
        } catch (Exception e) {
            SkyLogger.i("TCUser", "= Logout, Exception = "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Caches SkyContext.context on the first call, so a later change to it is not picked up unless
     * setContext is called.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = SkyContext.context;
        }
        return mContext;
    }
}
