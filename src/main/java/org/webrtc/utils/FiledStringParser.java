package org.webrtc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a config line of comma-separated "key:value" fields, e.g. "enable:1,interval_ms:500".
 * A field without ':' is skipped; a value may itself hold ':'.
 */
public class FiledStringParser {
    private final Map<String, String> mFields = new HashMap<>();

    /**
     * A null line leaves no fields, so every getter returns its default.
     */
    public FiledStringParser(String str) {
        if (str == null) {
            return;
        }
        for (String field : str.split(",")) {
            int pos = field.indexOf(':');
            // pos 0 skips an empty key such as ":5"; "key:" is kept with an empty value.
            if (pos <= 0) {
                continue;
            }
            // On a repeated key the last field wins.
            mFields.put(field.substring(0, pos).trim(), field.substring(pos + 1).trim());
        }
    }

    public String getStringValue(String key, String defValue) {
        String value = mFields.get(key);
        return value != null ? value : defValue;
    }

    public int getIntValue(String key, int defValue) {
        String value = mFields.get(key);
        if (value == null) {
            return defValue;
        }
        try {
            // Non-numbers and values outside the int range give the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * "1" or "true" is true, "0" or "false" is false; anything else gives the default.
     */
    public boolean getBoolValue(String key, boolean defValue) {
        String value = mFields.get(key);
        // A missing key matches neither branch and gives the default.
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }
}
