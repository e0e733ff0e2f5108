package com.controller.input.virtualController.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.listener.OnGamePadFinishListener;
import com.draletro.core.api.APIFactory;
import com.draletro.play.gamepadcontroller.IGamePadInput;

import java.util.ArrayList;
import java.util.List;

/**
 * The on-screen gamepad: holds the elements in a layer over the play view and keeps the pad
 * state (buttons, triggers, sticks) that they change; every change is sent as one controller
 * packet. Keyboard and mouse keys are sent directly.
 */
public class VirtualControllerNew {
    /**
     * Full stick deflection is ±0x7FFE, since setStick scales -1..1 by this.
     */
    public static final short STICK_MAX = 0x7FFE;
    public static final byte KEY_DOWN = 3;
    public static final byte KEY_UP = 4;
    public static final byte MOUSE_DOWN = 0x07;
    public static final byte MOUSE_UP = 0x08;

    private final ViewGroup parent;
    private final Activity activity;
    private final RelativeLayout layer;
    private final List<VirtualControllerElementNew> elements = new ArrayList<>();
    private final IGamePadInput gamePadInput;
    private final DragTouchListener dragTouchListener = new DragTouchListener();
    private OnVirtualClickListener onClickListener;
    private int screenWidth;
    private int screenHeight;
    private float alpha = 1f;

    public int mViewConfigName;

    short buttonFlags;
    byte leftTrigger;
    byte rightTrigger;
    short leftStickX;
    short leftStickY;
    short rightStickX;
    short rightStickY;

    public VirtualControllerNew(ViewGroup parent, Activity activity) {
        this(parent, activity, APIFactory.createGamePadInput());
    }

    /**
     * Taking the input here lets a caller supply it instead of APIFactory.
     */
    VirtualControllerNew(ViewGroup parent, Activity activity, IGamePadInput gamePadInput) {
        this.parent = parent;
        this.activity = activity;
        this.gamePadInput = gamePadInput;
        // With no parent (the TV keyboard only sends keys) the layer stays off screen.
        layer = new RelativeLayout(parent != null ? parent.getContext() : activity);
        if (parent != null) {
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public ViewGroup getRelativeLayout() {
        return layer;
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public void setOnClickListener(OnVirtualClickListener listener) {
        onClickListener = listener;
    }

    void onVirtualClicked(int key, int action) {
        if (onClickListener != null) {
            onClickListener.onClicked(key, action);
        }
    }

    /**
     * Places the element by its left/top; a key given from the right or bottom edge is placed
     * from that edge of the screen.
     */
    public void addElement(VirtualControllerElementNew element, int left, int top, int right, int bottom,
                           int width, int height, int id) {
        // Right/bottom anchoring applies only when left (or top) is 0 and the screen size is
        // known. Screen 1920, right 100, width 200 gives left 1620.
        if (left == 0 && right > 0 && screenWidth > 0) {
            left = screenWidth - right - width;
        }
        if (top == 0 && bottom > 0 && screenHeight > 0) {
            top = screenHeight - bottom - height;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        // New elements take the current alpha so they match those already shown.
        element.setAlpha(alpha);
        element.setOnDragTouchListener(dragTouchListener);
        if (element instanceof OnMoveDistanceListener) {
            // Such elements move themselves: the drag listener passes them the distance instead of
            // relaying out the view.
            ObserverMoveManger.getInsance().addObserver((OnMoveDistanceListener) element);
        }
        elements.add(element);
        layer.addView(element, params);
    }

    public List<VirtualControllerElementNew> getElements() {
        return elements;
    }

    public VirtualControllerElementNew findLastView() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    /**
     * Only elements in the list are removed. All move observers are dropped, and addElement
     * registers them again.
     */
    public void removeElements() {
        for (VirtualControllerElementNew element : elements) {
            layer.removeView(element);
        }
        elements.clear();
        ObserverMoveManger.getInsance().clearObserverAll();
    }

    public void hideOrShowIdView(int id, boolean hide) {
        for (VirtualControllerElementNew element : elements) {
            if (element.getElementId() == id) {
                element.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void show() {
        layer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        layer.setVisibility(View.GONE);
    }

    /**
     * percent 0..100.
     */
    public void setVirtualControllerAlpha(int percent) {
        // Not clamped: 50 gives 0.5, 150 gives 1.5.
        alpha = percent / 100f;
        for (VirtualControllerElementNew element : elements) {
            element.setAlpha(alpha);
        }
    }

    public void setVirtualHandleMode(int mode) {
        removeElements();
        mViewConfigName = mode;
        // Without an activity this falls back to parent, so at least one of them must be non-null.
        new VirtualControllerConfigLoader().createLayout(this, mode, activity != null ? activity : parent.getContext());
    }

    public void refreshLayout(VirtualGroupEntity entity) {
        removeElements();
        // The old layout is gone even when the new group is empty.
        if (entity == null || entity.keys == null) {
            return;
        }
        for (VirtualViewEntity key : entity.keys) {
            // Needs a parent; a controller built without one fails here.
            VirtualControllerConfigLoader.addSingleHandleKey(this, parent.getContext(), key);
        }
    }

    public void getControllerInfo(String url, OnGamePadFinishListener listener) {
        new VirtualControllerConfigLoader().getControllerListAndSetDefault(this, parent.getContext(), url, listener);
    }

    public void handleGamePadRsp(String rsp, OnGamePadFinishListener listener) {
        new VirtualControllerConfigLoader().handleRsp(this, parent.getContext(), rsp, listener);
    }

    void setButton(int flag, boolean down) {
        // Only the low 16 bits of flag count. The whole pad state is sent on each change.
        buttonFlags = (short) (down ? (buttonFlags | flag) : (buttonFlags & ~flag));
        sendControllerInput();
    }

    void setTrigger(boolean left, boolean down) {
        if (left) {
            // Triggers are only fully pressed or released; (byte) 0xFF is all bits set.
            leftTrigger = (byte) (down ? 0xFF : 0);
        } else {
            rightTrigger = (byte) (down ? 0xFF : 0);
        }
        sendControllerInput();
    }

    /**
     * x, y in -1..1 with y growing downwards; the pad wants y growing upwards.
     */
    void setStick(boolean left, float x, float y) {
        // Casts do not clamp, so x and y must stay within -1..1. x 0.5 gives 16383, y 1 (down)
        // gives -32766.
        short sx = (short) (x * STICK_MAX);
        short sy = (short) (-y * STICK_MAX);
        if (left) {
            leftStickX = sx;
            leftStickY = sy;
        } else {
            rightStickX = sx;
            rightStickY = sy;
        }
        sendControllerInput();
    }

    /**
     * All seven values go out together, so each packet also repeats the state of the untouched
     * controls.
     */
    void sendControllerInput() {
        gamePadInput.sendControllerInput(buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
    }

    void sendKey(int keyCode, boolean down, byte modifier) {
        gamePadInput.sendKeyboardInput((short) keyCode, down ? KEY_DOWN : KEY_UP, modifier);
    }

    void sendMouseButton(int button, boolean down) {
        if (down) {
            gamePadInput.sendMouseButtonDown((byte) button);
        } else {
            gamePadInput.sendMouseButtonUp((byte) button);
        }
    }

    public void sendMouseScroll(byte amount) {
        gamePadInput.sendMouseScroll(amount);
    }

    /**
     * A key press and release of a PC key code with the modifier (1 is Shift).
     */
    public void sendPCKeyboardPacket(byte keyCode, byte modifier) {
        // The & 0xFF keeps codes above 127 positive: (byte) 0xA0 is sent as 160, not -96.
        sendKey(keyCode & 0xFF, true, modifier);
        sendKey(keyCode & 0xFF, false, modifier);
    }

    /**
     * Drags elements in edit mode and writes the new place into the layout being edited.
     */
    class DragTouchListener implements VirtualControllerElementNew.OnDragTouchListener {
        private float lastRawX;
        private float lastRawY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view moves under the finger,
                    // which would shift view-relative ones.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // The delta is truncated to whole pixels and the last position reset, so
                    // fractions are lost on each move.
                    int dx = (int) (event.getRawX() - lastRawX);
                    int dy = (int) (event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    if (ObserverMoveManger.getInsance().isObserver(view)) {
                        ((OnMoveDistanceListener) view).onMove(dx, dy);
                    } else {
                        // layout() moves the view only until the next layout pass; the margins set
                        // on release make the move stick.
                        view.layout(view.getLeft() + dx, view.getTop() + dy, view.getRight() + dx, view.getBottom() + dy);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (ObserverMoveManger.getInsance().isObserver(view)) {
                        ((OnMoveDistanceListener) view).onMoveUp(0, 0);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Margins stay in the same form addElement uses: left/top only.
                        params.setMargins(view.getLeft(), view.getTop(), 0, 0);
                        view.setLayoutParams(params);
                        updateViewPosition(view, view.getLeft(), view.getTop());
                    }
                    return true;
                default:
                    // Every action is consumed so the whole gesture stays with the drag.
                    return true;
            }
        }

        @Override
        public void updateViewPosition(View view, int left, int top) {
            VirtualGroupEntity entity = VirtualEntityManager.getInstance().getCurrentEditEntity();
            if (entity == null || entity.keys == null || !(view instanceof VirtualControllerElementNew)) {
                return;
            }
            int id = ((VirtualControllerElementNew) view).getElementId();
            for (VirtualViewEntity key : entity.keys) {
                if (key.id == id && key.keyLayout != null) {
                    // The stored place is unscaled by the current screen scale. Right and bottom
                    // are zeroed so the next load places the key from left/top.
                    key.keyLayout.left = (int) (left / GamePadDataCenter.getInstance().getScaleHor());
                    key.keyLayout.top = (int) (top / GamePadDataCenter.getInstance().getScaleVer());
                    key.keyLayout.right = 0;
                    key.keyLayout.bottom = 0;
                }
            }
        }
    }
}
