/*
 * Sends the account_loading command to CmdSender.target with a serialized true from show() and a
 * serialized false from dismiss().
 */
package com.elraro.user.util;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

public class LoadingMananger {
    private final String TARGET_SETTING = CmdSender.target;
    
    public void dismiss() {
        CmdSender.sendCmd(TARGET_SETTING, "com.elraro.user.account_loading", SkyObjectByteSerialzie.toBytes(false));
    }
    
    public void show() {
        CmdSender.sendCmd(TARGET_SETTING, "com.elraro.user.account_loading", SkyObjectByteSerialzie.toBytes(true));
    }
    
}
