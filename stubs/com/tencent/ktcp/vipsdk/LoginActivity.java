/* Stand-in for the third-party sign-in SDK's login page; only its listener type is used. */
package com.tencent.ktcp.vipsdk;

public class LoginActivity {
    public interface OnLoginStatusListener {
        void OnLoginFail(int code);

        void OnLoginSuccess(AccountBaseInfo info);

        void OnRegist();
    }
}
