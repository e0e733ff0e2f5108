/*
 * Maps a KeyEvent to its matching ButtonBarrier, searching per-device-type lists held in the
 * buttonBarriers map. findButtonBarrier tries lists in a fixed order: first the global entries, or
 * joy-to-mouse and then global, and after that one list chosen by the kind of device the event
 * came from. findButtonInList does the linear scan inside each list.
 */
package com.privilin.hmcp.beans;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.privilin.hmcp.utils.InputDeviceUtil;

import java.util.HashMap;
import java.util.List;

public class ButtonBarrierConfigBean {
    /**
     * GLOBAL and JOY_TO_MOUSE_KEY carry 0 and 1, which are not InputDevice source values; the
     * other four carry InputDevice source constants, returned by getSourceType.
     */
    public enum BarrierKeyType {
        GLOBAL(0),
        JOY_TO_MOUSE_KEY(1),
        JOY_KEY(InputDevice.SOURCE_JOYSTICK),
        DPAD_KEY(InputDevice.SOURCE_DPAD | InputDevice.SOURCE_CLASS_BUTTON)          /* 0x00000201 遥控支持 */,
        KEYBOARD_KEY(InputDevice.SOURCE_KEYBOARD /* 0x00000101 */),
        MOUSE_KEY(InputDevice.SOURCE_MOUSE /* 0x00002002 */)
        ;

        private int type;

        BarrierKeyType(int type) {
            this.type = type;
        }

        public int getSourceType() {
            return type;
        }
    }

    /**
     * Null or empty means no mapping is loaded, and every lookup then returns null.
     */
    public HashMap<BarrierKeyType, List<ButtonBarrier>> buttonBarriers;

    public ButtonBarrierConfigBean() {
    }

    public ButtonBarrier findButtonBarrier(KeyEvent event, boolean isMouseAmsTouchScreenEnable) {
        if (event == null) {
            return null;
        }
        //按键映射信息未初始化 或 已清空 返回空;
        if (buttonBarriers == null || buttonBarriers.isEmpty()) {
            return null;
        }

        ButtonBarrier p = null;
        if (isMouseAmsTouchScreenEnable) {
            //JOY Mouse + Global查询
            p = findJoyToMouseOrFallback(event.getKeyCode());
            if (p != null) {
                //找到, 返回
                return p;
            }
        } else {
            // 全局查询
            p = findButtonInList(BarrierKeyType.GLOBAL, event.getKeyCode());
            if (p != null) {
                //找到, 返回
                return p;
            }
        }
        //遥控器按键查询
        if (InputDeviceUtil.isRemoteControlDevice(event.getKeyCode(), event)) {
            return findButtonInList(BarrierKeyType.DPAD_KEY, event.getKeyCode());
        }
        //手柄按键查询
        if (KeyEvent.isGamepadButton(event.getKeyCode())) {
            return findButtonInList(BarrierKeyType.JOY_KEY, event.getKeyCode());
        }

        if (InputDeviceUtil.isMouseOrKeyboardDevice(event.getKeyCode(), event)) {
            //判断键盘还是鼠标
            if(event.getSource() == InputDevice.SOURCE_MOUSE){
                return findButtonInList(BarrierKeyType.MOUSE_KEY, event.getKeyCode());
            }else{
                return findButtonInList(BarrierKeyType.KEYBOARD_KEY, event.getKeyCode());
            }
        }
        return null;

    }

    //全局适用 + JOY Mouse状态查询
    private ButtonBarrier findJoyToMouseOrFallback(int keyCode) {
        ButtonBarrier p = findButtonInList(BarrierKeyType.JOY_TO_MOUSE_KEY, keyCode);
        if (p != null) {
            return p;
        }
        //Global查询
        return findButtonInList(BarrierKeyType.GLOBAL, keyCode);
    }

    /**
     * Returns the first entry with the keyCode, so a later duplicate in the same list is never
     * reached; null entries are skipped.
     */
    private ButtonBarrier findButtonInList(BarrierKeyType globalKey, int keyCode) {
        //按键映射信息未初始化 或 已清空返回空;
        if (buttonBarriers == null || buttonBarriers.isEmpty()) {
            return null;
        }

        List<ButtonBarrier> list = buttonBarriers.get(globalKey);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ButtonBarrier p = list.get(i);
                if (p != null && p.keyCode == keyCode) {
                    return p;
                }
            }
        }

        return null;
    }


}
