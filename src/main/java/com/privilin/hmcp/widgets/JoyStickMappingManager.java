/*
 * Translates local input into the names a JoyStickMappingConfig understands, and holds the static
 * lookup tables and state for it. Keyboard key codes map to key names such as "KeyA", "Digit0" or
 * "ArrowUp", which getMappingButtonName passes to the config to find the mapped control. Gamepad
 * control names map the other way, to Android key codes, through getKeyCode, with eight custom
 * codes for stick directions. Mouse events go through getMouseMappingButtonName, which keeps the
 * held mouse buttons in a static set between calls and returns the mapped names for pressed or
 * released buttons, joined by "|". All fields and methods are static, so the tables, the
 * held-button set and both flags are shared by every caller in the process.
 */
package com.privilin.hmcp.widgets;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.JoyStickMappingConfig;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JoyStickMappingManager {
    public static final int JOYSTICK_FIXED_DEVICE_ID = 1000; // 主控制设备ID
    /**
     * These are custom codes for the stick directions, outside Android's KEYCODE_* values. They
     * let getKeyCode return a stick direction as a plain int, like any button.
     */
    public static final int KEY_CODE_RIGHT_STICK_UP = 991;
    public static final int KEY_CODE_RIGHT_STICK_DOWN = 992;
    public static final int KEY_CODE_RIGHT_STICK_LEFT = 993;
    public static final int KEY_CODE_RIGHT_STICK_RIGHT = 994;
    public static final int KEY_CODE_LEFT_STICK_RIGHT = 996;
    public static final int KEY_CODE_LEFT_STICK_LEFT = 997;
    public static final int KEY_CODE_LEFT_STICK_DOWN = 998;
    public static final int KEY_CODE_LEFT_STICK_UP = 999;

    private static String TAG = JoyStickMappingManager.class.getSimpleName();

    /**
     * Maps key codes to key names; filled once by the first static block. getKeyName and
     * isKeyMapped both read it.
     */
    private static Map<Integer, String> keyCodeNameMaps = new HashMap<>();

    /**
     * Maps gamepad control names to key codes; filled by the second static block. Keys are exact,
     * case-sensitive strings such as "LB" or "LEFT_STICK:UP".
     */
    private static Map<String, Integer> sendEventCodeMaps = new HashMap<>();

    /**
     * These are public and mutable; restoreSettingsState puts both back to these initial values,
     * with keyboard-to-gamepad off and touch-move-to-stick on.
     */
    public static boolean isKeyboardMapperGamepadEnable = false;   // true:启用，false:不启用
    public static boolean isTouchesMoveMapperRockerEnable = true;   // true:启用，false:不启用
    /**
     * Holds the MotionEvent.BUTTON_* bits recorded as pressed and not yet seen released. Being
     * static, it is shared by all calls, so events from every caller update the same set.
     */
    private static final Set<Integer> actionMouseButtons = new HashSet<>();

    /*
    * 键盘按键
    * */
    static {
        // 字母键 A-Z
        keyCodeNameMaps.put(KeyEvent.KEYCODE_A, "KeyA");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_B, "KeyB");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_C, "KeyC");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_D, "KeyD");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_E, "KeyE");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F, "KeyF");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_G, "KeyG");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_H, "KeyH");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_I, "KeyI");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_J, "KeyJ");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_K, "KeyK");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_L, "KeyL");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_M, "KeyM");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_N, "KeyN");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_O, "KeyO");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_P, "KeyP");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_Q, "KeyQ");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_R, "KeyR");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_S, "KeyS");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_T, "KeyT");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_U, "KeyU");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_V, "KeyV");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_W, "KeyW");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_X, "KeyX");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_Y, "KeyY");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_Z, "KeyZ");

        // 数字键 0-9
        keyCodeNameMaps.put(KeyEvent.KEYCODE_0, "Digit0");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_1, "Digit1");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_2, "Digit2");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_3, "Digit3");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_4, "Digit4");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_5, "Digit5");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_6, "Digit6");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_7, "Digit7");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_8, "Digit8");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_9, "Digit9");

        // 功能键 F1-F12
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F1, "F1");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F2, "F2");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F3, "F3");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F4, "F4");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F5, "F5");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F6, "F6");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F7, "F7");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F8, "F8");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F9, "F9");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F10, "F10");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F11, "F11");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_F12, "F12");

        // 常规功能键
        keyCodeNameMaps.put(KeyEvent.KEYCODE_ENTER, "Enter");            // 回车
        keyCodeNameMaps.put(KeyEvent.KEYCODE_ESCAPE, "Escape");         // ESC
        keyCodeNameMaps.put(KeyEvent.KEYCODE_DEL, "Backspace");         // 退格
        keyCodeNameMaps.put(KeyEvent.KEYCODE_TAB, "Tab");               // Tab
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SPACE, "Space");           // 空格
        keyCodeNameMaps.put(KeyEvent.KEYCODE_CAPS_LOCK, "CapsLock");    // Caps Lock
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SYSRQ, "PrintScreen");    // Print Screen
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SCROLL_LOCK, "ScrollLock");// Scroll Lock
        keyCodeNameMaps.put(KeyEvent.KEYCODE_BREAK, "Pause");   // Pause/Break
        keyCodeNameMaps.put(KeyEvent.KEYCODE_INSERT, "Insert");         // Insert
        keyCodeNameMaps.put(KeyEvent.KEYCODE_MOVE_HOME, "Home");       // Home
        keyCodeNameMaps.put(KeyEvent.KEYCODE_PAGE_UP, "PageUp");       // Page Up
        keyCodeNameMaps.put(KeyEvent.KEYCODE_FORWARD_DEL, "Delete");    // Delete
        keyCodeNameMaps.put(KeyEvent.KEYCODE_MOVE_END, "End");         // End
        keyCodeNameMaps.put(KeyEvent.KEYCODE_PAGE_DOWN, "PageDown");   // Page Down

        // 方向键
        keyCodeNameMaps.put(KeyEvent.KEYCODE_DPAD_UP, "ArrowUp");       // 上箭头
        keyCodeNameMaps.put(KeyEvent.KEYCODE_DPAD_DOWN, "ArrowDown");   // 下箭头
        keyCodeNameMaps.put(KeyEvent.KEYCODE_DPAD_LEFT, "ArrowLeft");   // 左箭头
        keyCodeNameMaps.put(KeyEvent.KEYCODE_DPAD_RIGHT, "ArrowRight"); // 右箭头

        // 符号键
        keyCodeNameMaps.put(KeyEvent.KEYCODE_MINUS, "Minus");           // -
        keyCodeNameMaps.put(KeyEvent.KEYCODE_EQUALS, "Equal");          // =
        keyCodeNameMaps.put(KeyEvent.KEYCODE_LEFT_BRACKET, "BracketLeft");   // [
        keyCodeNameMaps.put(KeyEvent.KEYCODE_RIGHT_BRACKET, "BracketRight"); // ]
        keyCodeNameMaps.put(KeyEvent.KEYCODE_BACKSLASH, "Backslash");   // \
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SEMICOLON, "Semicolon");   // ;
        keyCodeNameMaps.put(KeyEvent.KEYCODE_APOSTROPHE, "Quote");      // '
        keyCodeNameMaps.put(KeyEvent.KEYCODE_GRAVE, "Backquote");       // `
        keyCodeNameMaps.put(KeyEvent.KEYCODE_COMMA, "Comma");           // ,
        keyCodeNameMaps.put(KeyEvent.KEYCODE_PERIOD, "Period");         // .
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SLASH, "Slash");           // /
        keyCodeNameMaps.put(KeyEvent.KEYCODE_BACKSLASH, "IntlBackslash"); // \

        // 小键盘
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_0, "Numpad0");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_1, "Numpad1");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_2, "Numpad2");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_3, "Numpad3");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_4, "Numpad4");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_5, "Numpad5");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_6, "Numpad6");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_7, "Numpad7");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_8, "Numpad8");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_9, "Numpad9");
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUM_LOCK, "NumLock");      // Num Lock
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, "NumpadDivide");   // /
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, "NumpadMultiply"); // *
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, "NumpadSubtract"); // -
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_ADD, "NumpadAdd");  // +
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_ENTER, "NumpadEnter"); // Enter
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_DOT, "NumpadDecimal"); // .
        keyCodeNameMaps.put(KeyEvent.KEYCODE_NUMPAD_EQUALS, "NumpadEqual"); // =

        // 修饰键
        keyCodeNameMaps.put(KeyEvent.KEYCODE_CTRL_LEFT, "ControlLeft");  // 左Ctrl
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SHIFT_LEFT, "ShiftLeft");   // 左Shift
        keyCodeNameMaps.put(KeyEvent.KEYCODE_ALT_LEFT, "AltLeft");       // 左Alt
        keyCodeNameMaps.put(KeyEvent.KEYCODE_META_LEFT, "MetaLeft");     // 左Meta(Windows)
        keyCodeNameMaps.put(KeyEvent.KEYCODE_CTRL_RIGHT, "ControlRight"); // 右Ctrl
        keyCodeNameMaps.put(KeyEvent.KEYCODE_SHIFT_RIGHT, "ShiftRight");  // 右Shift
        keyCodeNameMaps.put(KeyEvent.KEYCODE_ALT_RIGHT, "AltRight");      // 右Alt
        keyCodeNameMaps.put(KeyEvent.KEYCODE_META_RIGHT, "MetaRight");    // 右Meta(Windows)

        // 多媒体键
        keyCodeNameMaps.put(KeyEvent.KEYCODE_VOLUME_MUTE, "AudioVolumeMute");  // Mute
        keyCodeNameMaps.put(KeyEvent.KEYCODE_VOLUME_UP, "AudioVolumeUp");    // Volume Up
        keyCodeNameMaps.put(KeyEvent.KEYCODE_VOLUME_DOWN, "AudioVolumeDown"); // Volume Down
        keyCodeNameMaps.put(KeyEvent.KEYCODE_POWER, "Power");          // Power
        keyCodeNameMaps.put(KeyEvent.KEYCODE_HELP, "Help");            // Help
        keyCodeNameMaps.put(KeyEvent.KEYCODE_MENU, "Menu");            // Menu
        // KEYCODE_BUTTON_SELECT is a gamepad code, so a gamepad Select press also gets the name
        // "Select", and isKeyMapped returns true for it.
        keyCodeNameMaps.put(KeyEvent.KEYCODE_BUTTON_SELECT, "Select"); // Select
        keyCodeNameMaps.put(KeyEvent.KEYCODE_MEDIA_STOP, "Stop");      // Stop
        keyCodeNameMaps.put(KeyEvent.KEYCODE_CUT, "Cut");              // Cut
        keyCodeNameMaps.put(KeyEvent.KEYCODE_COPY, "Copy");            // Copy
        keyCodeNameMaps.put(KeyEvent.KEYCODE_PASTE, "Paste");          // Paste
    }

    /**
     * 手柄按键
     */
    static {
        // These names are the control strings a caller passes to getKeyCode. The face, shoulder,
        // trigger, back/start and stick-click buttons resolve to Android's gamepad key codes.
        sendEventCodeMaps.put("A", KeyEvent.KEYCODE_BUTTON_A);
        sendEventCodeMaps.put("B", KeyEvent.KEYCODE_BUTTON_B);
        sendEventCodeMaps.put("X", KeyEvent.KEYCODE_BUTTON_X);
        sendEventCodeMaps.put("Y", KeyEvent.KEYCODE_BUTTON_Y);
        sendEventCodeMaps.put("LB", KeyEvent.KEYCODE_BUTTON_L1);
        sendEventCodeMaps.put("RB", KeyEvent.KEYCODE_BUTTON_R1);
        sendEventCodeMaps.put("LT", KeyEvent.KEYCODE_BUTTON_L2);
        sendEventCodeMaps.put("RT", KeyEvent.KEYCODE_BUTTON_R2);
        sendEventCodeMaps.put("BACK", KeyEvent.KEYCODE_BUTTON_SELECT);
        sendEventCodeMaps.put("START", KeyEvent.KEYCODE_BUTTON_START);
        sendEventCodeMaps.put("LS", KeyEvent.KEYCODE_BUTTON_THUMBL);
        sendEventCodeMaps.put("RS", KeyEvent.KEYCODE_BUTTON_THUMBR);

        // The D-pad names reuse the same DPAD codes that keyCodeNameMaps names "ArrowUp" and so
        // on, so such a code read through getKeyName yields an arrow-key name.
        sendEventCodeMaps.put("UP", KeyEvent.KEYCODE_DPAD_UP);
        sendEventCodeMaps.put("LEFT", KeyEvent.KEYCODE_DPAD_LEFT);
        sendEventCodeMaps.put("DOWN", KeyEvent.KEYCODE_DPAD_DOWN);
        sendEventCodeMaps.put("RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);

        // 扩展手柄方向按键
        sendEventCodeMaps.put("LEFT_STICK:UP", KEY_CODE_LEFT_STICK_UP);
        sendEventCodeMaps.put("LEFT_STICK:DOWN", KEY_CODE_LEFT_STICK_DOWN);
        sendEventCodeMaps.put("LEFT_STICK:LEFT", KEY_CODE_LEFT_STICK_LEFT);
        sendEventCodeMaps.put("LEFT_STICK:RIGHT", KEY_CODE_LEFT_STICK_RIGHT);
        sendEventCodeMaps.put("RIGHT_STICK:UP", KEY_CODE_RIGHT_STICK_UP);
        sendEventCodeMaps.put("RIGHT_STICK:DOWN", KEY_CODE_RIGHT_STICK_DOWN);
        sendEventCodeMaps.put("RIGHT_STICK:LEFT", KEY_CODE_RIGHT_STICK_LEFT);
        sendEventCodeMaps.put("RIGHT_STICK:RIGHT", KEY_CODE_RIGHT_STICK_RIGHT);
    }

    /**
     * 根据按键码获取按键名
     * @param keyCode 按键码
     * @return 按键名
     */
    public static String getKeyName(int keyCode) {
        // An unmapped code returns "" rather than null: KEYCODE_A gives "KeyA", and a code missing
        // from the table gives "".
        String keyName = keyCodeNameMaps.get(keyCode);
        return keyName == null ? "" : keyName;
    }

    public static int getKeyCode(String keyName) {
        // This is an exact-match lookup; an unknown name, or a null one, returns -1.
        Integer i = sendEventCodeMaps.get(keyName);
        return i != null ? i : -1;
    }
    /**
     * 判断按键是否被映射
     * @param keyCode 按键码
     * @return 是否被映射
     */
    public static boolean isKeyMapped(int keyCode) {
        // Every stored name is non-empty, so this is true exactly for the codes where getKeyName
        // returns a non-empty string.
        return keyCodeNameMaps.containsKey(keyCode);
    }

    /**
     * 重置键盘映射摇杆和触摸映射摇杆的状态
     */
    public static void restoreSettingsState() {
        JoyStickMappingManager.isKeyboardMapperGamepadEnable = false;
        JoyStickMappingManager.isTouchesMoveMapperRockerEnable = true;
    }

    /**
     * Returns the mapped control names for the mouse buttons this event affects. It returns "" for
     * a null event or config and for any action other than press or release. The config is asked
     * for the keys "left", "right" and "middle", which stand for the primary, secondary and
     * tertiary buttons.
     */
    public static String getMouseMappingButtonName(MotionEvent event, JoyStickMappingConfig joyStickMappingConfig) {
        if (event != null && joyStickMappingConfig != null) {
            String mappingButtonName = "";
            String leftClickValue, rightClickValue, middleClickValue;
            // getActionMasked strips the pointer-index bits, so ACTION_BUTTON_PRESS and
            // ACTION_BUTTON_RELEASE compare directly.
            int action = event.getActionMasked();
            int buttonState = event.getButtonState();
            LogUtils.d(TAG, "getMouseMappingButtonName action:" + action + ", buttonState:" + buttonState);

            leftClickValue = joyStickMappingConfig.findJoystickControlByMouse("left");
            rightClickValue = joyStickMappingConfig.findJoystickControlByMouse("right");
            middleClickValue = joyStickMappingConfig.findJoystickControlByMouse("middle");

            LogUtils.d(TAG, "getMouseMappingButtonName: leftMapping:" + leftClickValue + ", rightMapping:" + rightClickValue + ", middleMapping:" + middleClickValue);

            switch (action) {
                case MotionEvent.ACTION_DOWN: // 单鼠标点击
                // Both press actions only add bits. A button missing from the state here is not
                // removed, so a button whose release was never seen stays in the set until a later
                // release event finds its bit clear.
                case MotionEvent.ACTION_BUTTON_PRESS: // 双鼠标或三鼠标点击
                    // 记录新按下的鼠标
                    if ((buttonState & MotionEvent.BUTTON_PRIMARY) != 0) {
                        actionMouseButtons.add(MotionEvent.BUTTON_PRIMARY);
                        LogUtils.d(TAG, "getMouseMappingButtonName: added BUTTON_PRIMARY");
                    }
                    if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) {
                        actionMouseButtons.add(MotionEvent.BUTTON_SECONDARY);
                        LogUtils.d(TAG, "getMouseMappingButtonName: added BUTTON_SECONDARY");
                    }
                    if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
                        actionMouseButtons.add(MotionEvent.BUTTON_TERTIARY);
                        LogUtils.d(TAG, "getMouseMappingButtonName: added BUTTON_TERTIARY");
                    }
                    // Reports every held button, not just the new one. With left already held and
                    // right now pressed, the set is {PRIMARY, SECONDARY}; if left maps to "A" and
                    // right to "B", the result is "A|B".
                    mappingButtonName = getCurrentPressedButtonsMapping(leftClickValue, rightClickValue, middleClickValue);
                    break;
                case MotionEvent.ACTION_UP: // 单鼠标点击
                // The release mapping must be computed before the removals below. It selects
                // buttons still in the set whose bit is now clear, so removing them first would
                // leave it nothing to report. Example: left and right are held and left is let go;
                // buttonState holds only SECONDARY, so the result is the left mapping alone, and
                // then PRIMARY leaves the set.
                case MotionEvent.ACTION_BUTTON_RELEASE: // 松开按键
                    // 获取松开的按键
                    mappingButtonName = getCurrentReleaseButtonsMapping(leftClickValue, rightClickValue, middleClickValue, buttonState);
                    // 移除已松开的按键
                    if ((buttonState & MotionEvent.BUTTON_PRIMARY) == 0) {
                        actionMouseButtons.remove(MotionEvent.BUTTON_PRIMARY);
                        LogUtils.d(TAG, "getMouseMappingButtonName: removed BUTTON_PRIMARY");
                    }
                    if ((buttonState & MotionEvent.BUTTON_SECONDARY) == 0) {
                        actionMouseButtons.remove(MotionEvent.BUTTON_SECONDARY);
                        LogUtils.d(TAG, "getMouseMappingButtonName: removed BUTTON_SECONDARY");
                    }
                    if ((buttonState & MotionEvent.BUTTON_TERTIARY) == 0) {
                        actionMouseButtons.remove(MotionEvent.BUTTON_TERTIARY);
                        LogUtils.d(TAG, "getMouseMappingButtonName: removed BUTTON_TERTIARY");
                    }
                    break;
                // Any other action, such as a move, hover or scroll, returns "" and leaves the set
                // unchanged.
                default:
                    LogUtils.i(TAG, "getMouseMappingButtonName, mappingButtonName: (empty)");
                    break;
            }
            return mappingButtonName;
        }
        return "";
    }

    // 获取当前按下的按键映射值
    private static String getCurrentPressedButtonsMapping(String leftClickValue, String rightClickValue, String middleClickValue) {
        // With no buttons held there is nothing to report; the checks below would also produce "".
        if (actionMouseButtons.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        // Buttons are checked in a fixed order: primary, secondary, tertiary. A "|" goes only
        // between included parts, and a held button whose mapping is null or empty is skipped.
        // With all three held and only right and middle mapped, the result is
        // "rightValue|middleValue", with no leading separator.
        if (actionMouseButtons.contains(MotionEvent.BUTTON_PRIMARY) && !TextUtils.isEmpty(leftClickValue)) {
            stringBuilder.append(leftClickValue);
            isFirst = false;
        }
        if (actionMouseButtons.contains(MotionEvent.BUTTON_SECONDARY) && !TextUtils.isEmpty(rightClickValue)) {
            if (!isFirst) {
                stringBuilder.append("|");
            }
            stringBuilder.append(rightClickValue);
            isFirst = false;
        }
        if (actionMouseButtons.contains(MotionEvent.BUTTON_TERTIARY) && !TextUtils.isEmpty(middleClickValue)) {
            if (!isFirst) {
                stringBuilder.append("|");
            }
            stringBuilder.append(middleClickValue);
        }
        String mapping = stringBuilder.toString();
        LogUtils.i(TAG, "getCurrentPressedButtonsMapping, actionMouseButtons: " + actionMouseButtons + ", mapping: " + mapping);
        return mapping;
    }

    // 获取当前松开的按键映射值
    private static String getCurrentReleaseButtonsMapping(String leftClickValue, String rightClickValue, String middleClickValue, int currentButtonState) {
        // A button counts as released only if it was recorded as held and its bit is now clear. A
        // release for a button never seen pressed adds nothing. Joining follows the same order and
        // "|" rule as getCurrentPressedButtonsMapping.
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        if (actionMouseButtons.contains(MotionEvent.BUTTON_PRIMARY) && (currentButtonState & MotionEvent.BUTTON_PRIMARY) == 0 && !TextUtils.isEmpty(leftClickValue)) {
            stringBuilder.append(leftClickValue);
            isFirst = false;
        }
        if (actionMouseButtons.contains(MotionEvent.BUTTON_SECONDARY) && (currentButtonState & MotionEvent.BUTTON_SECONDARY) == 0 && !TextUtils.isEmpty(rightClickValue)) {
            if (!isFirst) {
                stringBuilder.append("|");
            }
            stringBuilder.append(rightClickValue);
            isFirst = false;
        }
        if (actionMouseButtons.contains(MotionEvent.BUTTON_TERTIARY) && (currentButtonState & MotionEvent.BUTTON_TERTIARY) == 0 && !TextUtils.isEmpty(middleClickValue)) {
            if (!isFirst) {
                stringBuilder.append("|");
            }
            stringBuilder.append(middleClickValue);
        }
        String mapping = stringBuilder.toString();
        LogUtils.i(TAG, "getCurrentReleaseButtonsMapping, actionMouseButtons: " + actionMouseButtons + ", buttonState: " + currentButtonState + ", release mapping: " + mapping);
        return mapping;
    }

    /**
     * Turns the key code into a name with getKeyName and returns whatever
     * findJoystickControlByKeyboard gives for that name. For a key missing from the table, the
     * name passed is "". A null event or config returns "" without a lookup.
     */
    public static String getMappingButtonName(KeyEvent event, JoyStickMappingConfig joyStickMappingConfig) {
        if (event != null && joyStickMappingConfig != null) {
            String keyName = getKeyName(event.getKeyCode());
            String mappingButtonName = joyStickMappingConfig.findJoystickControlByKeyboard(keyName);
            LogUtils.i(JoyStickMappingManager.TAG, "getMappingButtonName, mappingButtonName: " + mappingButtonName+" keyName:"+keyName);
            return mappingButtonName;
        }
        return "";
    }
}
