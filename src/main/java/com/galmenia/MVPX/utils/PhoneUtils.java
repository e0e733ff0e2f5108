package com.galmenia.MVPX.utils;

import android.text.TextUtils;

/**
 * 手机号工具
 */
public class PhoneUtils {

    public static boolean isValidPhoneNumber(String phone) {
        // Eleven digits: a 1, then 3 to 9, then nine more digits.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 138****8000
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) return Tools.noNull(phone);
        // Only the length is checked; "13800000000" becomes "138****0000".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
