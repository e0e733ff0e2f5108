/*
 * Holds a gamepad mapping, parsed from JSON as main shows, and answers reverse lookups: which
 * gamepad control a keyboard key name or mouse button name drives. The public keyboard lookup
 * tries the private finders in a fixed order (buttons, then D-pad, then sticks), and the mouse
 * lookup tries buttons, then sticks; the first match wins. The public fields carry the same names
 * as the JSON keys. Any of them is null when its key is absent, so every finder checks for null
 * before reading. It also reports which stick the mouse drives, and sorts the refresh-rate entries
 * by interval.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class JoyStickMappingConfig {
    private static String TAG = JoyStickMappingConfig.class.getSimpleName();

    /**
     * One value per stick axis for a stick's inputOp; in the sample JSON each stick gives its x
     * and y different numbers.
     */
    public static class InputOpConfig {
        public Integer x;
        public Integer y;
    }

    /**
     * keyboardKey lists every key that presses this button, so several keys can map to one button;
     * mouse is optional and matched by its button string only.
     */
    public static class ButtonConfig {
        public Integer inputOp;
        public Integer value;
        public List<String> keyboardKey;
        public MouseConfig mouse;
    }

    /**
     * One direction entry inside a D-pad or stick keyboard map; the map key (such as "UP") is what
     * the finders return, not anything stored here.
     */
    public static class DirectionConfig {
        public Integer value;
        public List<String> keyboardKey;
    }

    public static class DpadConfig {
        public Integer inputOp;
        public Map<String, DirectionConfig> keyboard;
    }

    public static class StickConfig {
        public InputOpConfig inputOp;
        public Map<String, DirectionConfig> keyboard;
        public MouseConfig mouse;
    }

    /**
     * button is compared by exact, case-sensitive string equality; enabled is a nullable Boolean,
     * and getStickEnabled treats null the same as false.
     */
    public static class MouseConfig {
        public String button;
        public Boolean enabled;
    }

    /**
     * Entries are ordered by interval in sortMouseRefreshRatesByIntervalAsc; rate and
     * detectionTime are carried along unchanged.
     */
    public static class MouseRefreshRate {
        public Integer rate;
        public Double interval;
        public Integer detectionTime;
    }

    /**
     * The twelve button fields are listed in this same order inside both button finders, and that
     * order decides which button wins when two share a key or mouse button.
     */
    public ButtonConfig A;
    public ButtonConfig B;
    public ButtonConfig X;
    public ButtonConfig Y;
    public ButtonConfig LB;
    public ButtonConfig RB;
    public ButtonConfig LT;
    public ButtonConfig RT;
    public ButtonConfig BACK;
    public ButtonConfig START;
    public ButtonConfig LS;
    public ButtonConfig RS;
    public DpadConfig DPAD;
    public StickConfig LEFT_STICK;
    public StickConfig RIGHT_STICK;
    /**
     * May be null or empty after parsing; the sort method leaves it untouched in that case.
     */
    public List<MouseRefreshRate> MOUSE_REFRESH_RATES;

    /**
     * Scans the buttons in the order A to RS and returns the name at the same index, so "KeyF" in
     * the sample gives "X". If two buttons list the same key, the earlier one wins.
     */
    private String findJoyStickButtonByKeyboardKey(String keyName) {
        if (keyName == null || keyName.isEmpty()) {
            return null;
        }

        ButtonConfig[] buttons = new ButtonConfig[] { A, B, X, Y, LB, RB, LT, RT, BACK, START, LS, RS };
        // Must stay index-aligned with the buttons array above, here and in
        // findJoyStickButtonByMouseButton; adding a button means adding it to all four arrays.
        String[] names = new String[] { "A", "B", "X", "Y", "LB", "RB", "LT", "RT", "BACK", "START", "LS", "RS" };

        for (int i = 0; i < buttons.length; i++) {
            ButtonConfig btn = buttons[i];
            if (btn != null && btn.keyboardKey != null) {
                for (String key : btn.keyboardKey) {
                    if (keyName.equals(key)) {
                        return names[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks the left stick before the right and returns "STICK:DIRECTION", so "KeyW" in the
     * sample gives "LEFT_STICK:UP". Within one stick, the order follows the iteration order of
     * whatever Map the parser built.
     */
    private String findJoyStickByKeyboardKey(String keyName) {
        if (keyName == null || keyName.isEmpty()) {
            return null;
        }

        // A stick with no keyboard map is skipped. So is a direction with a null entry or no key
        // list.
        if (LEFT_STICK != null && LEFT_STICK.keyboard != null) {
            for (Map.Entry<String, DirectionConfig> entry : LEFT_STICK.keyboard.entrySet()) {
                DirectionConfig config = entry.getValue();
                if (config != null && config.keyboardKey != null) {
                    for (String key : config.keyboardKey) {
                        if (keyName.equals(key)) {
                            return "LEFT_STICK:" + entry.getKey();
                        }
                    }
                }
            }
        }

        if (RIGHT_STICK != null && RIGHT_STICK.keyboard != null) {
            for (Map.Entry<String, DirectionConfig> entry : RIGHT_STICK.keyboard.entrySet()) {
                DirectionConfig config = entry.getValue();
                if (config != null && config.keyboardKey != null) {
                    for (String key : config.keyboardKey) {
                        if (keyName.equals(key)) {
                            return "RIGHT_STICK:" + entry.getKey();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the bare direction key with no prefix, unlike the stick finder, so "Digit1" in the
     * sample gives "UP".
     */
    private String findJoyStickDpadByKeyboardKey(String keyName) {
        if (keyName == null || keyName.isEmpty()) {
            return null;
        }

        if (DPAD != null && DPAD.keyboard != null) {
            for (Map.Entry<String, DirectionConfig> entry : DPAD.keyboard.entrySet()) {
                DirectionConfig config = entry.getValue();
                if (config != null && config.keyboardKey != null) {
                    for (String key : config.keyboardKey) {
                        if (keyName.equals(key)) {
                            return entry.getKey();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches only mouse.button and ignores mouse.enabled. In the sample, "left" gives "RT",
     * "right" gives "LT" and "middle" gives "RS".
     */
    private String findJoyStickButtonByMouseButton(String mouseButton) {
        if (mouseButton == null || mouseButton.isEmpty()) {
            return null;
        }

        ButtonConfig[] buttons = new ButtonConfig[] { A, B, X, Y, LB, RB, LT, RT, BACK, START, LS, RS };
        String[] names = new String[] { "A", "B", "X", "Y", "LB", "RB", "LT", "RT", "BACK", "START", "LS", "RS" };

        for (int i = 0; i < buttons.length; i++) {
            ButtonConfig btn = buttons[i];
            if (btn != null && btn.mouse != null && mouseButton.equals(btn.mouse.button)) {
                return names[i];
            }
        }

        return null;
    }

    /**
     * Matches only when the stick's mouse.button is set. The sample sticks set only enabled, so
     * for that data this finder always returns null.
     */
    private String findJoyStickStickByMouseButton(String mouseButton) {
        if (mouseButton == null || mouseButton.isEmpty()) {
            return null;
        }

        if (LEFT_STICK != null && LEFT_STICK.mouse != null && mouseButton.equals(LEFT_STICK.mouse.button)) {
            return "LEFT_STICK";
        }

        if (RIGHT_STICK != null && RIGHT_STICK.mouse != null && mouseButton.equals(RIGHT_STICK.mouse.button)) {
            return "RIGHT_STICK";
        }

        return null;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. A button mapping takes priority over a stick
     * mapping for the same mouse button.
     */
    public String findJoystickControlByMouse(String mouseButton) {
        LogUtils.i(TAG, "findJoystickControlByMouse, mouseButton: " + mouseButton);
        if (TextUtils.isEmpty(mouseButton)) {
            LogUtils.i(TAG, "findJoystickControlByMouse, mouseButton is empty");
            return null;
        }

        String joystickControl = findJoyStickButtonByMouseButton(mouseButton);
        if (joystickControl != null) {
            LogUtils.i(TAG, "findJoystickControlByMouse, button=" + joystickControl);
            return joystickControl;
        }

        joystickControl = findJoyStickStickByMouseButton(mouseButton);
        if (joystickControl != null) {
            LogUtils.i(TAG, "findJoystickControlByMouse, stick=" + joystickControl);
            return joystickControl;
        }

        return null;
    }

    /**
     * Priority is buttons, then D-pad, then sticks, so a key listed under both a button and a
     * stick resolves to the button. In the sample, "Digit1" gives "UP" and "UnknownKey" gives
     * null.
     */
    public String findJoystickControlByKeyboard(String keyName) {
        if (keyName == null || keyName.isEmpty()) {
            LogUtils.i(TAG, "findJoystickControlByKeyboard, keyName is empty");
            return null;
        }

        String controlName = findJoyStickButtonByKeyboardKey(keyName);
        if (controlName != null) {
            return controlName;
        }

        controlName = findJoyStickDpadByKeyboardKey(keyName);
        if (controlName != null) {
            return controlName;
        }

        controlName = findJoyStickByKeyboardKey(keyName);
        if (controlName != null) {
            return controlName;
        }

        LogUtils.i(TAG, "findJoystickControlByKeyboard finish, no mapping control");
        return null;
    }

    /**
     * Checks the right stick first, so it wins when both sticks have mouse.enabled true. Returns
     * "" rather than null when neither stick is enabled, and isMouseConfigured relies on that.
     * With the sample (left false, right true), the result is "RIGHT_STICK".
     */
    public String getStickEnabled() {
        if (LEFT_STICK == null && RIGHT_STICK == null){
            return "";
        } else if (RIGHT_STICK != null
                && RIGHT_STICK.mouse != null
                && RIGHT_STICK.mouse.enabled != null
                && RIGHT_STICK.mouse.enabled) {
            return "RIGHT_STICK";
        } else if (LEFT_STICK != null
                && LEFT_STICK.mouse != null
                && LEFT_STICK.mouse.enabled != null
                && LEFT_STICK.mouse.enabled) {
            return "LEFT_STICK";
        } else {
            return "";
        }
    }

    /**
     * True only when a stick has mouse.enabled set to true; mouse buttons mapped onto buttons or
     * sticks do not count.
     */
    public boolean isMouseConfigured() {
        return !TextUtils.isEmpty(getStickEnabled());
    }

    /**
     * Sorts the list in place, smallest interval first, with null entries and null intervals moved
     * to the end. Collections.sort is stable, so entries with equal intervals keep their parsed
     * order. The sample intervals 0.5, 1, 4, 8 and 1000000 are already ascending.
     */
    public void sortMouseRefreshRatesByIntervalAsc() {
        if (MOUSE_REFRESH_RATES == null || MOUSE_REFRESH_RATES.size() <= 1) {
            return;
        }
        Collections.sort(MOUSE_REFRESH_RATES, new Comparator<MouseRefreshRate>() {
            @Override
            public int compare(MouseRefreshRate o1, MouseRefreshRate o2) {
                // Same reference, which includes both being null, compares as equal. Otherwise a
                // null entry sorts after any non-null one.
                if (o1 == o2) {
                    return 0;
                }
                if (o1 == null) {
                    return 1;
                }
                if (o2 == null) {
                    return -1;
                }

                Double d1 = o1.interval;
                Double d2 = o2.interval;
                // Reference comparison of the boxed values: it catches the same object and the
                // both-null case. Distinct objects holding equal values fall through to
                // Double.compare, which also gives 0.
                if (d1 == d2) {
                    return 0;
                }
                if (d1 == null) {
                    return 1;
                }
                if (d2 == null) {
                    return -1;
                }

                // Double.compare orders by numeric value, placing -0.0 before 0.0 and NaN after
                // every other value.
                return Double.compare(d1, d2);
            }
        });
    }

    /**
     * Parses the sample mapping and prints seven keyboard lookups. Traced through the finders,
     * they give A, X, UP, DOWN, LEFT_STICK:UP, RIGHT_STICK:UP and null.
     */
    public static void main(String[] args) {
        String jsonStr = "{\n" +
                "  \"A\": { \"inputOp\": 1024, \"value\": 4096, \"keyboardKey\": [\"Space\"] },\n" +
                "  \"B\": { \"inputOp\": 1024, \"value\": 8192, \"keyboardKey\": [\"ControlLeft\"] },\n" +
                "  \"X\": { \"inputOp\": 1024, \"value\": 16384, \"keyboardKey\": [\"KeyF\"] },\n" +
                "  \"Y\": { \"inputOp\": 1024, \"value\": 32768, \"keyboardKey\": [\"KeyR\"] },\n" +
                "  \"LB\": { \"inputOp\": 1024, \"value\": 256, \"keyboardKey\": [\"KeyG\"] },\n" +
                "  \"RB\": { \"inputOp\": 1024, \"value\": 512, \"keyboardKey\": [\"KeyT\"] },\n" +
                "  \"LT\": { \"inputOp\": 1025, \"value\": 255, \"keyboardKey\": [\"KeyQ\"], \"mouse\": { \"button\": \"right\" } },\n" +
                "  \"RT\": { \"inputOp\": 1026, \"value\": 255, \"keyboardKey\": [\"KeyE\"], \"mouse\": { \"button\": \"left\" } },\n" +
                "  \"BACK\": { \"inputOp\": 1024, \"value\": 32, \"keyboardKey\": [\"Tab\"] },\n" +
                "  \"START\": { \"inputOp\": 1024, \"value\": 16, \"keyboardKey\": [\"KeyL\"] },\n" +
                "  \"LS\": { \"inputOp\": 1024, \"value\": 64, \"keyboardKey\": [\"ShiftLeft\"] },\n" +
                "  \"RS\": { \"inputOp\": 1024, \"value\": 128, \"keyboardKey\": [\"KeyC\"], \"mouse\": { \"button\": \"middle\" } },\n" +
                "  \"DPAD\": {\n" +
                "    \"inputOp\": 1024,\n" +
                "    \"keyboard\": {\n" +
                "      \"UP\": { \"value\": 1, \"keyboardKey\": [\"Digit1\"] },\n" +
                "      \"DOWN\": { \"value\": 2, \"keyboardKey\": [\"Digit2\"] },\n" +
                "      \"LEFT\": { \"value\": 4, \"keyboardKey\": [\"Digit3\"] },\n" +
                "      \"RIGHT\": { \"value\": 8, \"keyboardKey\": [\"Digit4\"] }\n" +
                "    }\n" +
                "  },\n" +
                "  \"LEFT_STICK\": {\n" +
                "    \"inputOp\": { \"x\": 1027, \"y\": 1028 },\n" +
                "    \"keyboard\": {\n" +
                "      \"UP\": { \"value\": 32767, \"keyboardKey\": [\"KeyW\"] },\n" +
                "      \"DOWN\": { \"value\": -32767, \"keyboardKey\": [\"KeyS\"] },\n" +
                "      \"LEFT\": { \"value\": -32767, \"keyboardKey\": [\"KeyA\"] },\n" +
                "      \"RIGHT\": { \"value\": 32767, \"keyboardKey\": [\"KeyD\"] }\n" +
                "    },\n" +
                "    \"mouse\": { \"enabled\": false }\n" +
                "  },\n" +
                "  \"RIGHT_STICK\": {\n" +
                "    \"inputOp\": { \"x\": 1029, \"y\": 1030 },\n" +
                "    \"keyboard\": {\n" +
                "      \"UP\": { \"value\": 32767, \"keyboardKey\": [\"ArrowUp\"] },\n" +
                "      \"DOWN\": { \"value\": -32767, \"keyboardKey\": [\"ArrowDown\"] },\n" +
                "      \"LEFT\": { \"value\": -32767, \"keyboardKey\": [\"ArrowLeft\"] },\n" +
                "      \"RIGHT\": { \"value\": 32767, \"keyboardKey\": [\"ArrowRight\"] }\n" +
                "    },\n" +
                "    \"mouse\": { \"enabled\": true }\n" +
                "  },\n" +
                "  \"MOUSE_REFRESH_RATES\": [\n" +
                "    { \"rate\": 2000, \"interval\": 0.5, \"detectionTime\": 1 },\n" +
                "    { \"rate\": 1000, \"interval\": 1, \"detectionTime\": 2 },\n" +
                "    { \"rate\": 250, \"interval\": 4, \"detectionTime\": 5 },\n" +
                "    { \"rate\": 125, \"interval\": 8, \"detectionTime\": 8 },\n" +
                "    { \"rate\": 0, \"interval\": 1000000, \"detectionTime\": 20 }\n" +
                "  ]\n" +
                "}  ";

        // fastjson fills the public fields by matching JSON keys to field names; a key missing
        // from the text leaves its field null.
        JoyStickMappingConfig config = JSON.parseObject(jsonStr, JoyStickMappingConfig.class);

        System.out.println("=== 反向查找测试 ===");

        String controlName = config.findJoystickControlByKeyboard("Space");
        System.out.println("键盘键 'Space' 对应手柄控制: " + controlName);

        controlName = config.findJoystickControlByKeyboard("KeyF");
        System.out.println("键盘键 'KeyF' 对应手柄控制: " + controlName);

        controlName = config.findJoystickControlByKeyboard("Digit1");
        System.out.println("键盘键 'Digit1' 对应手柄控制: " + controlName);

        controlName = config.findJoystickControlByKeyboard("Digit2");
        System.out.println("键盘键 'Digit2' 对应手柄控制: " + controlName);

        controlName = config.findJoystickControlByKeyboard("KeyW");
        System.out.println("键盘键 'KeyW' 对应手柄控制: " + controlName);

        controlName = config.findJoystickControlByKeyboard("ArrowUp");
        System.out.println("键盘键 'ArrowUp' 对应手柄控制: " + controlName);

        controlName = config.findJoystickControlByKeyboard("UnknownKey");
        System.out.println("键盘键 'UnknownKey' 对应手柄控制: " + controlName);
    }
}
