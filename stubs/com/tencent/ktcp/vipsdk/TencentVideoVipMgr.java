/* Stand-in for the third-party sign-in SDK: the signed-in account is the one stored through
 * AccountDBHelper (a run stores one to "log in"); listeners are called at once on the caller's thread. */
package com.tencent.ktcp.vipsdk;

import android.content.Context;

public class TencentVideoVipMgr {

    public interface OnAuthRefreshTokenListener {
        void OnAuthRefreshTokenFail(int code);

        void OnAuthRefreshTokenSuc(String accessToken);
    }

    /** Failure code: no account is stored. */
    public static final int ERROR_NO_ACCOUNT = 1;
    /** Failure code: the stored account is marked expired. */
    public static final int ERROR_EXPIRED = 2;

    /** There is one environment here: the stored accounts. */
    public static void setServerEnv(UrlConstants.SERVER_ENV env) {
    }

    public static boolean initSdk(Context context, String appId, String guid, String flag) {
        return true;
    }

    /** Succeeds with the stored account's token while it is not expired. */
    public static void authRefreshToken(Context context, OnAuthRefreshTokenListener listener) {
        AccountBaseInfo account = getLoginUserBaseInfo(context);
        if (listener == null) {
            return;
        }
        if (account == null) {
            listener.OnAuthRefreshTokenFail(ERROR_NO_ACCOUNT);
        } else if (isExpired(account)) {
            listener.OnAuthRefreshTokenFail(ERROR_EXPIRED);
        } else {
            listener.OnAuthRefreshTokenSuc(account.accessToken);
        }
    }

    public static AccountBaseInfo getLoginUserBaseInfo(Context context) {
        return AccountDBHelper.getInstance(context).getAccountInfo();
    }

    public static AccountVipInfo getLoginUserVipInfo(Context context) {
        return AccountDBHelper.getInstance(context).getAccountVipInfo();
    }

    /** True with no stored account or one marked expired. */
    public static boolean isLoginExpired(Context context) {
        AccountBaseInfo account = getLoginUserBaseInfo(context);
        return account == null || isExpired(account);
    }

    /** The login page: a stored account signs in, none fails. */
    public static void startLogin(Context context, LoginActivity.OnLoginStatusListener listener) {
        AccountBaseInfo account = getLoginUserBaseInfo(context);
        if (listener == null) {
            return;
        }
        if (account != null) {
            listener.OnLoginSuccess(account);
        } else {
            listener.OnLoginFail(ERROR_NO_ACCOUNT);
        }
    }

    public static void Logout(Context context) {
        AccountDBHelper.getInstance(context).deleteAccount();
    }

    /** is_expired holds "1" (or "true") for an expired account. */
    private static boolean isExpired(AccountBaseInfo account) {
        return "1".equals(account.isExpired) || "true".equalsIgnoreCase(account.isExpired);
    }
}
