package com.privilin.hmcp.business;

import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides whether x86 key events are blocked, based on the single keys and
 * key combinations configured in x86_key_block_content.
 * A key release is blocked exactly when its press was blocked.
 */
public class X86KeyBlocker {

    private static final String TAG = "X86KeyBlocker";
    private static X86KeyBlocker instance;

    // Key mapping cache
    private final Map<String, KeyMapping> keyMappingCache = new HashMap<>();
    // Currently pressed keys - only records keys from config mappings
    private final List<KeyCode> pressedKeys = new ArrayList<>();
    private final List<Integer> configKeys = new ArrayList<>(); // all keycodes from all mappings

    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    public static class KeyCode {

        public boolean block = false;
        public Integer keyCode = null;

        @Override
        public String toString() {
            return "KeyCode{" +
                    "block=" + block +
                    ", keyCode=" + keyCode +
                    '}';
        }
    }

    /**
     * Key mapping data
     */
    public static class KeyMapping {

        private String name;
        private List<Integer> codes;

        public KeyMapping(String name, List<Integer> codes) {
            this.name = name;
            this.codes = codes;
        }

        public String getName() {
            return name;
        }

        public List<Integer> getCodes() {
            return codes;
        }

        /**
         * Key codes joined with commas
         */
        public String getCodeString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < codes.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(codes.get(i));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return "KeyMapping{" +
                    "name='" + name + '\'' +
                    ", codes=" + codes +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            KeyMapping that = (KeyMapping) o;
            return name.equals(that.name) && codes.equals(that.codes);
        }

        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + codes.hashCode();
            return result;
        }
    }

    private X86KeyBlocker() {
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the blocker's own state is
     * not synchronized.
     */
    public static synchronized X86KeyBlocker getInstance() {
        if (instance == null) {
            instance = new X86KeyBlocker();
        }
        return instance;
    }

    /**
     * Parses x86_key_block_content from the config and rebuilds the key mapping cache
     * @param config config map
     */
    public void parseKeyBlockContent(HashMap<String, String> config) {
        // The config map must not be null. An empty value clears the mappings but leaves
        // configKeys and pressedKeys as they were.
        String keyBlockContent = config.get("x86_key_block_content");
        LogUtils.d(TAG, "开始解析按键拦截配置，内容: " + keyBlockContent);

        if (TextUtils.isEmpty(keyBlockContent)) {
            LogUtils.w(TAG, "按键拦截配置内容为空");
            // Clear the cache
            keyMappingCache.clear();
            return;
        }

        // Parse the config data
        List<KeyMapping> mappings = parseX86KeyBlockContent(keyBlockContent);
        LogUtils.d(TAG, "解析到 " + mappings.size() + " 个按键映射");

        // Cache the key mappings
        cacheKeyMappings(mappings);

        LogUtils.d(TAG, "按键拦截配置解析完成");
    }

    /**
     * Parses the JSON array of mappings ("n": name, "c": key codes)
     */
    private List<KeyMapping> parseX86KeyBlockContent(String keyBlockContent) {
        List<KeyMapping> mappings = new ArrayList<>();

        try {
            // A JSON error stops parsing but keeps the entries read before it, so a partly invalid
            // array still yields its leading mappings.
            JSONArray keysArray = new JSONArray(keyBlockContent);

            for (int i = 0; i < keysArray.length(); i++) {
                JSONObject keyObject = keysArray.getJSONObject(i);

                // Mapping name
                String name = "";
                if (keyObject.has("n")) {
                    name = keyObject.getString("n");
                }

                // Key codes; entries without them are skipped
                if (keyObject.has("c")) {
                    JSONArray codesArray = keyObject.getJSONArray("c");
                    List<Integer> codes = new ArrayList<>();

                    for (int j = 0; j < codesArray.length(); j++) {
                        codes.add(codesArray.getInt(j));
                    }

                    KeyMapping mapping = new KeyMapping(name, codes);
                    mappings.add(mapping);
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "解析x86_key_block_content字符串失败: " + e.getMessage());
        }

        return mappings;
    }

    /**
     * Caches the mappings and records every keycode from them in configKeys
     */
    private void cacheKeyMappings(List<KeyMapping> mappings) {
        // Clear old data
        keyMappingCache.clear();
        this.configKeys.clear();

        for (int i = 0; i < mappings.size(); i++) {
            KeyMapping mapping = mappings.get(i);
            // Use the index as key
            String key = "mapping_" + i;
            keyMappingCache.put(key, mapping);

            // Only record keys from config mappings
            this.configKeys.addAll(mapping.codes);
        }

        LogUtils.d(TAG, "缓存了 " + mappings.size() + " 个按键映射");
    }

    /**
     * @param action  - ACTION_DOWN or ACTION_UP
     * @param keyCode - the keycode of key event
     * @return: return true means block
     */
    public boolean isBlockKeyEvent(int action, int keyCode) {
        // With no mappings nothing is blocked and pressedKeys is not updated.
        if (keyMappingCache.isEmpty()) {
            return false; // no config, nothing is blocked
        }

        LogUtils.d(TAG, "拦截方法 - 按键: " + keyCode + ", 动作: " + (action == ACTION_DOWN ? "DOWN" : "UP"));

        if (action == ACTION_DOWN) {
            return handleKeyDown(keyCode);
        } else if (action == ACTION_UP) {
            return handleKeyUp(keyCode);
        } else {
            LogUtils.w(TAG, "未知的按键事件类型: " + action + ", keyCode: " + keyCode);
            return false;
        }
    }

    private boolean handleKeyDown(int keyCode) {
        LogUtils.d(TAG, "按键按下: " + keyCode + ", 当前按下按键集合: " + getPressedKeyCodes());

        // Check if exist in config
        if (!configKeys.contains(keyCode)) {
            LogUtils.d(TAG, "按键 " + keyCode + " 不存在配置列表中");
            return false; // not exist in config, not to be block
        }

        // check if keyCode exist in pressedKeys
        KeyCode existingKey = null;
        for (KeyCode pressedKey : pressedKeys) {
            // Compares a boxed Integer with an int, so the value is unboxed; keyCode is always set
            // for tracked keys.
            if (pressedKey.keyCode == keyCode) {
                existingKey = pressedKey;
                break;
            }
        }

        // A repeated press, as with auto-repeat, returns the decision made on the first press
        // without checking the mappings again.
        if (existingKey != null) {
            // Already pressed: keep the decision made on the first press
            LogUtils.d(TAG, "按键 " + keyCode + " 已按下，拦截状态：" + existingKey.block);
            return existingKey.block;

        }

        // Record the newly pressed key
        KeyCode keyCodeToBless  = new KeyCode();
        keyCodeToBless.keyCode = keyCode;
        pressedKeys.add(keyCodeToBless);

        LogUtils.d(TAG, "添加按键到集合: " + keyCode + " (block=false), 新集合: " + getPressedKeyCodes());

        // Check the mappings to see if the key should be blocked
        boolean shouldBlock = false;
        for (KeyMapping mapping : keyMappingCache.values()) {
            List<Integer> keyCodes = mapping.getCodes();

            // Single-key mapping
            if (keyCodes.size() == 1 && keyCodes.get(0) == keyCode) {
                LogUtils.d(TAG, "拦截单键 (keyCode: " + keyCode + ")");
                shouldBlock = true;
                break;
            }

            // Combination mapping containing the current key
            if (keyCodes.size() > 1 && keyCodes.contains(keyCode)) {
                LogUtils.d(TAG, "当前按键 " + keyCode + " 在组合键 " + keyCodes + " 中，检查匹配条件");

                // The pressed keys must be exactly the combination
                if (!containsKeyCode(keyCodes)) {
                    continue;
                }

                // Is the current key the last pressed one
                boolean isLastKey = pressedKeys.get(pressedKeys.size() - 1) != null && keyCode == pressedKeys.get(pressedKeys.size() - 1).keyCode;

                // Is any pressed key already blocked
                boolean anySpecialKeysBlocked = false;

                for (KeyCode key : pressedKeys) {
                    if (key.block == true) {
                        anySpecialKeysBlocked = true;
                        break;
                    }
                }

                // Stops checking every other mapping once a combination matches but is not
                // blocked, so mapping order can decide the outcome.
                if (!isLastKey && !anySpecialKeysBlocked) {
                    LogUtils.d(TAG, "\u274c 组合键 " + keyCodes.toString() + " 当前键位（" + keyCode + "）非拦截位，当前集合: " + getPressedKeyCodes());
                    break;
                } else {
                    LogUtils.d(TAG, "\u2705 拦截组合键按键: " + keyCodes.toString() + " (keyCodes: " + keyCodes + "), 当前按键: " + keyCode + ", 当前集合: " + getPressedKeyCodes());
                    shouldBlock = true;
                    break;
                }
            }

        }

        keyCodeToBless.block = shouldBlock;
        LogUtils.d(TAG, "\n");
        return shouldBlock;
    }

    /**
     * Checks that the pressed keys are exactly the given key codes
     * @param keyCodes
     * @return
     */
    private boolean containsKeyCode(List<Integer> keyCodes) {
        if (keyCodes == null || keyCodes.isEmpty()) {
            return false;
        }

        // Collect the pressed keys that belong to keyCodes
        List<Integer> keyCodesInPressedKeys = new ArrayList<>();
        for (KeyCode pressedKey : pressedKeys) {
            if (keyCodes.contains(pressedKey.keyCode)) {
                keyCodesInPressedKeys.add(pressedKey.keyCode);
            }
        }

        // All of keyCodes are pressed and no other key is
        return (keyCodesInPressedKeys.size() == keyCodes.size()) && 
               (keyCodesInPressedKeys.size() == pressedKeys.size());
    }

    /**
     * Gets the key codes currently pressed
     * @return
     */
    private String getPressedKeyCodes() {
        List<Integer> codes = new ArrayList<>();
        for (KeyCode key : pressedKeys) {
            if (key.keyCode != null) {
                codes.add(key.keyCode);
            }
        }
        return codes.toString();
    }

    /**
     * The release of a key never tracked is passed through. Removing a null entry just does
     * nothing.
     */
    private boolean handleKeyUp(int keyCode) {
        LogUtils.d(TAG, "按键释放: " + keyCode + ", 释放前集合: " + getPressedKeyCodes());

        KeyCode releasedKeyCode = null;
        for (KeyCode key : pressedKeys) {
            if (key.keyCode != null && key.keyCode == keyCode) {
                releasedKeyCode = key;
                break;
            }
        }

        boolean shouldBlock = false;
        if (releasedKeyCode != null) {
            if (releasedKeyCode.block) {
                shouldBlock = true;
                LogUtils.d(TAG, "拦截按键释放 (keyCode: " + keyCode + ", 按下时已拦截)");
            } else {
                LogUtils.d(TAG, "不拦截按键释放 (keyCode: " + keyCode + ", 按下时未拦截)");
            }
        } else {
            LogUtils.d(TAG, "按键 " + keyCode + " 不在集合中，不拦截");
        }

        // Remove the released key from pressedKeys
        pressedKeys.remove(releasedKeyCode);
        LogUtils.d(TAG, "从集合中移除按键: " + keyCode + ", 释放后集合: " + getPressedKeyCodes() + "\n");

        return shouldBlock;
    }

    public void checkConfiguration() {
        LogUtils.d(TAG, "=== 检查X86KeyBlocker配置 ===");
        LogUtils.d(TAG, "按键映射缓存大小: " + keyMappingCache.size());

        if (keyMappingCache.isEmpty()) {
            LogUtils.e(TAG, "\u274c 按键映射缓存为空！请检查配置是否正确加载");
            return;
        }

        LogUtils.d(TAG, "已加载的按键映射:");
        for (Map.Entry<String, KeyMapping> entry : keyMappingCache.entrySet()) {
            KeyMapping mapping = entry.getValue();
            LogUtils.d(TAG, "  " + entry.getKey() + " -> " + mapping.getCodes());
        }

        // Check for combination mappings
        boolean foundCombo = false;
        for (KeyMapping mapping : keyMappingCache.values()) {
            if (mapping.getCodes().size() > 1) {
                LogUtils.d(TAG, "\u2705 找到组合键配置: " + mapping.getCodes());
                foundCombo = true;
                break;
            }
        }

        if (!foundCombo) {
            LogUtils.w(TAG, "\u26a0\ufe0f 未找到组合键配置！");
        }

        LogUtils.d(TAG, "=== 配置检查结束 ===");
    }



}
