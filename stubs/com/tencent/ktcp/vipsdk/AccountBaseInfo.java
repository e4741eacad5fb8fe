/* Stand-in for the third-party sign-in SDK's account description (a plain bean; its declared
 * fields are what the service reports). */
package com.tencent.ktcp.vipsdk;

public class AccountBaseInfo {
    public String isExpired;
    public String openId;
    public String accessToken;
    public String nick;
    public String face;
    public String thirdAccountId;
    public String thirdAccountName;
    public long timestamp;
}
