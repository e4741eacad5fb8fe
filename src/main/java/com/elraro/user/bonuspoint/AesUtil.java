package com.elraro.user.bonuspoint;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the bonus point requests. The key is the MD5 of the client key,
 * so a key of any length fits; the output is lower-case hex, safe in a URL as it is.
 */
public class AesUtil {

    public static String encrypt(String plain, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
