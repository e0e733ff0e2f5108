/*
 * Lazily created singleton that scales view-space mouse and touch coordinates onto a 0..65535
 * range, narrows them to 16-bit shorts and forwards them to the GamePadInput it owns. setTouchSize
 * must be called first, because every absolute value is x * 65535 / width and y * 65535 / height.
 * Relative moves also multiply by a sensitivity taken from VirtualEntityManager when that is
 * non-zero, and by an adjustable factor. setActionIndex chooses which button the mouse down and up
 * events carry. setFullScreeenSize feeds the aspect-fit size helpers, and clear drops the static
 * instance so the next getInstance builds a new one.
 */
package com.controller.manager;

import android.content.Context;
import android.view.MotionEvent;

import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.draletro.core.api.APIFactory;
import com.draletro.play.gamepadcontroller.GamePadInput;

public class MouseSendEventManager {
    public final static byte BUTTON_LEFT = 1;
    public final static byte BUTTON_MIDDLE = 2;
    public final static byte BUTTON_RIGHT = 3;
    private final static String TAG = "MouseSendEventManager";
    public static MouseSendEventManager sSendEventController;
    private Context mContext;
    private int targetViewWidth;
    private int targetViewHeight;
    /**
     * Button selector read by getMouseButtonIndex: 0 means left, 1 means right, and any other
     * value means middle.
     */
    private int actionIndex = 0;
    /**
     * Base factor for relative moves; it is overwritten whenever the game sensitivity is non-zero
     * and keeps that last value even after the game value returns to 0.
     */
    private float sensitivity = 0.1f;
    private float adjustSensitivity = 1.0f;
    private GamePadInput mGamePadInput = new GamePadInput();

    /**
     * Full-screen size set by setFullScreeenSize; it is read only by the getTargetView* aspect-fit
     * helpers, not by the event scaling.
     */
    private int maxViewWidth;
    private int maxViewHeight;
    private boolean isFullScreeen;
    /**
     * Full scale of the sent coordinates: a point exactly at the touch width or height maps to
     * this value before the cast to short.
     */
    private final static int MOUSE_COEFFICIENT = 65535;

    private MouseSendEventManager() {
    }

    public void setTouchSize(int width, int height) {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "setTouchSize width:" + width + ",height:" + height);
        this.targetViewWidth = width;
        this.targetViewHeight = height;
    }

    public float getAdjustSensitivity() {
        return adjustSensitivity;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setAdjustSensitivity(float sensitivity) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setAdjustSensitivity" + sensitivity);
        this.adjustSensitivity = sensitivity;
    }

    public void setActionIndex(int mouseIndex) {
        this.actionIndex = mouseIndex;
    }

    public void setFullScreeen(boolean isFullScreeen) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setFullScreeen" + isFullScreeen);
        this.isFullScreeen = isFullScreeen;
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the inner
     * check stops two racing threads from each building one.
     */
    public static MouseSendEventManager getInstance() {
        if (sSendEventController == null) {
            synchronized (MouseSendEventManager.class) {
                if (sSendEventController == null) {
                    sSendEventController = new MouseSendEventManager();
                }
            }
        }
        return sSendEventController;
    }

    public boolean isInputLogEnable() {
        if (mGamePadInput != null) {
            return mGamePadInput.isInputLogEnable();
        }
        return false;
    }

    public boolean isSupportMultiTouch() {
        if (mGamePadInput != null) {
            return mGamePadInput.isSupportMultiTouch();
        }
        return false;
    }


    /**
     * Worked example: sensitivity 0.1, adjust 1.0, x = 100 and width 1000 give 0.1 * 100 * 65535 /
     * 1000 = 655.35, which rounds to 655.
     */
    public void sendMouseMoveRelative(int x, int y) {
        //获取灵敏度，如果有的话
        if (VirtualEntityManager.getInstance().game_mouse_sensitivity != 0) {
            sensitivity = VirtualEntityManager.getInstance().game_mouse_sensitivity;
        }

        short deltaX = 0;
        // An unset or zero size leaves the delta at 0, so nothing moves on that axis.
        if (targetViewWidth > 0) {
            deltaX = (short) Math.round(sensitivity * adjustSensitivity * (float) x * (float) MOUSE_COEFFICIENT / (float) targetViewWidth);
        }

        short deltaY = 0;
        if (targetViewHeight > 0) {
            deltaY = (short) Math.round(sensitivity * adjustSensitivity * (float) y * (float) MOUSE_COEFFICIENT / (float) targetViewHeight);
        }
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseMove(deltaX, deltaY);
        }
    }


    /**
     * Aspect fit: a 2400x1080 screen with proportion 16/9 is wider than 1080 * 1.778 = 1920, so
     * the height stays 1080; a 1080x2400 screen is narrower, so the height becomes 1080 / 1.778 =
     * 607.
     */
    public int getTargetViewHeight(double proportion) {
        if (mContext == null) {
            return 0;
        }
        return maxViewWidth > (maxViewHeight * proportion) ? maxViewHeight : (int) (maxViewWidth / proportion);
    }

    /**
     * Same fit as getTargetViewHeight: 2400x1080 at 16/9 gives width 1920, and 1080x2400 keeps the
     * full width of 1080.
     */
    public int getTargetViewWidth(double proportion) {
        if (mContext == null) {
            return 0;
        }
        return maxViewWidth > (maxViewHeight * proportion) ? (int) (maxViewHeight * proportion) : maxViewWidth;
    }


    /**
     * Only x is clamped into [0, width]; y is scaled as given.
     */
    public void sendMouseDown(int x, int y) {
        if (x >= targetViewWidth)
            x = targetViewWidth;
        if (x <= 0)
            x = 0;
        short deltaX = 0;
        if (targetViewWidth > 0) {
            // The arithmetic is in int, so the division truncates before Math.round: x = 500 on
            // width 1000 gives 32767500 / 1000 = 32767.
            deltaX = (short) Math.round(x * MOUSE_COEFFICIENT / targetViewWidth);
        }

        short deltaY = 0;
        if (targetViewHeight > 0) {
            deltaY = (short) Math.round(y * MOUSE_COEFFICIENT / targetViewHeight);
        }
        if (mGamePadInput != null) {
            mGamePadInput.sendMousePositionDown(getMouseButtonIndex(), deltaX, deltaY);
        }

    }

    /**
     * Press without a position; the button comes from the current actionIndex, so it should match
     * the one used for the later sendMouseClickUp.
     */
    public void sendMouseClickDown() {
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseButtonDown(getMouseButtonIndex());
        }
    }

    public void sendMouseClickUp() {
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseButtonUp(getMouseButtonIndex());
        }
    }

    /**
     * Same clamping and int scaling as sendMouseDown, but reported as a release of the current
     * button.
     */
    public void sendMouseUP(int x, int y) {
        if (x >= targetViewWidth)
            x = targetViewWidth;
        if (x <= 0)
            x = 0;
        short deltaX = 0;
        if (targetViewWidth > 0) {
            deltaX = (short) Math.round(x * MOUSE_COEFFICIENT / targetViewWidth);
        }

        short deltaY = 0;
        if (targetViewHeight > 0) {
            deltaY = (short) Math.round(y * MOUSE_COEFFICIENT / targetViewHeight);
        }
        if (mGamePadInput != null) {
            mGamePadInput.sendMousePositionUp(getMouseButtonIndex(), deltaX, deltaY);
        }
    }

    /**
     * Same clamping and int scaling as sendMouseDown, sent as a move with no button change.
     */
    public void sendMouseMoveAbsolute(int x, int y) {
        if (x >= targetViewWidth)
            x = targetViewWidth;
        if (x <= 0)
            x = 0;
        short deltaX = 0;
        if (targetViewWidth > 0) {
            deltaX = (short) Math.round(x * MOUSE_COEFFICIENT / targetViewWidth);
        }

        short deltaY = 0;
        if (targetViewHeight > 0) {
            deltaY = (short) Math.round(y * MOUSE_COEFFICIENT / targetViewHeight);
        }
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseMoveAbsolute(deltaX, deltaY);
        }
    }

    /**
     * The action codes match the single-touch senders: 8 down, 10 move, 9 up, 11 cancel; the raw
     * event and the touch size are passed on for GamePadInput to scale.
     */
    public void sendMultiTouchEvent_Down(MotionEvent event, boolean mouseAction, float mouseX, float mouseY, int pointIndex) {
        if (mGamePadInput == null) return;

        mGamePadInput.sendMultiTouchEventAbsolute(event, (byte) 8, targetViewWidth, targetViewHeight, mouseAction, mouseX, mouseY, pointIndex);
    }

    public void sendMultiTouchEvent_Move(MotionEvent event, boolean mouseAction, float mouseX, float mouseY, int pointIndex) {
        if (mGamePadInput == null) return;
        mGamePadInput.sendMultiTouchEventAbsolute(event, (byte) 10, targetViewWidth, targetViewHeight, mouseAction, mouseX, mouseY, pointIndex);
    }

    public void sendMultiTouchEvent_UP(MotionEvent event, boolean mouseAction, float mouseX, float mouseY, int pointIndex) {
        if (mGamePadInput == null) return;
        mGamePadInput.sendMultiTouchEventAbsolute(event, (byte) 9, targetViewWidth, targetViewHeight, mouseAction, mouseX, mouseY, pointIndex);
    }

    public void sendMultiTouchEvent_Cancel(MotionEvent event, boolean mouseAction, float mouseX, float mouseY, int pointIndex) {
        if (mGamePadInput == null) return;
        mGamePadInput.sendMultiTouchEventAbsolute(event, (byte) 11, targetViewWidth, targetViewHeight, mouseAction, mouseX, mouseY, pointIndex);
    }

    public void sendTouchEvent_Down(int pointIndex, float xx, float yy) {
        if (mGamePadInput == null) return;
        byte pointId = MouseSendEventManager.toLsPointerId(pointIndex);
        // Down is sent without any bounds check, unlike move, up and cancel.
        mGamePadInput.sendTouchEventAbsolute(pointId, (byte) 8, toLsX(xx), toLsY(yy));
    }

    public void sendTouchEvent_Move(int pointIndex, float xx, float yy) {
        if (mGamePadInput == null) return;
        // A move whose point lies outside the touch area is dropped instead of being clamped.
        if (!(xx >= 0 && xx <= targetViewWidth && yy >= 0 && yy <= targetViewHeight))
            return;
        byte pointId = MouseSendEventManager.toLsPointerId(pointIndex);
        mGamePadInput.sendTouchEventAbsolute(pointId, (byte) 10, toLsX(xx), toLsY(yy));
    }

    public void sendTouchEvent_UP(int pointIndex, float xx, float yy) {
        if (mGamePadInput == null) return;
        // Up and cancel are clamped into the touch area so the release is always reported inside
        // it.
        xx = toRound(xx, 0, targetViewWidth);
        yy = toRound(yy, 0, targetViewHeight);
        byte pointId = MouseSendEventManager.toLsPointerId(pointIndex);
        mGamePadInput.sendTouchEventAbsolute(pointId, (byte) 9, toLsX(xx), toLsY(yy));
    }

    public void sendTouchEvent_Cancel(int pointIndex, float xx, float yy) {
        if (mGamePadInput == null) return;
        xx = toRound(xx, 0, targetViewWidth);
        yy = toRound(yy, 0, targetViewHeight);
        byte pointId = MouseSendEventManager.toLsPointerId(pointIndex);
        mGamePadInput.sendTouchEventAbsolute(pointId, (byte) 11, toLsX(xx), toLsY(yy));
    }

    private short toLsX(float xx) {
        // Float scaling truncated by the cast: xx = 540 on width 1080 gives 32767.5, sent as
        // 32767.
        return (short) (MOUSE_COEFFICIENT * xx / targetViewWidth);
    }

    private short toLsY(float yy) {
        return (short) (MOUSE_COEFFICIENT * yy / targetViewHeight);
    }

    private byte getMouseButtonIndex() {
        // Mapping from actionIndex to button: 1 gives right, 0 gives left, and every other value
        // gives middle.
        if (actionIndex == 1) {
            return BUTTON_RIGHT;
        }
        if (actionIndex == 0) {
            return BUTTON_LEFT;
        }
        return BUTTON_MIDDLE;
    }

    /**
     * Only the context, the button choice and the static reference are reset; sizes, sensitivities
     * and the GamePadInput stay on this object.
     */
    public void clear() {
        mContext = null;
        sSendEventController = null;
        actionIndex = 0;
    }

    public void setFullScreeenSize(int realWidth, int realHeight) {
        this.maxViewWidth = realWidth;
        this.maxViewHeight = realHeight;
    }
    public static byte toLsPointerId(int pointerIndex) {
        // The low 8 bits of the index are kept and the top bit is set, so index 2 becomes 0x82,
        // which is -126 as a byte.
        return (byte) (0x80 | (byte) pointerIndex);
    }

    /**
     * Clamps point into [min, max]; if min exceeds max, the upper bound wins.
     */
    public static float toRound(float point, float min, float max) {
        // A NaN point fails both comparisons and is returned unchanged.
        if (point <= min)
            point = min;
        if (point >= max)
            point = max;
        return point;
    }
}
