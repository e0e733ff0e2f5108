/*
 * Holds keymap content strings, mostly in pairs of a normal and a large-screen form, and chooses
 * one string of each pair per category. Each getter applies the same rule. In normal mode the
 * normal string wins when non-empty, and in large mode the large-screen string wins when
 * non-empty. Either mode falls back to the other string when its preferred one is empty. toString
 * prints every content string and the large-mode flag.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

public class X86KeyMapContentConfig {
    public String x86KeyMapContentConfig;
    public String x86KeyMapContentMouse;
    public String x86KeyMapContentXbox;
    public String x86KeyMapContentKeyboard;
    public String x86KeyMapContentLargeScreenConfig;
    public String x86KeyMapContentLargeScreenMouse;
    public String x86KeyMapContentLargeScreenXbox;
    public String x86KeyMapContentLargeScreenKeyboard;
    public String x86KeyMapContentFnBtns;
    public String x86KeyMapContentLargeScreenFnBtns;
    public boolean isContainsRatioConfig;
    /**
     * Sets only a preference for the getters: an empty preferred string still falls back to the
     * other one of its pair.
     */
    public boolean isUseLargeConfig;

    /**
     * 获取屏幕通用配置
     */
    public String getConfig() {
        // With isUseLargeConfig=false, a normal "" and a large "L" give "L". With
        // isUseLargeConfig=true and a large "", the normal string is returned. When both are
        // empty, the normal value is returned, and it may be null.
        if ((!isUseLargeConfig && !TextUtils.isEmpty(x86KeyMapContentConfig)) || TextUtils.isEmpty(x86KeyMapContentLargeScreenConfig)) {
            return x86KeyMapContentConfig;
        } else {
            return x86KeyMapContentLargeScreenConfig;
        }
    }

    /**
     * 获取鼠标配置
     */
    public String getMouseConfig() {
        // Same selection rule as getConfig, applied to the mouse pair.
        if ((!isUseLargeConfig && !TextUtils.isEmpty(x86KeyMapContentMouse)) || TextUtils.isEmpty(x86KeyMapContentLargeScreenMouse)) {
            return x86KeyMapContentMouse;
        } else {
            return x86KeyMapContentLargeScreenMouse;
        }
    }

    /**
     * 获取手柄配置
     */
    public String getXboxConfig() {
        // Same selection rule, applied to the gamepad pair.
        if ((!isUseLargeConfig && !TextUtils.isEmpty(x86KeyMapContentXbox)) || TextUtils.isEmpty(x86KeyMapContentLargeScreenXbox)) {
            return x86KeyMapContentXbox;
        } else {
            return x86KeyMapContentLargeScreenXbox;
        }
    }

    /**
     * 获取键盘配置
     */
    public String getKeyboardConfig() {
        // Same selection rule, applied to the keyboard pair.
        if ((!isUseLargeConfig && !TextUtils.isEmpty(x86KeyMapContentKeyboard)) || TextUtils.isEmpty(x86KeyMapContentLargeScreenKeyboard)) {
            return x86KeyMapContentKeyboard;
        } else {
            return x86KeyMapContentLargeScreenKeyboard;
        }
    }

    /**
     * 获取fn按键配置
     */
    public String getFnBtnsConfig() {
        // Same selection rule, applied to the fn button pair.
        if ((!isUseLargeConfig && !TextUtils.isEmpty(x86KeyMapContentFnBtns)) || TextUtils.isEmpty(x86KeyMapContentLargeScreenFnBtns)) {
            return x86KeyMapContentFnBtns;
        } else {
            return x86KeyMapContentLargeScreenFnBtns;
        }
    }

    @Override
    public String toString() {
        return "X86KeyMapContentConfig{" +
                "x86KeyMapContentConfig='" + x86KeyMapContentConfig + '\'' +
                ", x86KeyMapContentMouse='" + x86KeyMapContentMouse + '\'' +
                ", x86KeyMapContentXbox='" + x86KeyMapContentXbox + '\'' +
                ", x86KeyMapContentKeyboard='" + x86KeyMapContentKeyboard + '\'' +
                ", x86KeyMapContentLargeScreenConfig='" + x86KeyMapContentLargeScreenConfig + '\'' +
                ", x86KeyMapContentLargeScreenMouse='" + x86KeyMapContentLargeScreenMouse + '\'' +
                ", x86KeyMapContentLargeScreenXbox='" + x86KeyMapContentLargeScreenXbox + '\'' +
                ", x86KeyMapContentLargeScreenKeyboard='" + x86KeyMapContentLargeScreenKeyboard + '\'' +
                ", x86KeyMapContentFnBtns='" + x86KeyMapContentFnBtns + '\'' +
                ", x86KeyMapContentLargeScreenFnBtns='" + x86KeyMapContentLargeScreenFnBtns + '\'' +
                ", isUseLargeConfig=" + isUseLargeConfig +
                '}';
    }
}
