/*
 * Turns touch events on the virtual control overlay, delivered through the base class's receive
 * hooks, into DataListener callbacks. Trigger keys are forwarded by name. Other button codes are
 * tracked as pressed or released in stickKeyMaps and sent as one OR'ed bitmask after every change.
 * Rocker, mouse, keyboard, edit-status and sensitivity events pass straight through. The listener
 * set through setListener is optional: while it is null, events are dropped, though
 * receiveStickData still updates stickKeyMaps, which is also read by calcStickValue.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privilin.hmcp.enums.EditStatus;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;

import java.util.HashMap;
import java.util.Map;

public class HmVirtualTextureView extends HmBaseVirtualTextureView {

    private DataListener mListener;
    /**
     * Pressed state for each button code; receiveStickData rejects any code missing from this map.
     * Codes 5, 6, 9 and 10 are the bit combinations 1|4, 2|4, 1|8 and 2|8.
     */
    private HashMap<Integer, Boolean> stickKeyMaps;

    public HmVirtualTextureView(Context context) {
        super(context);
    }

    public HmVirtualTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmVirtualTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Every tracked code starts released, so the first mask computed is 0.
        stickKeyMaps = new HashMap<>();
        stickKeyMaps.put(1, false);
        stickKeyMaps.put(2, false);
        stickKeyMaps.put(4, false);
        stickKeyMaps.put(8, false);
        stickKeyMaps.put(5, false);
        stickKeyMaps.put(6, false);
        stickKeyMaps.put(10, false);
        stickKeyMaps.put(9, false);
        stickKeyMaps.put(16, false);
        stickKeyMaps.put(32, false);
        stickKeyMaps.put(64, false);
        stickKeyMaps.put(128, false);
        stickKeyMaps.put(256, false);
        stickKeyMaps.put(512, false);
        stickKeyMaps.put(0x1000, false);
        stickKeyMaps.put(0x2000, false);
        stickKeyMaps.put(0x4000, false);
        stickKeyMaps.put(0x8000, false);
    }

    @Override
    protected void useSpecificSensitivity(boolean orientationChange, float mSpecifyRatio) {
        if (mListener != null) {
            mListener.useSpecificSensitivity(orientationChange, mSpecifyRatio);
        }
    }

    @Override
    protected void receiveStickData(int action, HmVirtualViewBean.KeysDTO keysDTO) {
        // The four trigger names are matched on the key string before any code lookup and never
        // touch stickKeyMaps. A null key just fails these tests, but keysDTO itself must not be
        // null.
        if ("LT".equals(keysDTO.getKey()) || "RT".equals(keysDTO.getKey()) || "L2".equals(keysDTO.getKey()) || "R2".equals(keysDTO.getKey())) {
            if (mListener != null) {
                mListener.onReceiveLTRTValue(action, keysDTO.getKey());
            }
        } else if (stickKeyMaps.get(keysDTO.getCode()) != null) {
            // Pressing or releasing any direction code first clears all eight direction entries,
            // so at most one direction bit is set at a time while other buttons keep their state.
            if (isStickDirection(keysDTO.getCode())) {
                stickKeyMaps.put(1, false);
                stickKeyMaps.put(2, false);
                stickKeyMaps.put(4, false);
                stickKeyMaps.put(8, false);
                stickKeyMaps.put(5, false);
                stickKeyMaps.put(6, false);
                stickKeyMaps.put(10, false);
                stickKeyMaps.put(9, false);
            }
            // Any action other than ACTION_DOWN, such as up or cancel, counts as a release.
            if (action == MotionEvent.ACTION_DOWN) {
                stickKeyMaps.put(keysDTO.getCode(), true);
            } else {
                stickKeyMaps.put(keysDTO.getCode(), false);
            }
            // Example: pressing direction 5 sends 0x5, then pressing 0x1000 sends 0x1005, and
            // releasing 5 clears the directions and sends 0x1000.
            int dataValue = calcStickValue();
            LogUtils.d(TAG, " send stick value = 0x" + Integer.toHexString(dataValue));
            if (mListener != null) {
                mListener.onReceiveStickBtnValue(dataValue);
            }
        } else {
            LogUtils.d(TAG, " send stick value error don't find = " + keysDTO.toString());
        }
    }

    /**
     * Returns true for exactly the eight codes that receiveStickData resets as a group.
     */
    private boolean isStickDirection(int stickKey) {
        switch (stickKey) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                return true;
        }
        return false;
    }

    @Override
    protected void receiveStickRocker(int action, int x, float rightStickX, float rightStickY) {
        // Only stick types 4 and 5 are forwarded, and the action argument is not passed on.
        if (x == 4 || x == 5) {
            if (mListener != null) {
                mListener.onReceiveStickRockerValue(rightStickX, rightStickY, x);
            }
        } else {
            LogUtils.e(TAG, "receiveStickRocker error  非手柄数据");
        }
    }

    @Override
    protected void receiveMouseData(int action, int dx, int dy, GSSDK.OneInputOPData.InputOP keyCode) {
        if (mListener != null) {
            mListener.onReceiveMouseValue(action, dx, dy, keyCode);
        }
    }

    @Override
    protected void editKeyboardConfigNotify(String groupName, EditStatus status) {
        if (mListener != null) {
            mListener.editKeyboardConfigNotify(groupName, status);
        }
    }

    private int calcStickValue() {
        int value = 0;

        // The HashMap's iteration order does not matter, because OR gives the same result in any
        // order.
        for (Map.Entry<Integer, Boolean> entry : stickKeyMaps.entrySet()) {
            if (entry.getValue()) {
                value = value | entry.getKey();
            }
        }
        return value;
    }

    @Override
    protected void receiveKeyBoardData(int action, HmVirtualViewBean.KeysDTO keysDTO, int cmd) {
        if (mListener != null) {
            // Only the key's code is forwarded, together with the unchanged action and cmd.
            mListener.onReceiveKeyboardBtnValue(keysDTO.getCode(), action, cmd);
        }
    }

    /**
     * Replaces any previous listener; passing null stops every callback.
     */
    public void setListener(DataListener listener) {
        this.mListener = listener;
    }

    public interface DataListener {
        void onReceiveKeyboardBtnValue(int keyValue, int action, int cmd);

        void onReceiveStickBtnValue(int value);

        void onReceiveLTRTValue(int touchValue, String touchType);

        void onReceiveMouseValue(int touchValue, int keyDx, int keyVy, GSSDK.OneInputOPData.InputOP touchTypeMouseValume);

        void onReceiveStickRockerValue(float x, float y, int stickType);

        void editKeyboardConfigNotify(String groupName, EditStatus status);

        void useSpecificSensitivity(boolean orientationChange, float mSpecifyRatio);
    }
}
