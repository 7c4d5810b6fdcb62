/*
 * Decrypts server payloads with a fixed 16-byte key and IV stored in the class, so every call uses
 * the same parameters. A new Cipher is created per call, which lets decrypt run on several threads
 * at once.
 */
package com.briteto.roamtool.rt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务端 data.result 的解密：AES/CBC/PKCS5Padding，密文为标准 Base64，明文为 UTF-8 JSON
 */
public class AESCBCUtil {
    private static final byte[] KEY = "rt2CloudGameKey!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "rt2CloudGameIv!!".getBytes(StandardCharsets.US_ASCII);

    public static String decrypt(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        // Invalid Base64 throws IllegalArgumentException from Base64.decode; a wrong key or
        // damaged padding throws a GeneralSecurityException such as BadPaddingException.
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
