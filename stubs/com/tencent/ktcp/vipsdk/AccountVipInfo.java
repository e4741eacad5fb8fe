/* Stand-in for the third-party sign-in SDK's membership description (a plain bean; its declared
 * fields are what the service reports). */
package com.tencent.ktcp.vipsdk;

public class AccountVipInfo {
    public int isLost;
    public int isVip;
    public String vipStartTime;
    public String vipEndTime;
    public int ticketNum;
}
