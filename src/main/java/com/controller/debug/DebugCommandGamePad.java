package com.controller.debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug values of the gamepad: debug_set stores the first value under the key, debug_get reads
 * it back.
 */
public class DebugCommandGamePad {
    private static final Map<String, Object> VALUES = new HashMap<>();

    /**
     * value1 to value3 are not stored. A later set with the same key replaces the earlier value,
     * and a null key is allowed by HashMap.
     */
    public static synchronized void debug_set(String key, Object value, Object value1, Object value2, Object value3) {
        VALUES.put(key, value);
    }

    public static synchronized Object debug_get(String key) {
        return VALUES.get(key);
    }
}
