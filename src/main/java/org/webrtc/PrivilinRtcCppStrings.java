/*
 * Holds the SDK version string as a constant; the private constructor prevents instances.
 */
package org.webrtc;

/**
 * java与c++公共库使用的配置信息
 */
public final class PrivilinRtcCppStrings{
    public static final String HM_RTC_SDK_VERSION = "3.0.2.8.5396d74.12041040";

    private PrivilinRtcCppStrings(){

    }
}
