/*
 * Turns pointer input into serialized touch events and drives an on-screen cursor through
 * TcMouseManager. Mouse-source touch events, accepted only while the hover flag is on, move a
 * virtual touch point held as screen fractions in mMouseDown; each point change goes out as a
 * down, move or up string through the listener. Joystick axes and D-pad keys move the cursor
 * instead, through a main-thread Handler that repeats every 50 ms while an axis is non-zero. init
 * must run first: several methods use mMouseManager or screenDisplay without a null check.
 */
package com.privilin.hmcp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.device.input.manager.TcMouseManager;
import com.privilin.hmcp.listeners.ArmMouseModelListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.MotionEventUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmMouseModel {
    private static final String TAG = ArmMouseModel.class.getSimpleName();
    /**
     * Virtual touch point in screen fractions; every down, move and up event carries its
     * coordinates. processMouseMove shifts it and upAndResetMouse puts it back at (mMouseDownX,
     * mMouseDownY).
     */
    protected PointCoord mMouseDown = new PointCoord();
    private Context mContext;
    /**
     * Stays -1 until setInitMousePoint accepts a value, so resetDefaultPoint before that passes
     * -1, -1 to the manager.
     */
    private float mouseX = -1;
    private float mouseY = -1;
    /**
     * Raw axis position from the previous event, in pixels; the baseline for each per-event delta.
     */
    private float mLastMouseX, mLastMouseY;
    /**
     * Latest joystick values from processJoystickInput, read by moveMouse on every handler tick.
     */
    private float mRZ;
    private float mZ;
    // 触摸范围
    private float mMouseDownRX = 0.3f;
    private float mMouseDownRY = 0.2f;
    /**
     * Fixed fractional step applied on an axis whose raw position sits pinned at a screen edge.
     */
    private float edgeSpeed = 0.001f;
    /**
     * The raw 0..1 sensitivity is what the scene message reports; sensitivityMouseResult is the
     * multiplier on deltas. The default 0.6 gives 0.6 * 1.4 + 0.16 = 1.0, matching the initial
     * result.
     */
    private float sensitivityMouse = 0.6f;
    private float sensitivityMouseResult = 1.0f;
    /**
     * 标识操作状态
     */
    public final static int MOUSE_OPERATION_LOCKED = 0; // 触屏 锁定操作，用户点击按钮不做任何操作
    public final static int MOUSE_OPERATION_UNLOCKED = 1; // 屏幕移动 解锁，按钮、触屏有效

    /**
     * Filled by init and used by processMouseMove for edge tests and for dividing pixel deltas, so
     * it is null until init runs.
     */
    private Point screenDisplay;
    /**
     * 标识触摸的PointCoord点
     */
    protected float mMouseDownX = 0.6f;
    protected float mMouseDownY = 0.4f;
    // 鼠标控制状态 1：已按下 0：已抬起
    private int mAxisStatusMouse = 0;
    /**
     * 标识当前鼠标是lock 还是unlock 状态
     */
    private boolean isListenHover = false;
    private TcMouseManager mMouseManager;
    public static final int MSG_SHOW_MOUSE = 1;
    public static final int MSG_HIDE_MOUSE = 2;
    public static final int MSG_MOVE_MOUSE = 3;
    private ArmMouseModelListener listener;
    /**
     * Keeps processJoystickInput from starting a second repeating MSG_MOVE_MOUSE chain.
     */
    private boolean mMouseMoving;
    /**
     * Bound to the main looper, so cursor show, hide and move run on the main thread whichever
     * thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_MOUSE:
                    showMouse();
                    break;
                case MSG_HIDE_MOUSE:
                    hideMouse();
                    break;
                case MSG_MOVE_MOUSE:
                    moveMouse();
                    // The message re-posts itself, giving a 50 ms loop; only removeMessages in
                    // processJoystickInput ends it.
                    sendEmptyMessageDelayed(MSG_MOVE_MOUSE, 50);
                    break;
            }
        }

    };

    public ArmMouseModel(Context context) {
        this.mContext = context;
    }

    /**
     * 将view 加入父容器 进行布局显示
     *
     * @param parent
     */
    public void init(ViewGroup parent) {
        mMouseManager = new TcMouseManager();
        // The manager must exist before the setters and movers run. resetDefaultPoint,
        // rotateMouseView, processMouseMove(KeyEvent) and moveMouse do not null-check it.
        mMouseManager.init(parent, 0);
        mMouseManager.showMouseView();
        // After the view is shown, setShowMouse(false) is applied, so the cursor starts with
        // showing off until MSG_SHOW_MOUSE is handled.
        hideMouse();
        screenDisplay = new Point();
        ConfigUtil.getScreenSize(getContext(), screenDisplay);
    }


    /**
     * 处理鼠标触摸事件
     *
     * @param event
     * @return
     */
    public boolean onTouchEvent(MotionEvent event) {
        // 兼容移动端，只有更新鼠标状态
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE
                && isListenHover) {
            // 获取按下的按钮
            PointCoord fireCoord = getFireCoord();
            // A button state of 1 is MotionEvent.BUTTON_PRIMARY alone. With no fire coordinate, or
            // one whose keyCode is -2, the device notice (2, 1) is sent and a down goes to the
            // fire coordinate. For a null coordinate only the notice is sent, because
            // clickFireButton ignores null. A down with any other button state matches no branch
            // and returns false.
            if (event.getButtonState() == 1 && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                // 左键只触发开枪按键
                if (fireCoord == null || fireCoord.keyCode == -2) {
                    LogUtils.d(TAG, "==sendEventContent = 鼠标左键映射开火键---down");
                    sendInputDevice(2, 1);
                    clickFireButton(MotionEvent.ACTION_DOWN, fireCoord);
                    // 只返回当前鼠标左键按下的点位置
                } else {
                    LogUtils.d(TAG, "==sendEventContent = 自定义开火键 down");
                }
                return true;
            } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                // Mirrors the down branch but sends no device notice.
                if (fireCoord == null || fireCoord.keyCode == -2) {
                    LogUtils.d(TAG, "==sendEventContent = 鼠标左键映射开火键----up");
                    clickFireButton(MotionEvent.ACTION_UP, fireCoord);
                } else {
                    LogUtils.d(TAG, "==sendEventContent = 自定义开火键 up");
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Every move re-sends the device notice and is passed on with historyPos -1.
                sendInputDevice(2, 1);
                LogUtils.d(TAG, "==processMouseMove = left mouse----down move");
                processMouseMove(event, -1);
                return true;
            }
        }
        // Reached for non-mouse sources, while not listening, or for unmatched actions, leaving
        // the event to the caller.
        return false;

    }

    /**
     * 设置鼠标初始位置
     *
     * @param mouseXP 鼠标x轴
     * @param mouseYP 鼠标y轴
     * @return
     */
    public boolean setInitMousePoint(float mouseXP, float mouseYP) {
        // Values outside 0..1 are rejected and the stored point is kept; 0 and 1 themselves are
        // accepted.
        if (mouseXP < 0 || mouseYP < 0 || mouseXP > 1 || mouseYP > 1) {
            return false;
        }
        this.mouseX = mouseXP;
        this.mouseY = mouseYP;
        return true;
    }

    /**
     * 设置鼠标图标
     *
     * @param mouseIconPath 图标地址
     * @param mouseType     图标类型
     */
    public void setMouseIcon(String mouseIconPath, int mouseType) {
        // Only icon types 0 and 1 are accepted; an empty path or another type is logged and
        // ignored.
        if (TextUtils.isEmpty(mouseIconPath) || (mouseType != 0 && mouseType != 1)) {
            LogUtils.d("MouseIcon", "param invalid");
            return;
        }
        if (mMouseManager != null) {
            mMouseManager.setMouseIcon(mouseIconPath, mouseType);
        }
    }

    /**
     * 设置鼠标图标
     *
     * @param bitmap 图标 bitmap
     */
    public void setMouseBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.d("MouseBitmap", "param invalid");
            return;
        }
        if (mMouseManager != null) {
            mMouseManager.setMouseBitmap(bitmap);
        }
    }

    /**
     * 设置鼠标偏移位置 像素
     *
     * @param mouseOffSetX x轴
     * @param mouseOffSetY y轴
     */
    public void setMouseOffSet(int mouseOffSetX, int mouseOffSetY) {
        // Silently ignored before init, as are the other setters guarded this way.
        if (mMouseManager != null) {
            mMouseManager.setMouseOffSet(mouseOffSetX, mouseOffSetY);
        }
    }

    /**
     * 设置鼠标偏移位置 比例
     *
     * @param mouseOffSetXRatio x轴比例 范围 -1<mouseOffSetXRatio<1
     * @param mouseOffSetYRatio y轴比例 范围 -1<mouseOffSetXRatio<1
     */
    public void setMouseOffSetRatio(float mouseOffSetXRatio, float mouseOffSetYRatio) {
        if (mMouseManager != null) {
            mMouseManager.setMouseOffSetRatio(mouseOffSetXRatio, mouseOffSetYRatio);
        }
    }

    public void resetDefaultPoint() {
        // No null check: init must have run.
        mMouseManager.setMousePoint(mouseX, mouseY);
    }


    public void processJoystickInput(float mZ, float mRZ) {
        this.mZ = mZ;
        this.mRZ = mRZ;
        LogUtils.d(TAG, "processJoystickInput mRZ ---" + this.mZ + ", " + this.mRZ);
        // Only exact zero on both axes stops the loop. Small non-zero values keep it running, but
        // moveMouse dispatches nothing while both axes are within ±0.1.
        if (ArmMouseModel.this.mZ == 0 && ArmMouseModel.this.mRZ == 0) {
            mMouseMoving = false;
            mHandler.removeMessages(MSG_MOVE_MOUSE);
        } else if (!mMouseMoving) {
            mMouseMoving = true;
            mHandler.sendEmptyMessage(MSG_MOVE_MOUSE);
        }
    }

    public void showMouseEvent() {
        // Posted rather than run directly, so the effect happens later on the main thread.
        mHandler.sendEmptyMessage(MSG_SHOW_MOUSE);
    }

    public void hideMouseEvent() {
        mHandler.sendEmptyMessage(MSG_HIDE_MOUSE);
    }

    /**
     * 旋转鼠标
     * 左右两侧镜像翻转
     *
     * @param isTurnLeft 左侧hand 为true 右侧为false
     */
    public void rotateMouseView(boolean isTurnLeft) {
        // No null check: init must have run.
        mMouseManager.getmMouseView().rotateMouseView(isTurnLeft);
    }

    /**
     * 清除F点
     */
    public void clearFPoint() {
        if (mMouseManager != null) {
            mMouseManager.clearFPoint();
        }
    }

    /**
     * 设置拖动移动步进距离
     *
     * @param progress step
     */
    public boolean setMouseMoveStep(int progress) {
        if (mMouseManager == null) {
            return false;
        }
        mMouseManager.setMouseMoveStep(progress);
        LogUtils.d(TAG, "progress step:" + progress);
        // progress / 10 goes to setSensitivityMouse, which ignores values outside 0..1. So 6 gives
        // sensitivity 0.6 and a multiplier of 1.0, while 15 changes only the manager's step and
        // still returns true.
        setSensitivityMouse((float) (progress * 1.0 / 10));
        return true;
    }


    /**
     * 键盘控制鼠标移动
     *
     * @param event 键盘点击事件
     * @return 始终返回true
     */
    public boolean processMouseMove(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
                // Only these keys are forwarded, with a null view; all other keys are still
                // reported as handled.
                mMouseManager.onclick(null, event);
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * 将鼠标移动换算为触摸移动事件并发送
     *
     * @param ev         event
     * @param historyPos history 序列
     */
    public void processMouseMove(MotionEvent ev, int historyPos) {
        InputDevice mInputDevice = ev.getDevice();
        // Without a device the axis values cannot be read, so the event is dropped.
        if (mInputDevice == null) {
            return;
        }
        // 创建移动事件
        if (mAxisStatusMouse != 1) {
            // The first event while lifted only opens a touch: a down at mMouseDown, with the raw
            // position kept as the baseline. No move is sent for this event.
            if (mMouseDown != null) {
                //1.手柄控制鼠标 按下
                sendMouseMotionEvent(MotionEvent.ACTION_DOWN,
                        new FPoint(mMouseDown.x, mMouseDown.y));
                mAxisStatusMouse = 1;
                mLastMouseX = ev.getX();
                mLastMouseY = ev.getY();
            }
            return;
        } else {
            // The centred axis values are treated as pixel positions: they are compared with 1 and
            // with screen size minus 1, and their deltas are divided by the screen size.
            float AXIS_X = MotionEventUtil.getCenteredAxis(ev, mInputDevice, MotionEvent.AXIS_X, historyPos);
            float AXIS_Y = MotionEventUtil.getCenteredAxis(ev, mInputDevice, MotionEvent.AXIS_Y, historyPos);
            LogUtils.d(TAG, "processMouseMove event AXIS_X:" + AXIS_X + " AXIS_Y:" + AXIS_Y + " last x: " + mLastMouseX + " last y: " + mLastMouseY + " mAxisStatusMouse:" + mAxisStatusMouse);
            float distance_x = AXIS_X - mLastMouseX;
            float distance_y = AXIS_Y - mLastMouseY;
            float mapX = 0;
            float mapY = 0;

            //边缘纠顶
            if (distance_x == 0) {
                // A zero x delta while x is within 1 px of the left or right edge means the
                // pointer is pinned, so a fixed edgeSpeed step keeps the touch sliding. On a
                // 1920-wide screen, x = 1919 satisfies 1919 >= 1919 and sets mapX = +0.001.
                if (AXIS_X <= 1) {
                    //往左
                    LogUtils.d(TAG, "left----------- axisX:" + AXIS_X + " axisY:" + AXIS_Y);
                    LogUtils.d(TAG, "left----------- speed to left:");
                    mapX = -edgeSpeed;
                }

                if (AXIS_X >= screenDisplay.x - 1) {
                    //往右
                    LogUtils.d(TAG, "right----------- axisX:" + AXIS_X + " axisY:" + AXIS_Y);
                    LogUtils.d(TAG, "right----------- speed to right:");
                    mapX = edgeSpeed;
                }
            }

            if (distance_y == 0) {
                // Same pinned-edge rule for y, against the screen height.
                if (AXIS_Y <= 1) {
                    //往上
                    LogUtils.d(TAG, "top----------- axisX:" + AXIS_X + " axisY:" + AXIS_Y);
                    LogUtils.d(TAG, "top----------- speed to  top:");
                    mapY = -edgeSpeed;
                }

                if (AXIS_Y >= screenDisplay.y - 1) {
                    //往下
                    LogUtils.d(TAG, "bottom----------- axisX:" + AXIS_X + " axisY:" + AXIS_Y);
                    LogUtils.d(TAG, "bottom----------- speed to  bottom:");
                    mapY = edgeSpeed;
                }
            }

            // The edge branch scales the edgeSpeed step, or the pixel delta on an axis without one.
            // The normal branch below divides the pixel delta by the screen size, so both end up in
            // the same normalized units as mMouseDown.
            if (Math.abs(mapX) > 0 || Math.abs(mapY) > 0) {
                // If mMouseDown has drifted out of the home box, the touch is lifted at its old
                // spot, reset to home and pressed again. The move below then continues from the
                // home point.
                if (!withinScope(AXIS_X, AXIS_Y)) {
                    upAndResetMouse();
                    //重新按下
                    sendMouseMotionEvent(MotionEvent.ACTION_DOWN, new FPoint(mMouseDown.x, mMouseDown.y));
                    mAxisStatusMouse = 1;
                }

                String format = String.format(Locale.ENGLISH, "mode map:%.4f:%.4f", mapX, mapY);
                LogUtils.d(TAG, "processMouseMove event format edge:" + format);
                // With mapX = 0.001 and a multiplier of 1.0, x grows by 0.001. If y has no edge
                // step, a 10 px y delta on a 1080-high screen adds about 0.00926.
                mMouseDown.x += (mapX != 0 ? mapX : distance_x / screenDisplay.x) * sensitivityMouseResult;
                mMouseDown.y += (mapY != 0 ? mapY : distance_y / screenDisplay.y) * sensitivityMouseResult;

                // 创建移动事件
                sendMouseMotionEvent(MotionEvent.ACTION_MOVE,
                        new FPoint(mMouseDown.x, mMouseDown.y));

                // The baseline is updated only after the move is sent, so the next delta is
                // measured from this event.
                mLastMouseX = AXIS_X;
                mLastMouseY = AXIS_Y;
            } else {
                //触摸滑动
                //不在当前区域
                if (!withinScope(AXIS_X, AXIS_Y)) {
                    upAndResetMouse();
                    //重新按下
                    sendMouseMotionEvent(MotionEvent.ACTION_DOWN, new FPoint(mMouseDown.x, mMouseDown.y));
                    mAxisStatusMouse = 1;
                }

                LogUtils.d(TAG, "processMouseMove event distance x:" + distance_x + " distance y:" + distance_y);
                // A 19.2 px x delta on a 1920-wide screen with a multiplier of 1.0 moves the point
                // by 0.01.
                float mapDx = (distance_x / screenDisplay.x) * sensitivityMouseResult;
                float mapDy = (distance_y / screenDisplay.y) * sensitivityMouseResult;
                String format = String.format(Locale.ENGLISH, "mode map:%.4f:%.4f", mapDx, mapDy);
                LogUtils.d(TAG, "processMouseMove event format:" + format);
                mMouseDown.x += mapDx;
                mMouseDown.y += mapDy;

                // 创建移动事件
                sendMouseMotionEvent(MotionEvent.ACTION_MOVE,
                        new FPoint(mMouseDown.x, mMouseDown.y));

                mLastMouseX = AXIS_X;
                mLastMouseY = AXIS_Y;
            }
        }


    }

    /**
     * 判断当前按下点是否仍在基准点附近的范围内
     *
     * @param inputX x
     * @param inputY y
     * @return true 在范围内
     */
    private boolean withinScope(float inputX, float inputY) {
        // Decides from mMouseDown alone; both bounds are strict, so x exactly 0.9 counts as
        // outside.
        if (mMouseDown.x > (mMouseDownX - mMouseDownRX) && mMouseDown.x < (mMouseDownX + mMouseDownRX)) {
            if (mMouseDown.y > (mMouseDownY - mMouseDownRY) && mMouseDown.y < (mMouseDownY + mMouseDownRY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切换鼠标锁定/解锁状态，并发送情景消息
     */
    public void clickSightBeadButton() {
        // 鼠标 强制抬起
        if (isListenHover && mAxisStatusMouse == 1) {
            // A forced up is sent only when a touch is open while listening, so toggling never
            // emits a stray up from the lifted state.
            upAndResetMouse();
        }
        // 锁定或解锁
        isListenHover = !isListenHover;
        // Sent after the flip, so the message reports the new operation mode.
        sendSceneUSBMouseMessage();
        LogUtils.d(TAG, "clickSightbeadButton isListenHover " + isListenHover);
    }


    public void upAndResetMouse() {
        // Sends an up even when no touch is open, because setUnlockMode and onStop call this
        // unconditionally. Clearing the flag makes the next processMouseMove start with a down.
        sendMouseMotionEvent(MotionEvent.ACTION_UP,
                new FPoint(mMouseDown.x, mMouseDown.y));
        // 鼠标重置到原点
        mMouseDown.x = mMouseDownX;
        mMouseDown.y = mMouseDownY;
        mAxisStatusMouse = 0;
    }

    /**
     * 获取当前鼠标操作模式
     */
    public int getMouseOperation() {
        return isListenHover ? MOUSE_OPERATION_UNLOCKED : MOUSE_OPERATION_LOCKED;
    }

    public void onFirstFrameArrival() {
        // Presses at the current mMouseDown and marks the touch open, so the following mouse moves
        // go straight to move handling.
        if (isListenHover) {
            //第一次初始化的时候 按下
            sendMouseMotionEvent(MotionEvent.ACTION_DOWN,
                    new FPoint(mMouseDown.x, mMouseDown.y));
            mAxisStatusMouse = 1;
        }
    }


    /**
     * 停止监听鼠标并抬起
     */
    public void setUnlockMode() {
        // Clears listening without sending a scene message, leaving getMouseOperation reporting
        // MOUSE_OPERATION_LOCKED.
        isListenHover = false;
        // 发松开,ACTION_UP事件
        upAndResetMouse();
    }


    public boolean isListenHover() {
        return isListenHover;
    }

    public void setSensitivityMouse(float progress) {
        //对进度异常值立即处理
        if (progress < 0 || progress > 1) {
            return;
        }
        sensitivityMouse = progress;
        // Maps 0..1 linearly to 0.16..1.56; for example 0.5 gives 0.86.
        sensitivityMouseResult = (float) (progress * 1.4 + 0.16);
        LogUtils.d(TAG, "sensitivityMouseResult:" + sensitivityMouseResult);
    }

    /**
     * 发送普通情景消息
     * 目前有鼠标灵敏度和操作模式
     */
    public void sendSceneUSBMouseMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys and the message name come from string resources. The payload holds the raw
            // sensitivity and the current operation mode, and it is dropped when no listener is
            // set.
            jsonObject.put(ResourceManager.getInstance().getString(R.string.privilin_hmcp_scene_usb_mouse_sensitivity), sensitivityMouse);
            jsonObject.put(ResourceManager.getInstance().getString(R.string.privilin_hmcp_scene_usb_mouse_operation_mode), getMouseOperation());
            if (listener != null) {
                listener.onSendSceneMessage(ResourceManager.getInstance().getString(R.string.privilin_hmcp_scene_usb_mouse_change), jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
        //页面stop 发送当前状态
        sendSceneUSBMouseMessage();
        isListenHover = false;
        // 发松开，ACTION_UP事件
        upAndResetMouse();
    }


    public void setListener(ArmMouseModelListener listener) {
        this.listener = listener;
    }

    private void showMouse() {
        if (mMouseManager != null) {
            mMouseManager.setShowMouse(true);
        }
    }

    private void hideMouse() {
        if (mMouseManager != null) {
            mMouseManager.setShowMouse(false);
        }
    }

    private void moveMouse() {
        // Speed is |axis| * 3 truncated to an int. mZ = 0.8 gives 2 steps right, while 0.25 passes
        // the 0.1 dead zone but dispatches a speed of 0. A positive mRZ moves the cursor down.
        int mZSpeed = (int) (Math.abs(mZ) * 3);
        int mRZSpeed = (int) (Math.abs(mRZ) * 3);
        if (mZ > 0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_RIGHT, mZSpeed);
        } else if (mZ < -0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_LEFT, mZSpeed);
        }
        if (mRZ > 0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_DOWN, mRZSpeed);
        } else if (mRZ < -0.1) {
            mMouseManager.dispatchKeyCodeToMouse(KeyEvent.KEYCODE_DPAD_UP, mRZSpeed);
        }
    }

    /**
     * 回调motion
     *
     * @param type 类型
     * @param fPoint 实际坐标 FPoint
     */
    protected void sendMouseMotionEvent(int type, FPoint fPoint) {
        // Serialized by MotionEventUtil and dropped when no listener is set.
        String sendEventContent = MotionEventUtil.getSendMotionEventContent(type, fPoint);
        LogUtils.d(TAG, "==sendEventContent = " + sendEventContent);
        if (listener != null) {
            listener.onSendMotionEventContent(type, sendEventContent);
        }
    }

    private void sendInputDevice(int inputDeviceButtonType, int number) {
        if (listener != null) {
            listener.onInputDeviceSend(inputDeviceButtonType, number);
        } else {
            // Without a listener the device notice is only logged.
            LogUtils.i(TAG, "sendInputDevice fail");
        }
    }

    private PointCoord getFireCoord() {
        if (listener != null) {
            // Returns null when there is no listener, which onTouchEvent treats like a keyCode of
            // -2.
            return listener.onGetFireCoord();
        } else {
            LogUtils.i(TAG, "getFireCoord fail");
        }
        return null;
    }

    private void clickFireButton(int type, PointCoord fireCoordIn) {
        LogUtils.d(TAG, "clickFireButton actionType" + type + " coord==null? " + (fireCoordIn == null));
        // A null coordinate sends nothing, so the default fire path depends on the listener
        // supplying a point.
        if (fireCoordIn == null) {
            return;
        }
        sendMouseMotionEvent(type, new FPoint(fireCoordIn.x, fireCoordIn.y));
    }


    private Context getContext() {
        return mContext;
    }

}
