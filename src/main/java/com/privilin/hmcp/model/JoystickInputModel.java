/*
 * Turns gamepad axis motion and gamepad-style key calls into text event strings and simulated
 * touch or key events, and delivers all of them through a JoystickInputModelListener.
 * processJoystickInput(MotionEvent, int) reads six centred axes and passes them to the private
 * processJoystickInput, which branches on the listener's input type: type 2 forwards the left
 * stick as mouse input, type 4 maps sticks and hat onto touch points from EventMappingModel, and
 * types 1, 5 and 6 send gamePad text events or d-pad keys. sendGamepadKeyEvent feeds the same
 * paths from outside callers. Last-seen axis values, per-stick press states and the held hat point
 * persist between calls, so events must arrive in order; a TrackBallTask timer finishes a
 * left-stick release and a TrackBallRMoveThread drives continuous right-stick motion.
 */
package com.privilin.hmcp.model;

import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.JoystickInputModelListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.MotionEventUtil;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.Locale;

public class JoystickInputModel {
    private static final String TAG = JoystickInputModel.class.getSimpleName();
    /**
     * Key in the listener's down-event map for the hat; it is put while the hat is off centre and
     * removed when both hat axes return to 0.
     */
    public static final String GAME_PAD_EVENT_ABS = "gamePadABS";
    /**
     * Down-event map key for the left stick; the stored value is a MOVE_EVENT string with the left
     * stick zeroed and the right stick's current values kept.
     */
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    /**
     * Down-event map key for the right stick; the stored value zeroes the right stick and keeps
     * the left stick's current values.
     */
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    private JoystickInputModelListener listener;
    private EventMappingModel eventMappingModel;
    /**
     * Right-stick move thread while one is running in move mode; it is created by the first
     * sendTrackBallRMove(true) and set back to null by sendTrackBallRMove(false).
     */
    private TrackBallRMoveThread moveThread;
    /**
     * Hat touch point currently held down by the older mapping path in mappingProcessDpad, or null
     * when nothing is held.
     */
    private PointCoord mHatCoord = null;
    /**
     * Pending timer that lifts the left-stick touch after the stick returns to centre; a new
     * release cancels the old timer before starting another.
     */
    private TrackBallTask mTrackBallTask;
    private boolean mMouseMoving;
    /**
     * Values used: 0 means no touch, 1 means pressed and tracking, 2 means returned to centre with
     * the lift waiting on mTrackBallTask.
     */
    private int mAxisStatus = 0; //记录摇杆的状态
    /**
     * Set to 1 on deflection and 2 on release; it never goes back to 0, but 2 acts like 0 because
     * any value other than 1 counts as a fresh press.
     */
    private int mAxisStatusR = 0; //记录右侧摇杆的状态
    /**
     * 0 means no key is held; mappingProcessDpad lifts the held code before it presses a different
     * one.
     */
    private int pointCode = 0; //点按键传入的keycode，防止快速连续点按，上一个点击的没抬起，下一个的虽然传入，却只触发一次

    /**
     * Last values sent by processTrackball; a MOVE_EVENT goes out only when at least one of the
     * four differs from these.
     */
    private float mLastX = 0.0f;
    private float mLastY = 0.0f;
    private float mLastZ = 0.0f;
    private float mLastRZ = 0.0f;
    /**
     * Shared by the hat code for types 1, 5 and 6 and by processNoneCrossKey, so a hat value sent
     * through either path is not sent again through the other.
     */
    protected float mLastHatX = 0.0f;
    protected float mLastHatY = 0.0f;

    /**
     * Direction flags for type 5, so that a hat axis returning to exactly 0 releases the direction
     * that was pressed.
     */
    private boolean rightIsDown = false;
    private boolean leftIsDown = false;
    private boolean upIsDown = false;
    private boolean downIsDown = false;
    /**
     * historyPos is passed unchanged to MotionEventUtil.getCenteredAxis for every axis; an event
     * whose device is null is dropped before any state changes.
     */
    public void processJoystickInput(MotionEvent event, int historyPos) {
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }

        // Get joystick position.
        // Many game pads with two joysticks report the position of the second
        // joystick
        // using the Z and RZ axes so we also handle those.
        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X,
                historyPos);

        float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X,
                historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z,
                historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y,
                historyPos);
        float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y,
                historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ,
                historyPos);

        LogUtils.d(TAG, "sendtext processJoystickInput xHat:" + hatX + " yHat:" + hatY);
        // The argument order is x, hatX, z, y, hatY, rz, matching the private overload rather than
        // reading order.
        processJoystickInput(mInputDevice, x, hatX, z, y, hatY, rz);
    }

    /**
     * 对外 touchX_2P、touchY_2P 对应左摇杆的 x、y，touchX_1P、touchY_1P 对应右摇杆的 z、rz
     * 如果keyCode == 0则默认发送手柄消息，keyEvent.action则不起作用
     */
    public void sendGamepadKeyEvent(int keyCode, int keyEventAction,
                                    float touchX_1P, float touchY_1P,
                                    float touchX_2P, float touchY_2P) {
        LogUtils.d(TAG,"sendGamepadKeyEvent keyCode:" + keyCode + " actionType:" + keyEventAction
                + " touchX_1P:" + touchX_1P + " touchY_1P:" + " touchX_2P:" + touchX_2P + " touchY_2P:" + touchY_2P);
        // Set only on the non-cross-key path; a 0 from KeyMapUtil means there is no mapped code,
        // which selects the gamepad-number text format in the final else branch.
        int keyCodeToSend = 0;

        // A negative code is only logged; since it is not 0, execution still reaches the action
        // checks below.
        if (keyCode < 0) {
            LogUtils.d(TAG,"sendGamepadKeyEvent keyCode is invalid!");
        }

        //如果keyCode == 0则默认发送手柄消息
        if(keyCode == 0){
            // Each value is clamped to [-1, 1], so 1.7 becomes 1 and -3 becomes -1. Despite their
            // names, handY goes in as z and handZ as y, so the left stick is (touchX_2P,
            // touchY_2P) and the right is (touchX_1P, touchY_1P). Both hat arguments are 0, so any
            // hat deflection left by earlier axis input is reported as centred.
            float handX = checkRange(touchX_2P);
            float handY = checkRange(touchX_1P);
            float handZ = checkRange(touchY_2P);
            float handRZ = checkRange(touchY_1P);
            processJoystickInput(GamePadManager.getInstance().getmExternalDevice(), handX, 0f, handY, handZ, 0f, handRZ);

        } else if(keyEventAction == KeyEvent.ACTION_UP ||
                keyEventAction == KeyEvent.ACTION_DOWN){ //判断事件是按下还是抬起
            //十字键 通过识别再 做处理
            if(ButtonMappingUtil.isCrossKey(keyCode)) {// 十字按键

                // These four named codes set the hat values below; any other key that
                // ButtonMappingUtil counts as a cross key leaves both hatX and hatY at 0.
                final int cLeft = 995;
                final int cRight = 994;
                final int cTop = 997;
                final int cBottom = 996;

                float hatX = 0.0f;
                float hatY = 0.0f;
                switch (keyCode) {
                    case cLeft:
                        hatX = -1.0f;
                        break;
                    case cRight:
                        hatX = 1.0f;
                        break;
                    case cTop:
                        hatY = -1.0f;
                        break;
                    case cBottom:
                        hatY = 1.0f;
                        break;
                }

                // This path sends its press and lift straight to the mapped button point and does
                // not touch mHatCoord, so it stays independent of the hat state kept by
                // mappingProcessDpad.
                if (getInputType() == 4) {
                    if (TextUtils.isEmpty(getMappingVersion())) {
                        //非新版仅处理dpad touch
                        //处理dpad touch
                        ButtonMappings mCurrentButtonMappings = getCurrentButtonMappings();
                        if (mCurrentButtonMappings == null) {
                            LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                            return;
                        }
                        PointCoord newPoint;
                        // Example: cRight gives hatX 1, so buttonRight gets action 1 on
                        // ACTION_DOWN and action 2 on ACTION_UP; a null point is logged and
                        // skipped by sendMotionEvent.
                        if (hatX > 0.5) {
                            newPoint = mCurrentButtonMappings.buttonRight;
                            sendMotionEvent(getActionType(keyEventAction), newPoint);
                        } else if (hatX < -0.5) {
                            newPoint = mCurrentButtonMappings.buttonLeft;
                            sendMotionEvent(getActionType(keyEventAction), newPoint);
                        }
                        if (hatY > 0.5) {
                            newPoint = mCurrentButtonMappings.buttonDown;
                            sendMotionEvent(getActionType(keyEventAction), newPoint);

                        } else if (hatY < -0.5) {
                            newPoint = mCurrentButtonMappings.buttonUp;
                            sendMotionEvent(getActionType(keyEventAction), newPoint);
                        }
                    } else {
                        //新版处理dpad按键
                        processKey2(keyCode, getActionType(keyEventAction));
                    }

                } else if (getInputType() == 1) {
                    if (keyEventAction == KeyEvent.ACTION_DOWN) {
                        processNoneCrossKey(hatX, hatY, GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice()));
                    } else {
                        processNoneCrossKey(0f, 0f, GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice()));
                    }
                } else if (getInputType() == 5) {
                    // Type 5 hands the raw key event to the listener's d-pad handler without
                    // converting it to hat values.
                    processDpadKey(new KeyEvent(keyEventAction, keyCode));
                }
            } else { //非十字键 转换键值后发送
                keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                LogUtils.d(TAG,"sendGamepadKeyEvent keyCodeToSend:" + keyCodeToSend + " mCurrentInputMode:" + getInputType());
                //传入的是手柄键值
                if (getInputType() == 4) {
                    // Only gamepad buttons and key code 23, which is KeyEvent.KEYCODE_DPAD_CENTER,
                    // are mapped in this mode; other keys are dropped silently.
                    if (KeyEvent.isGamepadButton(keyCode) || keyCode == 23) { //只处理手柄快捷键
                        // The listener is notified of the gamepad before every mapped key, not
                        // only the first.
                        sendGamePadStart(GamePadManager.getInstance().getmExternalDevice());
                        LogUtils.e(TAG, " sendGamepadKeyEvent ACTION_DOWN -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                        mappingProcessKey(new KeyEvent(keyEventAction,keyCode),getActionType(keyEventAction));
                    }
                } else if (getInputType() == 2) {
                    // Mouse mode reacts only to button A and the keys KeyMapUtil treats as
                    // direction keys; everything else is ignored.
                    if (keyCode == KeyEvent.KEYCODE_BUTTON_A || KeyMapUtil.isDirectionKey(keyCode)) {
                        LogUtils.e(TAG, "sendGamepadKeyEvent ACTION_DOWN -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                        processMouseMove(new KeyEvent(keyEventAction, keyCode));
                    }
                } else if (getInputType() == 5) {
                    sendGamePadStart(GamePadManager.getInstance().getmExternalDevice());
                    gamePadModeDpadEvent(new KeyEvent(keyEventAction,keyCode),keyCodeToSend);
                } else {
                    // A mapped code is sent as keyDown or keyUp with that code; an unmapped one is
                    // sent as "1" or "0" with the Android key name and the external device's
                    // gamepad number.
                    if (keyCodeToSend != 0) {
                        sendEvent(MotionEventUtil.getSendKeyboardEventContent(keyEventAction == KeyEvent.ACTION_DOWN ? "keyDown" : "keyUp", keyCodeToSend));
                    } else {
                        sendEvent(MotionEventUtil.getSendKeyboardEventContent(keyEventAction == KeyEvent.ACTION_DOWN ? "1" : "0",
                                KeyEvent.keyCodeToString(keyCode), GamePadManager.getInstance().getGamePadNum(GamePadManager.getInstance().getmExternalDevice())));
                    }
                }
            }


        } else {
            LogUtils.d(TAG,"sendGamepadKeyEvent actionType is invalid!");
        }
    }

    public void setListener(JoystickInputModelListener listener) {
        this.listener = listener;
    }

    public void setEventMappingModel(EventMappingModel eventMappingModel) {
        this.eventMappingModel = eventMappingModel;
    }

    /**
     * The input type is read from the listener on each check; with no listener getInputType
     * returns 1, so events take the gamePad text branch.
     */
    private void processJoystickInput(InputDevice mInputDevice, float x, float hatX,
                                      float z, float y, float hatY, float rz) {
        if (isInputType(2)) {
            // Mouse mode forwards only the left stick; the right stick and the hat are ignored.
            mouseInputEvent(x, y);
        } else if (isInputType(4)) {
            String modeMap = String.format(Locale.ENGLISH, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + modeMap);
            //左半部摇杆 模式映射代码
            PointCoord mTrackBallL = getTrackBallL();
            // Left stick: the first deflection from state 0 presses at the trackball centre and
            // caches the press, and the movement starts on the next event. Deflecting again while
            // state is 2 only sets state 1, because the earlier touch was never lifted. Returning
            // to centre moves the touch back, sets state 2 and leaves the lift to the timer.
            if (mTrackBallL != null) {
                if (x != 0 || y != 0) {
                    if (mAxisStatus != 1) {
                        //摇杆按下
                        if (mAxisStatus == 0){
                            sendMotionEvent(1, mTrackBallL);
                            cacheModeMapEvent(1,0,0,mTrackBallL);
                        }
                        mAxisStatus = 1;

                    } else if (mAxisStatus == 1) {
                        LogUtils.d(TAG, "mAxisStatus == ACTION_DOWN_TYPE: " + modeMap);
                        //滑动标准格式
                        if (TrackBallUtil.distencePC(x, y)) {
                            FPoint fPointMove = new FPoint(mTrackBallL.x + x * mTrackBallL.rx, mTrackBallL.y + y * mTrackBallL.ry);
                            sendMotionEvent(3, fPointMove);
                        } else {
                            String[] strings = TrackBallUtil.getPCdistence(x, y);
                            float outX = Float.parseFloat(strings[0]);
                            float outY = Float.parseFloat(strings[1]);
                            FPoint fPointMove = new FPoint(mTrackBallL.x + outX * mTrackBallL.rx, mTrackBallL.y + outY * mTrackBallL.ry);
                            sendMotionEvent(3, fPointMove);
                        }
                    }


                } else {
                    //仅执行一次，滑动事件抬起
                    if (mAxisStatus == 1) {
                        //向中心点移动
                        mAxisStatus = 2;
                        sendMotionEvent(3, mTrackBallL);

                        //摇杆按下抬起
                        cancelTimer(mTrackBallTask);
                        // If the stick is deflected again before the timer fires, state goes back
                        // to 1 and onFinish skips the lift, so the touch stays down.
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER,
                                Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                }
            }

            //右半部摇杆 模式映射代码
            PointCoord mTrackBallR = getTrackBallR();
            // Right stick: a press is sent on deflection from any state other than 1. In move mode
            // (getTrackBallRMove) the position is then driven by the move thread using the stick
            // as a direction; otherwise it is placed at the centre plus the scaled offset.
            if (mTrackBallR != null) {
                if (z != 0 || rz != 0) {
                    if (mAxisStatusR != 1) {
                        //摇杆按下
                        mAxisStatusR = 1;
                        if(!getTrackBallRMove()) {
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1,0,0,mTrackBallR);
                        }else{
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz,getTrackBallR());
                            cacheModeMapEvent(1,0,0,mTrackBallR);
                        }

                    } else if (mAxisStatusR == 1) {

                        // A zero radius would keep the point at its centre; 0.18 is written into
                        // the shared PointCoord, so the value persists for later events. Example:
                        // centre x 0.6 and z 0.5 give x = 0.69.
                        if (mTrackBallR.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if(!getTrackBallRMove()) {
                            FPoint fPointMove = new FPoint(mTrackBallR.x + z * mTrackBallR.rx, mTrackBallR.y + rz * mTrackBallR.ry);
                            sendMotionEvent(3, fPointMove);
                        }else{
                            sendTrackBallRMove(true, z, rz,getTrackBallR());
                        }
                    }


                } else {
                    //仅执行一次
                    if (mAxisStatusR == 1) {
                        //向中心点移动

                        mAxisStatusR = 2;
                        // In move mode the thread sends its own final move and lift; otherwise the
                        // right-stick touch is moved back to centre and lifted at once, with no
                        // timer as the left stick uses.
                        if(getTrackBallRMove()) {
                            sendTrackBallRMove(false, z, rz, getTrackBallR());
                        }else {
                            sendMotionEvent(3, mTrackBallR);
                            //摇杆按下抬起
                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2, 0, 0, mTrackBallR);
                        }
                    }


                }
            }

            PointCoord mTrackBallRZ = getTrackBallRZ();
            // Runs only for a point with a non-zero keyCode while the right stick is deflected,
            // and sends moves only, with no press or lift. Example: oX 0.5, oY 0.5, z 1, rz -0.5
            // gives (0.56, 0.445), written back into the point's x and y.
            if(mTrackBallRZ != null && mTrackBallRZ.keyCode != 0 && !(rz ==0 && z == 0)){
                if (!TrackBallUtil.distencePC(z, rz)) {
                    String[] strings = TrackBallUtil.getPCdistence(z, rz);
                    z = Float.parseFloat(strings[0]);
                    rz = Float.parseFloat(strings[1]);
                }
                //x y z rz 按XZ比值 为x 实际移动按初始点为中心 移动
                mTrackBallRZ.x =  mTrackBallRZ.oX+  z*0.060f;
                mTrackBallRZ.y =  mTrackBallRZ.oY+ rz *0.110f;
                sendMotionEvent(3, new FPoint(mTrackBallRZ.x,mTrackBallRZ.y));
            }

            // Called on every joystick event in mapping mode, including ones where the hat did not
            // change. mappingProcessDpad ignores a repeated hat value, so the press stays held.
            mappingProcessDpad(hatX,hatY);
        } else if (isInputType(1) || isInputType(6)) {
            // Sends the stick MOVE_EVENT first and reuses the returned gamepad number for the hat
            // strings.
            String gamePadNum = processTrackball(mInputDevice, x, z, y, rz);
            boolean hasHatEvent = false;
            // Each hat axis is compared with its stored value; if either one changed, both the X
            // and Y strings are sent.
            if (mLastHatX != hatX) {
                mLastHatX = hatX;
                hasHatEvent = true;
            }
            if (mLastHatY != hatY) {
                mLastHatY = hatY;
                hasHatEvent = true;
            }
            if (hasHatEvent) {
                String gamepadEventContent = String.format(Locale.ENGLISH, "gamePad%s:ABS_HAT0X:%.4f",
                        getGamePadNumInBattle(gamePadNum), hatX);
                LogUtils.d(TAG, "processJoystickInput sendKeyboardEvent---" + gamepadEventContent);
                sendEvent(gamepadEventContent);
                gamepadEventContent = String.format(Locale.ENGLISH, "gamePad%s:ABS_HAT0Y:%.4f",
                        getGamePadNumInBattle(gamePadNum), hatY);
                LogUtils.d(TAG, "processJoystickInput sendKeyboardEvent---" + gamepadEventContent);
                sendEvent(gamepadEventContent);
                // A centred hat clears the down-event entry; any other position stores it with an
                // empty event string.
                if(hatY == 0 && hatX ==0){
                    removeDownEventMap(GAME_PAD_EVENT_ABS);
                }else{
                    putDownEventMap(GAME_PAD_EVENT_ABS,"");
                }
            }

        } else if (isInputType(5)) {
            // Type 5 still sends stick motion as gamePad text but turns the hat into d-pad key
            // presses and lifts.
            processTrackball(mInputDevice, x, z, y, rz);
            boolean hasHatEvent = false;
            if (mLastHatX != hatX) {
                mLastHatX = hatX;
                hasHatEvent = true;
            }
            if (mLastHatY != hatY) {
                mLastHatY = hatY;
                hasHatEvent = true;
            }

            if (hasHatEvent) {
                LogUtils.d(TAG, " mCurrentInputMode == GAMEPAD_MODE_DPAD---" + hatX + "   " + hatY);

                // Horizontal and vertical are handled separately, so a diagonal hat can hold one
                // key on each axis.
                int keyCode = 0;
                int keyAction = 0;
                int cTop = 996;
                int cBottom = 997;
                int cLeft = 995;
                int cRight = 994;
                // Example: hatX 1 sets rightIsDown and sends a down for cRight; a later hatX 0
                // clears the flag and sends an up with the same code. A value between -0.5 and 0.5
                // other than exactly 0 sends nothing.
                if (hatX > 0.5) {
                    rightIsDown = true;
                    keyCode = cRight;
                    keyAction = KeyEvent.ACTION_DOWN;
                } else if (hatX < -0.5) {
                    leftIsDown = true;
                    keyCode = cLeft;
                    keyAction = KeyEvent.ACTION_DOWN;
                } else if (hatX == 0) {
                    if (rightIsDown) {
                        rightIsDown = false;
                        keyCode = cRight;
                        keyAction = KeyEvent.ACTION_UP;
                    } else if (leftIsDown) {
                        leftIsDown = false;
                        keyCode = cLeft;
                        keyAction = KeyEvent.ACTION_UP;
                    }
                }
                if (keyCode != 0) {
                    processDpadKey(new KeyEvent(keyAction, keyCode));
                }

                // Reset so the vertical step cannot resend the horizontal key; keyAction is always
                // set again whenever keyCode is set.
                keyCode = 0;
                if (hatY > 0.5) {
                    downIsDown = true;
                    keyCode = cTop;
                    keyAction = KeyEvent.ACTION_DOWN;
                } else if (hatY < -0.5) {
                    upIsDown = true;
                    keyCode = cBottom;
                    keyAction = KeyEvent.ACTION_DOWN;
                } else if (hatY == 0) {
                    if (downIsDown) {
                        downIsDown = false;
                        keyCode = cTop;
                        keyAction = KeyEvent.ACTION_UP;
                    } else if (upIsDown) {
                        upIsDown = false;
                        keyCode = cBottom;
                        keyAction = KeyEvent.ACTION_UP;
                    }
                }
                if (keyCode != 0) {
                    processDpadKey(new KeyEvent(keyAction, keyCode));
                }
            }
        }


    }

    /**
     * Maps the hat to at most one held touch point or key, because the vertical result replaces
     * the horizontal one, so a diagonal presses only the up or down target. An unchanged target
     * returns early and stays held; a new target lifts the old one first, then presses. Example:
     * (1,0) presses buttonRight, (1,1) lifts buttonRight and presses buttonDown, and (0,0) lifts
     * buttonDown.
     */
    private void mappingProcessDpad(float hatX,float hatY) {
        if (TextUtils.isEmpty(getMappingVersion())) {
            //非新版仅处理dpad touch
            //处理dpad touch
            ButtonMappings mCurrentButtonMappings = getCurrentButtonMappings();
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord newPoint = null;
            if (hatX > 0.5) {
                newPoint = mCurrentButtonMappings.buttonRight;
            } else if (hatX < -0.5) {
                newPoint = mCurrentButtonMappings.buttonLeft;
            }

            if (hatY > 0.5) {
                newPoint = mCurrentButtonMappings.buttonDown;
            } else if (hatY < -0.5) {
                newPoint = mCurrentButtonMappings.buttonUp;
            }

            // Points are compared by reference, and null equals null, so a centred hat with
            // nothing held does nothing.
            if (newPoint == mHatCoord) {
                return;
            }
            if (newPoint != null) {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, newPoint);
                mHatCoord = newPoint;
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        } else {
            //新版处理dpad按键
            int cLeft = 994;
            int cRight = 995;
            int cTop = 996;
            int cBottom = 997;
            int keyCode = 0;

            if (hatX > 0.5) {
                keyCode = cLeft;
            } else if (hatX < -0.5) {
                keyCode = cRight;
            }

            if (hatY > 0.5) {
                keyCode = cTop;
            } else if (hatY < -0.5) {
                keyCode = cBottom;
            }

            if (keyCode == pointCode) {
                return;
            }
            if(keyCode != 0) {
                if(pointCode != 0){
                    processKey2(pointCode,2);
                    pointCode = 0;
                }
                processKey2(keyCode,1);
                pointCode = keyCode;
            }else{
                if(pointCode != 0) {
                    processKey2(pointCode,2);
                    pointCode = 0;
                }
            }
        }
    }

    //返回使用的手柄编号
    private String processTrackball(InputDevice mInputDevice, float x, float z, float y, float rz) {
        // hasEvent tracks the left stick (x, y) and hasEventR the right stick (z, rz), so each
        // stick's down-event entry is updated only when that stick moved.
        boolean hasEvent = false;
        String gamePadNum = GamePadManager.getInstance().getGamePadNum(mInputDevice);

        if (mLastX != x) {
            mLastX = x;
            hasEvent = true;
        }
        if (mLastY != y) {
            mLastY = y;
            hasEvent = true;
        }
        boolean hasEventR = false;
        if (mLastZ != z) {
            mLastZ = z;
            hasEventR = true;
        }
        if (mLastRZ != rz) {
            mLastRZ = rz;
            hasEventR = true;
        }



        LogUtils.d(TAG, "sendtext processJoystickInput:" + hasEvent + hasEventR);
        if (hasEvent || hasEventR) {
            // Locale.ENGLISH keeps the decimal point as '.', and each axis gets four decimals.
            // Example: a first event with x 0.5 sends
            // "gamePad<n>:MOVE_EVENT:0.5000:0.0000:0.0000:0.0000" and stores the left entry with
            // all four values zeroed.
            String gamepadEventContent = String.format(Locale.ENGLISH, "gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", getGamePadNumInBattle(gamePadNum), x, y, z, rz);
            sendEvent(gamepadEventContent);
            // A stick that changed and is now centred is removed from the down map; one that
            // changed and is deflected is stored with its own axes zeroed.
            if (hasEvent && x ==0 && y == 0) {
                removeDownEventMap(GAME_PAD_EVENT_TRACKBALL);
            } else  if (hasEvent) {
                String string = String.format(Locale.ENGLISH, "gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", getGamePadNumInBattle(gamePadNum), 0f, 0f, z, rz);
                putDownEventMap(GAME_PAD_EVENT_TRACKBALL,string);
            }
            if (hasEventR && z ==0 && rz == 0) {
                removeDownEventMap(GAME_PAD_EVENT_TRACKBALR);
            } else  if (hasEventR) {
                String string = String.format(Locale.ENGLISH, "gamePad%s:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", getGamePadNumInBattle(gamePadNum), x, y, 0f, 0f);
                putDownEventMap(GAME_PAD_EVENT_TRACKBALR,string);
            }
        }
        return gamePadNum;
    }


    /** 对内
     * 模拟键盘发送键值
     * @param keycode 键值
     * @param actionType 事件类型 按下=1 抬起=2
     */
    private boolean processKey2(int keycode, int actionType) {
        // actionType is used both as the KeyEvent's action argument and as the separate second
        // argument; the result is the listener's, or false when there is no listener.
        if (listener != null) {
            KeyEvent keyEvent = new KeyEvent(actionType, keycode);
            return listener.onProcessKey2(keyEvent, actionType);
        }
        LogUtils.i(TAG, "processKey2 fail");
        return false;
    }

    private void processNoneCrossKey(float hatX, float hatY, String gamePadNum) {
        LogUtils.d(TAG, "sendtext processNoneCrossKey2 xHat:" + hatX  + " mLastHatXGamePad:" + mLastHatX
                + " yHat:" + hatY + " mLastHatYGamePad:" + mLastHatY);
        // Each hat axis is sent only when it differs from the stored value and is stored after
        // sending, so repeating the same value sends nothing.
        if (mLastHatX != hatX) {
            String content = MotionEventUtil.getGamePadHatXEventContent(getGamePadNumInBattle(gamePadNum),hatX);
            LogUtils.d("TelevisionVideoView","processJoystickInput sendKeyboardEvent---" + content);
            sendEvent(content);
            mLastHatX = hatX;
        }


        if (mLastHatY != hatY) {
            String content = MotionEventUtil.getGamePadHatYEventContent(getGamePadNumInBattle(gamePadNum),hatY);
            LogUtils.d("TelevisionVideoView","processJoystickInput sendKeyboardEvent---" + content);
            // The Y value is sent as the Y hat axis.
            sendEvent(content);
            mLastHatY = hatY;
        }
    }

    private float getCenteredAxis(MotionEvent event,
                          InputDevice device, int axis, int historyPos) {
        return MotionEventUtil.getCenteredAxis(event, device, axis, historyPos);
    }

    private boolean isInputType(int type){
        return getInputType() == type;
    }

    /**
     * Falls back to 1 when no listener is set.
     */
    private int getInputType(){
        if (listener != null) {
            return listener.onInputType();
        }
        LogUtils.i(TAG, "setInputMode fail");
        return 1;
    }

    private boolean getTrackBallRMove(){
        if (listener != null) {
            return listener.onTrackBallRMove();
        }
        LogUtils.i(TAG, "getTrackBallRMove fail");
        return false;
    }

    private PointCoord getTrackBallR(){
        // Returns null without an EventMappingModel, and callers then skip that stick entirely.
        if (eventMappingModel == null) {
            LogUtils.i(TAG, "getTrackBallR fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getTrackBallR();
    }

    private PointCoord getTrackBallL(){
        if (eventMappingModel == null) {
            LogUtils.i(TAG, "getTrackBallL fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getTrackBallL();
    }

    private PointCoord getTrackBallRZ() {
        // Unlike the left and right points, the RZ point comes from the listener rather than the
        // EventMappingModel.
        if (listener != null) {
            return listener.onTrackBallRZ();
        }

        LogUtils.d(TAG, "getTrackBallRZ fail");
        return null;
    }

    private String getMappingVersion(){
        // A null result counts as empty for TextUtils.isEmpty, so callers take the older mapping
        // path.
        if (eventMappingModel == null) {
            LogUtils.i(TAG, "getMappingVersion fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getMappingVersion();
    }

    private ButtonMappings getCurrentButtonMappings() {
        if (eventMappingModel == null) {
            LogUtils.i(TAG, "getCurrentButtonMappings fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getCurrentButtonMapping();
    }


    private boolean sendMotionEvent(int actionType,
                                    PointCoord point) {
        // Only x and y are copied into the FPoint; a null point sends nothing and returns false.
        if (point != null) {
            return sendMotionEvent(actionType,new FPoint(point.x,point.y));
        }
        LogUtils.d(TAG, "sendMotionEvent fail, PointCoord is null");
        return false;
    }

    /**
     * Action values in this class: 1 presses, 2 lifts and 3 moves the touch.
     */
    private boolean sendMotionEvent(int actionType,FPoint fPoint) {
        return sendEvent(MotionEventUtil.getSendMotionEventContent(actionType,fPoint));
    }

    private boolean sendEvent(String content) {
        // Every outgoing string goes through this method; without a listener it is dropped and
        // false is returned.
        if (listener != null) {
            return listener.onEventSend(content);
        }
        LogUtils.i(TAG, "sendEvent fail");
        return false;
    }

    private ScreenOrientation getScreenOrientation(){
        if (listener != null) {
            return listener.onScreenOrientation();
        }
        LogUtils.i(TAG, "getScreenOrientation fail");
        // Falls back to LANDSCAPE, so the move thread keeps the stick axes unrotated.
        return ScreenOrientation.LANDSCAPE;
    }

    private void cacheModeMapEvent(int actionType, float handX, float handY,
                                   PointCoord point) {
        if (listener != null) {
            // Every call in this class passes 0 for handX and handY.
            listener.onCacheModeMapEvent(actionType,handX,handY, point);
            return;
        }
        LogUtils.i(TAG, "cacheModeMapEvent fail");
    }

    private void putMapModeEvent(String key, String event) {
        if (listener != null) {
            listener.onPutMapModeEvent(key, event);
            return;
        }
        LogUtils.i(TAG, "putMapModeEvent fail");
    }

    private void removeMapModeEvent(String key) {
        if (listener != null) {
            listener.onRemoveMapModeEvent(key);
            return;
        }
        LogUtils.i(TAG, "removeMapModeEvent fail");
    }

    private float getMoveSpeed() {
        if (listener != null) {
            return listener.onMoveSpeed();
        }
        LogUtils.i(TAG, "getMoveSpeed fail");
        // Falls back to 0.04 per step, the same as the move thread's own fallback.
        return 0.04f;
    }

    private boolean isMorePointIsRun() {
        if (listener != null) {
            return listener.onMorePointIsRun();
        }
        LogUtils.i(TAG, "isMorePointIsRun fail");
        return false;
    }


    private void mouseInputEvent( float x, float y) {
        if (listener != null) {
            listener.onMouseInputEvent(x, y);
            return;
        }
        LogUtils.i(TAG, "mouseInputEvent fail");
    }

    private String getGamePadNumInBattle(String num) {
        if (listener != null) {
            return listener.onGamePadNumInBattle(num);
        }
        LogUtils.i(TAG, "getGamePadNumInBattle fail");
        // Falls back to the device's own gamepad number.
        return num;
    }

    private void putDownEventMap(String key, String event) {
        if (listener != null) {
            listener.onPutDownEventMap(key, event);
            return;
        }
        LogUtils.i(TAG, "putDownEventMap fail");
    }

    private void removeDownEventMap(String key) {
        if (listener != null) {
            listener.onRemoveDownEventMap(key);
            return;
        }
        LogUtils.i(TAG, "removeDownEventMap fail");
    }

    private void processDpadKey(KeyEvent keyEvent) {
        if (listener != null) {
            listener.onProcessDpadKey(keyEvent);
            return;
        }
        LogUtils.i(TAG, "processDpadKey fail");
    }


    private float checkRange(float value)
    {
        LogUtils.d(TAG,"sendGamepadKeyEvent checkRange value:" + value);
        // Clamps to [-1, 1], e.g. 1.5 gives 1 and -2 gives -1; a NaN input stays NaN because both
        // Math.min and Math.max return NaN.
        float result = Math.max(-1,Math.min(1,value));
        LogUtils.d(TAG,"sendGamepadKeyEvent result value:" + result);
        return result;
    }


    protected void sendTrackBallRMove(boolean isStart, float z, float rz,PointCoord mTrackBallR) {
        // A start call creates the thread only once and later calls just update its direction; a
        // stop call clears the loop flag and drops the reference, so the next start creates a
        // fresh thread even if the old one is still finishing its last sleep.
        if (mTrackBallR == null) {
            LogUtils.i(TAG, "sendTrackBallRMove fail, trackBallR is null");
            return;
        }
        if(isStart){
            if(moveThread == null){
                // The current centre is both the starting position and the reset point used when
                // the touch reaches an edge.
                moveThread = new TrackBallRMoveThread(mTrackBallR.x,mTrackBallR.y);
                moveThread.setListener(new TrackBallRMoveThreadListener() {
                    @Override
                    public void onPutMapModeEvent(String key, String event) {
                        putMapModeEvent(key, event);
                    }

                    @Override
                    public void onRemoveMapModeEvent(String key) {
                        removeMapModeEvent(key);
                    }

                    @Override
                    public float onMoveSpeed() {
                        return getMoveSpeed();
                    }

                    @Override
                    public boolean onMorePointIsRun() {
                        return isMorePointIsRun();
                    }

                    @Override
                    public boolean onSendMotionEvent(int actionType, FPoint fPoint) {
                        return sendMotionEvent(actionType, fPoint);
                    }
                });
                // The direction is set before start, so the first loop step already uses it.
                moveThread.setMoveSp(getScreenOrientation(),z,rz);
                moveThread.start();

            }else{
                moveThread.setMoveSp( getScreenOrientation(),z,rz);
            }
        }else{
            if(moveThread != null){
                // The thread clears its own listener after its last move, lift and map removal.
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    private void sendGamePadStart(InputDevice mExternalDevice) {
        if (listener != null) {
            listener.onGamePadStart(mExternalDevice);
            return;
        }
        LogUtils.i(TAG, "sendGamePadStart fail");
    }

    private void processMouseMove(KeyEvent keyEvent) {
        if (listener != null) {
            listener.onProcessMouseMove(keyEvent);
            return;
        }
        LogUtils.i(TAG, "processMouseMove fail");
    }

    private void mappingProcessKey(KeyEvent keyEvent,int actionType) {
        if (listener != null) {
            listener.onMappingProcessKey(keyEvent, actionType);
            return;
        }
        LogUtils.i(TAG, "mappingProcessKey fail");
    }

    private void gamePadModeDpadEvent(KeyEvent keyEvent,int keyCodeToSend) {
        if (listener != null) {
            listener.onGamePadModeDpadEvent(keyEvent,keyCodeToSend);
            return;
        }
        LogUtils.i(TAG, "mappingProcessKey fail");
    }


    /**
     * Delayed lift for the left stick, started when the stick returns to centre; only onFinish
     * does any work.
     */
    class TrackBallTask extends CountDownTimer {

        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            // Lifts only if the stick is still centred, then resets to 0 so the next deflection
            // sends a new press.
            if (mAxisStatus == 2) {
                sendMotionEvent(2, getTrackBallL());
                cacheModeMapEvent(2,0,0, getTrackBallL());
                mAxisStatus = 0;
            }
        }
    }
    

    // 按键事件转换为发送用的触摸事件类型：按下=1，抬起=2
    private int getActionType(int actionType){
        // Any action other than ACTION_DOWN, including ACTION_UP, becomes 2.
        if (actionType == KeyEvent.ACTION_DOWN) {
            return 1;
        }
        return 2;
    }

    /**
     * The move thread's only route back to the outer model; each method forwards to the matching
     * outer helper.
     */
    interface TrackBallRMoveThreadListener {

        void onPutMapModeEvent(String key, String event);

        void onRemoveMapModeEvent(String key);

        float onMoveSpeed();

        boolean onMorePointIsRun();

        boolean onSendMotionEvent(int actionType,FPoint fPoint);
    }

    /**
     * Moves the right-stick touch every 80 ms by speed times direction, clamped to [0, 1];
     * reaching an edge lifts the touch, returns to the start point, presses again and takes one
     * step. Example: speed 0.04, z 1, start x 0.9 gives 0.94, then 0.98, then 1.02 clamped to 1,
     * which moves and lifts at 1, presses at 0.9 and moves to 0.94.
     */
    class TrackBallRMoveThread extends Thread {
        private final String TRACK_BALL_R_MOVE_THREAD_TAG = TrackBallRMoveThread.class.getSimpleName();

        /**
         * The loop runs while this is true; sendTrackBallRMove(false) clears it from the caller's
         * thread.
         */
        private boolean isSend = true;
        private float x;
        private float y;
        private float z;
        private float rz;
        /**
         * Start position to jump back to after an edge is hit.
         */
        private float mx;
        private float my;
        private TrackBallRMoveThreadListener listener;

        public TrackBallRMoveThread(float x,float y){
            this.mx = x;
            this.my = y;
            this.x = x;
            this.y = y;
        }


        public void run() {
            super.run();

            // The value is x and y concatenated as strings with no separator.
            putMapModeEvent("trackBallRMove","" + x + y );

            // The loop also stops whenever the listener reports that more points are running.
            while (isSend && !isMorePointIsRun() ){
                x =  chooseNo(x + getMoveSpeed()*z);
                y =  chooseNo(y + getMoveSpeed()*rz);
                // Because of the clamp, landing exactly on 0 or 1 also counts as an edge.
                if( x <=0 || x>=1 || y <=0 || y>=1){
                    sendMotionEvent(3, new FPoint(x,y));
                    sendMotionEvent(2, new FPoint(x,y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent","x<=0||x>=1||y<=0||y>=1:" + x + " , " + y );
                    sendMotionEvent(1, new FPoint(x,y));
                    x =  chooseNo(x + getMoveSpeed()*z);
                    y =  chooseNo(y + getMoveSpeed()*rz);
                    sendMotionEvent(3, new FPoint(x,y));
                }else {
                    LogUtils.e("sendMotionEvent" ,  ":" + x + " , " + y );
                    sendMotionEvent(3, new FPoint(x,y));
                }
                try {
                    // An interrupted sleep is only printed and the loop continues.
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogUtils.e("sendMotionEvent",":" + x + " , " + y )    ;
            // When more points are running, the final move, lift and map removal are skipped.
            if(!isMorePointIsRun()) {
                sendMotionEvent(3, new FPoint(x, y));
                sendMotionEvent(2, new FPoint(x, y));
                removeMapModeEvent("trackBallRMove");
            }
            // After this, every helper on this thread only logs and returns its fallback.
            setListener(null);

        }

        public void setIsSend(boolean send) {
            isSend = send;
        }

        /**
         * In portrait the axes are rotated: stored z takes rz and stored rz takes -z. Example: z
         * 1, rz 0 in portrait gives stored (0, -1), so only y changes, decreasing each step.
         */
        public void setMoveSp(ScreenOrientation mOrientation, float z, float rz){


            if(mOrientation == ScreenOrientation.PORTRAIT){
                this.z = rz;
                this.rz = -z;
            }else{

                this.z = z;
                this.rz = rz;
            }

        }

        public void setListener(TrackBallRMoveThreadListener listener) {
            this.listener = listener;
        }

        private float chooseNo(float value){
            // Clamps to [0, 1], e.g. 1.02 gives 1 and -0.1 gives 0.
            return Math.max(Math.min(value,1),0);
        }

        private void putMapModeEvent(String key, String event) {
            if (listener != null) {
                listener.onPutMapModeEvent(key, event);
                return;
            }
            LogUtils.i(TRACK_BALL_R_MOVE_THREAD_TAG, "putMapModeEvent fail");
        }

        private void removeMapModeEvent(String key) {
            if (listener != null) {
                listener.onRemoveMapModeEvent(key);
                return;
            }
            LogUtils.i(TRACK_BALL_R_MOVE_THREAD_TAG, "removeMapModeEvent fail");
        }

        private float getMoveSpeed() {
            if (listener != null) {
                return listener.onMoveSpeed();
            }
            LogUtils.i(TRACK_BALL_R_MOVE_THREAD_TAG, "getMoveSpeed fail");
            return 0.04f;
        }

        private boolean isMorePointIsRun() {
            if (listener != null) {
                return listener.onMorePointIsRun();
            }
            LogUtils.i(TRACK_BALL_R_MOVE_THREAD_TAG, "isMorePointIsRun fail");
            return false;
        }

        private boolean sendMotionEvent(int actionType,FPoint fPoint) {
            // Returns false once the listener has been cleared at the end of run.
            if (listener != null) {
                return listener.onSendMotionEvent(actionType, fPoint);
            }
            LogUtils.i(TAG, "sendMotionEvent fail");
            return false;
        }

    }

    public void cancelTimer(CountDownTimer timer) {
        // A null timer is ignored, so callers need not check whether one was started.
        if (null == timer) {
            return;
        }
        timer.cancel();
    }

}
