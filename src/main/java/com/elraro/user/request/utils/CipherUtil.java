package com.elraro.user.request.utils;

import android.util.Base64;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key's UTF-8 bytes; the cipher text travels as Base64.
 * Both calls answer null when the key or the data does not fit.
 */
public class CipherUtil {

    public static String encryptAES(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            SkyLogger.e("TCUser", "encryptAES, exception = " + e.getMessage());
            return null;
        }
    }

    public static String decryptAES(String data, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SkyLogger.e("TCUser", "decryptAES, exception = " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
