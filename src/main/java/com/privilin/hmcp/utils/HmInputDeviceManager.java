/*
 * Tracks the game controllers that are connected and keeps a separate input state for each one.
 * Every controller gets the smallest free slot index within its vendor family: PS vendor ids form
 * one family and all other vendor ids, including an empty id, form the other. All state is static
 * and shared. mGamePads maps each registered controller to its slot, mHistoryGamePads holds a
 * snapshot taken during a resync, two sets record which slots are taken, and mJoySticks keeps a
 * JoyStickBean per device id. initGamePadDevices rebuilds the registry from the system's device
 * list, and registGamePadListener then follows devices as they are added and removed. Incoming
 * events are classified with isJoyStick and isMouse, folded into a bean, and resolved to a slot
 * with getIndexByEvent. The same registry picks which controller vibrates.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.InputDeviceInfo;
import com.privilin.hmcp.beans.JoyStickBean;
import com.privilin.hmcp.business.SwitchControllerManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.widgets.JoyStickMappingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HmInputDeviceManager {

    private static String TAG = HmInputDeviceManager.class.getSimpleName();
    private static final String VIBRATOR_TAG = TAG + "_VIBRATOR";

    /**
     * Maps each registered controller to its slot index. getIndexByEvent looks entries up with a
     * newly built key, so a hit depends on InputDeviceInfo equality matching the stored key. The
     * by-id helpers instead scan the keys.
     */
    private static ConcurrentHashMap<InputDeviceInfo, Integer> mGamePads = new ConcurrentHashMap<InputDeviceInfo, Integer>();
    /**
     * Holds a copy of mGamePads taken at the start of initGamePadDevices. It decides whether a
     * device is new and which slot a known device keeps. Entries are not pruned when their device
     * disappears; the map is overwritten on the next resync.
     */
    private static ConcurrentHashMap<InputDeviceInfo, Integer> mHistoryGamePads = new ConcurrentHashMap<InputDeviceInfo, Integer>();
    /**
     * Maps Android keycodes to remote input ops and is read only through getRealInputOp. Some ops
     * have more than one source key: BACK and ESCAPE both give the escape op, ENTER and
     * DPAD_CENTER both give the return op, and WINDOW and META_RIGHT both give the right Windows
     * op.
     */
    private static Map<Integer, GSSDK.OneInputOPData.InputOP> keyBoardMaps = new HashMap<>();
    /**
     * Slots currently reserved by PS-family controllers. addIndex fills it, removeIndex frees it,
     * and getNextDeviceIndex searches it for the lowest gap.
     */
    private static Set<Integer> usedIndicesPS = new HashSet();
    /**
     * Slots reserved by every controller whose vendor id is not in the PS list, including devices
     * whose vendor id is empty.
     */
    private static Set<Integer> usedIndicesXbox = new HashSet();
    /**
     * Per-device input state keyed by Android device id. The fixed key 1000 is shared by all
     * mapped keys and mapped stick motion, whichever physical device produced them.
     */
    private static final ConcurrentHashMap<Integer, JoyStickBean> mJoySticks = new ConcurrentHashMap<>();
    /**
     * Set together with inputDeviceListener by registGamePadListener, and released by
     * clearGamePadsStatus.
     */
    private static InputManager mInputManager = null;
    /**
     * A non-null value means a listener is already registered, so further registGamePadListener
     * calls do nothing until clearGamePadsStatus resets it.
     */
    private static InputManager.InputDeviceListener inputDeviceListener;
    /**
     * Runs the delayed second joystick check on the main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay before rechecking whether a newly added device that first failed isJoyStick is a
     * joystick after all.
     */
    private static final int JOYSTICK_CHECK_DELAY_MS = 100;

    static {
        // The table is filled once, when the class loads. Keycodes missing from it make
        // getRealInputOp return null.
        keyBoardMaps.put(KeyEvent.KEYCODE_ESCAPE, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_ESCAPE);
        keyBoardMaps.put(KeyEvent.KEYCODE_BACK, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_ESCAPE);
        keyBoardMaps.put(KeyEvent.KEYCODE_F1, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F1);
        keyBoardMaps.put(KeyEvent.KEYCODE_F2, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F2);
        keyBoardMaps.put(KeyEvent.KEYCODE_F3, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F3);
        keyBoardMaps.put(KeyEvent.KEYCODE_F4, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F4);
        keyBoardMaps.put(KeyEvent.KEYCODE_F5, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F5);
        keyBoardMaps.put(KeyEvent.KEYCODE_F6, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F6);
        keyBoardMaps.put(KeyEvent.KEYCODE_F7, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F7);
        keyBoardMaps.put(KeyEvent.KEYCODE_F8, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F8);
        keyBoardMaps.put(KeyEvent.KEYCODE_F9, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F9);
        keyBoardMaps.put(KeyEvent.KEYCODE_F10, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F10);
        keyBoardMaps.put(KeyEvent.KEYCODE_F11, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F11);
        keyBoardMaps.put(KeyEvent.KEYCODE_F12, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_F12);
        keyBoardMaps.put(KeyEvent.KEYCODE_GRAVE, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_3);
        keyBoardMaps.put(KeyEvent.KEYCODE_1, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_1);
        keyBoardMaps.put(KeyEvent.KEYCODE_2, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_2);
        keyBoardMaps.put(KeyEvent.KEYCODE_3, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_3);
        keyBoardMaps.put(KeyEvent.KEYCODE_4, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_4);
        keyBoardMaps.put(KeyEvent.KEYCODE_5, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_5);
        keyBoardMaps.put(KeyEvent.KEYCODE_6, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_6);
        keyBoardMaps.put(KeyEvent.KEYCODE_7, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_7);
        keyBoardMaps.put(KeyEvent.KEYCODE_8, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_8);
        keyBoardMaps.put(KeyEvent.KEYCODE_9, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_9);
        keyBoardMaps.put(KeyEvent.KEYCODE_0, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_0);
        keyBoardMaps.put(KeyEvent.KEYCODE_MINUS, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_MINUS);
        keyBoardMaps.put(KeyEvent.KEYCODE_EQUALS, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_PLUS);
        keyBoardMaps.put(KeyEvent.KEYCODE_DEL, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_BACK);
        keyBoardMaps.put(KeyEvent.KEYCODE_FORWARD_DEL, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_DELETE);
        keyBoardMaps.put(KeyEvent.KEYCODE_TAB, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_TAB);
        keyBoardMaps.put(KeyEvent.KEYCODE_Q, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_Q);
        keyBoardMaps.put(KeyEvent.KEYCODE_W, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_W);
        keyBoardMaps.put(KeyEvent.KEYCODE_E, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_E);
        keyBoardMaps.put(KeyEvent.KEYCODE_R, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_R);
        keyBoardMaps.put(KeyEvent.KEYCODE_T, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_T);
        keyBoardMaps.put(KeyEvent.KEYCODE_Y, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_Y);
        keyBoardMaps.put(KeyEvent.KEYCODE_U, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_U);
        keyBoardMaps.put(KeyEvent.KEYCODE_I, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_I);
        keyBoardMaps.put(KeyEvent.KEYCODE_O, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_O);
        keyBoardMaps.put(KeyEvent.KEYCODE_P, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_P);
        keyBoardMaps.put(KeyEvent.KEYCODE_LEFT_BRACKET, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_4);
        keyBoardMaps.put(KeyEvent.KEYCODE_RIGHT_BRACKET, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_6);
        keyBoardMaps.put(KeyEvent.KEYCODE_BACKSLASH, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_5);
        keyBoardMaps.put(KeyEvent.KEYCODE_CAPS_LOCK, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_CAPITAL);
        keyBoardMaps.put(KeyEvent.KEYCODE_A, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_A);
        keyBoardMaps.put(KeyEvent.KEYCODE_S, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_S);
        keyBoardMaps.put(KeyEvent.KEYCODE_D, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_D);
        keyBoardMaps.put(KeyEvent.KEYCODE_F, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_F);
        keyBoardMaps.put(KeyEvent.KEYCODE_G, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_G);
        keyBoardMaps.put(KeyEvent.KEYCODE_H, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_H);
        keyBoardMaps.put(KeyEvent.KEYCODE_J, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_J);
        keyBoardMaps.put(KeyEvent.KEYCODE_K, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_K);
        keyBoardMaps.put(KeyEvent.KEYCODE_L, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_L);
        keyBoardMaps.put(KeyEvent.KEYCODE_SEMICOLON, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_1);
        keyBoardMaps.put(KeyEvent.KEYCODE_APOSTROPHE, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_7);
        keyBoardMaps.put(KeyEvent.KEYCODE_ENTER, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RETURN);
        keyBoardMaps.put(KeyEvent.KEYCODE_SHIFT_LEFT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_SHIFT);
        keyBoardMaps.put(KeyEvent.KEYCODE_Z, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_Z);
        keyBoardMaps.put(KeyEvent.KEYCODE_X, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_X);
        keyBoardMaps.put(KeyEvent.KEYCODE_C, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_C);
        keyBoardMaps.put(KeyEvent.KEYCODE_V, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_V);
        keyBoardMaps.put(KeyEvent.KEYCODE_B, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_B);
        keyBoardMaps.put(KeyEvent.KEYCODE_N, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_N);
        keyBoardMaps.put(KeyEvent.KEYCODE_M, GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_M);
        keyBoardMaps.put(KeyEvent.KEYCODE_COMMA, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_COMMA);
        keyBoardMaps.put(KeyEvent.KEYCODE_PERIOD, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_PERIOD);
        keyBoardMaps.put(KeyEvent.KEYCODE_SLASH, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_OEM_2);
        keyBoardMaps.put(KeyEvent.KEYCODE_SHIFT_RIGHT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RSHIFT);
        keyBoardMaps.put(KeyEvent.KEYCODE_CTRL_LEFT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_CONTROL);
        keyBoardMaps.put(KeyEvent.KEYCODE_ALT_LEFT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_MENU);
        keyBoardMaps.put(KeyEvent.KEYCODE_SPACE, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_SPACE);
        keyBoardMaps.put(KeyEvent.KEYCODE_ALT_RIGHT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RMENU);
        keyBoardMaps.put(KeyEvent.KEYCODE_DPAD_UP, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_UP);
        keyBoardMaps.put(KeyEvent.KEYCODE_CTRL_RIGHT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RCONTROL);
        keyBoardMaps.put(KeyEvent.KEYCODE_WINDOW, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RWIN);
        keyBoardMaps.put(KeyEvent.KEYCODE_META_LEFT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_LWIN);
        keyBoardMaps.put(KeyEvent.KEYCODE_META_RIGHT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RWIN);
        keyBoardMaps.put(KeyEvent.KEYCODE_MENU, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_APPS);
        keyBoardMaps.put(KeyEvent.KEYCODE_DPAD_DOWN, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_DOWN);
        keyBoardMaps.put(KeyEvent.KEYCODE_DPAD_LEFT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_LEFT);
        keyBoardMaps.put(KeyEvent.KEYCODE_DPAD_RIGHT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RIGHT);
        keyBoardMaps.put(KeyEvent.KEYCODE_DPAD_CENTER, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_RETURN);
        keyBoardMaps.put(KeyEvent.KEYCODE_SYSRQ, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_SNAPSHOT);
        keyBoardMaps.put(KeyEvent.KEYCODE_MOVE_HOME, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_HOME);
        keyBoardMaps.put(KeyEvent.KEYCODE_BREAK, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_PAUSE);
        keyBoardMaps.put(KeyEvent.KEYCODE_MOVE_END, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_END);
        keyBoardMaps.put(KeyEvent.KEYCODE_PAGE_UP, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_PRIOR);
        keyBoardMaps.put(KeyEvent.KEYCODE_PAGE_DOWN, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NEXT);
        keyBoardMaps.put(KeyEvent.KEYCODE_INSERT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_INSERT);
        keyBoardMaps.put(KeyEvent.KEYCODE_SCROLL_LOCK, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_SCROLL);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_1, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD1);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_2, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD2);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_3, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD3);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_4, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD4);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_5, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD5);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_6, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD6);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_7, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD7);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_8, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD8);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_9, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD9);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_0, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMPAD0);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_DOT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_DECIMAL);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_ENTER, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_SEPARATOR);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_DIVIDE);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_MULTIPLY);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_SUBTRACT);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUMPAD_ADD, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_ADD);
        keyBoardMaps.put(KeyEvent.KEYCODE_NUM_LOCK, GSSDK.OneInputOPData.InputOP.OP_KEY_VK_NUMLOCK);
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private HmInputDeviceManager() {
    }

    /**
     * 解析手柄数据
     */
    public static JoyStickBean parseJoyMotion(MotionEvent event) {
        // When the event has no device, this fresh bean goes back to the caller without being
        // stored, so the caller sees default state.
        JoyStickBean joyStickBean = new JoyStickBean();
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            LogUtils.d(TAG, "parseJoyMotion interrupted:inputDevice is null");
            return joyStickBean;
        }
        Integer deviceId = inputDevice.getId();
        // On the first motion event for a device, the fresh bean is stored. Later events then
        // mutate that same stored instance.
        if (mJoySticks.get(deviceId) == null) { //每个手柄单独维护一份状态
            mJoySticks.put(deviceId, joyStickBean);
        }

        joyStickBean = mJoySticks.get(deviceId);
        if (joyStickBean == null) {
            joyStickBean = new JoyStickBean();
        }
        // parseMotion updates the bean in place. Its changed flag is only logged, so callers
        // always get the bean whether or not anything changed.
        boolean hasChanged = joyStickBean.parseMotion(event);
        LogUtils.d(TAG, "parseJoyMotion hasChanged:" + hasChanged);
        // Stores the instance back, which also records the fallback bean if the entry vanished
        // between the put and the get.
        mJoySticks.put(deviceId, joyStickBean);
        return joyStickBean;
    }

    /**
     * Folds a physical key event into the bean of the event's device. Unlike parseJoyMotion, a
     * missing entry gets a new bean that is stored only after parsing.
     */
    public static JoyStickBean parseJoyKey(KeyEvent event) {
        JoyStickBean joyStickBean = new JoyStickBean();

        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            LogUtils.d(TAG, "parseJoyKey interrupted:inputDevice is null");
            return joyStickBean;
        }
        Integer deviceId = inputDevice.getId();
        if (inputDevice != null) {
            joyStickBean = mJoySticks.get(deviceId);
            if (joyStickBean == null) {//还没有该设备的缓存

                joyStickBean = new JoyStickBean();
            }
            // parseKey mutates the cached bean, so every holder of this instance sees the new
            // button state.
            boolean hasChanged = joyStickBean.parseKey(event);
            LogUtils.d(TAG, "parseJoyKey hasChanged:" + hasChanged);

        }

        mJoySticks.put(deviceId, joyStickBean);

        return joyStickBean;
    }

    /**
     * Applies key presses that come from a mapping, identified by a key name rather than a
     * hardware keycode, to the shared virtual device 1000. A physical device is still required;
     * without one, an unstored default bean is returned.
     */
    public static JoyStickBean parseJoyKey(String keyCodeName, InputEvent event, int action) {
        JoyStickBean joyStickBean = new JoyStickBean();

        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            LogUtils.d(TAG, "parseJoyKey interrupted:inputDevice is null");
            return joyStickBean;
        }
        // 映射按键统一存到固定的虚拟设备id下
        Integer deviceId = 1000;
        if (inputDevice != null) {
            JoyStickBean joyStickBeanTemp = mJoySticks.get(deviceId);
            if (joyStickBeanTemp == null) {
                joyStickBeanTemp = new JoyStickBean();
            }
            
            LogUtils.d(TAG, "parseJoyKey: keyCodeName:" + keyCodeName);
            
            // Check if keyCodeName contains multiple keys separated by "|"
            if (keyCodeName != null && keyCodeName.contains("|")) {
                // Split by "|" and parse each key
                String[] keyCodeNames = keyCodeName.split("\\|");
                // Multi-key names such as "A|B" are split on the literal bar, and each part is
                // trimmed and resolved on its own. The result is true when any part changed the
                // bean.
                boolean hasChanged = false;

                for (String singleKeyCodeName : keyCodeNames) {
                    // Empty segments are skipped. For example, "A||B" yields an empty middle part
                    // that never reaches getKeyCode.
                    if (singleKeyCodeName != null && !singleKeyCodeName.trim().isEmpty()) {
                        int srcKeyCode = JoyStickMappingManager.getKeyCode(singleKeyCodeName.trim());
                        // Names that getKeyCode resolves to -1 are logged and skipped, and the
                        // remaining keys are still applied.
                        if (srcKeyCode != -1) {
                            boolean singleHasChanged = joyStickBeanTemp.parseMappingKey(srcKeyCode, action);
                            // parseMappingKey runs on its own line before the OR, so every key is
                            // applied even after an earlier key already reported a change.
                            hasChanged = hasChanged || singleHasChanged;
                            LogUtils.d(TAG, "parseJoyKey multi-key: " + singleKeyCodeName.trim() + " (keyCode:" + srcKeyCode + ") hasChanged:" + singleHasChanged);
                        } else {
                            LogUtils.w(TAG, "parseJoyKey multi-key: invalid keyCode for " + singleKeyCodeName.trim());
                        }
                    }
                }
                LogUtils.d(TAG, "parseJoyKey multi-key total hasChanged:" + hasChanged);
            } else {
                // Single key parsing
                int srcKeyCode = JoyStickMappingManager.getKeyCode(keyCodeName);
                // A null name, or one without a bar, takes this branch, and its resolved keycode
                // goes straight to parseMappingKey.
                boolean hasChanged = joyStickBeanTemp.parseMappingKey(srcKeyCode, action);
                LogUtils.d(TAG, "parseJoyKey single-key: " + keyCodeName + " hasChanged:" + hasChanged);
            }
            joyStickBean = joyStickBeanTemp;
        }

        mJoySticks.put(deviceId, joyStickBean);
        LogUtils.d(TAG, "parseJoyKey joyStickBean=" + joyStickBean.hashCode());
        return joyStickBean;
    }

    /**
     * Writes a mapped stick position into the shared virtual device 1000. Type 2 replaces the
     * left-stick pair with (x, y) and keeps the current right stick. Type 3 does the reverse. Any
     * other type leaves the bean unchanged but still stores and returns it.
     */
    public static JoyStickBean parseMappingMotion(InputEvent event, float x, float y, int mappingType) {
        JoyStickBean joyStickBean = new JoyStickBean();

        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            LogUtils.d(TAG, "parseJoyKey interrupted:inputDevice is null");
            return joyStickBean;
        }
        // 映射摇杆统一存到固定的虚拟设备id下
        Integer deviceId = 1000;
        if (inputDevice != null) {
            JoyStickBean joyStickBeanTemp = mJoySticks.get(deviceId);
            if (joyStickBeanTemp == null) {
                joyStickBeanTemp = new JoyStickBean();
            }
            if (mappingType == 2) {
                // The kept stick's Y is handed back negated. This pairs with how
                // JoyStickBean.parseMappingMotion stores Y, so the two must change together or the
                // untouched stick would flip sign on every call.
                joyStickBeanTemp.parseMappingMotion(x, y, joyStickBeanTemp.R_X, -joyStickBeanTemp.R_Y);
            } else if (mappingType == 3) {
                joyStickBeanTemp.parseMappingMotion(joyStickBeanTemp.L_X, -joyStickBeanTemp.L_Y, x, y);
            }
            joyStickBean = joyStickBeanTemp;
        }


        mJoySticks.put(deviceId, joyStickBean);
        LogUtils.d(TAG, "parseMappingMotion joyStickBean=" + joyStickBean.hashCode());

        return joyStickBean;
    }

    /**
     * Only drops the device's input state. Its mGamePads entry and reserved slot have to be
     * released separately with removeIndex. A null argument is ignored.
     */
    public static void removeDevice(InputDeviceInfo inputDevice) {
        LogUtils.d(TAG, "removeDevice:" + inputDevice + ",mJoySticks:" + mJoySticks);
        if (inputDevice != null) {
            mJoySticks.remove(inputDevice.getInputDeviceId());
        }
        LogUtils.d(TAG, "removeDevice mJoySticks:" + mJoySticks);
    }

    /***
     * 是否是手柄设备
     * @return true 是手柄；false 不是手柄
     */
    public static boolean isJoyStick(InputEvent event) {
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return false;
        }
        return isJoyStick(inputDevice);
    }

    /***
     * 是否是鼠标设备
     * @return true 是鼠标；false 不是鼠标
     */
    public static boolean isMouse(InputEvent event) {
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return false;
        }
        return isMouse(inputDevice);
    }

    /**
     * Reconciles the registry with the devices the system reports now. Devices that vanished lose
     * their state and slot, known devices keep their slot, and new joysticks get the lowest free
     * slot. Afterwards every current pad is reported through deviceConnected. A null listener
     * aborts before any state changes.
     */
    public static void initGamePadDevices(OnDeviceConnectStatusListener listener) {
        if ((mGamePads == null) || (mHistoryGamePads == null)) {
            LogUtils.e(TAG, "updateGamePadDevices failure mGamePads == null || mHistoryGamePads == null");
            CountlyUtil.recordErrorEvent("updateGamePadDevices failure mGamePads == null || mHistoryGamePads == null");

            return;
        }

        if (null == listener) {
            LogUtils.e(TAG, "updateGamePadDevices failure listener == null");
            CountlyUtil.recordErrorEvent("updateGamePadDevices failure listener == null");

            return;
        }

        // One snapshot of system ids is used for both the removal pass and the add pass, so both
        // passes see the same device set.
        final int[] ids = InputDevice.getDeviceIds();

        // Moves the current registry into history and empties it, so mGamePads is rebuilt from
        // scratch while history still supplies the old slots.
        mHistoryGamePads.clear();
        mHistoryGamePads.putAll(mGamePads);
        mGamePads.clear();

        for (Map.Entry<InputDeviceInfo, Integer> entry : mHistoryGamePads.entrySet()) {
            InputDeviceInfo inputDeviceInfo = entry.getKey();
            if (inputDeviceInfo != null) {
                final Integer cachedInputDeviceId = inputDeviceInfo.getInputDeviceId();
                // A cached device whose id is not in the system list is treated as disconnected.
                // Its bean is dropped and its slot is freed, so a later new device can reuse that
                // slot.
                if ((cachedInputDeviceId != null) && !contains(ids, cachedInputDeviceId)) {
                    removeDevice(inputDeviceInfo);

                    final Integer cachedInputDeviceIndex = mHistoryGamePads.get(inputDeviceInfo);
                    LogUtils.e(TAG, "initGamePadDevices " + " cachedInputDeviceIndex" + cachedInputDeviceIndex);
                    if (cachedInputDeviceIndex != null) {
                        removeIndex(inputDeviceInfo, cachedInputDeviceIndex);
                    }
                }
            }
        }

        for (int id : ids) {
            final InputDevice inputDevice = InputDevice.getDevice(id);
            LogUtils.d(TAG, "initGamePadDevices id:" + id);
            // Non-joystick ids, and ids whose device has already disappeared, are skipped
            // entirely.
            if (isJoyStick(inputDevice)) { //查找手柄；
                int index = 0;
                InputDeviceInfo inputDeviceInfo = new InputDeviceInfo();
                inputDeviceInfo.setInputDeviceId(id);

                // Only a new device reserves a slot here. A known device's slot is still in the
                // used set from when it was first added, because only vanished devices were freed
                // above.
                if (isNewDevice(inputDevice)) {
                    LogUtils.d(TAG, "initGamePadDevices not contains device:" + StringUtils.replaceSpecialStr(inputDevice.toString()));

                    // Example: with PS slots {0, 2} taken, a new PS pad gets slot 1. With no slots
                    // taken, it gets slot 0.
                    index = getNextDeviceIndex(getVendorId(inputDevice));
                    inputDeviceInfo.setVendorId(getVendorId(inputDevice));
                    mGamePads.put(inputDeviceInfo, index);
                    addIndex(inputDeviceInfo, index);
                    SwitchControllerManager.getInstance().addDevice(inputDevice, index);

                } else {
                    
                    // Reuses the history key object, so the vendor id recorded at first
                    // registration is kept. If no slot is found, the index stays at its default of
                    // 0.
                    inputDeviceInfo = getDeviceInfoById(id, mHistoryGamePads);
                    Integer deviceIndex = mHistoryGamePads.get(inputDeviceInfo);
                    if (deviceIndex != null) {
                        index = deviceIndex;
                    }
                    mGamePads.put(inputDeviceInfo, index);
                    SwitchControllerManager.getInstance().addDevice(inputDevice, index);
                }
                LogUtils.e(TAG, "inputDevice :mGamePads.put " + inputDeviceInfo + "," + index);

            }
        }

        // Copies the entries before notifying, so listener callbacks that touch mGamePads do not
        // affect this loop. Pads seen before are reported again, not just new ones.
        ArrayList<ConcurrentHashMap.Entry<InputDeviceInfo, Integer>> list = new ArrayList<ConcurrentHashMap.Entry<InputDeviceInfo, Integer>>(mGamePads.entrySet());
        for (ConcurrentHashMap.Entry<InputDeviceInfo, Integer> entry : list) {
            InputDeviceInfo inputDeviceInfo = entry.getKey();
            Integer index =  entry.getValue();
            listener.deviceConnected(inputDeviceInfo, index);
        }
    }

    /**
     * A device counts as new when no history entry has its id. Matching is by id only, so vendor
     * changes are not noticed. A null device is never new.
     */
    private static boolean isNewDevice(InputDevice inputDevice) {
        if (inputDevice == null) {
            return false;
        }

        Set<InputDeviceInfo> inputDeviceInfos = mHistoryGamePads.keySet();
        for (InputDeviceInfo device : inputDeviceInfos) {
            if (device != null) {
                if (device.getInputDeviceId() == inputDevice.getId()) {
                    return false;
                }
            }
        }
        LogUtils.d(TAG, "GamePadData isNewDevice id:" + inputDevice.getId());

        return true;
    }

    /**
     * Frees the slot in the family chosen from the vendor stored in inputDeviceInfo. That vendor
     * must match the one used in addIndex, or the slot stays reserved.
     */
    public static void removeIndex(InputDeviceInfo inputDeviceInfo, int index) {
        LogUtils.d(TAG, "removeIndex inputDevice:" + inputDeviceInfo + ",index:" + index);
        if (null == inputDeviceInfo) {
            LogUtils.e(TAG, "removeIndex inputDevice==null");
            return;
        }
        if (isGamepadPS(inputDeviceInfo.getVendorId())) {
            usedIndicesPS.remove(index);
        } else {
            usedIndicesXbox.remove(index);
        }
    }

    /**
     * 记录设备占用的下标，并为其初始化手柄数据
     */
    public static void addIndex(InputDeviceInfo inputDeviceInfo, int deviceIndex) {
        Integer deviceId = inputDeviceInfo.getInputDeviceId();
        if (!mJoySticks.containsKey(deviceId)) {
            JoyStickBean joyStickBean = new JoyStickBean();
            mJoySticks.put(deviceId, joyStickBean);
        }

        if (isGamepadPS(inputDeviceInfo.getVendorId())) {
            usedIndicesPS.add(deviceIndex);
        } else {
            usedIndicesXbox.add(deviceIndex);
        }
    }

    /**
     * Formats the platform's numeric vendor id as a decimal string; for example, vendor 1234 gives
     * "1234". A null device, or an API level below 19, gives "".
     */
    public static String getVendorId(InputDevice inputDevice) {
        String vendorId = "";
        if (inputDevice == null) {
            return vendorId;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            vendorId = vendorId + inputDevice.getVendorId();
        }
        return vendorId;
    }

    /**
     * Reads the vendor id stored at registration, not the live device's value. An event from a
     * device that is not in mGamePads gives "", which counts as the non-PS family.
     */
    public static String getVendorId(InputEvent event) {
        String vendorId = "";
        if (event == null) {
            return vendorId;
        }
        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return vendorId;
        }
        InputDeviceInfo inputDeviceInfo = HmInputDeviceManager.getDeviceInfoById(inputDevice.getId(), HmInputDeviceManager.getGamePads());
        if (inputDeviceInfo == null) {
            return vendorId;
        }
        vendorId = inputDeviceInfo.getVendorId();

        return vendorId;
    }

    /**
     * Registers for device add and remove callbacks once. While a listener is registered, later
     * calls return without effect, so the listener captured first keeps receiving events. The
     * context is used only to obtain the InputManager.
     */
    public static void registGamePadListener(Context context, OnDeviceConnectStatusListener listener) {
        if (null == listener) {
            LogUtils.e(TAG, "updateGamePadDevices failure listener == null");
            CountlyUtil.recordErrorEvent("updateGamePadDevices failure listener == null");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && inputDeviceListener == null) {
            mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            inputDeviceListener = new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    // A null result, meaning the device is unknown to the system or already
                    // registered, makes isJoyStick false, so that case also goes through the
                    // delayed recheck, where it exits early.
                    InputDevice inputDevice = getValidInputDevice(deviceId, "=singleGamePad= " + "registGamePadListener onInputDeviceAdded ");

                    if (isJoyStick(inputDevice)) {
                        joyStickActions(inputDevice, listener, "=singleGamePad= registGamePadListener onInputDeviceAdded ", deviceId);
                    } else {
                        LogUtils.d(TAG, "=singleGamePad= registGamePadListener onInputDeviceAdded " + "isJoyStick is false,start DoubleCheck");

                        // 延迟后再次确认是否为手柄
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputDevice inputDeviceDelay = getValidInputDevice(deviceId, "=singleGamePad= " + "registGamePadListener onInputDeviceAdded ");
                                if (null == inputDeviceDelay) {
                                    return;
                                }
                                if (isJoyStick(inputDeviceDelay)) {
                                    joyStickActions(inputDeviceDelay, listener, "=singleGamePad= registGamePadListener onInputDeviceAdded ", deviceId);
                                } else {
                                    LogUtils.d(TAG, "=singleGamePad= registGamePadListener onInputDeviceAdded " + "DoubleCheck is over,isJoyStick is still false");
                                }
                            }
                        }, JOYSTICK_CHECK_DELAY_MS);
                    }
                    // Called for every added device, joystick or not, and before the delayed
                    // recheck has run.
                    listener.onInputDeviceAdded();
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    // Looks up the registration first, because the later steps need its key and
                    // slot.
                    InputDeviceInfo inputDeviceInfo = getDeviceInfoById(deviceId, mGamePads);
                    // The switch manager is notified and the bean is dropped even for devices that
                    // were never registered as gamepads.
                    SwitchControllerManager.getInstance().removeDevice(deviceId);
                    removeDevice(inputDeviceInfo);
                    LogUtils.d(TAG, "registGamePadListener onInputDeviceRemoved deviceId:" + deviceId + ",inputDeviceInfo:" + inputDeviceInfo);
                    if (inputDeviceInfo == null || inputDeviceInfo.getInputDeviceId() == null) {
                        return;
                    }
                    Integer deviceIndex = mGamePads.get(inputDeviceInfo);
                    mGamePads.remove(inputDeviceInfo);
                    // The slot is freed and deviceDisconnected fires only for devices that held a
                    // slot in mGamePads.
                    if (deviceIndex != null) {
                        removeIndex(inputDeviceInfo, deviceIndex);
                        listener.deviceDisconnected(inputDeviceInfo, deviceIndex);
                    }
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    LogUtils.d(TAG, "registGamePadListener onInputDeviceChanged deviceId:" + deviceId);
                }
            };

            if (inputDeviceListener != null && mInputManager != null) {
                // A null handler makes the platform invoke callbacks on the calling thread's
                // looper.
                mInputManager.registerInputDeviceListener(inputDeviceListener, null);
            }
        }
    }

    /**
     * Returns null when the system no longer knows the id, or when the id already has a
     * registration. This keeps a device from being registered twice.
     */
    private static InputDevice getValidInputDevice(int deviceId, String tagPrefix) {
        InputDevice inputDevice = InputDevice.getDevice(deviceId);
        LogUtils.d(TAG, tagPrefix + " deviceId:" + deviceId);
        
        if (inputDevice == null) {
            LogUtils.d(TAG, "inputDevice is null=====:" + deviceId);
            return null;
        }
        
        InputDeviceInfo inputDeviceInfo = getDeviceInfoById(deviceId, mGamePads);
        if (inputDeviceInfo != null) {
            LogUtils.d(TAG, tagPrefix + " already added deviceId:" + deviceId);
            return null;
        }
        
        return inputDevice;
    }

    /**
     * Registers a confirmed joystick. The slot is picked before it is reserved, and
     * deviceConnected fires before addIndex runs, so inside that callback the slot is not yet in
     * the used set and the device's bean may not exist yet.
     */
    private static void joyStickActions(InputDevice inputDevice, OnDeviceConnectStatusListener listener,
                                        String tag, int deviceId) {
        int index = getNextDeviceIndex(getVendorId(inputDevice));
        LogUtils.d(TAG, tag + "=singleGamePad= " + "isJoyStick deviceId:" + deviceId + ",index:" + index);
        InputDeviceInfo inputDeviceInfo = new InputDeviceInfo();
        inputDeviceInfo.setVendorId(getVendorId(inputDevice));
        inputDeviceInfo.setInputDeviceId(inputDevice.getId());

        mGamePads.put(inputDeviceInfo, index);
        SwitchControllerManager.getInstance().addDevice(inputDevice, index);
        listener.deviceConnected(inputDeviceInfo, index);
        addIndex(inputDeviceInfo, index);
    }

    /**
     * Linear scan that returns the first key with the given device id, or null when there is none
     * or the map is null.
     */
    private static InputDeviceInfo getDeviceInfoById(int deviceId, ConcurrentHashMap<InputDeviceInfo, Integer> gamePads) {
        if (gamePads == null) {
            return null;
        }
        Set<InputDeviceInfo> inputDevices = gamePads.keySet();
        LogUtils.d(TAG, "getDeviceInfoById inputDevices:" + inputDevices + ",deviceId:" + deviceId);

        for (InputDeviceInfo cur : inputDevices) {
            LogUtils.d(TAG, "getDeviceInfoById inputDevices:" + cur);
            if (deviceId == cur.getInputDeviceId()) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Same id scan over mGamePads only, using the event's device id. Devices that are not
     * registered give null.
     */
    public static InputDeviceInfo getDeviceInfoByEvent(InputEvent event) {
        if (null != event) {
            if (mGamePads != null) {
                for (InputDeviceInfo cur : mGamePads.keySet()) {
                    LogUtils.d(TAG, "getDeviceInfoById inputDevices:" + cur);
                    if (event.getDeviceId() == cur.getInputDeviceId()) {
                        return cur;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the lowest non-negative slot not taken in the vendor's family. For example, with
     * taken slots {0, 1} it returns 2, and with {1} it returns 0. It does not reserve the slot;
     * addIndex does that.
     */
    public static int getNextDeviceIndex(String vendorId) {
        int index = 0;
        LogUtils.d(TAG, "getNextDeviceIndex usedIndicesPS:" + usedIndicesPS + ",usedIndicesXbox:" + usedIndicesXbox);
        if (isGamepadPS(vendorId)) {
            while (usedIndicesPS.contains(index)) {
                index++;
            }
        } else {
            while (usedIndicesXbox.contains(index)) {
                index++;
            }
        }
        return index;
    }

    /**
     * A device counts as a gamepad only when three things hold: it reports a joystick or gamepad
     * source, it has at least one of six stick axes, and it is not classed as a mouse. For
     * example, a device with a gamepad source, an X axis and a mouse source still passes if it has
     * BUTTON_A.
     */
    public static boolean isJoyStick(InputDevice inputDevice) {
        if (inputDevice == null) { //可能为null，做容错
            LogUtils.e(TAG, "isJoyStick device is null");
            return false;
        }
        boolean isGamePad = false;
        //先判断它是不是手柄设备
        boolean sourceJoyStick = (inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
        //再判断它有没有摇杆轴
        boolean movementKey = (inputDevice.getMotionRange(MotionEvent.AXIS_X) != null)
                || (inputDevice.getMotionRange(MotionEvent.AXIS_Y) != null)
                || (inputDevice.getMotionRange(MotionEvent.AXIS_Z) != null)
                || (inputDevice.getMotionRange(MotionEvent.AXIS_RX) != null)
                || (inputDevice.getMotionRange(MotionEvent.AXIS_RY) != null)
                || (inputDevice.getMotionRange(MotionEvent.AXIS_RZ) != null);
        boolean buttonKey = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Four buttons are queried, but only result[0], BUTTON_A, is used. Below KitKat
            // buttonKey stays false, so any mouse source rejects the device.
            boolean[] result = inputDevice.hasKeys(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y);
            buttonKey = result[0];
        }
        boolean isMouse = (inputDevice.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE
                || (inputDevice.getSources() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE;
        isMouse = isMouse && !buttonKey; //一些无线鼠标，带有两个按键，导致会被误判到 按键，按照原有判断方式，无线鼠标应该算是鼠标，排除带有按键的鼠标;

        LogUtils.i(TAG, "isJoyStick: sourceJoy = " + sourceJoyStick
                + ", hasJoyMotion = " + movementKey
                + ", isMouse = " + isMouse);
        isGamePad = sourceJoyStick && movementKey && !isMouse;

        return isGamePad;
    }

    /**
     * Requires a non-null device, unlike isJoyStick(InputDevice). A device with a mouse source and
     * BUTTON_A is not classed as a mouse.
     */
    public static boolean isMouse(InputDevice inputDevice) {
        boolean buttonKey = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean[] result = inputDevice.hasKeys(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y);
            buttonKey = result[0];
        }

        boolean isMouse = (inputDevice.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE
                || (inputDevice.getSources() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE;
        isMouse = isMouse && !buttonKey; //一些无线鼠标，带有两个按键，导致会被误判到 按键，按照原有判断方式，无线鼠标应该算是鼠标，排除带有按键的鼠标;

        return isMouse;
    }

    /**
     * Linear membership test. A null array contains nothing.
     */
    public static boolean contains(int[] ids, int id) {
        if (ids == null) {
            return false;
        }
        for (int curId : ids) {
            if (curId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据event设备id判断手柄索引
     */
    public static int getIndexByEvent(InputEvent event) {
        if (null == event) {
            LogUtils.e(TAG, "event == null");
            return -1;
        }
        InputDevice inputDevice = event.getDevice();

        if (null == inputDevice) {
            LogUtils.e(TAG, "event.getDevice() == null");
            return -1;
        }

        InputDeviceInfo inputDeviceInfo = new InputDeviceInfo();
        // The vendor comes from the registered entry, not the live device, so the built key
        // carries the same vendor as the stored one.
        inputDeviceInfo.setVendorId(getVendorId(event));
        inputDeviceInfo.setInputDeviceId(inputDevice.getId());
        Integer deviceIndex = mGamePads.get(inputDeviceInfo);
        LogUtils.d(TAG, "getIndexByEvent inputDeviceInfo:" + inputDeviceInfo + ",mGamePads:" + mGamePads + ",deviceIndex:" + deviceIndex);

        if (deviceIndex != null) {
            return deviceIndex;
        }

        return -1;
    }

    /**
     * Replaces the device's stored state with a fresh bean. Callers still holding the old instance
     * keep stale values. A null event or device gives an unstored fresh bean.
     */
    public static JoyStickBean resetJoyStickBean(InputEvent event) {
        JoyStickBean joyStickBean = new JoyStickBean();
        if (null == event) {
            return joyStickBean;
        }

        InputDevice inputDevice = event.getDevice();
        if (null == inputDevice) {
            return joyStickBean;
        }

        mJoySticks.put(inputDevice.getId(), joyStickBean);

        return joyStickBean;
    }

    /**
     * Classifies by the event's own source bits rather than by device. The relative-mouse source
     * is checked only on API 26 and above.
     */
    public static boolean isMouseInput(InputEvent event) {
        LogUtils.d(TAG, "isMouseInput ");

        boolean isMouse = false;
        if (null != event) {
            int eventSource = event.getSource();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isMouse = (eventSource & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE
                        || (eventSource & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE;
            } else {
                isMouse = (eventSource & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
            }
        }

        LogUtils.d(TAG, "isMouseInput isMouse:" + isMouse);
        return isMouse;
    }

    /**
     * 判断是否是鼠标的左键
     */
    public static boolean isMouseLeftKeyEvent(MotionEvent event) {
        LogUtils.d(TAG, "isMouseEvent event" + event);

        boolean mouseResult = isMouseInput(event);
        LogUtils.d(TAG, "isMouseEvent isMouseInput:" + mouseResult);
        if (mouseResult) {
            LogUtils.d(TAG, "isMouseEvent is mouse result:" + mouseResult);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final int action = event.getAction();
                int actionButton = event.getActionButton();
                int actionButtonState = event.getButtonState();

                LogUtils.d(TAG, "isMouseEvent " + "action:" + action + ",actionButton:" + actionButton +
                        ",actionButtonState:" + actionButtonState);

                mouseResult = (MotionEvent.BUTTON_PRIMARY == actionButton);
            }
        }
        LogUtils.d(TAG, "isMouseEvent is left mouse result:" + mouseResult);
        return mouseResult;
    }

    /**
     * 通过 keycode 获取对应的输入指令
     */
    public static GSSDK.OneInputOPData.InputOP getRealInputOp(int keyCode) {
        return keyBoardMaps.get(keyCode);
    }

    /**
     * 清除之前的手柄状态，并注销设备监听
     */
    public static void clearGamePadsStatus() {
        if (mGamePads != null) {
            mGamePads.clear();
        }

        if (mHistoryGamePads != null) {
            mHistoryGamePads.clear();
        }

        if (usedIndicesPS != null) {
            usedIndicesPS.clear();
        }

        if (usedIndicesXbox != null) {
            usedIndicesXbox.clear();
        }

        if (mInputManager != null && inputDeviceListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mInputManager.unregisterInputDeviceListener(inputDeviceListener);
            }
            inputDeviceListener = null;
        }
    }

    /**
     * Returns the live map, so a caller's changes act directly on the registry.
     */
    public static ConcurrentHashMap<InputDeviceInfo, Integer> getGamePads() {
        return mGamePads;
    }

    /**
     * A null or empty vendor id is never PS and falls into the Xbox family.
     */
    public static boolean isGamepadPS(String vendorId) {

        return !TextUtils.isEmpty(vendorId)
                && Constants.CONFIG_GAMEPAD_PS_VENDOR_IDS.contains(vendorId);
    }

    /**
     * Vibrates the controller that getVibrator picks, and only when the permission check passes.
     * From API 26, amplitude must be 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE, and duration
     * must be positive, or createOneShot throws. Older APIs ignore amplitude.
     */
    public static void startVibrator(int index, Vendor vendor, int amplitude, int duration, Context context, int mActiveDeviceId, String gamePadGroup) {
        LogUtils.d(VIBRATOR_TAG, "startVibrator " + index + " " + vendor + " " + amplitude + " " + duration);

        if (!VibratorUtil.hasVibratorPermission(context)) {
            return;
        }

        Vibrator vibrator = getVibrator(index, vendor, mActiveDeviceId, gamePadGroup);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    /**
     * Picks a vibrator for a slot and vendor family. Outside single-gamepad mode, it returns the
     * pad whose slot and family both match; for example, slot 0 PS selects the PS pad registered
     * at 0, not an Xbox pad at 0. A negative index or null vendor returns null.
     */
    private static Vibrator getVibrator(int index, Vendor vendor, int mActiveDeviceId, String gamePadGroup) {
        if (index < 0 || vendor == null) {
            LogUtils.d(VIBRATOR_TAG, "getVibrator failed:" + index + " " + vendor);
            return null;
        }
        int defaultDeviceId = Integer.MAX_VALUE;

        for (Map.Entry<InputDeviceInfo, Integer> entry : mGamePads.entrySet()) {
            int registerIndex = entry.getValue();
            InputDeviceInfo inputDeviceInfo = entry.getKey();
            String vendorId = inputDeviceInfo.getVendorId();
            int curDeviceId = inputDeviceInfo.getInputDeviceId();
            // Tracks the smallest registered device id for the single-pad fallback. Only
            // single-pad mode scans every entry, because the matching branch never returns in that
            // mode.
            if (curDeviceId < defaultDeviceId) {
                defaultDeviceId = curDeviceId;
            }
            if (index == registerIndex && getVendorType(vendorId) == vendor && !Constants.CONFIG_IS_SINGLE_GAMEPAD_MODE) {
                LogUtils.d(VIBRATOR_TAG, "getVibrator vendor=" + vendor);
                return getVibrator(index, curDeviceId);
            }
        }
        // In single-pad mode with hot swap enabled, the active device is tried first, then the
        // smallest registered id. With no pads registered, the id stays at Integer.MAX_VALUE, no
        // device is found, and the result is null.
        if (Constants.CONFIG_IS_GAME_SUPPORT_GAMEPAD_HOT_SWAP && Constants.CONFIG_IS_SINGLE_GAMEPAD_MODE) {
            // 单手柄模式下优先使用当前活动设备，否则退回到id最小的设备
            Vibrator vibrator = getVibrator(index, mActiveDeviceId, vendor, gamePadGroup);
            if (vibrator == null) {
                vibrator = getVibrator(0, defaultDeviceId, vendor, gamePadGroup);
            }
            return vibrator;
        }
        LogUtils.d(VIBRATOR_TAG, "getVibrator failed:device not found " + index + " " + vendor);
        return null;
    }

    /**
     * Returns null when the device is gone, has no vibrator object, or reports no vibrator
     * hardware.
     */
    private static Vibrator getVibrator(int index, int deviceId) {
        InputDevice inputDevice = InputDevice.getDevice(deviceId);
        if (inputDevice == null) {
            return null;
        }
        Vibrator vibrator = inputDevice.getVibrator();
        if (vibrator == null) {
            return null;
        }
        if (!vibrator.hasVibrator()) {
            return null;
        }
        LogUtils.d(VIBRATOR_TAG, "getVibrator succeed: index=" + index + " deviceId=" + deviceId);
        return vibrator;
    }

    private static Vibrator getVibrator(int index, int deviceId, Vendor vendor, String gamePadGroup) {

        if (InputDevice.getDevice(deviceId) == null) {

            return null;
        }

        return getVibrator(index, deviceId);
    }

    /**
     * XBOX stands for every vendor id that is not in the PS list, not only Xbox hardware.
     */
    public static enum Vendor {
        XBOX, PS;
    }

    /**
     * Uses the same selection as startVibrator, so it stops the controller a start call with the
     * same arguments would have driven.
     */
    public static void stopVibrator(int index, Vendor vendor, Context context, int mActiveDeviceId, String gamePadGroup) {
        LogUtils.d(VIBRATOR_TAG, "stopVibrator " + index + " " + vendor);

        if (!VibratorUtil.hasVibratorPermission(context)) {
            return;
        }

        Vibrator vibrator = getVibrator(index, vendor, mActiveDeviceId, gamePadGroup);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Cancels vibration on every registered pad regardless of pad mode. Pads whose device is gone
     * or has no vibrator are skipped.
     */
    public static void stopAllVibrators(Context context) {

        LogUtils.d(VIBRATOR_TAG, "stopAllVibrators");

        if (!VibratorUtil.hasVibratorPermission(context)) {
            return;
        }

        for (Map.Entry<InputDeviceInfo, Integer> entry : mGamePads.entrySet()) {
            int deviceId = entry.getKey().getInputDeviceId();
            InputDevice inputDevice = InputDevice.getDevice(deviceId);
            if (inputDevice == null) {
                continue;
            }
            Vibrator vibrator = inputDevice.getVibrator();
            if (vibrator == null) {
                continue;
            }
            if (!vibrator.hasVibrator()) {
                continue;
            }
            vibrator.cancel();
        }
    }

    /**
     * The answer depends only on the API level, not on any connected hardware.
     */
    public static boolean isSystemAPISupportVibrator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 判断是否连接有手柄
     */
    public static boolean hasJoyStick() {
        int[] deviceIds = InputDevice.getDeviceIds();
        boolean hasJoyStick = false;
        for (int deviceId : deviceIds) {
            final InputDevice inputDevice = InputDevice.getDevice(deviceId);
            hasJoyStick = isJoyStick(inputDevice);
            if (hasJoyStick) {
                break;
            }
        }

        return hasJoyStick;
    }

    /**
     * Every non-PS id, including an empty one, maps to XBOX.
     */
    private static Vendor getVendorType(String vendorId) {
        return isGamepadPS(vendorId) ? Vendor.PS : Vendor.XBOX;
    }

    /**
     * Compares families rather than raw ids. For example, two different non-PS ids, or "" and any
     * non-PS id, count as the same type.
     */
    public static boolean isSameVendorType(String vendorId1, String vendorId2) {
        return getVendorType(vendorId1) == getVendorType(vendorId2);
    }

    /**
     * Receives connection changes. deviceConnected fires for each pad after a resync and for each
     * joystick that is newly registered. deviceDisconnected fires only when a registered pad with
     * a slot is removed, and onInputDeviceAdded fires for any added device.
     */
    public interface OnDeviceConnectStatusListener {
        void deviceConnected(InputDeviceInfo inputDeviceInfo, int deviceIndex);

        void deviceDisconnected(InputDeviceInfo inputDeviceInfo, int deviceIndex);

        default void onInputDeviceAdded() {

        }

    }
}
