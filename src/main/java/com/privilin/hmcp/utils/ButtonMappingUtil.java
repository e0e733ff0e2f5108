package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.ButtonMapContent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.HmInputMappingContent;
import com.privilin.hmcp.beans.HmInputMappings;
import com.privilin.hmcp.beans.PointCoord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the mapping files of the meta infos into key-code to screen-point maps: the TV/gamepad
 * mapping (buttonMappingsList, first set used) and the keyboard mapping ("mapping" list of points,
 * each naming its keyCode).
 */
public class ButtonMappingUtil {
    private static final String TAG = ButtonMappingUtil.class.getSimpleName();

    /**
     * Cross keys of the remote: 994 right, 995 left, 996 down, 997 up.
     */
    private static final int CROSS_KEY_MIN = 994;
    private static final int CROSS_KEY_MAX = 997;

    private static final int KEYMAPPING_JOYPAD = 0;
    private static final int KEYMAPPING_DPAD = 1;

    private ButtonMappings buttonMapping;
    private String version;
    private boolean joypad2Dpad;
    private boolean keyoard2Dpad;
    private boolean dpad2JoypadInBattle;
    private final ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, PointCoord> keyboardEventMap = new ConcurrentHashMap<>();
    public PointCoord mSightbBeadCoord;

    /**
     * Empty content, or content the bean parser rejects, leaves every field as it was. No map is
     * cleared, so a second call adds to or overwrites earlier entries. Returns this for chaining.
     */
    public ButtonMappingUtil initButtonMappings(String content) {
        if (TextUtils.isEmpty(content)) {
            return this;
        }
        // The same cleaned text feeds both the bean parse and the raw JSON read below, so both see
        // identical input.
        String mapContent = StringUtils.replaceSpecialStr(content);
        ButtonMapContent mapping = Json2BeanUtil.parseButtonMapContent(mapContent);
        if (mapping == null) {
            return this;
        }
        version = mapping.version;
        joypad2Dpad = mapping.isJoypad2Dpad;
        try {
            // These two flags are read from the raw JSON, not the bean. A missing key gives false,
            // and a JSON error keeps the earlier values.
            JSONObject object = new JSONObject(mapContent);
            keyoard2Dpad = object.optBoolean("isKeyoard2Dpad");
            dpad2JoypadInBattle = object.optBoolean("isDpad2JoypadInBattle");
        } catch (JSONException e) {
            LogUtils.e(TAG, "initButtonMappings: " + e);
        }
        // Version and flags are kept even when no button set is given.
        if (mapping.buttonMappingsList == null || mapping.buttonMappingsList.isEmpty()) {
            return this;
        }
        // Only the first set of the list is used.
        buttonMapping = mapping.buttonMappingsList.get(0);
        putMapping(KeyEvent.KEYCODE_BUTTON_A, buttonMapping.buttonA);
        putMapping(KeyEvent.KEYCODE_BUTTON_B, buttonMapping.buttonB);
        putMapping(KeyEvent.KEYCODE_BUTTON_X, buttonMapping.buttonX);
        putMapping(KeyEvent.KEYCODE_BUTTON_Y, buttonMapping.buttonY);
        putMapping(KeyEvent.KEYCODE_BUTTON_L1, buttonMapping.buttonL1);
        putMapping(KeyEvent.KEYCODE_BUTTON_L2, buttonMapping.buttonL2);
        putMapping(KeyEvent.KEYCODE_BUTTON_R1, buttonMapping.buttonR1);
        putMapping(KeyEvent.KEYCODE_BUTTON_R2, buttonMapping.buttonR2);
        putMapping(KeyEvent.KEYCODE_DPAD_UP, buttonMapping.buttonUp);
        putMapping(KeyEvent.KEYCODE_DPAD_DOWN, buttonMapping.buttonDown);
        putMapping(KeyEvent.KEYCODE_DPAD_LEFT, buttonMapping.buttonLeft);
        putMapping(KeyEvent.KEYCODE_DPAD_RIGHT, buttonMapping.buttonRight);
        putMapping(KeyEvent.KEYCODE_DPAD_CENTER, buttonMapping.buttonCenter);
        // KEYCODE_0 + i relies on KEYCODE_0 to KEYCODE_9 being consecutive, e.g. i = 3 gives
        // KEYCODE_3.
        PointCoord[] numbers = {buttonMapping.buttonNum0, buttonMapping.buttonNum1, buttonMapping.buttonNum2,
                buttonMapping.buttonNum3, buttonMapping.buttonNum4, buttonMapping.buttonNum5, buttonMapping.buttonNum6,
                buttonMapping.buttonNum7, buttonMapping.buttonNum8, buttonMapping.buttonNum9};
        for (int i = 0; i < numbers.length; i++) {
            putMapping(KeyEvent.KEYCODE_0 + i, numbers[i]);
        }
        // Plain assignment, so a null buttonDirection clears an earlier value.
        mSightbBeadCoord = buttonMapping.buttonDirection;
        return this;
    }

    /**
     * Each parsed point goes into both the keyboard map and the shared mapping map, keyed by its
     * own keyCode. A later point with the same keyCode replaces the earlier one, gamepad entries
     * included. Points the parser rejects are skipped. Content that is not a JSON object is logged
     * and ignored.
     */
    public void initKeyboardMappings(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONArray array = new JSONObject(StringUtils.replaceSpecialStr(content)).optJSONArray("mapping");
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                PointCoord point = Json2BeanUtil.parsePointCoord(array.optJSONObject(i));
                if (point == null) {
                    continue;
                }
                keyboardEventMap.put(point.keyCode, point);
                mappingEventMap.put(point.keyCode, point);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "initKeyboardMappings: " + e);
        }
    }

    /**
     * A null point adds nothing, so the key keeps its earlier point or stays unmapped. A point
     * with keyCode 0 takes the key it is mapped to, and this is written into the parsed point
     * object itself.
     */
    private void putMapping(int keyCode, PointCoord point) {
        if (point != null) {
            if (point.keyCode == 0) {
                point.keyCode = keyCode;
            }
            mappingEventMap.put(keyCode, point);
        }
    }

    /**
     * The mapped points as a list of {keyCode, buttonName, x, y}: type 0 the gamepad buttons, 1 the
     * D-pad keys, 2 the keyboard keys.
     */
    public JSONArray getKeymappingList(JSONObject mappingObject, int type) {
        JSONArray array = new JSONArray();
        // Type 2 lists the keyboard map unfiltered. Types 0 and 1 split the shared map by D-pad
        // keys, and any other type lists the whole shared map.
        Map<Integer, PointCoord> source = type == 2 ? keyboardEventMap : mappingEventMap;
        // Entries come in hash-map order, not sorted by key code.
        for (Map.Entry<Integer, PointCoord> entry : source.entrySet()) {
            int keyCode = entry.getKey();
            // KEYCODE_DPAD_UP through KEYCODE_DPAD_CENTER are consecutive, so this range covers
            // up, down, left, right and center.
            boolean isDpad = keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER;
            if ((type == KEYMAPPING_JOYPAD && isDpad) || (type == KEYMAPPING_DPAD && !isDpad)) {
                continue;
            }
            // An entry that cannot be written, such as a NaN coordinate, is logged and left out.
            // The rest of the list is still built.
            try {
                JSONObject item = new JSONObject();
                item.put("keyCode", keyCode);
                item.put("buttonName", entry.getValue().buttonName);
                item.put("x", entry.getValue().x);
                item.put("y", entry.getValue().y);
                array.put(item);
            } catch (JSONException e) {
                LogUtils.e(TAG, "getKeymappingList: " + e);
            }
        }
        return array;
    }

    /**
     * The joypad orders a D-pad key stands for in a battle: type 1 the press, type 2 the release of
     * the point's toKeyCode, for the given player.
     */
    public String[] getDpad2JoypadMappingData(int type, PointCoord point, int player) {
        // A point without a target key gives null, not an empty array.
        if (point == null || point.toKeyCode == 0) {
            return null;
        }
        // One order "player:toKeyCode:state", e.g. player 1, toKeyCode 96 and type 1 give
        // "1:96:1". Any type other than 1 counts as a release.
        return new String[]{String.format(Locale.ENGLISH, "%d:%d:%d", player, point.toKeyCode, type == 1 ? 1 : 0)};
    }

    public ButtonMappings getButtonMapping() {
        return buttonMapping;
    }

    public String getVersion() {
        return version;
    }

    public boolean isJoypad2Dpad() {
        return joypad2Dpad;
    }

    public boolean isKeyoard2Dpad() {
        return keyoard2Dpad;
    }

    public boolean isDpad2JoypadInBattle() {
        return dpad2JoypadInBattle;
    }

    /**
     * These return the live maps, not copies, so a caller's changes show up here.
     */
    public ConcurrentHashMap<Integer, PointCoord> getMappingEventMap() {
        return mappingEventMap;
    }

    public ConcurrentHashMap<Integer, PointCoord> getKeyboardEventMap() {
        return keyboardEventMap;
    }

    public static boolean isCrossKey(int keyCode) {
        // The range 994 to 997 is inclusive.
        return keyCode >= CROSS_KEY_MIN && keyCode <= CROSS_KEY_MAX;
    }

    /**
     * Any parse failure is logged and gives null.
     */
    public static HmInputMappings getHmInputOpMappings(String content) {
        try {
            return JSON.parseObject(content, HmInputMappings.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "getHmInputOpMappings: " + e);
            return null;
        }
    }

    /**
     * The point of the direction pad among the input-op mappings: the centre of the entry that
     * has a direction, with its radius left at 0 so the caller's default applies.
     */
    public static PointCoord getHmInputOpDirection(HmInputMappings mappings) {
        if (mappings == null || mappings.mapping == null) {
            return null;
        }
        // The first entry with a nonzero direction wins; map order decides when there are several.
        for (HmInputMappingContent content : mappings.mapping.values()) {
            if (content != null && content.direction != 0) {
                PointCoord point = new PointCoord();
                point.x = (float) content.posX;
                point.y = (float) content.posY;
                return point;
            }
        }
        return null;
    }
}
