/*
 * Decrypts a share code. The hex text is turned back into bytes, and the key string is hashed with
 * MD5 to give a 16-byte AES key. The bytes are then decrypted with AES/ECB/PKCS5Padding and read
 * as UTF-8.
 */
package com.galvivel.galvivel.c.a;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 分享码加解密：AES，密钥为 key 的 MD5，密文为十六进制（可放进网址）
 */
public class a {

    /**
     * 解密分享码
     */
    public static String b(String cipherText, String key) throws Exception {
        byte[] data = new byte[cipherText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each byte takes two hex digits; an odd length drops the last digit, and a non-hex
            // pair throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] secret = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
