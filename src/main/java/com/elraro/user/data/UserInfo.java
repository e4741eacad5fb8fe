/*
 * The account profile in its old form: text fields and an int sex, sent whole as serialized bytes.
 */
package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

/**
 * The account's profile in its old form, answered to user_info.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String address, birthday, email, session, signature, telephoneNo, userIcon, userId, userNickName;
    public int sex;

    /**
     * Leaves out session, address, telephoneNo and signature, so a log line does not carry them.
     */
    public String toPrintString() {
        return "UserInfo [userId=" + userId + ", userNickName=" + userNickName + ", sex=" + sex + ", userIcon="
                + userIcon + ", email=" + email + ", birthday=" + birthday + "]";
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
