/*
 * Holds an enable flag for a configuration that arrives as a string of key:value fields, which
 * FiledStringParser parses. The string constructor and loadData fall back to a default string when
 * the input is null, then read the enable field with a default. A subclass can call loadData later
 * and use getFieldParser to read more fields from the same parsed string. getSystemProp reads an
 * Android system property through reflection and returns an empty string on any failure.
 */
package org.webrtc.privilin;

import org.webrtc.utils.FiledStringParser;

public class HMRTConfig {
    private static final String FIELD_NAME_ENABLE = "enable";
    protected boolean mEnable = false;
    protected FiledStringParser mParser;

    public HMRTConfig(String str, String sdkName, String defString, boolean defEnable) {
        String rawData = str;
        if (str == null) {
            rawData = defString;
        }
        this.mParser = new FiledStringParser(rawData);
        this.mEnable = this.mParser.getBoolValue(FIELD_NAME_ENABLE, defEnable);
    }

    /**
     * Leaves mParser null, so getFieldParser returns null until loadData runs.
     */
    public HMRTConfig(boolean defEnable) {
        this.mEnable = defEnable;
    }

    /**
     * Each call builds a new parser, so later field reads see only the most recent string.
     */
    protected void loadData(String str, String sdkName, String defString, boolean defEnable) {
        String rawData = str;
        if (str == null) {
            rawData = defString;
        }
        this.mParser = new FiledStringParser(rawData);
        this.mEnable = this.mParser.getBoolValue(FIELD_NAME_ENABLE, defEnable);
    }

    public boolean isEnable() {
        return this.mEnable;
    }

    protected void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    /**
     * Renders only the flag, as enable:1 or enable:0.
     */
    public String ToString() {
        return "enable:" + (this.mEnable ? "1" : "0");
    }

    FiledStringParser getFieldParser() {
        return this.mParser;
    }

    public static String getSystemProp(String key) {
        String val = "";
        try {
            Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
            // get is static, so reflection ignores the receiver passed to invoke.
            return (String) clsSystemProperties.getMethod("get", new Class[]{String.class}).invoke(clsSystemProperties, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as the class not being present, prints the stack trace and yields
            // the empty string.
            return val;
        }
    }
}
