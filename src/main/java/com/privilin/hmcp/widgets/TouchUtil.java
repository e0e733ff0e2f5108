package com.privilin.hmcp.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.HMInputOpData;
import com.privilin.hmcp.beans.JoyStickMappingConfig;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.TouchesMappingConfig;
import com.privilin.hmcp.beans.X86ScreenSlideConfig;
import com.privilin.hmcp.beans.X86TouchConfig;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.TouchMode;
import com.privilin.hmcp.model.MouseAnimateModel;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.rtc.widgets.RtcSurfaceViewRenderer;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ProtoBufUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.widgets.view.CircularProgressIndicatorView;
import com.privilin.hmcp.widgets.view.MouseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance holds per-view input state; Timer callbacks run on their own Timer threads and
 * Handler posts run on the main thread, and both read and write the same fields the touch handlers
 * use.
 */
public class TouchUtil {
    private static final String TAG = TouchUtil.class.getSimpleName();
    /**
     * Hold time before a resting finger in mouse mode (right-click mode off) presses the left
     * button; a lift before the timer fires is sent as a quick click instead.
     */
    private static final int DUEATION_LONG_PRESS_MS = 500;
    /**
     * Pixel tolerance per axis in mouse mode with right-click mode off: a finger that goes down at
     * (100,100) and reaches (106,100) is 6 px away, which cancels the pending long-press.
     */
    private static final int mDiscount = 5;

    private AbsIjkVideoView mBaseRtcVideoView;
    /**
     * TOUCH_MODE_NONE makes touchEvent ignore every event; setMouseMode replaces this value and
     * ignores null.
     */
    private TouchMode mTouchMode = Constants.DEFAULT_TOUCH_MODE;

    public JoyStickMappingConfig mJoyStickMappingConfig;
    public TouchesMappingConfig mTouchesMappingConfig;

    /**
     * Created lazily in sendJoystickRockerMapping, one for mouse-joystick mapping and one for
     * touch mapping, and reused for all later events.
     */
    private JoystickMappingHandler mJoystickMouseMappingHandler;
    private JoystickMappingHandler mJoystickTouchMappingHandler;

    private boolean mIsValidEvent = false;
    private boolean mIsHasMove;
    Runnable progressRunnable;
    private long tDownEventTime;

    /**
     * Multiplier from the point computed by calculatePoint to the cursor coordinates sent to the
     * stream; setInitPoint divides by it and pointsAdded falls back to a single move when it is 0.
     */
    private float mScale = (float) 1.0;
    private Bitmap mCursorBitmap;
    /**
     * Cursor position in view pixels; updateMouse draws the cursor view here minus the hot spot,
     * and checkCursorPosition clamps it to the render view.
     */
    private Point mLastPosition = new Point();
    private Point mTemLastPosition = new Point();
    /**
     * True sends cursor moves as absolute positions; false sends relative offsets through
     * sendRelMouseEvent and, in PC mouse mode, leads setPCMouseStyle to request pointer capture.
     */
    private boolean mCursorShowOrHide = true;
    private int mStartX;
    private int mStartY;
    private int mTempPositionX;
    private int mTempPositionY;
    private int mLastX = -1;
    private int mLastY = -1;
    private int mMoveX = 0;
    private int mMoveY = 0;
    /**
     * getSensitivityInternal returns mFunctionSensitivity while mUseSpecificSensitivity is set and
     * mOriginSensitivity otherwise; every touch and mouse offset is multiplied by that value.
     */
    private Float mOriginSensitivity = 1.0F;
    private Float mFunctionSensitivity = 1.0F;
    private boolean mUseSpecificSensitivity = false;
    /**
     * Used instead of the general sensitivity when a caller passes useBtnSensitivity, as
     * sendMouseFromVirMouse does; setBtnSensitivity keeps it within 0 to 2.
     */
    private float mBtnSensitivity = (float) 1.0;
    private GSSDK.OneInputOPData.PositionMode mCurPositionMode = GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE;
    /**
     * Running sum of every scaled offset sent by the absolute and relative move paths; it is sent
     * as the mouse position of each move and button message.
     */
    private Point mLastRelativePosition = new Point();
    private Point mTemLastRelativePosition = new Point();
    /**
     * Pending left-button press; null means none is pending or it has already fired, and the move
     * and lift logic reads that null as its signal.
     */
    private Timer mTimer = new Timer();
    /**
     * Pending arming of the long-press right click; cancelRightClickTimer sets it to null and
     * stops the progress animation.
     */
    private Timer rightClickTimer = new Timer();
    /**
     * Down point, down time and last processed point of the tracked finger; move deltas are taken
     * from lastX and lastY, and tap and hold checks use the down values.
     */
    private int downX = 0;
    private int downY = 0;
    private long downTime = 0;
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Offset from the cursor image's top-left to its click point, in pixels; it shifts the drawn
     * cursor view and becomes the pointer icon hot spot.
     */
    private float hotSpotX = 0;
    private float hotSpotY = 0;
    private GSSDK.GameCursor.CursorStyle mCursorStyle;
    private PointerIcon mPointerIcon;
    /**
     * Pointer entries collected across sendTouchEvent calls until one is called with needSend, so
     * a multi-touch move sends all fingers in one message.
     */
    private List<GSSDK.OneInputOPData.PointerProperties> pointerList = new ArrayList<>();
    /**
     * Indices into the current event of the first and second pointers not owned by a virtual
     * device, written by getBlankTouchFinger and read by the two-finger wheel code.
     */
    private int firstPointerIndex = -1;
    private int secondPointerIndex = -1;

    /**
     * Pointer id whose down landed outside the rendered video; its moves are ignored and its lift
     * sends nothing, then it is reset to -1.
     */
    private int errorPointID = -1;
    /**
     * Pointer id of the one finger driving the cursor, -1 when none; while one is tracked, other
     * fingers that go down are not tracked.
     */
    private int mSpaceAreaPointID = -1;

    /**
     * Cursor position in stream coordinates: calculatePoint times mScale after an absolute move,
     * or equal to mLastRelativePosition after a relative move; button messages reuse it.
     */
    private Point lastCursorPosition = new Point();
    /**
     * Mode of the last move, reused by button messages so a click is sent in the same mode as the
     * move before it.
     */
    protected GSSDK.OneInputOPData.PositionMode lastPositionMode = GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE;

    /**
     * A 1x1 ALPHA_8 bitmap used as an invisible cursor image and an invisible pointer icon.
     */
    private Bitmap mTransparentCursorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    /**
     * Mouse position sum used only by sendMouseMoveReal and sendMouseDeviceMove, kept apart from
     * mLastRelativePosition in the first of them.
     */
    private Point mMouseLastPosition = new Point();
    private Point mLastCursorPosition = new Point();
    /**
     * Last raw coordinates seen by sendMouseMoveReal, the gyroscope path and sendMouseDeviceMove;
     * all three take their deltas from these same two fields.
     */
    private int mMouseLastX = 0;
    private int mMouseLastY = 0;
    /**
     * Main-thread handler for the delayed screen-mode clicks and the split gyroscope steps;
     * clearDelayMessage removes everything posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Multiplier for captured physical mouse moves, applied only when the keyboard-mapper gamepad
     * is off; setPhysicalMouseViewOnSensitivity turns negatives into 0.
     */
    private float mPhysicalMouseViewOnSensitivity = 1.0F;

    /**
     * Drives the animated busy and working pointer icons; created on first need by
     * enablePointIconAnimate.
     */
    private MouseAnimateModel mouseAnimateModel;

    /**
     * The view must be set before any event or cursor call, since most methods dereference it
     * without a null check.
     */
    public void setView(AbsIjkVideoView videoView) {
        mBaseRtcVideoView = videoView;
    }


    /**
     * Touch settings: click delay, right-click durations, slide offsets and screen-slide limits.
     */
    private X86TouchConfig touchConfig;

    /**
     * A null argument stores a default X86TouchConfig, so after this call the touch paths can read
     * fields without a null check.
     */
    void setConfig(X86TouchConfig config) {
        if (config == null) {
            this.touchConfig = new X86TouchConfig();
        } else {
            this.touchConfig = config;
        }
    }

    /**
     * Read by sendMouseMove, the captured-pointer listener and the mapping handlers; null disables
     * mouse-to-gamepad mapping in those paths.
     */
    void setGamepadMappingConfig(JoyStickMappingConfig joyStickMappingConfig) {
        mJoyStickMappingConfig = joyStickMappingConfig;
    }

    void setTouchesMappingConfig(TouchesMappingConfig touchesMappingConfig) {
        mTouchesMappingConfig = touchesMappingConfig;
    }

    /**
     * Returns true only when the two-finger wheel path consumes a move; every other path returns
     * false, also in the screen-slide and mouse-slide modes, so callers still get the event.
     */
    boolean touchEvent(MotionEvent event) {
        LogUtils.d(TAG, "onHmTouchEvent event mouseMode=" + mTouchMode.name() + ";"
                + " showCursor " + mCursorShowOrHide + ";"
                + "action = " + event.getActionMasked() + "; "
                + "pointCount = " + event.getPointerCount() + "; "
                + "x=" + event.getX(event.getActionIndex())
                + "; y=" + event.getY(event.getActionIndex()));

        // In virtual-device edit mode no touch reaches the stream.
        if (mTouchMode == TouchMode.TOUCH_MODE_NONE || HmVirtualDeviceManager.editMode) {
            return false;
        }

        // Screen-slide and mouse-slide modes have their own handlers and skip everything below.
        if (mTouchMode == TouchMode.TOUCH_MODE_SCREEN_SLIDE) {
            return screenSlideTouchEvent(event);
        }

        if (mTouchMode == TouchMode.TOUCH_MODE_MOUSE_SLIDE) {
            return mouseSlideTouchEvent(event);
        }

        // For ACTION_MOVE getActionIndex is 0, so pointId is the first pointer's id; the move loop
        // reads ids per index instead.
        int pointId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();

        // Runs before the switch so a consumed two-finger move sends only wheel events and no
        // cursor move for the same event.
        if (processDoublePointerSlide(event)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointers already owned by a virtual device, as reported by
                // HmVirtualDeviceManager, are left to it.
                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }
                // Multi-touch forwards each new finger as its own touch point at once (needSend
                // true) with the current pointer count.
                if (mTouchMode == TouchMode.TOUCH_MODE_MULTIPLE) {
                    sendTouchEvent(GSSDK.OneInputOPData.InputOP.OP_TOUCH_POINT, (int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()), pointId, event.getPointerCount(), true);
                } else {
                    // Only the first free finger becomes the tracked one; later fingers are
                    // ignored here while it stays down.
                    if (mSpaceAreaPointID == -1) {
                        downX = (int) event.getX(event.getActionIndex());
                        downY = (int) event.getY(event.getActionIndex());
                        lastX = downX;
                        lastY = downY;
                        mSpaceAreaPointID = pointId;
                        downTime = SystemClock.uptimeMillis();
                        // A left press still pending from an earlier touch is dropped before this
                        // touch starts.
                        if (mTimer != null) {
                            cancelLeftClickTimer();
                        }
                        // Down points outside the rendered video area mark the pointer as
                        // errorPointID, so this touch produces no move or click.
                        if (checkPositionOk(downX, downY)) {
                            // Screen mode with a visible cursor jumps the cursor to the finger
                            // (realAbs, zero offset) and then presses the left button unless the
                            // event is a right mouse button press.
                            if (mTouchMode == TouchMode.TOUCH_MODE_SCREEN && mCursorShowOrHide) {
                                sendAbsMouseEvent(downX, downY, 0, 0, true, false);
                                if (!isRMouseClickEvent(event)) {
                                    // optionally delay the button press by the configured time
                                    if (touchConfig != null && touchConfig.touchScreenModeClickDelayTime > 0) {
                                        LogUtils.i(TAG, "mouse down event send delay in TOUCH_MODE_SCREEN" + ", delay: " + touchConfig.touchScreenModeClickDelayTime);
                                        handler.postDelayed(() -> sendLMouseClickEvent(true), touchConfig.touchScreenModeClickDelayTime);
                                    } else {
                                        LogUtils.i(TAG, "mouse down delay send normal in TOUCH_MODE_SCREEN");
                                        sendLMouseClickEvent(true);
                                    }

                                }

                            } else if (mTouchMode == TouchMode.TOUCH_MODE_MOUSE) {
                                // Mouse mode leaves the cursor where it is and only arms the
                                // long-press timers.
                                processTouchModeMouseDown(event);
                            }
                        } else {
                            errorPointID = pointId;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every pointer is visited; in multi-touch each one adds a touch entry and the
                // last index flushes the batch, e.g. three fingers send one OP_TOUCH_MOVE holding
                // three pointers.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int curX = (int) event.getX(i);
                    int curY = (int) event.getY(i);

                    if (mTouchMode == TouchMode.TOUCH_MODE_MULTIPLE) {
                        int moveId = event.getPointerId(i);
                        sendTouchEvent(GSSDK.OneInputOPData.InputOP.OP_TOUCH_MOVE, curX, curY, moveId, event.getPointerCount(), i == event.getPointerCount() - 1);

                    } else {
                        // In cursor modes only a non-virtual pointer that is the tracked finger,
                        // or the sole pointer of the event, moves the cursor.
                        if (!HmVirtualDeviceManager.get().isUsePointID(event.getPointerId(i)) && (event.getPointerId(i) == mSpaceAreaPointID || event.getPointerCount() <= 1)) {
                            if (errorPointID != event.getPointerId(i)) {

                                if (event.getPointerCount() == 1) {
                                    curX = (int) event.getX();
                                    curY = (int) event.getY();
                                }

                                // Delta from the last processed point, e.g. last (100,100) and now
                                // (112,95) gives (12,-5).
                                int x = curX - lastX;
                                int y = curY - lastY;

                                // May cancel pending click timers when the finger has moved too
                                // far from its down point.
                                processTouchModeMouseMove(event, curX, curY);
                                if (mCursorShowOrHide) {
                                    // Mouse mode moves the cursor by the delta from its own last
                                    // position like a trackpad; screen mode places it under the
                                    // finger.
                                    if (mTouchMode == TouchMode.TOUCH_MODE_MOUSE) {
                                        // while two fingers are sliding only wheel events are sent
                                        if (!isDoubleSliding) {
                                            sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, x, y, false, false);
                                        }

                                    } else {
                                        sendAbsMouseEvent(curX, curY, x, y, true, false);
                                    }
                                } else {
                                    // With the cursor hidden the same delta goes out as a relative
                                    // move.
                                    sendRelMouseEvent(curX - lastX, curY - lastY, false);
                                }
                                // Updated only for the finger that produced a move, so the next
                                // delta starts from here.
                                lastX = curX;
                                lastY = curY;
                            }
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Coordinates of the lifting pointer, used for the tap check below.
                int x = (int) event.getX(event.getActionIndex());
                int y = (int) event.getY(event.getActionIndex());
                // Multi-touch sends a lift as OP_TOUCH_CANCEL for that pointer id.
                if (mTouchMode == TouchMode.TOUCH_MODE_MULTIPLE) {
                    int cancelId = event.getPointerId(event.getActionIndex());
                    sendTouchEvent(GSSDK.OneInputOPData.InputOP.OP_TOUCH_CANCEL, x, y, cancelId, event.getPointerCount(), true);
                } else {
                    // Lifts of virtual-device pointers are left to the virtual device.
                    if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                        return false;
                    }
                    // Only the tracked finger's lift ends tracking and can click; lifts of other
                    // fingers return false without sending anything.
                    if (pointId == mSpaceAreaPointID) {
                        mSpaceAreaPointID = -1;
                        // A touch that began outside the video sends nothing on lift; both
                        // branches clear errorPointID.
                        if (pointId == errorPointID) {
                            errorPointID = -1;
                        } else {
                            errorPointID = -1;
                            // The left button is released only if the down path pressed it, that
                            // is in screen mode and not for a right mouse button event.
                            if (mTouchMode == TouchMode.TOUCH_MODE_SCREEN && !isRMouseClickEvent(event)) {
                                if (mCursorShowOrHide) {
                                    // optionally delay the button release by the configured time
                                    if (touchConfig != null && touchConfig.touchScreenModeClickDelayTime > 0) {
                                        LogUtils.i(TAG, "mouse up event send delay in TOUCH_MODE_SCREEN" + ", delay: " + touchConfig.touchScreenModeClickDelayTime);
                                        handler.postDelayed(() -> sendLMouseClickEvent(false), touchConfig.touchScreenModeClickDelayTime);
                                    } else {
                                        LogUtils.i(TAG, "mouse down delay send normal in TOUCH_MODE_SCREEN");
                                        sendLMouseClickEvent(false);
                                    }
                                } else {
                                    // With the cursor hidden, a tap is under 200 ms and under 5 px
                                    // per axis: down (300,400) and up (303,402) 150 ms later sends
                                    // a press and a release 20 ms apart.
                                    if (SystemClock.uptimeMillis() - downTime < 200 && Math.abs(x - downX) < 5 && Math.abs(y - downY) < 5) {
                                        sendDelayLMouseDownUp();
                                    }
                                }
                            } else {
                                // Mouse mode decides between click, release and right click from
                                // timing and the timer state.
                                if (mTouchMode == TouchMode.TOUCH_MODE_MOUSE) {
                                    processTouchModeMouseUp(event);
                                }
                            }
                        }

                    } else {
                        return false;
                    }
                }

                break;
        }

        return false;
    }


    /**
     * Positions of the two free fingers at the previous event; each move compares against these
     * and then overwrites them.
     */
    private float firstPointerX;
    private float firstPointerY;
    private float secondPointerX;
    private float secondPointerY;
    /**
     * While true, mouse-mode moves of the tracked finger send no cursor move, so a two-finger
     * slide only scrolls.
     */
    private boolean isDoubleSliding;


    // A vertical two-finger slide in mouse mode is sent as mouse wheel events.
    private boolean processDoublePointerSlide(MotionEvent event) {
        // Two-finger wheel scrolling is handled only in mouse mode.
        if (mTouchMode != TouchMode.TOUCH_MODE_MOUSE) {
            return false;
        }

        int pointId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }
                // When the second finger lands, both start points are taken from indices 0 and 1
                // of the event.
                if (event.getPointerCount() == 2) {
                    firstPointerX = event.getX(0);
                    firstPointerY = event.getY(0);
                    secondPointerX = event.getX(1);
                    secondPointerY = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Two or more free fingers cancel any pending left press and right-click arming,
                // so a two-finger gesture never turns into a hold click.
                if (getBlankTouchFinger(event) >= 2) {
                    cancelLeftClickTimer();
                    cancelRightClickTimer();
                }
                // With exactly two free fingers the move is consumed: wheel events may be sent and
                // touchEvent returns true without moving the cursor.
                if (getBlankTouchFinger(event) == 2) {
                    isDoubleSliding = true;

                    LogUtils.i(TAG, "doublePointerSlide===move" + event.getPointerCount());
                    // Keeps the indices within 0 and 1 when exactly two pointers are present,
                    // before getX and getY read them.
                    checkPointerIndex(event);

                    float firstDeltaX = event.getX(firstPointerIndex) - firstPointerX;
                    float firstDeltaY = event.getY(firstPointerIndex) - firstPointerY;
                    float secondDeltaX = event.getX(secondPointerIndex) - secondPointerX;
                    float secondDeltaY = event.getY(secondPointerIndex) - secondPointerY;

                    // A finger counts as vertical when it moved more in y than in x, e.g. (3,-9)
                    // is vertical.
                    boolean isFirstVertical = Math.abs(firstDeltaX) < Math.abs(firstDeltaY);
                    boolean isSecondVertical = Math.abs(secondDeltaX) < Math.abs(secondDeltaY);
                    // Both fingers down the screen pass -1, which sendMouseWheelEvent sends as
                    // wheel value 1; both up pass 1 and send -1; fingers moving apart send
                    // nothing.
                    if (isFirstVertical && isSecondVertical) {
                        if (firstDeltaY > 0 && secondDeltaY > 0) {
                            LogUtils.i(TAG, "doublePointerSlide===down slide");
                            if (mBaseRtcVideoView != null) {
                                sendMouseWheelEvent(-1);
                            }

                        } else if (firstDeltaY < 0 && secondDeltaY < 0) {
                            LogUtils.i(TAG, "doublePointerSlide===up slide");
                            if (mBaseRtcVideoView != null) {
                                sendMouseWheelEvent(1);
                            }
                        }
                    } else if (Math.abs(firstDeltaX) < 10.0F && Math.abs(firstDeltaY) < 10.0F && isSecondVertical) {
                        // first finger rests, second one slides

                        if (secondDeltaY > 0) {
                            if (mBaseRtcVideoView != null) {
                                sendMouseWheelEvent(-1);
                            }
                        } else if (secondDeltaY < 0) {
                            if (mBaseRtcVideoView != null) {
                                sendMouseWheelEvent(1);
                            }
                        }
                    } else if (Math.abs(secondDeltaX) < 10.0F && Math.abs(secondDeltaY) < 10.0F && isFirstVertical) {
                        // second finger rests, first one slides

                        if (firstDeltaY > 0) {
                            if (mBaseRtcVideoView != null) {
                                sendMouseWheelEvent(-1);
                            }
                        } else if (firstDeltaY < 0) {
                            if (mBaseRtcVideoView != null) {
                                sendMouseWheelEvent(1);
                            }
                        }

                    }

                    // The start points move to the current positions after every consumed move, so
                    // each wheel decision uses only the change since the previous event.
                    firstPointerX = event.getX(firstPointerIndex);
                    firstPointerY = event.getY(firstPointerIndex);
                    secondPointerX = event.getX(secondPointerIndex);
                    secondPointerY = event.getY(secondPointerIndex);
                    // Consumed: the cursor does not move for this event.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }

                // After one finger of two lifts, isDoubleSliding stays set for 400 ms, so moves of
                // the remaining finger in that time send no cursor move; a full lift or cancel
                // clears it at once.
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    mBaseRtcVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDoubleSliding = false;
                        }
                    }, 400);
                } else {
                    isDoubleSliding = false;
                }

                break;
        }
        return false;
    }

    private void checkPointerIndex(MotionEvent event) {
        // with exactly two pointers, only indices 0 and 1 are valid
        if (event.getPointerCount() == 2) {
            // Resets to 0 and 1 only when an index is 2 or more, e.g. an index kept from a
            // three-finger event.
            if (firstPointerIndex >= 2 || secondPointerIndex >= 2) {
                firstPointerIndex = 0;
                secondPointerIndex = 1;
            }
        }

    }

    /**
     * Wall-clock time of the last wheel event sent, used for throttling.
     */
    private long lastEventTime = 0;

    /**
     * Sends the negated direction; calls at 0, 50 and 120 ms send at 0 and 120 ms only, and each
     * send also cancels pending click timers.
     */
    private void sendMouseWheelEvent(int direction) {
        long curEventTime = System.currentTimeMillis();
        // at most one wheel event per 100 ms
        if (curEventTime - lastEventTime >= 100) {
            if (mBaseRtcVideoView != null) {
                // The sign is flipped here, so direction 1 (fingers up) is sent as wheel value -1.
                mBaseRtcVideoView.sendEvent(ProtoBufUtil.getMouseWheelData(-direction));
                cancelLeftClickTimer();
                cancelRightClickTimer();
            }
            lastEventTime = curEventTime;
        }
    }

    /**
     * The values kept in firstPointerIndex and secondPointerIndex are pointer indices in the event.
     * checkPointerIndex resets them to 0 and 1 when two pointers are down and an index is 2 or
     * more, so getX/getY get a valid index.
     */
    public int getBlankTouchFinger(MotionEvent event) {
        // Counts pointers not owned by a virtual device and records the indices of the first two;
        // with ids [virtual, free, free] it returns 2 with first 1 and second 2, and indices are
        // left unchanged when fewer are found.
        int count = event.getPointerCount();
        int blankPointerCount = 0;
        for (int i = 0; i < count; i++) {
            int id = event.getPointerId(i);
            if (!HmVirtualDeviceManager.get().isUsePointID(id)) {
                blankPointerCount++;
                if (blankPointerCount == 1) {
                    firstPointerIndex = i;
                } else if (blankPointerCount == 2) {
                    secondPointerIndex = i;
                }
            }
        }
        LogUtils.i(TAG, "doublePointerSlide===blankPointerCount" + blankPointerCount);
        return blankPointerCount;
    }

    /**
     * Set by the right-click timer once rightDownDuration has passed; the lift then turns into a
     * right click.
     */
    private boolean hasRMouseDown;
    /**
     * Set once the timer has sent a left press, so the lift must send the matching release.
     */
    private boolean hasMouseDown;

    /**
     * With right-click mode off, a left press follows after 500 ms; with it on, the right click
     * arms after rightDownDuration and the left press follows after leftDownDuration plus
     * rightDownDuration.
     */
    private void processTouchModeMouseDown(MotionEvent event) {
        // touchConfig is read without a null check, so setConfig must have been called before
        // mouse-mode touches.
        if (!touchConfig.isMouseSlideModeRClickModeOn) {
            hasMouseDown = false;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendLMouseClickEvent(true);
                    hasMouseDown = true;
                    mTimer = null;
                }
            }, DUEATION_LONG_PRESS_MS);
        } else {
            // E.g. rightDownDuration 500 and leftDownDuration 1000: the right click arms at 500 ms
            // and the left press is sent at 1500 ms if the finger is still down.
            hasMouseDown = false;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendLMouseClickEvent(true);
                    hasMouseDown = true;
                    mTimer = null;
                }
            }, touchConfig.leftDownDuration + touchConfig.rightDownDuration);

            // Arming starts the circular progress animation over the cursor, which lasts
            // leftDownDuration until the left press.
            rightClickTimer = new Timer();
            hasRMouseDown = false;
            rightClickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    hasRMouseDown = true;
                    startAnimator();

                }
            }, touchConfig.rightDownDuration);
        }
    }


    /**
     * Only the pending timers are affected here; the cursor move itself is sent by touchEvent.
     */
    private void processTouchModeMouseMove(MotionEvent event, int curX, int curY) {

        // Off mode uses the fixed 5 px tolerance and cancels only the left press.
        if (!touchConfig.isMouseSlideModeRClickModeOn) {
            if (mTouchMode == TouchMode.TOUCH_MODE_MOUSE && mTimer != null) {
                if (Math.abs(curX - downX) > mDiscount || Math.abs(curY - downY) > mDiscount) {
                    cancelLeftClickTimer();
                }
            }
        } else {
            // On mode uses downMaxDistance and cancels both timers, e.g. with 20 a finger 25 px
            // away can no longer hold-click.
            if (mTouchMode == TouchMode.TOUCH_MODE_MOUSE && rightClickTimer != null) {
                if (Math.abs(curX - downX) > touchConfig.downMaxDistance
                        || Math.abs(curY - downY) > touchConfig.downMaxDistance) {
                    cancelRightClickTimer();
                    cancelLeftClickTimer();
                }
            }
        }

    }


    /**
     * Picks the lift result from the timer state and the time since down.
     */
    private void processTouchModeMouseUp(MotionEvent event) {
        // Off mode: a pending timer means a short tap, sent as a quick click; a fired timer means
        // the button is held and is now released.
        if (!touchConfig.isMouseSlideModeRClickModeOn) {
            if (mTimer != null) {
                cancelLeftClickTimer();
                sendDelayLMouseDownUp();
            } else if (hasMouseDown) {

                sendLMouseClickEvent(false);
            }
        } else {
            LogUtils.i(TAG, "==touchModeSlide===SystemClock.uptimeMillis() - downTime=" + (SystemClock.uptimeMillis() - downTime));
            // On mode, e.g. rightDownDuration 500 and leftDownDuration 1000: a lift at 300 ms is a
            // left click, at 800 ms after arming a right click, and at 1600 ms it releases the
            // held left button.
            if (SystemClock.uptimeMillis() - downTime < touchConfig.rightDownDuration) {
                if (mTimer != null) {
                    cancelLeftClickTimer();
                    sendDelayLMouseDownUp();
                }
                cancelRightClickTimer();
            } else if (SystemClock.uptimeMillis() - downTime < touchConfig.leftDownDuration + touchConfig.rightDownDuration && hasRMouseDown) {
                // The lift fell in the right-click window: both timers stop and a right press and
                // release are sent.
                LogUtils.i(TAG, "==touchModeSlide=== right Click is up");
                cancelLeftClickTimer();
                cancelRightClickTimer();
                sendDelayRMouseDownUp();
            } else if (hasMouseDown) {
                // The hold reached the left press, which is now released.
                sendLMouseClickEvent(false);
            }
        }

    }

    /**
     * Cancel, purge and null together; null is what the move and lift logic treat as "no pending
     * press".
     */
    private void cancelLeftClickTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }


    /**
     * Also clears hasRMouseDown and stops the progress animation, but only starts the animation
     * stop when a timer object exists.
     */
    private void cancelRightClickTimer() {
        hasRMouseDown = false;
        if (rightClickTimer != null) {
            stopAnimator();
            rightClickTimer.cancel();
            rightClickTimer.purge();
            rightClickTimer = null;
        }
    }


    /**
     * Called from the Timer thread, so the overlay change is posted to the view's mHmcpHandler;
     * the animation lasts leftDownDuration, or 2000 ms without a config.
     */
    private void startAnimator() {
        if (mBaseRtcVideoView == null || mBaseRtcVideoView.mHmcpHandler == null) {
            return;
        }
        // Both views are read inside the posted runnable, so a cursor overlay removed in between
        // just skips the animation.
        mBaseRtcVideoView.mHmcpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseRtcVideoView.getCursorOverLay() == null) {
                    return;
                }
                mBaseRtcVideoView.getCursorOverLay().setShowProgress(true);
                mBaseRtcVideoView.getCursorOverLay().startAnimation(touchConfig == null ? 2000 : touchConfig.leftDownDuration);
            }
        });


    }


    /**
     * Cancels the animation, hides the progress ring and resets it to 0, posted the same way as
     * startAnimator.
     */
    private void stopAnimator() {
        if (mBaseRtcVideoView == null || mBaseRtcVideoView.mHmcpHandler == null) {
            return;
        }
        mBaseRtcVideoView.mHmcpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseRtcVideoView.getCursorOverLay() == null) {
                    return;
                }
                mBaseRtcVideoView.getCursorOverLay().cancelAnimation();
                mBaseRtcVideoView.getCursorOverLay().setShowProgress(false);
                mBaseRtcVideoView.getCursorOverLay().setProgress(0);
            }
        });

    }

    /**
     * True only on API 23 and above, for a mouse-source event whose button state is exactly
     * BUTTON_SECONDARY; right plus left pressed together gives false.
     */
    private boolean isRMouseClickEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        boolean isRightMouseButtonEvent = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isRightMouseButtonEvent = (event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
            isRightMouseButtonEvent = isRightMouseButtonEvent && (event.getButtonState() == MotionEvent.BUTTON_SECONDARY);

        }
        return isRightMouseButtonEvent;
    }

    /**
     * Accepts the down point only inside the screen minus fractional margins; a missing config,
     * slide config or view accepts every point.
     */
    private boolean checkScreenSlideTouchInBoundary(MotionEvent event) {
        if (this.touchConfig == null) return true;
        X86ScreenSlideConfig config = this.touchConfig.screenSlideConfig;
        if (config == null) return true;
        if (mBaseRtcVideoView == null) return true;
        int w = mBaseRtcVideoView.getScreenWidth();
        int h = mBaseRtcVideoView.getScreenHeight();
        float L = config.touchRangeL;
        float U = config.touchRangeU;
        float R = config.touchRangeR;
        float D = config.touchRangeD;

        // Margins outside 0 to 1 are ignored: with w 1000, h 600, L 0.1, U 0, R 0.2, D 0.5 the
        // rectangle is (100,0,800,300).
        int l = 0, t = 0, r = w, b = h;
        if (L >= 0 && L <= 1.0f) l = (int) (L * w);
        if (U >= 0 && U <= 1.0f) t = (int) (U * h);
        if (R >= 0 && R <= 1.0f) r = w - (int) (R * w);
        if (D >= 0 && D <= 1.0f) b = h - (int) (D * h);

        Rect rect = new Rect(l, t, r, b);
        int eventIdx = event.getActionIndex();
        return HmVirtualDeviceUtils.isInRect(event.getX(eventIdx), event.getY(eventIdx), rect);
    }

    /**
     * Screen-slide mode moves the cursor like a trackpad with no clicks at all; each move goes
     * through sendAbsMouseEvent, which splits long moves in this mode, and the method always
     * returns false.
     */
    boolean screenSlideTouchEvent(MotionEvent event) {
        int pointId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Touches starting in the margins are not tracked.
                if (!checkScreenSlideTouchInBoundary(event)) return false;

                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }

                // Only the first free finger is tracked; no down time or click timer is kept in
                // this mode.
                if (mSpaceAreaPointID == -1) {
                    downX = (int) event.getX(event.getActionIndex());
                    downY = (int) event.getY(event.getActionIndex());
                    lastX = downX;
                    lastY = downY;
                    mSpaceAreaPointID = pointId;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int curX = (int) event.getX(i);
                    int curY = (int) event.getY(i);

                    // Unlike touchEvent, a sole untracked pointer does not move the cursor here;
                    // only the tracked id does.
                    if (!HmVirtualDeviceManager.get().isUsePointID(event.getPointerId(i)) && (event.getPointerId(i) == mSpaceAreaPointID)) {
                        if (errorPointID != event.getPointerId(i)) {
                            int x = curX - lastX;
                            int y = curY - lastY;

                            sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, x, y, false, false);
                            lastX = curX;
                            lastY = curY;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }

                // The tracked finger's lift only ends tracking; the other branch clears
                // errorPointID the same way.
                if (pointId == mSpaceAreaPointID) {
                    mSpaceAreaPointID = -1;
                    if (pointId == errorPointID) {
                        errorPointID = -1;
                    } else {
                        errorPointID = -1;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Mouse-slide mode holds a left press after mouseSlideTouchTime and only starts moving the
     * cursor once the finger leaves the mouseSlideOffset square; always returns false.
     */
    boolean mouseSlideTouchEvent(MotionEvent event) {
        int pointId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }

                if (mSpaceAreaPointID == -1) {
                    downX = (int) event.getX(event.getActionIndex());
                    downY = (int) event.getY(event.getActionIndex());
                    lastX = downX;
                    lastY = downY;
                    mSpaceAreaPointID = pointId;
                    downTime = SystemClock.uptimeMillis();
                    if (mTimer != null) {
                        cancelLeftClickTimer();
                    }

                    // Outside the video area the pointer becomes errorPointID and no timer starts.
                    if (checkPositionOk(downX, downY)) {
                        LogUtils.d(TAG, "mouse slide mode: down [" + downX + "," + downY + "]");
                        hasMouseDown = false;
                        // The Timer thread sends the press and sets hasMouseDown, so the lift
                        // knows a release is owed.
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                sendLMouseClickEvent(true);
                                hasMouseDown = true;
                                mTimer = null;
                            }
                        }, touchConfig.mouseSlideTouchTime);
                    } else {
                        errorPointID = pointId;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int curX = (int) event.getX(i);
                    int curY = (int) event.getY(i);

                    if (!HmVirtualDeviceManager.get().isUsePointID(event.getPointerId(i)) && (event.getPointerId(i) == mSpaceAreaPointID)) {
                        if (errorPointID != event.getPointerId(i)) {
                            int x = curX - lastX;
                            int y = curY - lastY;

                            int offsetX = Math.abs(curX - downX);
                            int offsetY = Math.abs(curY - downY);
                            LogUtils.d(TAG, "mouse slide mode: moving [" + offsetX + "," + offsetY + "]");
                            // While the press timer is pending, moves inside the offset send
                            // nothing but still advance lastX and lastY, so that drift is dropped
                            // rather than added later.
                            if (mTimer != null) {
                                // E.g. with offset 20, a finger at 25 px from its down point
                                // cancels the press and the cursor starts moving from this event's
                                // delta.
                                if (offsetX >= touchConfig.mouseSlideOffset || offsetY >= touchConfig.mouseSlideOffset) {
                                    cancelLeftClickTimer();
                                    sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, x, y, false, false);
                                }
                            } else {
                                sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, x, y, false, false);
                            }
                            lastX = curX;
                            lastY = curY;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "mouse slide mode: down up cost " + (SystemClock.uptimeMillis() - downTime) + " ms");
                int x = (int) event.getX(event.getActionIndex());
                int y = (int) event.getY(event.getActionIndex());
                if (HmVirtualDeviceManager.get().isUsePointID(pointId)) {
                    return false;
                }
                // Only the tracked finger's lift acts; a lift of a pointer that began outside the
                // video sends nothing.
                if (pointId == mSpaceAreaPointID) {
                    mSpaceAreaPointID = -1;
                    if (pointId == errorPointID) {
                        errorPointID = -1;
                    } else {
                        errorPointID = -1;

                        int offsetX = Math.abs(x - downX);
                        int offsetY = Math.abs(y - downY);
                        LogUtils.d(TAG, "mouse slide mode: up [" + offsetX + "," + offsetY + "]");
                        // A lift near the down point with the timer still pending sends no click;
                        // after the hold press it sends the release.
                        if (offsetX < touchConfig.mouseSlideOffset && offsetY < touchConfig.mouseSlideOffset) {
                            LogUtils.d(TAG, "mouse slide mode: up point < offset");
                            if (mTimer != null) {
                                cancelLeftClickTimer();
                                LogUtils.d(TAG, "mouse slide mode: cancel timer and no up event to send");
                            } else if (hasMouseDown) {
                                LogUtils.d(TAG, "mouse slide mode: down send already, than send up event");
                                sendLMouseClickEvent(false);
                            }
                        } else {
                            LogUtils.d(TAG, "mouse slide: up point >= offset");
                            // A lift far from the down point with the timer still pending sends a
                            // quick click; after the hold press it sends the release.
                            if (mTimer != null) {
                                cancelLeftClickTimer();
                                sendDelayLMouseDownUp();
                            } else if (hasMouseDown) {
                                sendLMouseClickEvent(false);
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Which buttons the TV and backup paths last pressed, so a later lift releases the same
     * button; sendPhysicalMouseMove also stops relative moves while the left flag is set.
     */
    private boolean isTvLMouseDown;
    private boolean isTvRMouseDown;
    private boolean isTvMMouseDown;

    /**
     * Every touch presses the left button at the finger, moves drag the cursor, and lifts release
     * it; always returns false.
     */
    public boolean tvTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Placing the cursor first makes the press land at the touch point.
                isTvLMouseDown = true;

                downX = (int) event.getX(event.getActionIndex());
                downY = (int) event.getY(event.getActionIndex());
                lastX = downX;
                lastY = downY;
                downTime = SystemClock.uptimeMillis();
                sendAbsMouseEvent(downX, downY, 0, 0, true, false);
                sendLMouseClickEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the first pointer moves the cursor, whatever other fingers do.
                int curX = (int) event.getX(0);
                int curY = (int) event.getY(0);

                int x = curX - lastX;
                int y = curY - lastY;

                // The relative branch recomputes the same delta as x and y.
                if (mCursorShowOrHide) {
                    sendAbsMouseEvent(curX, curY, x, y, true, false);
                } else {
                    int relX = curX - lastX;
                    int relY = curY - lastY;
                    sendRelMouseEvent(relX, relY, false);
                }
                lastX = curX;
                lastY = curY;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // ACTION_CANCEL is not handled, so only UP and POINTER_UP release the left button.
                isTvLMouseDown = false;

                sendLMouseClickEvent(false);
                break;
        }
        return false;
    }

    /**
     * With the keyboard-mapper gamepad on, mouse motion goes to the joystick mapping only when a
     * mouse mapping is configured and is otherwise dropped; with it off the move is sent directly.
     */
    public void sendMouseMove(MotionEvent inputEvent) {
        if (JoyStickMappingManager.isKeyboardMapperGamepadEnable) {
            if (mJoyStickMappingConfig != null && mJoyStickMappingConfig.isMouseConfigured()) {
                sendJoystickRockerMapping(inputEvent, true);
            }
        } else {
            sendMouseMoveReal(inputEvent);
        }

    }

    /**
     * Hands the event to the joystick mapping handler for mouse or touch mapping.
     */
    public void sendJoystickRockerMapping(MotionEvent inputEvent, boolean isMouseJoyStickEvent) {

        // The handler is created on first use with the current view and configs and then reused
        // for every later event.
        if (isMouseJoyStickEvent) {
            if (mJoystickMouseMappingHandler == null) {
                mJoystickMouseMappingHandler = new JoystickMappingHandler(mBaseRtcVideoView, mJoyStickMappingConfig, mTouchesMappingConfig, true);
            }
            mJoystickMouseMappingHandler.handleJoystickMapping(inputEvent);
        } else {
            if (mJoystickTouchMappingHandler == null) {
                mJoystickTouchMappingHandler = new JoystickMappingHandler(mBaseRtcVideoView, mJoyStickMappingConfig, mTouchesMappingConfig, false);
            }
            mJoystickTouchMappingHandler.handleJoystickMapping(inputEvent);
        }
    }

    /**
     * Treats the event position as an absolute view coordinate: the cursor goes to it, and the
     * scaled delta from mMouseLastX and mMouseLastY is added to mMouseLastPosition, which is sent
     * as the mouse position.
     */
    public void sendMouseMoveReal(MotionEvent inputEvent) {
        int curX = (int) inputEvent.getX(0);
        int curY = (int) inputEvent.getY(0);
        LogUtils.d(TAG, "sendMouseMove curX:" + curX + ",curY:" + curY + ",mScale:" + mScale);
        // Stream-side cursor position, e.g. a calculatePoint result of (480,270) with mScale 2
        // gives (960,540).
        FPoint point = calculatePoint(curX, curY);
        mLastPosition.x = curX;
        mLastPosition.y = curY;
        mLastCursorPosition.x = (int) (point.x * mScale);
        mLastCursorPosition.y = (int) (point.y * mScale);
        LogUtils.d(TAG, "sendMouseMove point:" + point
                + ", mLastPosition :" + mLastPosition
                + ",mLastRelativePosition:" + mLastRelativePosition);
        // E.g. previous x 200 and current 210 with sensitivity 1.5 adds 15 to
        // mMouseLastPosition.x.
        int x = curX - mMouseLastX;
        int y = curY - mMouseLastY;
        LogUtils.d(TAG, "sendMouseMove offsetX:" + x + ",offsetY:" + y + ",mLastX:" + mLastX + ",mLastY:"
                + mLastY + ",mSensitivity:" + getSensitivityInternal());
        x = (int) (x * getSensitivityInternal());
        y = (int) (y * getSensitivityInternal());
        mMouseLastPosition.x += x;
        mMouseLastPosition.y += y;

        updateMouse();
        lastPositionMode = GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE;
        // Unlike sendAbsMouseEventOnce, this sends mMouseLastPosition rather than
        // mLastRelativePosition as the mouse position, and passes true as the last argument.
        mBaseRtcVideoView.sendMouse(mMouseLastPosition.x, mMouseLastPosition.y,
                mLastCursorPosition.x, mLastCursorPosition.y, GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE, GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV, GSSDK.OneInputOPData.InputState.OP_STATE_DEFAULT, true);
        LogUtils.d(TAG, "sendMouseMove : mMouseLastPosition=" + mMouseLastPosition.toString() + ";" + x + ";" + y);

        // Stored after sending so the next event's delta starts here; the gyroscope path and
        // sendMouseDeviceMove share these fields.
        mMouseLastX = curX;
        mMouseLastY = curY;
    }

    /**
     * Turns gyroscope positions into mouse offsets.
     *
     * @param curX         current x value
     * @param curY         current y value
     * @param needReverseX invert the x offset
     * @param needReverseY invert the y offset
     */
    public void sendMouseMoveGyroscope(int curX, int curY, boolean needReverseX, boolean needReverseY) {
        // Delta from the previous sample, scaled by sensitivity and then by the per-axis gyroscope
        // constants, optionally negated, then sent in steps; e.g. a 10-unit x change with
        // sensitivity 2 becomes 20 before the constant.
        LogUtils.d(TAG, "sendMouseMoveGyroscope curX:" + curX + ",curY:" + curY + ",mScale:" + mScale);
        int offsetX = curX - mMouseLastX;
        int offsetY = curY - mMouseLastY;
        LogUtils.d(TAG, "sendMouseMoveGyroscope offsetX:" + offsetX + ",offsetY:" + offsetY + ",mSensitivity:"
                + getSensitivityInternal());
        offsetX = (int) (offsetX * getSensitivityInternal());
        offsetY = (int) (offsetY * getSensitivityInternal());
        // The constant multiplies an already truncated int, so any fraction lost by the
        // sensitivity cast stays lost.
        offsetX = offsetX * Constants.CONFIG_GYROSCOPE_SENSOR_X_SENSITIVITY;
        offsetY = offsetY * Constants.CONFIG_GYROSCOPE_SENSOR_Y_SENSITIVITY;
        if (needReverseX) {
            offsetX = -offsetX;
        }
        if (needReverseY) {
            offsetY = -offsetY;
        }
        sendMouseMoveGyroscopeSplit(offsetX, offsetY);

        mMouseLastX = curX;
        mMouseLastY = curY;

    }


    /**
     * Splits a large gyroscope offset into steps of at most 100 per axis, posted 5 ms apart.
     *
     * @param offsetX total x offset
     * @param offsetY total y offset
     */
    private void sendMouseMoveGyroscopeSplit(int offsetX, int offsetY) {

        // Moves up to 100 per axis go out as one event; larger ones are spread out over time.
        int limitSplitMove = 100;

        int maxOffset = Math.max(Math.abs(offsetX), Math.abs(offsetY));

        if (maxOffset <= limitSplitMove) {
            sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, offsetX, offsetY, false, false);
            return;
        }

        // E.g. offsets (250,-40): the largest is 250, giving 3 steps.
        int splitCount = (int) Math.ceil((double) maxOffset / limitSplitMove);

        int offsetXPerStep = offsetX / splitCount;
        int offsetYPerStep = offsetY / splitCount;

        // Integer division truncates toward zero, so per step is (83,-13) and the remainder is
        // (1,-1); the last step sends (84,-14), and the steps add up to (250,-40).
        int remainingOffsetX = offsetX - (offsetXPerStep * splitCount);
        int remainingOffsetY = offsetY - (offsetYPerStep * splitCount);

        LogUtils.d(TAG, "sendMouseMoveGyroscopeSplit: totalOffset[" + offsetX + "," + offsetY + "], splitCount=" + splitCount + ", offsetPerStep[" + offsetXPerStep + "," + offsetYPerStep + "], remaining[" + remainingOffsetX + "," + remainingOffsetY + "]");

        int delayTimeMs = 5;

        // Steps are posted 0, 5, 10 ms apart on the main handler; clearDelayMessage drops any not
        // yet run.
        for (int i = 0; i < splitCount; i++) {
            final int stepIndex = i;
            // Each step reads mLastPosition when it runs, so it continues from where the previous
            // step left the cursor; sendAbsMouseEventOnce then scales the step by the current
            // sensitivity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int currentOffsetX = offsetXPerStep;
                    int currentOffsetY = offsetYPerStep;

                    // the last step also carries the remainder
                    if (stepIndex == splitCount - 1) {
                        currentOffsetX += remainingOffsetX;
                        currentOffsetY += remainingOffsetY;
                    }

                    sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, currentOffsetX, currentOffsetY, false, false);
                }
            }, i * delayTimeMs);
        }
    }

    /**
     * Removes only callbacks on this class's handler (delayed screen-mode clicks and gyroscope
     * steps); posts made through the view, such as the 20 ms releases, stay queued.
     */
    public void clearDelayMessage() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only in PC mouse mode; re-sends the stored position as an absolute move with zero offset.
     */
    public void moveToLastMousePoint() {
        if (mBaseRtcVideoView == null) {
            return;
        }
        if (!mBaseRtcVideoView.isPCMouseMode()) {
            return;
        }
        sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, 0, 0, true, false);
    }

    /**
     * Sends the cursor view's top-left corner, not the hot spot point, as the absolute position.
     */
    public void moveToCursorImageView() {
        if (mBaseRtcVideoView == null) {
            return;
        }

        // getCursorImageView is dereferenced without a null check here.
        sendAbsMouseEvent((int) mBaseRtcVideoView.getCursorImageView().getX(),
                (int) mBaseRtcVideoView.getCursorImageView().getY(), 0, 0, true, false);

    }

    /**
     * Converts a finger point to stream coordinates and buffers it; nothing is sent until a call
     * passes needSend.
     */
    private void sendTouchEvent(GSSDK.OneInputOPData.InputOP inputOp, int xPos, int yPos, int pointerID, int pointerCount, boolean needSend) {
        FPoint point = calculatePoint(xPos, yPos);
        mLastPosition.x = xPos;
        mLastPosition.y = yPos;
        LogUtils.d(TAG, "sendTouchEvent;action="
                + inputOp + ";x=" + xPos + ";y=" + yPos + ";pointID=" + pointerID
                + ";count=" + pointerCount + ";finalPoint=" + point.toString()
                + ";needSend=" + needSend + "; scale="+mScale);
        GSSDK.OneInputOPData.PointerProperties.Builder builder = GSSDK.OneInputOPData.PointerProperties.newBuilder();
        builder.setId(pointerID);
        builder.setType(GSSDK.OneInputOPData.PointerProperties.TouchDevice.TOOL_TYPE_FINGER);
        builder.setXPos((int) ((point.x * mScale)));
        builder.setYPos((int) ((point.y * mScale)));
        // mLastPosition also follows the finger, so the cursor view tracks the last touch even in
        // multi-touch mode.
        pointerList.add(builder.build());

        if (needSend) {
            mBaseRtcVideoView.sendEvent(ProtoBufUtil.getTouchData(pointerList, inputOp, pointerCount));
            // The buffer is emptied after each send so the next message starts fresh.
            pointerList.clear();
        }
    }

    /**
     * A press now and a release 20 ms later, posted through the view rather than the class
     * handler.
     */
    private void sendDelayLMouseDownUp() {
        sendLMouseClickEvent(true);
        mBaseRtcVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLMouseClickEvent(false);
            }
        }, 20);
    }

    private void sendDelayRMouseDownUp() {
        // When no offset has built up yet, an absolute move to the current position is sent first
        // so the right click carries a cursor position.
        if (mLastRelativePosition.x == 0 && mLastRelativePosition.y == 0) {
            sendAbsMouseEvent(mLastPosition.x, mLastPosition.y, 0, 0, true, false);
        }
        sendRMouseClickEvent(true);
        mBaseRtcVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendRMouseClickEvent(false);
            }
        }, 20);
    }


    /**
     * The bitmap is stored; updateMouse redraws, and the scaled copy used for the pointer icon is
     * made in setPCMouseStyle through getBitmap.
     */
    public void setCursorBitmap(Bitmap bitmap) {
        LogUtils.d(TAG, "setCursorBitmap");
        mCursorBitmap = bitmap;
        updateMouse();
    }


    /**
     * Checks the first pointer of the event.
     */
    private boolean checkPositionOk(MotionEvent event) {
        int curX = (int) event.getX();
        int curY = (int) event.getY();
        return checkPositionOk(curX, curY);
    }

    /**
     * Sends a left mouse button press or release.
     *
     * @param isDown true for press, false for release
     */
    public void sendLMouseClickEvent(boolean isDown) {
        // The press or release uses the last sent positions and mode, so it lands wherever the
        // previous move left the cursor; it is also called from Timer threads.
        LogUtils.d(TAG, "sendLMouseClickEvent=" + isDown);

        if (isDown) {
            mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                    lastCursorPosition.x, lastCursorPosition.y,
                    lastPositionMode, GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT,
                    GSSDK.OneInputOPData.InputState.OP_STATE_DOWN, false);
        } else {
            mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                    lastCursorPosition.x, lastCursorPosition.y,
                    lastPositionMode, GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT,
                    GSSDK.OneInputOPData.InputState.OP_STATE_UP, false);
        }
    }


    /**
     * Sends a right mouse button press or release.
     *
     * @param isDown true for press, false for release
     */
    public void sendRMouseClickEvent(boolean isDown) {
        // Same position rules as the left button; sendDelayRMouseDownUp is the caller that pairs
        // press and release.
        LogUtils.d(TAG, "sendRMouseClickEvent=" + isDown);

        if (isDown) {
            mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                    lastCursorPosition.x, lastCursorPosition.y, lastPositionMode,
                    GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT,
                    GSSDK.OneInputOPData.InputState.OP_STATE_DOWN, false);
        } else {
            mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                    lastCursorPosition.x, lastCursorPosition.y, lastPositionMode,
                    GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT,
                    GSSDK.OneInputOPData.InputState.OP_STATE_UP, false);
        }
    }

    /**
     * Only with the cursor hidden and no left button held; sends the position change as a relative
     * move.
     */
    public void sendPhysicalMouseMove(int curX, int curY) {
        // A lastX of -1000 marks "no previous sample", so the first call sends a zero move.
        if (!mCursorShowOrHide && !isTvLMouseDown) {
            int further = 40;

            int relX;
            int relY;

            if (lastX == -1000) {
                relX = 0;
                relY = 0;
            } else {
                relX = curX - lastX;
                relY = curY - lastY;
            }
            // at the left or right edge keep moving even without an offset
            if (curX <= 0 && relX == 0) {
                // At the left or right edge with no change, the move is pushed by width/40, e.g.
                // 48 px for a 1920 px view, so the cursor keeps moving past the edge.
                relX = -(mBaseRtcVideoView.getWidth() / further);
            } else if (curX >= mBaseRtcVideoView.getWidth() - 1 && relX == 0) {
                relX = mBaseRtcVideoView.getWidth() / further;
            }

            LogUtils.d(TAG, "sendPhysicalMouseMove  " + relX + "; " + relY);
            sendRelMouseEvent(relX, relY, false);

            lastX = curX;
            lastY = curY;
        }
    }

    public PointerIcon getCurPointerIcon() {
        return mPointerIcon;
    }


    /**
     * Keeps mLastPosition inside the render view, 5 px short of the right edge and 10 px short of
     * the bottom.
     */
    private void checkCursorPosition() {
        int startX = mBaseRtcVideoView.mRenderView.getView().getLeft();
        int startY = mBaseRtcVideoView.mRenderView.getView().getTop();

        int width = mBaseRtcVideoView.mRenderView.getView().getWidth();
        int height = mBaseRtcVideoView.mRenderView.getView().getHeight();

        int endX = startX + width;
        int endY = startY + height;
        // With the render view rotated 90 degrees, its box is centered with width and height
        // swapped: parent 2000x1200 and render view 1000x600 give x from 700 to 1295 and y from
        // 100 to 1090.
        if (mBaseRtcVideoView.mRenderView.getView().getRotation() == 90) {
            startX = (mBaseRtcVideoView.getWidth() - mBaseRtcVideoView.mRenderView.getView().getHeight()) / 2;
            startY = (mBaseRtcVideoView.getHeight() - mBaseRtcVideoView.mRenderView.getView().getWidth()) / 2;

            width = mBaseRtcVideoView.mRenderView.getView().getHeight();
            height = mBaseRtcVideoView.mRenderView.getView().getWidth();

            endX = startX + width;
            endY = startY + height;
        }

        if (mLastPosition.x <= startX) {
            mLastPosition.x = startX;
        } else if (mLastPosition.x >= endX - 5) {
            mLastPosition.x = endX - 5;
        }
        if (mLastPosition.y <= startY) {
            mLastPosition.y = startY;
        } else if (mLastPosition.y >= endY - 10) {
            mLastPosition.y = endY - 10;
        }
    }

    /*
     * offsetX, offsetY: offset relative to the absolute point (absX, absY)
     */
    public void sendAbsMouseEvent(int absX, int absY, int offsetX, int offsetY, boolean realAbs, boolean useBtnSensitivity) {

        // In screen-slide mode long moves are split by pointsAdded; every other mode sends one
        // move.
        if (mTouchMode == TouchMode.TOUCH_MODE_SCREEN_SLIDE) {
            pointsAdded(absX, absY, offsetX, offsetY, realAbs, useBtnSensitivity);
            return;
        }
        sendAbsMouseEventOnce(absX, absY, offsetX, offsetY, realAbs, useBtnSensitivity);
    }

    /**
     * Key into pointsAddedValue used when no game package name has been given.
     */
    private final String DEFAULT_GAME_PACKAGE_NAME = "default";
    private String curGamePackageName = DEFAULT_GAME_PACKAGE_NAME;

    /**
     * Empty names are ignored and the previous name stays in use.
     */
    public void updateCurGamePackageName(String gamePackageName) {
        LogUtils.d(TAG, "updateCurGamePackageName :" + gamePackageName);
        if (!TextUtils.isEmpty(gamePackageName)) {
            curGamePackageName = gamePackageName;
        }
    }


    // configured step distance for the current game, 0 when none
    private int getStandardCloudDistance() {

        // Reads the step distance for the current package from the screen-slide config; any
        // missing level gives 0, which turns splitting off.
        X86TouchConfig config = touchConfig;
        if (config == null) {
            LogUtils.d(TAG, "getStandardCloudDistance false: touchConfig is null");
            return 0;
        }
        X86ScreenSlideConfig screenSlideConfig = config.screenSlideConfig;
        if (screenSlideConfig == null) {
            LogUtils.d(TAG, "getStandardCloudDistance false: screenSlideConfig is null");
            return 0;
        }
        JSONObject pointsAddedValue = screenSlideConfig.pointsAddedValue;

        if (pointsAddedValue == null) {
            LogUtils.d(TAG, "getStandardCloudDistance: config.pointsAddedValue is null");
            return 0;
        }
        int standardCloudDistance = 0;

        // A value that getIntValue cannot read as an int throws, which is caught and gives 0.
        if (!TextUtils.isEmpty(curGamePackageName) && pointsAddedValue.containsKey(curGamePackageName)) {
            try {
                standardCloudDistance = pointsAddedValue.getIntValue(curGamePackageName);
            } catch (Exception e) {
                LogUtils.d(TAG, "getStandardCloudDistance json exception :" + e);
                standardCloudDistance = 0;
            }
        }

        return standardCloudDistance;
    }

    /*
     * Splits a move longer than the configured step distance into several moves.
     * offsetX, offsetY: offset relative to (absX, absY)
     */
    private void pointsAdded(int absX, int absY, int offsetX, int offsetY, boolean realAbs, boolean useBtnSensitivity) {

        // Without a positive step distance or with a scale of 0, the move goes out whole.
        int standardCloudDistance = getStandardCloudDistance();
        if (standardCloudDistance <= 0 || mScale == 0) {
            LogUtils.d(TAG, "pointsAdded : standardCloudDistance is invalid " + standardCloudDistance + " or mScale is invalid " + mScale);
            sendAbsMouseEventOnce(absX, absY, offsetX, offsetY, realAbs, useBtnSensitivity);
            return;
        }
        // Length of the offset in view pixels; centerVar turns the step distance from stream units
        // into view pixels.
        double distances = Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));
        double centerVar = standardCloudDistance / mScale;

        if (distances == 0 || centerVar == 0 || distances <= centerVar) {
            sendAbsMouseEventOnce(absX, absY, offsetX, offsetY, realAbs, useBtnSensitivity);
            return;
        }

        // E.g. step distance 20 and scale 2 give centerVar 10; an offset of (30,40) is 50 long, so
        // cnt is 5 and the unit vector is (0.6,0.8).
        int cnt = (int) (distances / centerVar);
        double singleDisX = offsetX / distances;
        double singleDisY = offsetY / distances;

        // The target is taken from the offset scaled by sensitivity, while the steps below advance
        // absX by unscaled offsets, so a leftover call is made only when those differ.
        final int totalX = (int) (offsetX * getSensitivityInternal());
        final int totalY = (int) (offsetY * getSensitivityInternal());
        final int targetX = absX + totalX;
        final int targetY = absY + totalY;

        LogUtils.d(TAG, "pointsAdded sendAbsMouseEvent : count:" + cnt + ", offsetX:" + totalX + ", offsetY:" + totalY);

        // Each step sends offset (6,8) in the example and then advances absX and absY; five steps
        // advance them by (30,40).
        for (int i = 1; i <= cnt; i++) {
            int ox = (int) (singleDisX * centerVar);
            int oy = (int) (singleDisY * centerVar);
            LogUtils.d(TAG, "pointsAdded sendAbsMouseEvent : , ox:" + ox + ", oy:" + oy);
            // realAbs is true, so each call places the cursor at the current absX and absY and
            // only adds the scaled step to the relative sum.
            sendAbsMouseEventOnce(absX, absY, ox, oy, true, useBtnSensitivity);
            absX += ox;
            absY += oy;
        }

        // With sensitivity 1 in the example the leftover is (0,0) and no extra call is made.
        int left_ox = targetX - absX;
        int left_oy = targetY - absY;
        if (left_ox != 0 || left_oy != 0) {
            LogUtils.d(TAG, "pointsAdded left : , leftX:" + left_ox + ", leftY:" + left_oy);
            sendAbsMouseEventOnce(targetX, targetY, left_ox, left_oy, true, useBtnSensitivity);
        }
    }

    /**
     * Sends one absolute move; realAbs true means absX and absY already are the cursor point,
     * false means the scaled offset is added to them.
     */
    private void sendAbsMouseEventOnce(int absX, int absY, int offsetX, int offsetY, boolean realAbs, boolean useBtnSensitivity) {
        LogUtils.d(TAG, "sendAbsMouseEventOnce : absX=" + absX + ";absY=" + absY + ";offsetX=" + offsetX + ";offsetY=" + offsetY + ";realAbs=" + realAbs);

        // The int cast truncates toward zero, e.g. offset (10,-4) with sensitivity 1.5 gives
        // (15,-6) and offset 1 with 0.5 gives 0.
        int value_x = useBtnSensitivity ? (int) (offsetX * mBtnSensitivity) : (int) (offsetX * getSensitivityInternal());
        int value_y = useBtnSensitivity ? (int) (offsetY * mBtnSensitivity) : (int) (offsetY * getSensitivityInternal());

        if (!realAbs) {
            absX += value_x;
            absY += value_y;
        }

        // View point to stream point: the render view's mapping times mScale.
        FPoint point = calculatePoint(absX, absY);
        mLastPosition.x = absX;
        mLastPosition.y = absY;
        // The relative sum grows by the scaled offset in both realAbs cases.
        mLastRelativePosition.x += value_x;
        mLastRelativePosition.y += value_y;
        lastCursorPosition.x = (int) (point.x * mScale);
        lastCursorPosition.y = (int) (point.y * mScale);

        updateMouse();
        lastPositionMode = GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE;
        // Sends the relative sum as the mouse position and the stream-side point as the cursor
        // position.
        mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                lastCursorPosition.x, lastCursorPosition.y,
                GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE,
                GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV,
                GSSDK.OneInputOPData.InputState.OP_STATE_DEFAULT, false);

        LogUtils.d(TAG, "sendAbsMouseEvent : mLastRelativePosition=" + mLastRelativePosition.toString() + ";" + value_x + ";" + value_y);

    }

    /**
     * Adds the scaled offset to the relative sum and sends it in relative mode; e.g. sensitivity
     * 0.5 turns offset (3,3) into (1,1) and offset (1,1) into nothing.
     */
    public void sendRelMouseEvent(int offsetX, int offsetY, boolean useBtnSensitivity) {
        int value_x = useBtnSensitivity ? (int) (offsetX * mBtnSensitivity) : (int) (offsetX * getSensitivityInternal());
        int value_y = useBtnSensitivity ? (int) (offsetY * mBtnSensitivity) : (int) (offsetY * getSensitivityInternal());

        mLastRelativePosition.x += value_x;
        mLastRelativePosition.y += value_y;
        // In relative mode the cursor position sent with later button events equals the relative
        // sum.
        lastCursorPosition.x = mLastRelativePosition.x;
        lastCursorPosition.y = mLastRelativePosition.y;

        lastPositionMode = GSSDK.OneInputOPData.PositionMode.RELATIVE_MODE;
        mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                mLastRelativePosition.x, mLastRelativePosition.y,
                GSSDK.OneInputOPData.PositionMode.RELATIVE_MODE, GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV,
                GSSDK.OneInputOPData.InputState.OP_STATE_DEFAULT, true);
        LogUtils.d(TAG, "sendRelMouseEvent : mLastRelativePosition=" + mLastRelativePosition.toString());

    }

    /**
     * Virtual mouse moves use the button sensitivity; the absolute path passes mLastPosition plus
     * the raw offset with realAbs false, so the scaled offset is added to that point as well.
     */
    public void sendMouseFromVirMouse(int offsetX, int offsetY) {
        if (mCursorShowOrHide) {
            sendAbsMouseEvent(mLastPosition.x + offsetX, mLastPosition.y + offsetY, offsetX, offsetY, false, true);
        } else {
            sendRelMouseEvent(offsetX, offsetY, true);
        }
    }

    /**
     * Inclusive bounds of the rendered video in view coordinates; without a render view every
     * point is rejected, so every down becomes errorPointID.
     */
    private boolean checkPositionOk(int curX, int curY) {
        int startX = 0;
        int startY = 0;

        int endX = 0;
        int endY = 0;

        if (mBaseRtcVideoView.mRenderView != null) {

            // Rotated by 90 degrees the box is centered and the view's width and height are
            // swapped, as in checkCursorPosition.
            if (mBaseRtcVideoView.mRenderView.getView().getRotation() == 90) {
                startX = (mBaseRtcVideoView.getWidth() - mBaseRtcVideoView.mRenderView.getView().getHeight()) / 2;
                startY = (mBaseRtcVideoView.getHeight() - mBaseRtcVideoView.mRenderView.getView().getWidth()) / 2;

                endX = startX + mBaseRtcVideoView.mRenderView.getView().getHeight();
                endY = startY + mBaseRtcVideoView.mRenderView.getView().getWidth();
            } else {
                startX = (int) mBaseRtcVideoView.mRenderView.getView().getX();
                startY = (int) mBaseRtcVideoView.mRenderView.getView().getY();

                endX = mBaseRtcVideoView.mRenderView.getView().getRight();
                endY = mBaseRtcVideoView.mRenderView.getView().getBottom();
            }

            LogUtils.d(TAG, "offsetX:" + startX
                    + ",offsetY: " + startY
                    + ", x:" + curX
                    + ", y:" + curY
                    + ";====" + endX
                    + ";" + endY);
            if (curX >= startX && curY >= startY
                    && curX <= endX && curY <= endY) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Used by every later coordinate conversion; setInitPoint divides by it, so 0 there gives
     * infinite coordinates before the int cast.
     */
    public void setScale(float scale) {
        LogUtils.d(TAG, "scale:" + scale);
        mScale = scale;
    }

    /**
     * Turns a stream point into a view point: divide by the scale, then add the render view's
     * offset; e.g. scale 2, point (400,300) and render view at (100,0) give (300,150).
     */
    public void setInitPoint(Point point) {
        LogUtils.d(TAG, "point = " + point.toString());
        int handledX = (int) (point.x / mScale);
        int handledY = (int) (point.y / mScale);

        int offsetX = (int) mBaseRtcVideoView.mRenderView.getView().getX();
        int offsetY = (int) mBaseRtcVideoView.mRenderView.getView().getY();

        mLastPosition = new Point(handledX + offsetX, handledY + offsetY);
        updateMouse();
    }

    /**
     * Updates the cursor hot spot.
     * @param x
     * @param y
     */
    public void updateHotSpot(float x, float y) {
        // Stored as given; setPCMouseStyle moves it inside the bitmap when it falls outside.
        hotSpotX = x;
        hotSpotY = y;
        updateMouse();
    }
    /**
     * Scales the cursor hot spot.
     * @param scale
     */
    public void updateHotSpotScale(float scale) {
        // Multiplies the current values, so repeated calls add up, e.g. two calls with 2 make the
        // hot spot four times its first value.
        hotSpotX *= scale;
        hotSpotY *= scale;
        updateMouse();
    }

    /**
     * Switches between absolute and relative sending and, through updateMouse, may show or hide
     * the cursor view and change pointer capture.
     */
    public void setIsShowMouse(boolean isShow) {
        LogUtils.d(TAG, "isShowMouse:" + isShow);
        mCursorShowOrHide = isShow;
        updateMouse();
    }

    /**
     * changeMouseStyle runs before the field is stored, so it works from the argument while
     * setPCMouseStyle inside it still logs the old style.
     */
    public void setCursorStyle(GSSDK.GameCursor.CursorStyle cursorStyle) {
        LogUtils.d(TAG, "cursorStyle = " + cursorStyle);
        changeMouseStyle(cursorStyle);
        mCursorStyle = cursorStyle;
        updateMouse();
    }

    public GSSDK.GameCursor.CursorStyle getCursorStyle() {
        return mCursorStyle;
    }

    /**
     * Reports the stored specific value even when it is not in use.
     */
    public float getFunctionSensitivity() {
        return mFunctionSensitivity;
    }

    /**
     * Negative values are rejected and the old value stays, unlike setSensitivity, which turns
     * them into 0.
     */
    public void setSpecificSensitivity(float sensitivity) {
        if (sensitivity >= 0.0F) {
            mFunctionSensitivity = sensitivity;
            LogUtils.d(TAG, "setSpecificSensitivity :" + mFunctionSensitivity);
        } else {
            LogUtils.d(TAG, "setSpecificSensitivity failed :" + sensitivity);
        }
    }

    /**
     * Only switches which of the two values getSensitivityInternal returns; neither stored value
     * changes.
     */
    public void useSpecificSensitivity(boolean isChecked) {
        if (isChecked) {
            mUseSpecificSensitivity = true;
            LogUtils.d(TAG, "useSpecificSensitivity isChecked is true :" + mFunctionSensitivity);
        } else {
            mUseSpecificSensitivity = false;
            LogUtils.d(TAG, "useSpecificSensitivity isChecked is false,resume :" + mOriginSensitivity);
        }
    }

    /**
     * Negative input becomes 0, which makes every scaled offset 0.
     */
    public void setSensitivity(float sensitivity) {
        LogUtils.d(TAG, "setSensitivity " + sensitivity);
        if (sensitivity < 0) {
            sensitivity = 0;
        }
        mOriginSensitivity = sensitivity;
    }

    /**
     * Returns the general value even while the specific one is in use.
     */
    float getSensitivity() {
        return mOriginSensitivity;
    }

    public float getUsingSensitivity() {
        return getSensitivityInternal();
    }


    /**
     * Sets the sensitivity used for captured physical mouse movement.
     *
     * @param sensitivity sensitivity value, negative values become 0
     */
    public void setPhysicalMouseViewOnSensitivity(float sensitivity) {
        // Takes effect on the next captured move.
        LogUtils.d(TAG, "setPhysicalMouseViewOnSensitivity" + sensitivity);
        if (sensitivity < 0) {
            sensitivity = 0;
        }
        mPhysicalMouseViewOnSensitivity = sensitivity;
    }

    /**
     * Kept within 0 to 2, e.g. 3.5 becomes 2 and -1 becomes 0.
     */
    public void setBtnSensitivity(float sensitivity) {
        LogUtils.d(TAG, "setBtnSensitivity" + sensitivity);
        if (sensitivity < 0) {
            sensitivity = 0;
        }
        if (sensitivity > 2) {
            sensitivity = 2;
        }
        mBtnSensitivity = sensitivity;
    }

    /**
     * Switches the touch mode; null is ignored.
     */
    public void setMouseMode(TouchMode touchMode) {

        // updateMouse follows because the mode decides cursor visibility, e.g. multi-touch hides
        // the cursor view.
        LogUtils.d(TAG, "setTouchMode: " + touchMode);

        if (touchMode == null)
            return;

        mTouchMode = touchMode;

        updateMouse();
    }

    /**
     * Asks the render view for its portrait or landscape value of the raw point and multiplies it
     * by the view's measured size.
     */
    private FPoint calculatePoint(int rawX, int rawY) {
        FPoint targetPoint = new FPoint();

        if (mBaseRtcVideoView.getScreenOrientation() == ScreenOrientation.PORTRAIT) {
            float x = mBaseRtcVideoView.mRenderView.getPortaitX(rawX, rawY);
            float y = mBaseRtcVideoView.mRenderView.getPortaitY(rawX, rawY);
            // For RtcSurfaceViewRenderer in portrait, x is multiplied by the measured height and y
            // by the measured width.
            if (mBaseRtcVideoView.mRenderView instanceof RtcSurfaceViewRenderer) {
                targetPoint.x = x * mBaseRtcVideoView.mRenderView.getView().getMeasuredHeight();
                targetPoint.y = y * mBaseRtcVideoView.mRenderView.getView().getMeasuredWidth();
            } else {
                targetPoint.x = x * mBaseRtcVideoView.mRenderView.getView().getMeasuredWidth();
                targetPoint.y = y * mBaseRtcVideoView.mRenderView.getView().getMeasuredHeight();
            }
        } else {
            float x = mBaseRtcVideoView.mRenderView.getLandscapeX(rawX, rawY);
            float y = mBaseRtcVideoView.mRenderView.getLandscapeY(rawX, rawY);
            targetPoint.x = x * mBaseRtcVideoView.mRenderView.getView().getMeasuredWidth();
            targetPoint.y = y * mBaseRtcVideoView.mRenderView.getView().getMeasuredHeight();
        }

        LogUtils.d(TAG, "mRenderView getMeasuredWidth:" + mBaseRtcVideoView.mRenderView.getView().getMeasuredWidth() + ",height:" + mBaseRtcVideoView.mRenderView.getView().getMeasuredHeight());
        LogUtils.d(TAG, "rawX = " + rawX + "; rawY = " + rawY + "; targetPoint = " + targetPoint.toString() + " ; orientation = " + mBaseRtcVideoView.getScreenOrientation());
        return targetPoint;
    }

    /**
     * Whether setPCMouseStyle last requested pointer capture; reported by
     * hasRequestPointerCapture.
     */
    private boolean hasRequestPointerCapture = false;

    /**
     * Clamps the cursor position, updates pointer style and capture, then places the cursor view
     * and the progress overlay.
     */
    public void updateMouse() {
        // Clamping happens before the null check, so mLastPosition is clamped even when there is
        // no cursor view.
        checkCursorPosition();
        MouseView cursorImageView = mBaseRtcVideoView.getCursorImageView();

        final boolean sysTouchMoveMode = mBaseRtcVideoView.isPCMouseMode();
        final boolean mIsAllowInput = mBaseRtcVideoView.hasOperatePermission();
        // The in-app cursor and system pointer are shown only with operate permission and a
        // visible cursor.
        boolean isUseSysMouse = mIsAllowInput && mCursorShowOrHide;

        if (cursorImageView == null) {
            return;
        }

        // No cursor style or multi-touch hides the cursor view but still updates the pointer icon.
        if (mCursorStyle == GSSDK.GameCursor.CursorStyle.CURSOR_NONE || mTouchMode == TouchMode.TOUCH_MODE_MULTIPLE) {
            cursorImageView.setVisibility(View.GONE);
            setPCMouseStyle(isUseSysMouse, mCursorStyle);
        } else {
            // A hidden cursor whose view is already gone only updates the pointer style and skips
            // placing.
            if (!isUseSysMouse && View.GONE == cursorImageView.getVisibility()) {
                setPCMouseStyle(isUseSysMouse, mCursorStyle);
                return;
            }

            // the in-app cursor is hidden in PC mouse mode unless the gamepad drives the mouse
            cursorImageView.setVisibility((isUseSysMouse && !(sysTouchMoveMode && !mBaseRtcVideoView.isGamePadToMouse()))
                    ? View.VISIBLE : View.GONE);
            setPCMouseStyle(isUseSysMouse, mCursorStyle);
            LogUtils.d(TAG, "lastPosition: " + mLastPosition);
            // The view's top-left is the cursor point minus the hot spot.
            cursorImageView.setX((mLastPosition.x - hotSpotX));
            cursorImageView.setY(mLastPosition.y - hotSpotY);


            CircularProgressIndicatorView cursorOverLay = mBaseRtcVideoView.getCursorOverLay();

            if (cursorOverLay == null) {
                return;
            }
            // The overlay is centered on the cursor view: cursor 32x32, overlay 64x64, position
            // (500,300) and hot spot (0,0) put the cursor at (500,300) and the overlay at
            // (484,284).
            float width = cursorImageView.getWidth();
            float height = cursorImageView.getHeight();
            float targetWidth = cursorOverLay.getWidth();
            float targetHeight = cursorOverLay.getHeight();

            float tarX = (mLastPosition.x - hotSpotX) - (targetWidth - width) / 2;
            float tarY = (mLastPosition.y - hotSpotY) - (targetHeight - height) / 2;
            cursorOverLay.setX(tarX);
            cursorOverLay.setY(tarY);
        }
    }


    /**
     * Sets the system pointer icon and pointer capture for PC mouse mode.
     *
     * @param isUseSysMouse
     * @param mCursorStyle
     */
    private void setPCMouseStyle(boolean isUseSysMouse, GSSDK.GameCursor.CursorStyle mCursorStyle) {

        // Outside PC mouse mode the icon is cleared and the animation stopped; no listener or
        // capture change happens.
        boolean sysTouchMoveMode = mBaseRtcVideoView.isPCMouseMode();

        LogUtils.d(TAG, "setPCMouseStyle-->setSysMouseMode:" + isUseSysMouse + ","
                + "mBaseRtcVideoView.isPCMouseMode():" + sysTouchMoveMode
                + ", mCursorStyle = " + this.mCursorStyle);

        if (!sysTouchMoveMode) {
            disablePointIconAnimate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PointerIcon voidIcon = null;
                mPointerIcon = voidIcon;
                mBaseRtcVideoView.setPointerIcon(voidIcon);
            }
            return;
        }

        // Everything below needs API 26 for PointerIcon.create and pointer capture; older versions
        // do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap bitmap = this.getBitmap();
            // Custom icons and capture need PC mouse mode and operate permission; otherwise the
            // default pointer comes back and capture is released.
            boolean useCustomMouseIcon = mBaseRtcVideoView.isPCMouseMode() && mBaseRtcVideoView.hasOperatePermission();

            if (useCustomMouseIcon) {
                // A shown cursor with a bitmap gets the custom icon; no bitmap falls through to
                // the invisible icon.
                boolean userSysMoveMouse = isUseSysMouse && bitmap != null;
                // CURSOR_NONE uses the invisible bitmap, so the icon exists but shows nothing.
                if (mCursorStyle == GSSDK.GameCursor.CursorStyle.CURSOR_NONE) {
                    bitmap = mTransparentCursorBitmap;
                }

                // Busy and working styles are animated; the icon is then set frame by frame from
                // the animation callback.
                if (userSysMoveMouse) {
                    if (isWorking(mCursorStyle) || isBusy(mCursorStyle)) {
                        LogUtils.d(TAG, "setPCMouseStyle-->is working or busy");
                        // animated cursors are set frame by frame from the animation callback
                        this.enablePointIconAnimate(mCursorStyle);
                    } else {
                        LogUtils.d(TAG, "setPCMouseStyle-->is normal");
                        this.disablePointIconAnimate();

                        // A hot spot outside the bitmap moves to the last pixel row or column and
                        // is recorded as an event, e.g. width 32 and hot spot 40 give 31.
                        if (isBadHotSpotX(bitmap, hotSpotX)) {
                            hotSpotX = getFixHotSpotX(bitmap);
                            reportErrorHotSpotX(bitmap, hotSpotX);
                        }
                        if (isBadHotSpotY(bitmap, hotSpotY)) {
                            hotSpotY = getFixHotSpotY(bitmap);
                            reportErrorHotSpotY(bitmap, hotSpotY);
                        }

                        // The icon is built from a scaled copy made by getBitmap on each call.
                        mPointerIcon = PointerIcon.create(bitmap, hotSpotX, hotSpotY);
                        mBaseRtcVideoView.setPointerIcon(mPointerIcon);
                    }
                } else {
                    this.disablePointIconAnimate();
                    // hide the system pointer with a transparent icon
                    mPointerIcon = PointerIcon.create(mTransparentCursorBitmap, 0f, 0f);
                    mBaseRtcVideoView.setPointerIcon(mPointerIcon);
                }
                LogUtils.d(TAG, "setPCMouseStyle useCustomMouseIcon:" + useCustomMouseIcon + ",isUseSysMouse:" + isUseSysMouse
                        + ",useScaleBitmap:" + userSysMoveMouse);
            } else {
                this.disablePointIconAnimate();
                mPointerIcon = null;
                mBaseRtcVideoView.setPointerIcon(null);
            }

            // A new listener is installed on every call; it only gets events while pointer capture
            // is active.
            mBaseRtcVideoView.setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                @Override
                public boolean onCapturedPointer(View view, MotionEvent event) {
                    // Without input permission, captured events are consumed and nothing is sent.
                    boolean allowInput = isAllowInput();
                    if (!allowInput) {
                        LogUtils.i(TAG, "not allow handle captured pointer motion event");
                        return true;
                    }

                    int action = event.getAction();
                    int actionButton = event.getActionButton();

                    // Only press and release of these five buttons become button messages; other
                    // actions carrying these buttons fall through to the move and scroll checks.
                    if (actionButton == MotionEvent.BUTTON_PRIMARY
                            || actionButton == MotionEvent.BUTTON_SECONDARY
                            || actionButton == MotionEvent.BUTTON_TERTIARY
                            || actionButton == MotionEvent.BUTTON_BACK
                            || actionButton == MotionEvent.BUTTON_FORWARD
                    ) {
                        // BUTTON_TERTIARY ends in the last branch and is sent as the middle
                        // button.
                        GSSDK.OneInputOPData.InputOP inputOP = actionButton == MotionEvent.BUTTON_PRIMARY
                                ? GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT
                                : actionButton == MotionEvent.BUTTON_SECONDARY ? GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT
                                : actionButton == MotionEvent.BUTTON_BACK ? GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_4
                                : actionButton == MotionEvent.BUTTON_FORWARD ? GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_5
                                : GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE;

                        // Anything other than press or release gives null, and nothing is sent for
                        // the button.
                        GSSDK.OneInputOPData.InputState inputState = action == MotionEvent.ACTION_BUTTON_PRESS
                                ? GSSDK.OneInputOPData.InputState.OP_STATE_DOWN
                                : action == MotionEvent.ACTION_BUTTON_RELEASE
                                ? GSSDK.OneInputOPData.InputState.OP_STATE_UP
                                : null;

                        // With the gamepad mapper on, the mapped key is sent and its result
                        // returned; otherwise the real button is sent and the event consumed.
                        if (inputState != null) {
                            // send the real button or its mapped gamepad key
                            if (JoyStickMappingManager.isKeyboardMapperGamepadEnable) {
                                String mappingButtonName = JoyStickMappingManager.getMouseMappingButtonName(event, mJoyStickMappingConfig);
                                return sendMouseButtonEventMapping(event, mappingButtonName);
                            } else {
                                sendMouseButtonEvent(inputOP, inputState);
                                return true;
                            }
                        }
                    }

                    // Captured moves carry relative motion, so the values below are deltas, not
                    // positions.
                    if (action == MotionEvent.ACTION_MOVE) {
                        float x, y;
                        // Listed devices turn the axes by 90 degrees: a raw (3,5) becomes (-5,3).
                        if (shouldUseReversePointerCapture()) {
                            x = -event.getRawY();
                            y = event.getRawX();
                        } else {
                            x = event.getRawX();
                            y = event.getRawY();
                        }

                        // Historical samples are added to the current one to get the whole motion
                        // of a batched event, e.g. (2,1) plus history (3,0) and (1,1) gives (6,2).
                        final int historySize = event.getHistorySize();

                        for (int i = 0; i < historySize; i++) {
                            float historicalX = 0;
                            float historicalY = 0;
                            if (shouldUseReversePointerCapture()) {
                                historicalX = -event.getHistoricalY(i);
                                historicalY = event.getHistoricalX(i);
                            } else {
                                historicalX = event.getHistoricalX(i);
                                historicalY = event.getHistoricalY(i);
                            }
                            x += historicalX;
                            y += historicalY;
                        }

                        // With the mapper on, the event goes to the joystick mapping; the summed x
                        // and y are not used there.
                        if (JoyStickMappingManager.isKeyboardMapperGamepadEnable) {
                            if (mJoyStickMappingConfig != null && mJoyStickMappingConfig.isMouseConfigured()) {
                                sendJoystickRockerMapping(event, true);
                            }

                        } else {
                            // The sum is scaled and truncated, e.g. 0.8 times (1,1) gives (0,0)
                            // and the move is dropped.
                            x = x * mPhysicalMouseViewOnSensitivity;
                            y = y * mPhysicalMouseViewOnSensitivity;

                            sendRelMouseEvent((int) x, (int) y, false);
                        }

                    }

                    if (action == MotionEvent.ACTION_SCROLL) {
                        // The vertical scroll value is truncated to int, so 0.5 sends 0 and -1.0
                        // sends -1; horizontal scroll is not sent.
                        int offset = (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        if (!JoyStickMappingManager.isKeyboardMapperGamepadEnable) {
                            mBaseRtcVideoView.sendEvent(ProtoBufUtil.getMouseWheelData(offset));
                        }
                    }


                    // The event counts as consumed only when the custom icon is in use and the
                    // cursor is shown.
                    if (useCustomMouseIcon && isUseSysMouse) {
                        return true;
                    }
                    return false;
                }

            });

            // Capture is requested only when a custom icon is allowed and the cursor is hidden, so
            // relative moves arrive through the listener; a shown cursor or no permission releases
            // it.
            if (useCustomMouseIcon) {
                if (!isUseSysMouse) {
                    this.mBaseRtcVideoView.requestPointerCapture();
                    hasRequestPointerCapture = true;
                } else {
                    this.mBaseRtcVideoView.releasePointerCapture();
                    hasRequestPointerCapture = false;
                }
            } else {
                this.mBaseRtcVideoView.releasePointerCapture();
                hasRequestPointerCapture = false;
            }

        }
    }

    /**
     * A new scaled copy at the view's cursor size on every call; null when there is no cursor
     * bitmap or no view.
     */
    private Bitmap getBitmap() {
        // Both checks are needed because the size comes from the view.
        if (mCursorBitmap != null && mBaseRtcVideoView != null) {
            return Bitmap.createScaledBitmap(mCursorBitmap, mBaseRtcVideoView.mCursorWidth, mBaseRtcVideoView.mCursorHeight, true);
        }
        return null;
    }

    /**
     * Backup button path: the cursor moves to the event point, then one button message is chosen
     * from the action and button state.
     */
    public boolean sendMouseButtonEventForBackup(MotionEvent event) {
        downX = (int) event.getX(event.getActionIndex());
        downY = (int) event.getY(event.getActionIndex());
        lastX = downX;
        lastY = downY;
        // Placing the cursor before the button makes the press land at the event point.
        sendAbsMouseEvent(downX, downY, 0, 0, true, false);
        int action = event.getActionMasked();
        Boolean isButtonDown = null;
        GSSDK.OneInputOPData.InputOP inputOP = null;
        Integer actionButton = null;
        int buttonState = event.getButtonState();
        switch (action) {
            case MotionEvent.ACTION_BUTTON_PRESS:
                isButtonDown = true;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                isButtonDown = true;
                // DOWN needs an exact single-button state: PRIMARY|SECONDARY together matches no
                // branch, all flags clear and the method returns false.
                if (buttonState == MotionEvent.BUTTON_PRIMARY) {
                    isTvLMouseDown = true;
                    isTvRMouseDown = false;
                    isTvMMouseDown = false;
                } else if (buttonState == MotionEvent.BUTTON_SECONDARY) {
                    isTvRMouseDown = true;
                    isTvLMouseDown = false;
                    isTvMMouseDown = false;
                } else if (buttonState == MotionEvent.BUTTON_TERTIARY) {
                    isTvMMouseDown = true;
                    isTvLMouseDown = false;
                    isTvRMouseDown = false;
                } else {
                    LogUtils.i(TAG, "sendMouseButtonEvent, its not mouse button event action: " + action);
                    isTvLMouseDown = false;
                    isTvRMouseDown = false;
                    isTvMMouseDown = false;
                }

                if (isTvLMouseDown) {
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT;
                } else if (isTvRMouseDown) {
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT;
                } else if (isTvMMouseDown) {
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE;
                } else {
                    LogUtils.i(TAG, "sendMouseButtonEvent, ACTION_DOWN fail, buttonState is not handle, buttonState = " + buttonState);
                    return false;
                }

                break;
            // BUTTON_PRESS and BUTTON_RELEASE choose no button here; on API 23 and above the
            // action button below supplies it, below that they return false.
            case MotionEvent.ACTION_BUTTON_RELEASE:
                isButtonDown = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                isButtonDown = false;

                // The release goes to the button remembered from the down, whatever the state says
                // now, and all flags clear after.
                if (isTvLMouseDown) {
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT;
                } else if (isTvRMouseDown) {
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT;
                } else if (isTvMMouseDown) {
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE;
                } else {
                    LogUtils.i(TAG, "sendMouseButtonEvent, ACTION_UP fail, buttonState is not handle, buttonState = " + buttonState);
                    return false;
                }

                isTvLMouseDown = false;
                isTvRMouseDown = false;
                isTvMMouseDown = false;

                break;
            default:
                break;
        }

        // The action button, when it is primary, secondary or tertiary, replaces the button chosen
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionButton = event.getActionButton();

            switch (actionButton) {
                case MotionEvent.BUTTON_PRIMARY:
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT;
                    break;
                case MotionEvent.BUTTON_SECONDARY:
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT;
                    break;
                case MotionEvent.BUTTON_TERTIARY:
                    inputOP = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE;
                    break;
            }
        }

        LogUtils.d(TAG, "sendMouseButtonEvent action:" + action + ", actionButton:" + actionButton + ", buttonState:" + buttonState);

        // Both values are needed; e.g. a hover move leaves isButtonDown null and nothing is sent.
        if (isButtonDown == null || inputOP == null) {
            LogUtils.d(TAG, "sendMouseButtonEvent fail, " + (isButtonDown == null ? "isButtonDown is null" : "inputOP is null"));
            return false;
        }
        return sendMouseButtonEvent(inputOP, isButtonDown ? GSSDK.OneInputOPData.InputState.OP_STATE_DOWN : GSSDK.OneInputOPData.InputState.OP_STATE_UP);

    }

    public void followSysMouse(MotionEvent event) {
        // With the mapper on, system mouse motion goes to the joystick mapping when configured;
        // otherwise the cursor jumps to the event point as an absolute move.
        if (JoyStickMappingManager.isKeyboardMapperGamepadEnable) {
            if (mJoyStickMappingConfig != null && mJoyStickMappingConfig.isMouseConfigured()) {
                sendJoystickRockerMapping(event, true);
            }
        } else {
            downX = (int) event.getX(event.getActionIndex());
            downY = (int) event.getY(event.getActionIndex());
            lastX = downX;
            lastY = downY;
            sendAbsMouseEvent(downX, downY, 0, 0, true, false);
        }
    }

    // mouse button input, either mapped to a gamepad key or sent as a real button
    public boolean sendMouseButtonEvent(MotionEvent inputEvent) {
        // Returns whether a message or mapped key was sent, so the caller can tell if the event
        // was used.
        LogUtils.d(TAG, "sendMouseButtonEvent inputEvent action:" + inputEvent.getAction());


        if (JoyStickMappingManager.isKeyboardMapperGamepadEnable) {
            String mappingButtonName = JoyStickMappingManager.getMouseMappingButtonName(inputEvent, mJoyStickMappingConfig);
            return sendMouseButtonEventMapping(inputEvent, mappingButtonName);

        } else {
            return sendMouseButtonEventReal(inputEvent);
        }
    }

    // mouse button input mapped to a gamepad key
    private boolean sendMouseButtonEventMapping(MotionEvent inputEvent, String buttonName) {

        // No mapped button name means nothing is sent and false is returned.
        if (TextUtils.isEmpty(buttonName)) {
            return false;
        }
        LogUtils.d(TAG, "sendMouseButtonEventMapping inputEvent action:" + inputEvent.getAction());

        // Down-type actions become key down and up-type actions become key up; any other action
        // returns false.
        int action = inputEvent.getActionMasked();
        Boolean isButtonDown = null;
        Integer actionButton = null;
        int buttonState = inputEvent.getButtonState();
        switch (action) {
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                isButtonDown = true;

                break;
            case MotionEvent.ACTION_BUTTON_RELEASE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                isButtonDown = false;

                break;
            default:
                break;
        }
        LogUtils.d(TAG, "sendMouseButtonEventMapping action:" + action + ", actionButton:" + actionButton + ", buttonState:" + buttonState);

        if (isButtonDown == null) {
            return false;
        }

        int eventState = !isButtonDown ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN;

        // The view sends the mapped gamepad key and its result is returned.
        return mBaseRtcVideoView.sendGamePadDataMappingKey(buttonName, inputEvent, eventState);
    }


    // real mouse button input
    private boolean sendMouseButtonEventReal(MotionEvent inputEvent) {
        LogUtils.i(TAG, "sendMouseButtonEventReal: ");

        // The cursor jumps to the event point before any button is sent.
        downX = (int) inputEvent.getX(inputEvent.getActionIndex());
        downY = (int) inputEvent.getY(inputEvent.getActionIndex());
        lastX = downX;
        lastY = downY;
        sendAbsMouseEvent(downX, downY, 0, 0, true, false);
        int action = inputEvent.getActionMasked();
        int buttonState = inputEvent.getButtonState();
        // Press actions send a press for every button bit set in the state, including buttons
        // already down, e.g. a right press while left is held sends left again and right.
        switch (action) {
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.i(TAG, "sendMouseButtonEventReal, buttonState===: " + buttonState);

                boolean sendLeftDown = false;
                boolean sendRightDown = false;
                boolean sendMiddleDown = false;

                if ((buttonState & MotionEvent.BUTTON_PRIMARY) != 0) {
                    LogUtils.d(TAG, "sendMouseButtonEvent:InputOP = left, down");
                    sendLeftDown = sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT, GSSDK.OneInputOPData.InputState.OP_STATE_DOWN);
                    isTvLMouseDown = true;
                }

                if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) {
                    LogUtils.d(TAG, "sendMouseButtonEvent:InputOP = right, down");
                    sendRightDown = sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT, GSSDK.OneInputOPData.InputState.OP_STATE_DOWN);
                    isTvRMouseDown = true;
                }

                if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
                    LogUtils.d(TAG, "sendMouseButtonEvent:InputOP = middle, down");
                    sendMiddleDown = sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE, GSSDK.OneInputOPData.InputState.OP_STATE_DOWN);
                    isTvMMouseDown = true;
                }

                // True when at least one press was sent.
                return !sendLeftDown && !sendRightDown && !sendMiddleDown ? false : true;

            case MotionEvent.ACTION_BUTTON_RELEASE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.i(TAG, "sendMouseButtonEventReal, buttonState===: " + buttonState);

                boolean sendLeftUp = false;
                boolean sendRightUp = false;
                boolean sendMiddleUp = false;

                // Release actions send a release only for buttons that were remembered as down and
                // are now clear, e.g. state 1 after left+right releases right only.
                if ((buttonState & MotionEvent.BUTTON_PRIMARY) == 0 && isTvLMouseDown) {
                    LogUtils.d(TAG, "sendMouseButtonEvent:InputOP = left, up");
                    sendLeftUp = sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT, GSSDK.OneInputOPData.InputState.OP_STATE_UP);
                    isTvLMouseDown = false;
                }

                if ((buttonState & MotionEvent.BUTTON_SECONDARY) == 0 && isTvRMouseDown) {
                    LogUtils.d(TAG, "sendMouseButtonEvent:InputOP = right, up");
                    sendRightUp = sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT, GSSDK.OneInputOPData.InputState.OP_STATE_UP);
                    isTvRMouseDown = false;
                }

                if ((buttonState & MotionEvent.BUTTON_TERTIARY) == 0 && isTvMMouseDown) {
                    LogUtils.d(TAG, "sendMouseButtonEvent:InputOP = middle, up");
                    sendMiddleUp = sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE, GSSDK.OneInputOPData.InputState.OP_STATE_UP);
                    isTvMMouseDown = false;
                }

                // True when at least one release was sent.
                return !sendLeftUp && !sendRightUp && !sendMiddleUp ? false : true;

            default:
                break;
        }

        return false;
    }

    /**
     * Null op or state sends nothing and returns false; otherwise it sends one button message and
     * returns true.
     */
    public boolean sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP inputOP, GSSDK.OneInputOPData.InputState inputState) {
        if (inputOP == null) {
            LogUtils.d(TAG, "sendMouseButtonEvent fail: inputOp is null");
            return false;
        }
        if (inputState == null) {
            LogUtils.d(TAG, "sendMouseButtonEvent fail: inputState is null");
            return false;
        }

        LogUtils.d(TAG, "sendMouseButtonEvent: PositionMode = " + lastPositionMode + ", InputOP = " + inputOP + ", InputState = " + inputState);

        updateMouse();

        // When the gamepad drives the mouse, the cursor position sent is the view-pixel position
        // rather than the stream-side value.
        if (mBaseRtcVideoView != null && mBaseRtcVideoView.mIsGamepadToMouse) {
            lastCursorPosition.x = mLastPosition.x;
            lastCursorPosition.y = mLastPosition.y;
        }

        // Mouse position and mode come from the last move, so the button message matches it.
        mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                lastCursorPosition.x, lastCursorPosition.y, lastPositionMode, inputOP, inputState, false);


        return true;
    }

    /**
     * Like sendMouseMoveReal, but the scaled delta also goes into mLastRelativePosition, and
     * mLastPosition and lastPositionMode stay unchanged.
     */
    public void sendMouseDeviceMove(MotionEvent deviceInputEvent) {
        int curX = (int) deviceInputEvent.getX(0);
        int curY = (int) deviceInputEvent.getY(0);
        LogUtils.d(TAG, "sendMouseMove curX:" + curX + ",curY:" + curY + ",mScale:" + mScale);
        // Only the stream-side cursor position follows the event point.
        FPoint point = calculatePoint(curX, curY);
        lastCursorPosition.x = (int) (point.x * mScale);
        lastCursorPosition.y = (int) (point.y * mScale);

        LogUtils.d(TAG, "sendMouseMove point:" + point
                + ", mLastPosition :" + mLastPosition
                + ",mLastRelativePosition:" + mLastRelativePosition);
        // Delta from the previous sample of any source that shares mMouseLastX and mMouseLastY.
        int x = curX - mMouseLastX;
        int y = curY - mMouseLastY;
        LogUtils.d(TAG, "sendMouseMove offsetX:" + x + ",offsetY:" + y + ",mLastX:" + mLastX + ",mLastY:" + mLastY + ",mSensitivity:" + getSensitivityInternal());

        x = (int) (x * getSensitivityInternal());
        y = (int) (y * getSensitivityInternal());

        // Both sums grow by the same scaled delta, and mLastRelativePosition is sent as the mouse
        // position.
        mMouseLastPosition.x += x;
        mMouseLastPosition.y += y;
        mLastRelativePosition.x += x;
        mLastRelativePosition.y += y;

        updateMouse();
        // The log below prints mLastRelativePosition under the name mMouseLastPosition.
        mBaseRtcVideoView.sendMouse(mLastRelativePosition.x, mLastRelativePosition.y,
                lastCursorPosition.x, lastCursorPosition.y, GSSDK.OneInputOPData.PositionMode.ABSOLUTE_MODE, GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV, GSSDK.OneInputOPData.InputState.OP_STATE_DEFAULT, true);
        LogUtils.d(TAG, "sendMouseMove : mMouseLastPosition=" + mLastRelativePosition.toString() + ";" + x + ";" + y);

        mMouseLastX = curX;
        mMouseLastY = curY;
    }

    /**
     * Clamps the value to the range [0, joyMaxValue].
     *
     * @return
     */
    private float formatValue(float value, float joyMaxValue) {
        // E.g. -3 with max 100 gives 0 and 150 gives 100; values in between stay as they are.
        float curValue = value;

        if (curValue < 0) {
            curValue = 0;
        } else if (curValue >= joyMaxValue) {
            curValue = joyMaxValue;
        }

        return curValue;
    }

    /**
     * Returns the field itself, so callers see later changes until setInitPoint replaces the
     * object.
     */
    public Point getLastPosition() {
        return mLastPosition;
    }

    /**
     * Fills in missing mouse and cursor positions of custom mouse input data.
     *
     * @param list
     */
    public void wrapCustomInputOPData(ArrayList<HMInputOpData.HMOneInputOPData> list) {
        // Fills the list in place; null or empty lists and null entries are skipped.
        if (list == null || list.size() == 0) {
            return;
        }

        LogUtils.d(HmVirtualDeviceManager.TAG, "wrapCustomInputOPData :" + "mLastRelativePosition.x=" + mLastRelativePosition.x + ";" + "mLastRelativePosition.y=" + mLastRelativePosition.y + ";" + "lastCursorPosition.x=" + lastCursorPosition.x + ";" + "lastCursorPosition.y=" + lastCursorPosition.y);

        for (HMInputOpData.HMOneInputOPData data : list) {
            if (data == null) {
                continue;
            }
            // Only button and wheel operations get positions filled in, and only where they are
            // null; other operations are left as they are.
            switch (data.inputOp) {
                case HMOneInputOPData_InputOP_OpMouseButtonLeft:
                case HMOneInputOPData_InputOP_OpMouseButtonRight:
                case HMOneInputOPData_InputOP_OpMouseButtonMiddle:
                case HMOneInputOPData_InputOP_OpMouseWheel:

                    // Missing positions take the last sent mouse and cursor positions, so a custom
                    // click lands where the cursor is.
                    if (data.mousePosition == null) {
                        data.mousePosition = new Point();
                        data.mousePosition.x = mLastRelativePosition.x;
                        data.mousePosition.y = mLastRelativePosition.y;
                    }

                    if (data.cursorPosition == null) {
                        data.cursorPosition = new Point();
                        data.cursorPosition.x = lastCursorPosition.x;
                        data.cursorPosition.y = lastCursorPosition.y;
                    }

                    break;
            }
        }

    }

    /**
     * Computes where a direction key mapped to the mouse moves the point.
     *
     * @param currentPoint start point
     * @param xOffset      x direction multiplier
     * @param yOffset      y direction multiplier
     * @param vectorStartX start x of the movement vector
     * @param vectorStartY start y of the movement vector
     * @return the target point, or null when both offsets are 0
     */
    public static float[] getDirectionPoint(PointCoord currentPoint, int xOffset, int yOffset, float vectorStartX, float vectorStartY) {

        // Both multipliers 0 mean no direction, and null is returned.
        if (xOffset == 0 && yOffset == 0) {
            return null;
        }

        float nextX = 0.0f;
        float nextY = 0.0f;

        // Each pass overwrites the result, so only the last pass (i = 4) counts, with factor (0.05
        // + 0.12) × 4 = 0.68.
        for (int i = 1; i < 5; i++) {
            if (vectorStartX == 0.0f && vectorStartY == 0.0f) {
                // With no vector start: x 100, rx 50 and xOffset 1 give 100 + 50 × 0.68 = 134.
                nextX = currentPoint.x + xOffset * currentPoint.rx * (0.05f + 0.03f * i) * i;
                nextY = currentPoint.y + yOffset * currentPoint.ry * (0.05f + 0.03f * i) * i;

            } else {
                // Otherwise the offsets from TrackBallUtil are parsed as floats and the distance
                // from the vector start is scaled by the same factor.
                String[] strings = TrackBallUtil.getPCdistence(xOffset, yOffset);
                float xf = currentPoint.x + (Float.parseFloat(strings[0]) * currentPoint.rx) - vectorStartX;
                nextX = xf * (0.05f + 0.03f * i) * i + vectorStartX;
                nextY = ((currentPoint.y + (Float.parseFloat(strings[1]) * currentPoint.ry) - vectorStartY)) * (0.05f + 0.03f * i) * i + vectorStartY;
            }
        }

        return new float[]{nextX, nextY};


    }

    /**
     * Null gives NORMAL and CURSOR_NONE gives null, which updateSdkMouseStyle shows as the
     * invisible image.
     */
    private MouseView.MouseStyle getMouseStyle(GSSDK.GameCursor.CursorStyle cursorStyle) {
        if (cursorStyle == null) {
            return MouseView.MouseStyle.NORMAL;
        }
        switch (cursorStyle) {
            case CURSOR_NONE:
                return null;
            case CURSOR_WAIT:
                return MouseView.MouseStyle.BUSY;
            case CURSOR_APPSTARTING:
                return MouseView.MouseStyle.WORKING;
            default:
                return MouseView.MouseStyle.NORMAL;
        }
    }

    /**
     * Gamepad mode updates the in-app cursor and also the pointer icon in PC mode; otherwise PC
     * mode updates only the pointer icon and other modes only the in-app cursor.
     */
    public void changeMouseStyle(GSSDK.GameCursor.CursorStyle cursorStyle) {
        LogUtils.d(TAG, "changeMouseStyle: " + cursorStyle);
        boolean sysTouchMoveMode = mBaseRtcVideoView.isPCMouseMode();
        boolean isGamePadMode = mBaseRtcVideoView.isGamePadToMouse();
        boolean mIsAllowInput = mBaseRtcVideoView.hasOperatePermission();
        boolean isUseSysMouse = mIsAllowInput && mCursorShowOrHide;
        if (isGamePadMode) {
            updateSdkMouseStyle(cursorStyle);

            if (sysTouchMoveMode) {
                setPCMouseStyle(isUseSysMouse, cursorStyle);
            }
        } else {
            if (!sysTouchMoveMode) {
                updateSdkMouseStyle(cursorStyle);
            } else {
                setPCMouseStyle(isUseSysMouse, cursorStyle);
            }

        }
    }

    /**
     * Null style or no cursor view changes nothing.
     */
    private void updateSdkMouseStyle(GSSDK.GameCursor.CursorStyle cursorStyle) {
        if (cursorStyle == null) {
            LogUtils.d(TAG, "updateSdkMouseStyle: change mouse style fail: CursorStyle is null");
            return;
        }

        MouseView cursorImageView = mBaseRtcVideoView.getCursorImageView();
        if (cursorImageView == null) {
            LogUtils.d(TAG, "updateSdkMouseStyle: change mouse style fail: MouseView is null");
            return;
        }
        MouseView.MouseStyle mouseStyle = getMouseStyle(cursorStyle);
        // No style, as for CURSOR_NONE, shows the invisible bitmap with the normal style.
        if (mouseStyle == null) {
            LogUtils.d(TAG, "updateSdkMouseStyle: change mouse style fail: MouseStyle is null and set normal style");
            cursorImageView.setMouseStyle(MouseView.MouseStyle.NORMAL);
            cursorImageView.setImageDrawable(new BitmapDrawable(cursorImageView.getResources(), mTransparentCursorBitmap));
        } else {
            LogUtils.d(TAG, "updateSdkMouseStyle: change mouse style: " + mouseStyle);
            cursorImageView.setMouseStyle(mouseStyle);
            // Only the normal style gets the game's bitmap; busy and working images are left to
            // MouseView.
            if (mouseStyle == MouseView.MouseStyle.NORMAL && mCursorBitmap != null) {
                LogUtils.d(TAG, "updateSdkMouseStyle: set normal cursor bitmap");
                cursorImageView.setImageDrawable(new BitmapDrawable(cursorImageView.getResources(), mCursorBitmap));
            }
        }
    }

    /**
     * Only CURSOR_APPSTARTING and CURSOR_WAIT animate; any other style stops a running animation
     * and returns.
     */
    public void enablePointIconAnimate(GSSDK.GameCursor.CursorStyle cursorStyle) {
        LogUtils.d(TAG, "enablePointIconAnimate-->");
        MouseAnimateModel.MouseStyle mouseStyle = null;
        switch (cursorStyle) {

            case CURSOR_APPSTARTING:
                mouseStyle = MouseAnimateModel.MouseStyle.WORKING;
                break;
            case CURSOR_WAIT:
                mouseStyle = MouseAnimateModel.MouseStyle.BUSY;
                break;
        }

        if (mouseStyle == null) {
            if (this.mouseAnimateModel != null) {
                this.mouseAnimateModel.stop();
            }
            LogUtils.d(TAG, "enablePointIconAnimate-->onMouseFrame: mouse style: " + null);
            return;
        }

        LogUtils.d(TAG, "enablePointIconAnimate-->onMouseFrame: mouse style: " + mouseStyle);
        // The same style already running is not restarted, so repeated calls keep the frames
        // going.
        if (this.mouseAnimateModel != null && this.mouseAnimateModel.getMouseStyle() == mouseStyle) {
            LogUtils.d(TAG, "enablePointIconAnimate-->onMouseFrame: same mouse style");
            return;
        }
        if (this.mouseAnimateModel == null) {
            this.mouseAnimateModel = new MouseAnimateModel();
            // The listener is set once, when the model is created; each frame turns a drawable id
            // into a scaled pointer icon.
            this.mouseAnimateModel.setListener(new MouseAnimateModel.MouseAnimateListener() {
                @Override
                public void onMouseFrame(int res) {
                    LogUtils.d(TAG, "onMouseFrame: " + res);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Drawable drawable = getDrawable(res);
                        if (drawable == null) {
                            return;
                        }
                        // The frame drawable is cast to BitmapDrawable and scaled to the view's
                        // cursor size.
                        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), mBaseRtcVideoView.mCursorWidth, mBaseRtcVideoView.mCursorHeight, true);
                        if (isBadHotSpotX(bitmap, hotSpotX)) {
                            hotSpotX = getFixHotSpotX(bitmap);
                            reportErrorHotSpotX(bitmap, hotSpotX);
                        }
                        if (isBadHotSpotY(bitmap, hotSpotY)) {
                            hotSpotY = getFixHotSpotY(bitmap);
                            reportErrorHotSpotY(bitmap, hotSpotY);
                        }
                        mPointerIcon = PointerIcon.create(bitmap, hotSpotX, hotSpotY);
                        mBaseRtcVideoView.setPointerIcon(mPointerIcon);
                    }
                }
                // A missing resource is recorded as an error event and the frame is skipped.
                private Drawable getDrawable(int drawableId) {
                    Drawable drawable = null;
                    try {
                        // Below API 22 the one-argument getDrawable is used.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            drawable = ResourceManager.getInstance().getResources().getDrawable(drawableId);
                        } else {
                            drawable = ResourceManager.getInstance().getResources().getDrawable(drawableId, null);
                        }
                    } catch (Resources.NotFoundException e) {
                        CountlyUtil.recordErrorEvent(Log.getStackTraceString(e));
                    }
                    return drawable;
                }
            });
        }

        // Stop before start so a switch between busy and working begins from the first frame.
        this.mouseAnimateModel.stop();

        this.mouseAnimateModel.start(mouseStyle);
        LogUtils.d(TAG, "enablePointIconAnimate-->mouse anime start");
    }

    /**
     * Stops the animated pointer icon.
     */
    public void disablePointIconAnimate() {
        // Nothing to stop when the model was never created.
        if (this.mouseAnimateModel == null) {
            return;
        }
        this.mouseAnimateModel.stop();
        LogUtils.d(TAG, "disablePointIconAnimate-->mouse anime stop");
    }

    private boolean isWorking(GSSDK.GameCursor.CursorStyle cursorStyle) {
        return cursorStyle == GSSDK.GameCursor.CursorStyle.CURSOR_APPSTARTING;
    }

    private boolean isBusy(GSSDK.GameCursor.CursorStyle cursorStyle) {
        return cursorStyle == GSSDK.GameCursor.CursorStyle.CURSOR_WAIT;
    }


    /**
     * Valid hot spots lie from 0 up to but not including the width; a null bitmap always counts as
     * out of range.
     */
    private boolean isBadHotSpotX(Bitmap mouseShape, float hotSpotX) {
        if (mouseShape == null) return true;
        return hotSpotX < 0 || hotSpotX >= mouseShape.getWidth();
    }

    private boolean isBadHotSpotY(Bitmap mouseShape, float hotSpotY) {
        if (mouseShape == null) return true;
        return hotSpotY < 0 || hotSpotY >= mouseShape.getHeight();
    }

    /**
     * Moves the hot spot to the last column; a width of 0 gives max(-1, 0) = 0.
     */
    private float getFixHotSpotX(Bitmap mouseShape) {
        if (mouseShape == null) return 0;
        float newHotSpot = (float) (mouseShape.getWidth() - 1);
        return Math.max(newHotSpot, 0);
    }

    private float getFixHotSpotY(Bitmap mouseShape) {
        if (mouseShape == null) return 0;
        float newHotSpot = (float) (mouseShape.getHeight() - 1);
        return Math.max(newHotSpot, 0);
    }

    /**
     * Records the bitmap size and the new hot spot value as an event through CountlyUtil.
     */
    private void reportErrorHotSpotX(Bitmap mouseShape, float hotSpotX) {
        String reason = "";
        if (mouseShape == null) {
            reason = "cursor width = 0";
        } else {
            reason = "cursor width = " + mouseShape.getWidth();
        }
        CountlyUtil.recordEvent("13285", reason + ", hot spot X = " + hotSpotX);
    }

    private void reportErrorHotSpotY(Bitmap mouseShape, float hotSpotY) {
        String reason = "";
        if (mouseShape == null) {
            reason = "cursor height = 0";
        } else {
            reason = "cursor height = " + mouseShape.getHeight();
        }
        CountlyUtil.recordEvent("13285", reason + ", hot spot Y = " + hotSpotY);
    }

    /**
     * The single source of the sensitivity used in every move calculation.
     */
    private Float getSensitivityInternal() {
        if (mUseSpecificSensitivity) {
            return mFunctionSensitivity;
        } else {
            return mOriginSensitivity;
        }
    }

    /**
     * Without a view, input is allowed.
     */
    public boolean isAllowInput() {
        if (mBaseRtcVideoView == null) return true;
        return mBaseRtcVideoView.isAllowInput();
    }

    public boolean hasRequestPointerCapture() {
        return hasRequestPointerCapture;
    }

    /**
     * Devices whose captured mouse axes are turned by 90 degrees; filled by parseDeviceData and
     * read on each captured move.
     */
    private ArrayList<DeviceInfo> capturedPointerReverseDeviceInfo = new ArrayList<>();

    /**
     * Parses the list of devices that need reversed pointer capture axes.
     *
     * @param deviceData JSON array of [brand, model, display version] arrays
     */
    public void parseDeviceData(String deviceData) {
        // Empty input clears the list, so no device gets the turned axes.
        if (TextUtils.isEmpty(deviceData)) {
            LogUtils.w(TAG, "parseDeviceData: jsonString is null or empty");
            capturedPointerReverseDeviceInfo.clear();
            return;
        }

        // Input like [["b1","m1","v1"],["b2"]] gives two entries; the second has empty model and
        // version and matches every device of brand b2.
        try {
            // fastjson parses the string into nested string lists; a parse error clears the list
            // in the catch below.
            ArrayList<ArrayList<String>> deviceDataList = JSONObject.parseObject(deviceData, new TypeReference<ArrayList<ArrayList<String>>>() {
            });

            if (deviceDataList == null || deviceDataList.isEmpty()) {
                LogUtils.w(TAG, "parseDeviceData: parsed deviceData is null or empty");
                capturedPointerReverseDeviceInfo.clear();
                return;
            }

            // The list is replaced, not added to; entries from earlier calls are gone.
            capturedPointerReverseDeviceInfo.clear();

            for (int i = 0; i < deviceDataList.size(); i++) {
                ArrayList<String> deviceArray = deviceDataList.get(i);

                // Empty inner arrays and entries with an empty brand are skipped; other entries
                // are still added.
                if (deviceArray == null || deviceArray.isEmpty()) {
                    LogUtils.w(TAG, "parseDeviceData: invalid device info at index " + i + ", array is null or empty");
                    continue;
                }

                try {
                    String brand = deviceArray.get(0);
                    // Missing fields become empty strings, which match anything.
                    String model = deviceArray.size() > 1 ? deviceArray.get(1) : "";
                    String osVersion = deviceArray.size() > 2 ? deviceArray.get(2) : "";

                    if (TextUtils.isEmpty(brand)) {
                        LogUtils.w(TAG, "parseDeviceData: brand is empty at index " + i + ", skipping");
                        continue;
                    }

                    DeviceInfo deviceInfo = new DeviceInfo(brand, model, osVersion);
                    capturedPointerReverseDeviceInfo.add(deviceInfo);

                    LogUtils.d(TAG, "parseDeviceData: added device " + i + " - " + deviceInfo.toString() + " (elements: " + deviceArray.size() + ")");

                } catch (Exception e) {
                    LogUtils.e(TAG, "parseDeviceData: error creating DeviceInfo at index " + i, e);
                }
            }

            LogUtils.i(TAG, "parseDeviceData: successfully parsed and set " + capturedPointerReverseDeviceInfo.size() + " device entries to capturedPointerReverseDeviceInfo");

        } catch (Exception e) {
            // Any parse error leaves the list empty.
            LogUtils.e(TAG, "parseDeviceData: error parsing JSON string: " + deviceData, e);
            capturedPointerReverseDeviceInfo.clear();
        }
    }

    /**
     * Checks whether the current device is in the reversed pointer capture list.
     *
     * @return true if the current device matches an entry
     */
    public boolean shouldUseReversePointerCapture() {
        // Scans the list on every call, and the capture listener calls it for each move and each
        // historical sample.
        if (capturedPointerReverseDeviceInfo == null || capturedPointerReverseDeviceInfo.isEmpty()) {
            return false;
        }

        // The first matching entry decides; null entries are skipped.
        for (DeviceInfo predefinedDevice : capturedPointerReverseDeviceInfo) {
            if (predefinedDevice != null && predefinedDevice.matchesCurrentDevice()) {
                LogUtils.d(TAG, "shouldUseReversePointerCapture: current device matches " + predefinedDevice.toString());
                return true;
            }
        }

        return false;
    }

    /**
     * Device description with brand, model and system version.
     */
    public static class DeviceInfo {
        /**
         * Fields are trimmed and never null, so matching and equals can call methods on them
         * directly.
         */
        private String brand;        // compared with Build.BRAND
        private String model;        // compared with Build.MODEL
        private String osVersion;    // compared with Build.DISPLAY

        /**
         * @param brand     brand
         * @param model     model
         * @param osVersion system version
         */
        public DeviceInfo(String brand, String model, String osVersion) {
            // Null becomes "", which matchesCurrentDevice treats as "any".
            this.brand = brand != null ? brand.trim() : "";
            this.model = model != null ? model.trim() : "";
            this.osVersion = osVersion != null ? osVersion.trim() : "";
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getOsVersion() {
            return osVersion;
        }

        /**
         * Checks whether the current device matches; empty fields match anything.
         *
         * @return true if brand, model and version all match
         */
        public boolean matchesCurrentDevice() {
            // Compared with the platform's Build values.
            String currentBrand = Build.BRAND;
            String currentModel = Build.MODEL;
            String currentDisplay = Build.DISPLAY;

            // Empty fields match anything and others compare ignoring case: brand "x" with empty
            // model and version matches every device whose BRAND is "X" or "x".
            boolean brandMatch = brand.isEmpty() || brand.equalsIgnoreCase(currentBrand);
            boolean modelMatch = model.isEmpty() || model.equalsIgnoreCase(currentModel);
            boolean versionMatch = osVersion.isEmpty() || osVersion.equalsIgnoreCase(currentDisplay);

            return brandMatch && modelMatch && versionMatch;
        }

        @Override
        public String toString() {
            return "DeviceInfo{" + "brand='" + brand + '\'' + ", model='" + model + '\'' + ", osVersion='" + osVersion + '\'' + '}';
        }

        @Override
        public boolean equals(Object obj) {
            // Same class and identical trimmed fields; unlike matching, case counts here.
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            DeviceInfo that = (DeviceInfo) obj;
            return brand.equals(that.brand) && model.equals(that.model) && osVersion.equals(that.osVersion);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, so equal entries give equal hashes.
            int result = brand.hashCode();
            result = 31 * result + model.hashCode();
            result = 31 * result + osVersion.hashCode();
            return result;
        }
    }
}
