/* Stand-in for the third-party sign-in SDK's server settings. */
package com.tencent.ktcp.vipsdk;

public class UrlConstants {
    public enum SERVER_ENV {
        SERVER_ENV_RELEASE
    }
}
