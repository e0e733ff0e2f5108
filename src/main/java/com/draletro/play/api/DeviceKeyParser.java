/*
 * Builds lookup keys for key events and parses a JSON mapping into a table from such keys to key
 * codes. buildDeviceKey joins the input device's product id, vendor id and the event's key code
 * with underscores. parseMapping reads the "jsonMapping" array and hands each object to
 * parseValueMap. It then merges the per-entry maps into one. Parse errors are caught and turn into
 * a null result rather than propagating.
 */
package com.draletro.play.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceKeyParser {

    /**
     * 根据{@link KeyEvent}创建映射关联的key
     *
     * @param event {@link KeyEvent}
     *
     * @return 映射关联的key，以便通过key查找映射关系
     */
    public static String buildDeviceKey(KeyEvent event) {
        String key = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            InputDevice device = event.getDevice();
            // A null device gives no key; the key format is productId_vendorId_keyCode.
            if (device != null) {
                key = device.getProductId() + "_" + device.getVendorId() + "_" + event.getKeyCode();
            }
        }
        return key;
    }

    /**
     * Joins the outer JSON key and the inner key with an underscore. For example, outer "12_34"
     * with inner "96" is stored as "12_34_96", which matches an event whose buildDeviceKey gives
     * the same string.
     */
    private static String joinKey(String productId, String vendorId) {
        return productId + "_" + vendorId;
    }

    /**
     * 解析json中的映射关系
     *
     * @param json json字符串
     *
     * @return 解析json中的映射关系
     */
    public static Map<String, Integer> parseMapping(String json) {
        // A null or empty string, a missing "jsonMapping" field, or an empty array each return
        // null, not an empty map.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("jsonMapping")) {
                JSONArray valueArray = jsonObject.getJSONArray("jsonMapping");
                if (valueArray != null) {
                    int len = valueArray.length();
                    if (len > 0) {
                        Map<String, Integer> valueMap = new HashMap<>(len);
                        for (int i = 0; i < len; i++) {
                            JSONObject subJson = valueArray.getJSONObject(i);
                            Map<String, Integer> map = parseValueMap(subJson);
                            if (map != null) {
                                // putAll lets a later array entry replace an earlier mapping for
                                // the same key.
                                valueMap.putAll(map);
                            }
                        }
                        Log.d("DeviceKeyEventMapping", "parseJson: sDeviceValue = " + new Gson().toJson(valueMap));
                        return valueMap;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("DeviceKeyEventMapping", "parseJson: sDeviceValue = null!");
        return null;
    }

    /**
     * Visits keys in iterator order. A value that is not an object ends the method with null, and
     * an empty object is skipped. The first non-empty object is read and then breaks the loop, so
     * later keys in the same entry are ignored.
     */
    private static Map<String, Integer> parseValueMap(JSONObject entryJson) {
        Log.d("DeviceKeyEventMapping", "parseValue: " + entryJson);
        if (entryJson == null || entryJson.length() < 1) {
            return null;
        }
        try {
            Map<String, Integer> keyCodeMap = new HashMap<>();
            Iterator<String> iterator = entryJson.keys();
            boolean finished = false;
            while (iterator.hasNext()) {
                String productId = iterator.next();
                JSONObject fromKeySetJson = entryJson.getJSONObject(productId);
                if (TextUtils.isEmpty(productId) || fromKeySetJson == null || fromKeySetJson.length() <= 0) {
                    continue;
                }
                Map<String, String> fromKeyMap = new Gson().fromJson(fromKeySetJson.toString(),
                        new TypeToken<Map<String, String>>() {}.getType());
                Set<String> fromKeySet = fromKeyMap.keySet();
                for (String vendorId : fromKeySet) {
                    String toKeyCode = fromKeyMap.get(vendorId);
                    try {
                        // Each inner value must parse as a decimal int. One that does not, such as
                        // "A" or a null value, is dropped on its own while its siblings are kept.
                        int value = Integer.parseInt(toKeyCode);
                        String key = joinKey(productId, vendorId);
                        keyCodeMap.put(key, value);
                    } catch (NumberFormatException e) {
                        // error to map
                    }
                }
                finished = true;
                break;
            }
            // An entry whose keys all hold empty objects returns null rather than an empty map.
            return finished ? keyCodeMap : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
