/*
 * Rewrites the key code of a KeyEvent using a table loaded from JSON. loadMapping fills the table
 * through DeviceKeyParser.parseMapping. mapKeyCode builds the event's device key with
 * DeviceKeyParser.buildDeviceKey and returns the mapped code, or the event's own code when nothing
 * matches. One eagerly created instance holds the table for all callers.
 */
package com.draletro.play.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class DeviceKeyMapper {

    /**
     * Maps a device key string to its replacement key code. mapKeyCode needs an exact string match
     * with buildDeviceKey's result.
     */
    private Map<String, Integer> keyMap = new HashMap<>();

    private static DeviceKeyMapper instance = new DeviceKeyMapper();

    private DeviceKeyMapper() {

    }

    public static DeviceKeyMapper getInstance() {
        return instance;
    }

    public int mapKeyCode(KeyEvent event) {
        long start = System.nanoTime();

            // Below KitKat, on an event with no device, or on a key missing from the table,
            // control falls through to the unchanged key code, which is logged as "n==n".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String key = DeviceKeyParser.buildDeviceKey(event);
                if (!TextUtils.isEmpty(key)) {
                    if (keyMap.containsKey(key)) {
                        int keyCode = keyMap.get(key);
                        long costTime = System.nanoTime() - start;
                        Log.d("DeviceKeyEventMapping", String.format("%1$d->%2$d", event.getKeyCode(), keyCode)
                                                            + ", time = " + String.format("%.3fms", costTime / 1000000f));
                        return keyCode;
                    }
                }
            }
            long costTime = System.nanoTime() - start;
            int keyCode = event.getKeyCode();
            Log.d("DeviceKeyEventMapping", String.format("%1$d==%2$d", keyCode, keyCode)
                                                   + ", time = " + String.format("%.3fms", costTime / 1000000f));
            return keyCode;

    }

    /**
     * 解析映射关系
     *
     * @param mappingJson 映射关系的json字符串
     */
    public void loadMapping(String mappingJson) {
        // The table is cleared before parsing, so null, empty or unparsable JSON leaves it empty,
        // and every event then keeps its own key code.
        keyMap.clear();
        Map<String, Integer> mapping = DeviceKeyParser.parseMapping(mappingJson);
        if (mapping != null) {
            keyMap.putAll(mapping);
        }
    }
}
