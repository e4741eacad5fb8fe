/*
 * Holds one saved login (open id, account, password) and converts it to and from an encrypted
 * string. serialize compiles the object to JSON and encrypts it with AES under a fixed key, and
 * the String constructor decrypts and parses such a string back into the fields.
 */
package com.elraro.user.manager;

import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.elraro.user.request.utils.CipherUtil;

import java.io.Serializable;

public class LoginInfomation implements Serializable {

    private static final long serialVersionUID = 8587187072399032572L;
    public String openId;
    public String account;
    public String password;

    public LoginInfomation() {

    }

    public LoginInfomation(String serializeStr) {
        deserialize(serializeStr);
    }

    public LoginInfomation(String openId, String account, String password) {
        this.openId = openId;
        this.account = account;
        this.password = password;
    }

    public String serialize() {
        String data = SkyJSONUtil.getInstance().compile(this);
        return CipherUtil.encryptAES(data, getCryptKey());
    }

    /**
     *
     * @param serializeStr:encoded data
     */
    private void deserialize(String serializeStr) {
        // Uses the same key as serialize, so a string from serialize restores the same three
        // fields.
        String content = CipherUtil.decryptAES(serializeStr, getCryptKey());
        LoginInfomation info = null;
        try {
            info = SkyJSONUtil.getInstance().parseObject(content, LoginInfomation.class);
        } catch (Exception e) {

        }
        if (info != null) {
            openId = info.openId;
            account = info.account;
            password = info.password;
        } else {
            openId = null;
        }
    }

    private String getCryptKey() {
        return String.valueOf(8587187072399032L);
    }

    @Override
    public String toString() {
        // Leaves the password out, so logging the object never prints it.
        return "LoginInfomation [openId=" + openId + ", account=" + account + "]";
    }

}
