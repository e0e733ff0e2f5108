/*
 * Turns gamepad button presses, stick motion and hat motion into screen touch events or raw
 * gamepad messages, using a button-to-screen-position mapping loaded from metadata. One shared
 * instance keeps the mapping, the stick and Fn state, and the held directions between calls, and
 * all output goes through the DeviceInputSend singleton. initMappingConfig must run first to parse
 * the mapping and switch to map mode; until then joystick input is forwarded raw when a WebSocket
 * sender exists. Unversioned mappings are handled by processKey and versioned keyed tables by
 * processKey2 with Fn combos, and mappingProcessKey picks one by version. Motion flows from
 * processJoystickInput through getCenteredAxis into stick handling, then mappingProcessDpad, which
 * feeds hat directions back in as synthetic key presses.
 */
package com.privilin.hmcp.device.input.parse;

import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.device.input.thread.TrackBallRightMoveThread;
import com.privilin.hmcp.device.input.timer.TrackBallTask;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceMappingParse {
    /**
     * Input modes held in mCurrentInputMode; processJoystickInput acts only on NONE and MAP, and
     * initButtonMappings is what switches the mode to MAP.
     */
    public final static int GAMEPAD_MODE_NONE = 1;
    public final static int GAMEPAD_MODE_MOUSE = 2;
    public final static int GAMEPAD_MODE_MAP = 4;
    public final static int GAMEPAD_MODE_DPAD = 5;
    protected static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;
    private static final String TAG = DeviceMappingParse.class.getSimpleName();
    public final static String CID_DATA = "encryption";
    private static DeviceMappingParse deviceMappingParse;
    /**
     * Keys under which the raw-forwarding path records the left stick, right stick and hat in
     * deviceInputSend.downEventMap while they are off center.
     */
    public final String GAME_PAD_EVENT_TRACKBALL = "gamePadTrackBallL";
    public final String GAME_PAD_EVENT_TRACKBALR = "gamePadTrackBallR";
    public final String GAME_PAD_EVENT_ABS = "gamePadABS";
    public boolean currentKeyboardShow;
    protected String mappingVersion;
    protected boolean nativeDpadGame;
    /**
     * Last axis values forwarded in NONE mode; a message is sent only when one of them changes.
     */
    protected float mLastX = 0;
    protected float mLastY = 0;
    protected float mLastZ = 0;
    protected float mLastRZ = 0;
    protected float mLastHatX = 0;
    protected float mLastHatY = 0;
    /**
     * Versioned mapping table keyed by key code. Besides button codes it holds reserved entries
     * 999 (left stick), 998 (right stick) and 993 (direction pad), and Fn combos under fnKeyCode *
     * 1000 + keyCode.
     */
    protected ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    /**
     * Fn keys currently held, in press order; mFnDown stays true while this list is non-empty.
     */
    protected ArrayList<Integer> fnList = new ArrayList<>();
    /**
     * True when the right stick mapping has a nonzero sp, in which case stick motion drives
     * TrackBallRightMoveThread instead of direct touch moves.
     */
    protected boolean mTrackBallRightMove = false;
    protected boolean gamepadEventDetected = false;
    protected boolean mFnDown = false;
    /**
     * Legacy-format mapping; null until setButtonMapping receives a non-null value, and processKey
     * ignores input while it is null.
     */
    protected ButtonMappings mCurrentButtonMappings;
    protected TrackBallRightMoveThread moveThread;
    /**
     * Legacy-format direction point currently held down by the hat, or null.
     */
    protected PointCoord mHatCoord = null;
    public int mCurrentInputMode = GAMEPAD_MODE_NONE;
    protected PointCoord mTrackBallLeft = null;
    protected PointCoord mTrackBallRight = null;
    /**
     * Key code 0 means no anchor is set; oX/oY keep the anchor point and x/y the current dragged
     * position.
     */
    protected PointCoord mTrackBallRightFn = new PointCoord();//FN触发 右摇杆
    public PointCoord buttonDirection = null;
    /**
     * Speed handed to TrackBallRightMoveThread; replaced by the right stick's sp when that is
     * nonzero.
     */
    protected float moveSpeed = 0.04f;
    protected ButtonMappingUtil buttonMappingUtil;
    /**
     * Dpad key code (994 to 997) pressed by the hat in the versioned path, 0 when none is held.
     */
    protected int pointCode = 0;
    private String contents;
    private HashMap<String, String> mMetaInfos = new HashMap<>();
    private TrackBallTask mTrackBallTask;
    /**
     * While true, processKey2 sends no events for non-Fn keys, and a newly built right-stick
     * thread receives this value.
     */
    private boolean morePointIsRun = false;
    /**
     * All touches, cached events and raw messages go through this shared sender.
     */
    private DeviceInputSend deviceInputSend = DeviceInputSend.getInstance();

    private DeviceMappingParse() {
    }

    /**
     * Lazily creates the shared instance; after clearInstance the next call starts over with
     * default state.
     */
    public static DeviceMappingParse getInstance() {
        if (null == deviceMappingParse) {
            deviceMappingParse = new DeviceMappingParse();
        }
        return deviceMappingParse;
    }

    /**
     * The metadata map is kept for later lookups, and its key_map_content_tv entry is parsed as
     * the mapping JSON.
     */
    public void initMappingConfig(HashMap<String, String> metaInfos) {
        mMetaInfos = metaInfos;
        contents = getMetaInfoByKey("key_map_content_tv");
        initButtonMappings(contents);
    }

    /**
     * An empty JSON leaves every field, including the input mode, unchanged. Otherwise the mode
     * becomes MAP and ButtonMappingUtil parses the JSON; a missing version selects the legacy
     * ButtonMappings object, a present one the keyed table.
     */
    private void initButtonMappings(String userJson) {
        if (TextUtils.isEmpty(userJson)) {
            return;
        }
        mCurrentInputMode = GAMEPAD_MODE_MAP;
        buttonMappingUtil = new ButtonMappingUtil();

        buttonMappingUtil.initButtonMappings(userJson);

        mappingVersion = buttonMappingUtil.getVersion();
        if (TextUtils.isEmpty(mappingVersion) && !TextUtils.isEmpty(userJson)) {

            setButtonMapping(buttonMappingUtil.getButtonMapping());
        } else {
            // 带版本的映射：从映射表中取摇杆和方向键配置
            mappingEventMap = buttonMappingUtil.getMappingEventMap();
            // Reserved table keys carry the stick and direction-pad anchors; any of them may be
            // absent, leaving the field null.
            mTrackBallLeft = mappingEventMap.get(999);
            mTrackBallRight = mappingEventMap.get(998);
            buttonDirection = mappingEventMap.get(993);
            // Zero stick radii would pin every move to the anchor, so defaults of 0.1 horizontally
            // and 0.18 vertically are written into the PointCoord taken from the table.
            if (mTrackBallLeft != null) {
                if (mTrackBallLeft.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallLeft.rx = 0.1f;
                }
                if (mTrackBallLeft.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallLeft.ry = 0.18f;
                }
            }
            // A zero sp selects direct touch moves for the right stick; a nonzero sp enables the
            // move thread and becomes its speed.
            if (mTrackBallRight != null) {
                if (mTrackBallRight.sp == 0) {
                    mTrackBallRightMove = false;
                } else {
                    mTrackBallRightMove = true;
                    moveSpeed = mTrackBallRight.sp;
                }
            }
        }
    }

    /**
     * Lookup with an empty replacement value.
     */
    private String getMetaInfoByKey(String key) {
        LogUtils.i(TAG, "==getMetaInfoByKey====" + key);
        return getMetaInfoByKey(key, "");
    }

    /**
     * Reads key from the metadata map and passes the result, together with value, through
     * StringUtils.replaceString. A missing or empty entry, or a null map, is reported through
     * CountlyUtil except for bw_check_large_file_url; a result is returned either way, starting
     * from an empty string when the map is null.
     */
    private String getMetaInfoByKey(String key, String value) {
        LogUtils.i(TAG, "==getMetaInfoByKey====key===" + key + "===value===" + value);
        String tip = "";
        if (mMetaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                tip = mMetaInfos.get(key);
                if (TextUtils.isEmpty(tip)) {
                    if (!"bw_check_large_file_url".equals(key)) {
                        CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "==getMetaInfoByKey====mMetaInfos == null");
            if (!"prompt_network_unavailable".equals(key)) {
                key.equals("revolveTime");
            }
            if (!"bw_check_large_file_url".equals(key)) {
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
            }
        }
        tip = StringUtils.replaceString(tip, value);
        LogUtils.i(TAG, "==getMetaInfoByKey====tip==value=" + tip);
        return tip;
    }

    /**
     * 设置按键映射配置
     *
     * @param buttonMappings 按键配置信息
     */
    public void setButtonMapping(ButtonMappings buttonMappings) {
        // Null is ignored, keeping the previous mapping. Applies the same stick defaults and speed
        // rule as the versioned path, but reads the anchors from the object's fields instead of
        // reserved keys.
        if (buttonMappings != null) {
            mCurrentButtonMappings = buttonMappings;
            mTrackBallLeft = mCurrentButtonMappings.trackBallL;
            mTrackBallRight = mCurrentButtonMappings.trackBallR;
            buttonDirection = mCurrentButtonMappings.buttonDirection;
            if (mTrackBallLeft != null) {
                if (mTrackBallLeft.rx == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallLeft.rx = 0.1f;
                }
                if (mTrackBallLeft.ry == 0) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallLeft.ry = 0.18f;
                }
            }
            if (mTrackBallRight != null) {
                if (mTrackBallRight.sp == 0) {
                    mTrackBallRightMove = false;
                } else {
                    mTrackBallRightMove = true;
                    moveSpeed = mTrackBallRight.sp;
                }
            }
        }
    }

    /**
     * 手柄按键映射处理
     *
     * @param event  按键信息
     * @param action 按键类型
     */
    public void mappingProcessKey(KeyEvent event, int action) {
        // The format is chosen by mappingVersion from initButtonMappings: empty means legacy
        // processKey, anything else processKey2; their return values are dropped here.
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, action);
        } else {
            processKey2(event, action);
        }
    }

    /**
     * 处理普通键
     *
     * @param event  按键信息
     * @param action 按键类型
     * @return true则表明已经被消耗;
     */
    public boolean processKey(KeyEvent event, int action) {
        // Auto-repeat events are ignored so a held button produces one press, not a stream.
        if (event.getRepeatCount() != 0)
            return false;

        if (mCurrentButtonMappings == null)
            return false;

        int keyCode = event.getKeyCode();
        // The Fn button only records whether it is held (action 1 is a press, anything else a
        // release) and is consumed without sending a touch.
        if (mCurrentButtonMappings.buttonFn == keyCode) {
            if (action == 1) {
                mFnDown = true;
            } else {
                mFnDown = false;
            }
            return true;
        } else {
            PointCoord point = getMapPointCoord(keyCode);
            if (point == null) {
                return false;
            }

            // With no right stick mapped, the first pressed button becomes the anchor that the
            // right stick drags in processJoystickInput; later presses don't replace it while
            // keyCode is nonzero. Releasing that button lifts the touch at its dragged position
            // instead of its mapped point.
            if (point != null && mTrackBallRight == null) {
                if (action == 1) {
                    if (mTrackBallRightFn.keyCode == 0) {
                        mTrackBallRightFn.oX = point.x;
                        mTrackBallRightFn.oY = point.y;

                        mTrackBallRightFn.x = point.x;
                        mTrackBallRightFn.y = point.y;
                        mTrackBallRightFn.keyCode = keyCode;
                    }
                } else if (action == 2) {
                    if (mTrackBallRightFn.keyCode == keyCode) {
                        mTrackBallRightFn.keyCode = 0;
                        deviceInputSend.sendMotionEvent(action, new FPoint(mTrackBallRightFn.x, mTrackBallRightFn.y));
                        deviceInputSend.cacheModeMapEvent(mTrackBallLeft, mTrackBallRight, action, mTrackBallRightFn.x, mTrackBallRightFn.y, null);
                        return true;
                    }
                }
            }

            // A press still goes down at the mapped point; the event is cached only when
            // DeviceInputSend reports it was sent.
            boolean sent = deviceInputSend.sendMotionEvent(action, point);
            if (sent) {
                deviceInputSend.cacheModeMapEvent(mTrackBallLeft, mTrackBallRight, action, point.x, point.y, null);
            }
            return sent;
        }
    }

    /**
     * Maps legacy gamepad key codes to the configured screen points; 997 to 994 are the synthetic
     * up, down, left and right codes produced by mappingProcessDpad. Unlisted codes, or buttons
     * left unset in the mapping, give null.
     */
    private PointCoord getMapPointCoord(int keyCode) {
        PointCoord point = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                point = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                point = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                point = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                point = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                point = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                point = mCurrentButtonMappings.buttonR1;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                point = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                point = mCurrentButtonMappings.buttonR2;
                break;
            case 997://dpad
                point = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                point = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                point = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                point = mCurrentButtonMappings.buttonRight;
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * 处理普通键
     *
     * @param event  按键信息
     * @param action 按键类型
     * @return 始终返回 false
     */
    public boolean processKey2(KeyEvent event, int action) {
        if (event.getRepeatCount() != 0)
            return false;

        if (MappingEventMapIsEmpty()) {
            return false;
        }

        int keyCode = event.getKeyCode();
        // Only keys present in the table are handled; Fn keys are marked by coord.isFn.
        PointCoord coord = mappingEventMap.get(keyCode);
        if (coord == null) {
            return false;
        }
        if (coord.isFn) {
            // A Fn press is appended even if already listed, and each release removes one
            // occurrence, so a duplicate entry needs two releases to leave the list.
            if (action == 1) {
                mFnDown = true;
                fnList.add(keyCode);
            } else {
                if (fnList.size() > 0) {
                    // A released Fn key leaves the list and has its long-press cleared; mFnDown
                    // stays true while another Fn key is held.
                    if (fnList.remove(Integer.valueOf(keyCode))) {

                        // fn抬起, 清除Fn长按动作
                        cleanFnModeMapEvent(keyCode, true);
                    }
                }

                if (fnList.isEmpty()) {
                    mFnDown = false;
                }
            }
        } else {
            if (action == 1) {
                // With Fn held, each held Fn key is tried from the most recently pressed back,
                // looking up the compound key fnKeyCode * 1000 + keyCode; for example Fn 100 with
                // key 96 looks up 100096. Matches with a point list go through sendMorePointEvent,
                // others through sendMappingEvent.
                if (mFnDown) {
                    boolean isSend = false;
                    for (int l = fnList.size(); l > 0; --l) {
                        int fnKeyCode = fnList.get(l - 1);
                        int compoundKey = fnKeyCode * 1000 + keyCode;
                        if (mappingEventMap.containsKey(compoundKey)) {
                            coord = mappingEventMap.get(compoundKey);
                            if (coord != null && coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                                deviceInputSend.sendMorePointEvent(mTrackBallLeft, mTrackBallRight, coord, action);
                            } else if (!morePointIsRun) {
                                deviceInputSend.sendMappingEvent(mTrackBallLeft, mTrackBallRight, mTrackBallRightFn, coord, action, compoundKey);
                                isSend = true;
                            }
                        }
                    }
                    // If no single-point combo was sent, the coord last looked up is sent under
                    // the plain keyCode.
                    if (!isSend && !morePointIsRun) {
                        deviceInputSend.sendMappingEvent(mTrackBallLeft, mTrackBallRight, mTrackBallRightFn, coord, action, keyCode);
                    }
                } else if (coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                    deviceInputSend.sendMorePointEvent(mTrackBallLeft, mTrackBallRight, coord, action);
                } else if (!morePointIsRun) {
                    deviceInputSend.sendMappingEvent(mTrackBallLeft, mTrackBallRight, mTrackBallRightFn, coord, action, coord.keyCode);
                }
            } else {
                if (!morePointIsRun) {
                    // 按键抬起, 清除对应的Fn组合键动作
                    cleanFnModeMapEvent(keyCode, false);
                }
            }
        }
        return false;
    }


    /**
     * Lets mappingProcessDpad feed synthetic codes into processKey2; the constructed KeyEvent has
     * a repeat count of 0, so the repeat check passes.
     */
    public void processKey2(int keyCode, int action) {
        KeyEvent keyEvent = new KeyEvent(action, keyCode);
        processKey2(keyEvent, action);
    }

    public boolean MappingEventMapIsEmpty() {
        // A null table and an empty one both count as empty.
        return mappingEventMap == null || mappingEventMap.isEmpty();
    }

    /**
     * FN长按清除自定义map模式的键
     *
     * @param keycode 抬起的按键
     * @param isFn    是否为FN键
     */
    public void cleanFnModeMapEvent(int keycode, boolean isFn) {
        // Compares keycode with the Fn part (id / 1000) or the plain part (id % 1000) of each
        // active compound id, depending on isFn; for example 100096 has Fn part 100 and plain part
        // 96. Ids are collected only when isFn is false, and each is released with action 2 using
        // the table entry for that id.
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isFn);

        ArrayList<Integer> eventIds = new ArrayList<>();
        for (int fnKeycode : deviceInputSend.mapFnModeEventMap.keySet()) {
            if (keycode == (isFn ? fnKeycode / 1000 : fnKeycode % 1000)) {

                if (!isFn) {//不是FN,要移除eventID
                    eventIds.add(fnKeycode);
                }
            }
        }


        // No matching id: no release is sent.
        if (eventIds.size() < 1) {
            return;
        }

        for (Integer id : eventIds) {
            deviceInputSend.sendMappingEvent(mTrackBallLeft, mTrackBallRight, mTrackBallRightFn, mappingEventMap.get(id), 2, id);
        }
    }


    //gamePad circle;left--- x,y    ||  right--- z,rz
    public void processJoystickInput(MotionEvent event, int historyPos) {

        // Reads all six axes (left stick X/Y, right stick Z/RZ, hat X/Y) for the given history
        // slot, then maps them to touches in MAP mode or forwards them raw in NONE mode when a
        // WebSocket sender exists; other cases send nothing. An event without a device is ignored.
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }

        float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        float hatX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
        float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);

        float hatY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        float rz = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);

        if (mCurrentInputMode == GAMEPAD_MODE_MAP) {
            String msg = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, hatX, hatY);
            LogUtils.d(TAG, "processJoystickInput: " + msg);

            if (mTrackBallLeft != null) {
                // Centering the left stick ends an active drag: actionType moves from 1 to 2, a
                // move back to the anchor is sent and the TrackBallTask timer is restarted with
                // both stick mappings.
                if (x == 0 && y == 0) {
                    if (mTrackBallLeft.actionType == 1) {
                        mTrackBallLeft.actionType = 2;
                        deviceInputSend.sendMotionEvent(3, mTrackBallLeft);

                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER, mTrackBallLeft, mTrackBallRight);
                        mTrackBallTask.start();
                    }
                } else {

                    // Both branches send a move from the anchor scaled by rx/ry, after replacing
                    // the axis pair with getPCdistence's values whenever distencePC returns false.
                    if (mTrackBallLeft.actionType != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + msg);
                        //circle
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] distencelist = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(distencelist[0]);
                            y = Float.parseFloat(distencelist[1]);
                        }

                        // In portrait the axes are rotated: stick X moves the vertical coordinate
                        // and stick Y the horizontal. With anchor (0.5, 0.5), rx 0.1, ry 0.18 and
                        // the stick fully right (x 1, y 0), portrait gives (0.5, 0.32) and
                        // landscape gives (0.6, 0.5).
                        if (deviceInputSend.getOrientation() == ScreenOrientation.PORTRAIT) {
                            FPoint p = new FPoint(mTrackBallLeft.x + y * mTrackBallLeft.rx, mTrackBallLeft.y - x * mTrackBallLeft.ry);
                            deviceInputSend.sendMotionEvent(3, p);
                        } else {
                            FPoint p = new FPoint(mTrackBallLeft.x + x * mTrackBallLeft.rx, mTrackBallLeft.y + y * mTrackBallLeft.ry);
                            deviceInputSend.sendMotionEvent(3, p);
                        }

                    } else {
                        if (TrackBallUtil.distencePC(x, y)) {
                            FPoint p = new FPoint(mTrackBallLeft.x + x * mTrackBallLeft.rx, mTrackBallLeft.y + y * mTrackBallLeft.ry);
                            deviceInputSend.sendMotionEvent(3, p);
                        } else {
                            String[] distencelist = TrackBallUtil.getPCdistence(x, y);
                            float x1 = Float.parseFloat(distencelist[0]);
                            float y1 = Float.parseFloat(distencelist[1]);
                            FPoint p = new FPoint(mTrackBallLeft.x + x1 * mTrackBallLeft.rx, mTrackBallLeft.y + y1 * mTrackBallLeft.ry);
                            deviceInputSend.sendMotionEvent(3, p);
                        }

                    }
                }
            }

            // The right stick acts as one touch tracked by actionType: leaving center presses at
            // the anchor (1), moving while pressed drags, returning to center releases (2). With
            // mTrackBallRightMove the drag is handed to the move thread instead of absolute moves.
            if (mTrackBallRight != null) {
                if (z == 0 && rz == 0) {
                    if (mTrackBallRight.actionType == 1) {
                        mTrackBallRight.actionType = 2;
                        if (mTrackBallRightMove) {
                            sendTrackBallRMove(false, z, rz);
                        } else {
                            // Without the thread, the touch returns to the anchor before lifting,
                            // and the release is cached.
                            deviceInputSend.sendMotionEvent(3, mTrackBallRight);
                            deviceInputSend.sendMotionEvent(2, mTrackBallRight);
                            deviceInputSend.cacheModeMapEvent(mTrackBallLeft, mTrackBallRight, 2, 0, 0, mTrackBallRight);
                        }
                    }
                } else {
                    if (mTrackBallRight.actionType != 1) {
                        mTrackBallRight.actionType = 1;
                        if (!mTrackBallRightMove) {
                            deviceInputSend.sendMotionEvent(1, mTrackBallRight);
                            deviceInputSend.cacheModeMapEvent(mTrackBallLeft, mTrackBallRight, 1, 0, 0, mTrackBallRight);
                        } else {
                            deviceInputSend.sendMotionEvent(1, mTrackBallRight);
                            sendTrackBallRMove(true, z, rz);
                            deviceInputSend.cacheModeMapEvent(mTrackBallLeft, mTrackBallRight, 1, 0, 0, mTrackBallRight);
                        }
                    } else {
                        // Zero right-stick radii are defaulted to 0.18 lazily, on the first drag
                        // step.
                        if (mTrackBallRight.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallRight.rx = 0.18f;
                        }

                        if (mTrackBallRight.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallRight.ry = 0.18f;
                        }
                        if (mTrackBallRightMove) {
                            sendTrackBallRMove(true, z, rz);
                        } else {
                            // Absolute drag is anchor plus axis times radius; anchor (0.7, 0.6), z
                            // 0.5, rz -1 and radii 0.18 give (0.79, 0.42).
                            FPoint p = new FPoint(mTrackBallRight.x + z * mTrackBallRight.rx, mTrackBallRight.y + rz * mTrackBallRight.ry);
                            deviceInputSend.sendMotionEvent(3, p);
                        }
                    }
                }
            }

            // When a button anchors the Fn drag (legacy path, no right stick mapped), right-stick
            // deflection moves the touch from the anchor by z * 0.06 and rz * 0.11; origin (0.4,
            // 0.6) with z 0.5 and rz -1 gives (0.43, 0.49). A centered stick sends nothing, so the
            // touch stays where it was.
            if (mTrackBallRightFn != null && mTrackBallRightFn.keyCode != 0) {
                if (rz != 0 || z != 0) {
                    if (!TrackBallUtil.distencePC(z, rz)) {
                        String[] distencelist = TrackBallUtil.getPCdistence(z, rz);
                        z = Float.parseFloat(distencelist[0]);
                        rz = Float.parseFloat(distencelist[1]);
                    }

                    mTrackBallRightFn.x = mTrackBallRightFn.oX + z * 0.06f;
                    mTrackBallRightFn.y = mTrackBallRightFn.oY + rz * 0.11f;

                    deviceInputSend.sendMotionEvent(3, new FPoint(mTrackBallRightFn.x, mTrackBallRightFn.y));
                }
            }
            // The hat is handled last, as direction presses.
            mappingProcessDpad(hatX, hatY);

        } else if (mCurrentInputMode == GAMEPAD_MODE_NONE && deviceInputSend.getSendWebSocket() != null) {
            // Raw mode: a message goes out only when some stick axis changed since the last event,
            // and all four stick values are sent together.
            boolean needSendEvent = false;
            if (mLastX != x) {
                mLastX = x;
                needSendEvent = true;
            }
            if (mLastY != y) {
                mLastY = y;
                needSendEvent = true;
            }
            boolean needSendEventRing = false;
            if (mLastZ != z) {
                mLastZ = z;
                needSendEventRing = true;
            }
            if (mLastRZ != rz) {
                mLastRZ = rz;
                needSendEventRing = true;
            }
            if (needSendEvent || needSendEventRing) {
                deviceInputSend.sendGamePadMoveEvent(x, y, z, rz);

                // While a stick is off center a message is kept in downEventMap under its key;
                // centering removes it.
                if (needSendEvent && x == 0 && y == 0) {

                    deviceInputSend.downEventMap.remove(GAME_PAD_EVENT_TRACKBALL);
                } else if (needSendEvent) {
                    String msg = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0f, 0f, z, rz);
                    deviceInputSend.downEventMap.put(GAME_PAD_EVENT_TRACKBALL, msg);
                }

                if (needSendEventRing && rz == 0 && z == 0) {

                    deviceInputSend.downEventMap.remove(GAME_PAD_EVENT_TRACKBALR);
                } else if (needSendEventRing) {
                    String msg = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0f, 0f);
                    deviceInputSend.downEventMap.put(GAME_PAD_EVENT_TRACKBALR, msg);
                }
            }
            boolean needSendABSEvent = false;
            if (mLastHatX != hatX) {
                mLastHatX = hatX;
                needSendABSEvent = true;
            }
            if (mLastHatY != hatY) {
                mLastHatY = hatY;
                needSendABSEvent = true;
            }

            // Hat changes are sent separately; an off-center hat leaves an empty-string entry
            // under GAME_PAD_EVENT_ABS.
            if (needSendABSEvent) {
                deviceInputSend.sendGamePadHatEvent(hatX, hatY);

                if (hatY == 0 && hatX == 0) {

                    deviceInputSend.downEventMap.remove(GAME_PAD_EVENT_ABS);
                } else {
                    String msg = "";
                    deviceInputSend.downEventMap.put(GAME_PAD_EVENT_ABS, msg);
                }
            }
        }
    }


    /**
     * Turns hat values into direction presses with a 0.5 threshold; vertical is checked after
     * horizontal and overrides it, so a diagonal such as (0.8, -0.8) resolves to up only.
     */
    public void mappingProcessDpad(float x, float y) {
        if (TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            // Legacy format: a direction already held sends nothing, a change releases the
            // previous point before pressing the new one, and no direction releases whatever is
            // held.
            PointCoord resultCoord = null;
            if (x > 0.5) {
                resultCoord = mCurrentButtonMappings.buttonRight;
            } else if (x < -0.5) {
                resultCoord = mCurrentButtonMappings.buttonLeft;
            }

            if (y > 0.5) {
                resultCoord = mCurrentButtonMappings.buttonDown;
            } else if (y < -0.5) {
                resultCoord = mCurrentButtonMappings.buttonUp;
            }


            if (resultCoord != null) {
                if (resultCoord == mHatCoord) {
                    return;
                }
                if (mHatCoord != null) {
                    deviceInputSend.sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                deviceInputSend.sendMotionEvent(1, resultCoord);
                mHatCoord = resultCoord;

            } else {
                if (mHatCoord != null) {
                    deviceInputSend.sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        } else {

            // Versioned format: directions become the synthetic codes 994 right, 995 left, 996
            // down and 997 up and go through processKey2, releasing the code stored in pointCode
            // before each new press.
            int keyCode = 0;
            if (x > 0.5) {
                keyCode = 994;
            } else if (x < -0.5) {
                keyCode = 995;
            }

            if (y > 0.5) {
                keyCode = 996;
            } else if (y < -0.5) {
                keyCode = 997;
            }

            if (keyCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(keyCode, 1);
                pointCode = keyCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        }
    }


    public void sendTrackBallRMove(boolean isDown, float speedX, float speedY) {
        // A press starts the move thread at the right stick anchor on first use, with moveSpeed
        // and the current morePointIsRun value, and afterwards only updates its axis speeds;
        // mTrackBallRight must be set for that. A release tells the thread to stop sending and
        // drops the reference, so the next press builds a new thread.
        if (isDown) {
            if (moveThread == null) {
                moveThread = new TrackBallRightMoveThread(mTrackBallRight.x, mTrackBallRight.y, morePointIsRun, moveSpeed);
                moveThread.setMoveSp(speedX, speedY);
                moveThread.start();
            } else {
                moveThread.setMoveSp(speedX, speedY);
            }

        } else {
            if (moveThread != null) {
                moveThread.setIsSend(false);
                moveThread = null;
            }
        }
    }

    /**
     * Returns the value of the given axis, or 0 when the value lies within the
     * flat region of the device's {@link InputDevice.MotionRange}.
     * Without a motion range the raw axis value is returned.
     *
     * @param event       the motion event
     * @param inputDevice the device that produced the event
     * @param axis        the axis to read
     * @param historyPos  historical position, or a negative value for the current one
     */
    public static float getCenteredAxis(MotionEvent event,
                                        InputDevice inputDevice, int axis, int historyPos) {
        final InputDevice.MotionRange range = inputDevice.getMotionRange(axis, event.getSource());
        // Only the magnitude is compared with the flat value: with flat 0.1, a reading of 0.05
        // gives 0 and -0.3 gives -0.3.
        if (range != null) {
            final float flat = range.getFlat();
            final float value = historyPos < 0 ? event.getAxisValue(axis)
                    : event.getHistoricalAxisValue(axis, historyPos);

            // Ignore axis values that are within the 'flat' region of the joystick axis center.
            // A joystick at rest does not always report an absolute position of
            // (0,0). Use the getFlat() method to determine the range of values bounding the
            // joystick axis center.

            if (Math.abs(value) > flat) {
                return value;
            }
        } else {
            return event.getAxisValue(axis);
        }
        return 0;
    }

    /**
     * Accepts null so callers need not check whether a timer was started.
     */
    public void cancelTimer(CountDownTimer trackBallTask) {
        if (trackBallTask != null) {
            trackBallTask.cancel();
        }
    }

    public boolean isMorePointIsRun() {
        return morePointIsRun;
    }

    public void setMorePointIsRun(boolean morePointIsRun) {
        // Set from outside; see morePointIsRun for how processKey2 uses it.
        this.morePointIsRun = morePointIsRun;
    }

    public boolean isNativeDpadGame() {
        return nativeDpadGame;
    }

    public void clearInstance() {
        // Only drops the static reference; this object's fields and any running thread or timer
        // are left as they are.
        deviceMappingParse = null;
    }

}
