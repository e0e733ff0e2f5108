package com.privilin.hmcp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the SaaS request and response data, and md5 hex digests.
 */
public class CryptoUtils {
    private static final String TAG = "CryptoUtils";
    /**
     * ECB takes no IV, so init needs only the key, and the same text and key always give the same
     * output.
     */
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts text with the key; the result is Base64 without line breaks, or null on failure.
     */
    public static String aesEncrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // The key's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes long. Any
            // other length fails init and gives null, as does a null text or key.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "aesEncrypt: " + e);
            return null;
        }
    }

    /**
     * Decrypts data with the key, or null on failure.
     */
    public static String aesDecrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "aesDecrypt: " + e);
            return null;
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and handles negative bytes, e.g. byte 10 gives "0a" and
                // byte -1 gives "ff".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // Failure, including a null text, gives an empty string, not null.
            return "";
        }
    }
}
