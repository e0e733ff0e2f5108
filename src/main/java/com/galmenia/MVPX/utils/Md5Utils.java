package com.galmenia.MVPX.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名
 */
public class Md5Utils {

    private static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(str.getBytes(StandardCharsets.UTF_8))) {
                // For a negative byte, %02x adds 256, so -1 prints "ff". The 16 digest bytes give
                // 32 hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * 签名：md5(版本号 + 渠道号 + 时间戳)
     */
    public static String getSign(String version, String channel, String timestamp) {
        // The three parts are joined in this order with no separator.
        return md5(version + channel + timestamp);
    }
}
