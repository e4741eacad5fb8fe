/* Stand-in for the GUID SDK's callback that receives the device GUID. */
package com.tencent.oma.push.guid;

public interface GuidCallBack {
    void onGuidReceived(String guid);
}
