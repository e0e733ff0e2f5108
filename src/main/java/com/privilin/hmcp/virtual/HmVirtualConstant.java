package com.privilin.hmcp.virtual;

import com.privilin.hmcp.virtual.bean.HmVirKeyboardInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of the small add-key keyboards: digits in two rows, letters in the three QWERTY rows.
 * A key's code is its Windows virtual-key number, the number the instance protocol uses.
 */
public class HmVirtualConstant {
    private static final String[] LETTER_ROWS = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    private static final String NUMBER_ORDER = "1234567890";
    private static final int NUMBER_ROW_SIZE = 5;

    public static final List<HmVirKeyboardInfoBean> NUMBER_KEYS = new ArrayList<>();
    public static final List<HmVirKeyboardInfoBean> LETTER_KEYS = new ArrayList<>();

    static {
        for (int i = 0; i < NUMBER_ORDER.length(); i++) {
            char key = NUMBER_ORDER.charAt(i);
            NUMBER_KEYS.add(new HmVirKeyboardInfoBean(i / NUMBER_ROW_SIZE, i % NUMBER_ROW_SIZE, String.valueOf(key), key));
        }
        for (int row = 0; row < LETTER_ROWS.length; row++) {
            for (int column = 0; column < LETTER_ROWS[row].length(); column++) {
                char key = LETTER_ROWS[row].charAt(column);
                LETTER_KEYS.add(new HmVirKeyboardInfoBean(row, column, String.valueOf(key), key));
            }
        }
    }
}
