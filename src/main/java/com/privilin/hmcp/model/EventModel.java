/*
 * Turns Android touch, generic-motion and key events into events for a remote session. The routing
 * depends on an input type and a keyboard mode, both supplied by EventModelListener. The public
 * on* handlers first report which kind of device produced the event. They then dispatch by input
 * type to the dpad, keyboard and joystick sub-models, to key mapping that replays configured
 * screen points, or to plain keyboard or gamepad key messages. The constructor wires each
 * sub-model back into this class through listener objects, so their sends land in the wrappers
 * here that call the one EventModelListener. Mapped keys resolve only after setEventMappingModel,
 * and a configured multi-point mapping plays on a MorePointThread while morePointIsRun holds off
 * generic motion and new presses in processKey2.
 */
package com.privilin.hmcp.model;

import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointStep;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.SwitchControllerManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.DpadInputModelListener;
import com.privilin.hmcp.listeners.EventModelListener;
import com.privilin.hmcp.listeners.JoystickInputModelListener;
import com.privilin.hmcp.listeners.KeyboardInputModelListener;
import com.privilin.hmcp.listeners.MapModeEventCacheModelListener;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.InputDeviceUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.MotionEventUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 输入事件处理
 */
public class EventModel {
    private static final String TAG = EventModel.class.getSimpleName();
    /**
     * Receives every outgoing event and supplies the input type, keyboard mode and other session
     * settings. While it is null the getters fall back to defaults (input type 1, map keyboard
     * mode, landscape, no native dpad game) and the senders only log.
     */
    private EventModelListener listener;

    /**
     * Compared with the listener's onKeyboardMode(). In map mode, keys go through
     * keyboardInputModel or the dpad model; in input mode, the converted key code is forwarded as
     * a keyDown or keyUp keyboard event.
     */
    public static final int KEYBOARDPAD_MODE_MAP = 0;   //键盘模拟手柄，地图模式
    public static final int KEYBOARDPAD_MODE_INPUT = 1; //键盘模拟手柄，直通输入模式
    /**
     * Virtual right-stick state, used when no right trackball is mapped. A keyCode of 0 means no
     * key owns it; the first mapped press copies its point into oX/oY and x/y, and the owning
     * key's release sends the lift at the current x/y.
     */
    private PointCoord mTrackBallRZ = new PointCoord(); //fn把右土球转动到地图的位置
    /**
     * Fn keys currently held, in press order. processKey2 walks the list from its last entry back,
     * so the most recent Fn combination is tried first, and mFnDown clears only once the list is
     * empty.
     */
    private ArrayList<Integer> fnList = new ArrayList<>();//fn列表
    /**
     * Mapping tables for the current game. It stays null until setEventMappingModel, and several
     * sub-model callbacks below dereference it without a null check.
     */
    private EventMappingModel eventMappingModel;
    //业务变量
    private boolean morePointIsRun = false;
    /**
     * Whether a Fn key is held. processKey sets it from ButtonMappings.buttonFn, and processKey2
     * sets it from mapping entries flagged isFn.
     */
    private boolean mFnDown = false;
    /**
     * Trigger presses that handleJoyStickTrigger has reported from axis values, so each pull of a
     * trigger sends one down and one up.
     */
    private boolean ltDown = false;
    private boolean rtDown = false;
    
    // 标记LT/RT键事件是否已经被处理过，避免重复处理
    
    private boolean ltKeyDownHandled = false;   // LT键按下是否已处理
    /**
     * A trigger press is claimed by whichever path sees it first: onKeyDown sets the
     * KeyDownHandled flag and handleJoyStickTrigger sets the MotionHandled flag. Each path skips a
     * press the other has claimed, and each up is sent only by the path that sent the down.
     */
    private boolean rtKeyDownHandled = false;   // RT键按下是否已处理
    private boolean ltMotionHandled = false;    // LT motion事件是否已处理
    private boolean rtMotionHandled = false;    // RT motion事件是否已处理

    private DpadInputModel dpadInputModel = new DpadInputModel();
    private MapModeEventCacheModel mapModeEventCacheModel;
    private KeyboardInputModel keyboardInputModel;
    private JoystickInputModel joystickInputModel;

    /**
     * Wires each sub-model to this class through anonymous listeners. The callbacks read fields
     * such as mapModeEventCacheModel when they run, not when they are created, so building the
     * cache model after the dpad listener works. Callbacks that reach eventMappingModel directly
     * (mapping map, trackball move, move speed) need setEventMappingModel to have been called
     * first.
     */
    public EventModel() {
        dpadInputModel.setListener(new DpadInputModelListener() {
            @Override
            public void onSendMotionEvent(int actionType, FPoint point) {
                sendMotionEvent(actionType,point);
            }

            @Override
            public void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode) {
                mapModeEventCacheModel.cacheModeMapEvent(actionType,x,y,fnMode);
            }

            @Override
            public ScreenOrientation onScreenOrientation() {
                return getScreenOrientation();
            }

            @Override
            public String onMappingVersion() {
                return getMappingVersion();
            }

            @Override
            public boolean onIsNativeDpadGame() {
                return isNativeDpadGame();
            }

            @Override
            public PointCoord onMapPointCoord(int keyCode) {
                return getMapPointCoord(keyCode);
            }

            @Override
            public PointCoord onMappingEvent(int keyCode) {
                return getMappingEvent(keyCode);
            }

            @Override
            public void onSendKeyboardEvent(String event, int keyCode) {
                sendKeyboardEvent(event, keyCode);
            }

            @Override
            public void onSendKeyboardEvent(String event, String otherArgs) {
                sendKeyboardEvent(event, otherArgs);
            }
        });

        mapModeEventCacheModel = new MapModeEventCacheModel();
        mapModeEventCacheModel.setListener(new MapModeEventCacheModelListener() {
            @Override
            public void onSendEvent(String content) {
                sendEvent(content);
            }

            @Override
            public void onSendMotionEvent(int actionType, PointCoord point) {
                sendMotionEvent(actionType,point);
            }

            @Override
            public void onSendMotionEvent(int actionType, FPoint point) {
                sendMotionEvent(actionType,point);
            }

            @Override
            public PointCoord onButtonDirection() {
                return getButtonDirection();
            }

            @Override
            public PointCoord onTrackBallL() {
                return getTrackBallL();
            }

            @Override
            public PointCoord onTrackBallR() {
                return getTrackBallR();
            }

            @Override
            public FPoint onDpadPoint() {
                return getDpadPoint();
            }

            @Override
            public boolean onSendMappingEvent(PointCoord coord, int actionType, int keyCode) {
                return sendMappingEvent(coord,actionType,keyCode);
            }

            @Override
            public ConcurrentHashMap<Integer, PointCoord> onGetMappingEventMap() {
                // Unlike the private getters further down, this reads eventMappingModel without a
                // null check.
                return eventMappingModel.getMappingEventMap();
            }
        });
        keyboardInputModel = new KeyboardInputModel();
        keyboardInputModel.setListener(new KeyboardInputModelListener() {
            @Override
            public boolean onMorePointRun() {
                // The keyboard model reads the macro flag through this callback on each call, so
                // it always sees the current value rather than a copy taken at construction.
                return morePointIsRun;
            }

            @Override
            public boolean onEventSend(String content) {
                return sendEvent(content);
            }

            @Override
            public void onSightBeadButtonClick() {
                clickSightBeadButton();
            }

            @Override
            public void onCleanFnModeMapEvent(int keyCode, boolean ignoreCache) {
                mapModeEventCacheModel.cleanFnModeMapEvent(keyCode,ignoreCache);
            }

            @Override
            public boolean onSendMorePointEvent(PointCoord coord, int actionType) {
                return sendMorePointEvent(coord,actionType);
            }

            @Override
            public void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode) {
                cacheModeMapEvent(actionType,x,y,fnMode);
            }

            @Override
            public void onCacheModeMapEvent2(int actionType, float x, float y, int keyCode) {
                cacheFnModeMapEvent(actionType,x,y,keyCode);
            }
        });

        joystickInputModel = new JoystickInputModel();
        joystickInputModel.setListener(new JoystickInputModelListener() {
            @Override
            public int onInputType() {
                return getInputType();
            }

            @Override
            public boolean onTrackBallRMove() {
                return eventMappingModel.getTrackBallRMove();
            }

            @Override
            public boolean onEventSend(String content) {
                return sendEvent(content);
            }

            @Override
            public ScreenOrientation onScreenOrientation() {
                return getScreenOrientation();
            }

            @Override
            public void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode) {
                mapModeEventCacheModel.cacheModeMapEvent(actionType,x,y,fnMode);
            }

            @Override
            public void onPutMapModeEvent(String key, String value) {
                mapModeEventCacheModel.put(key, value);
            }

            @Override
            public void onRemoveMapModeEvent(String key) {
                mapModeEventCacheModel.remove(key);
            }

            @Override
            public float onMoveSpeed() {
                return eventMappingModel.getMoveSpeed();
            }

            @Override
            public boolean onMorePointIsRun() {
                return morePointIsRun;
            }

            @Override
            public PointCoord onTrackBallRZ() {
                // Hands out the shared mTrackBallRZ object itself. Any change to its x/y therefore
                // moves the point where processKey and sendMappingEvent later send the owning
                // key's lift.
                return mTrackBallRZ;
            }

            @Override
            public boolean onProcessKey2(KeyEvent event, int actionType) {
                return processKey2(event,actionType);
            }

            @Override
            public void onMouseInputEvent(float x, float y) {
                mouseInputEvent(x,y);
            }

            @Override
            public String onGamePadNumInBattle(String gamePadIndex) {
                return getGamePadNumInBattle(gamePadIndex);
            }

            @Override
            public void onPutDownEventMap(String key, String value) {
                putDownEventMap(key,value);
            }

            @Override
            public void onRemoveDownEventMap(String key) {
                removeDownEventMap(key);
            }

            @Override
            public void onProcessDpadKey(KeyEvent event) {
                dpadInputModel.processDpadKey(event);
            }

            @Override
            public void onGamePadStart(InputDevice inputDevice) {
                sendGamePadStart(inputDevice);
            }

            @Override
            public void onProcessMouseMove(KeyEvent event) {
                processMouseMove(event);
            }

            @Override
            public void onMappingProcessKey(KeyEvent event, int actionType) {
                mappingProcessKey(event,actionType);
            }

            @Override
            public void onGamePadModeDpadEvent(KeyEvent event, int dpadKeyCode) {
                gamePadModeDpadEvent(event,dpadKeyCode);
            }
        });

        //初始化LT/RT按键状态
        resetTriggerKeyHandledState();
    }

    /**
     * Mouse touches in a native-dpad game that has mapping entry 990 become presses and releases
     * of that entry's toKeyCode, labelled with the DPAD_CENTER name. Every other event goes to the
     * listener's arm-mouse handler.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        //原生十字键游戏中，若设置了鼠标左键映射，则转为十字键事件发送
        PointCoord pointCoord = getMappingEvent(990);

        // Returns true for every action of such a mouse event, including moves, so none of them
        // reach the arm-mouse path.
        if((ev.getSource() & InputDevice.SOURCE_MOUSE)== InputDevice.SOURCE_MOUSE
                && isNativeDpadGame() && pointCoord != null){
            if(MotionEvent.ACTION_DOWN == ev.getAction()){
                sendDpadKey(pointCoord.toKeyCode, KeyEvent.ACTION_DOWN, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标左键映射---down " + pointCoord.toKeyCode);
            }else if(MotionEvent.ACTION_UP == ev.getAction()){
                sendDpadKey(pointCoord.toKeyCode, KeyEvent.ACTION_UP, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标左键映射---up " + pointCoord.toKeyCode);
            }
            return true;
        }else {
            //armmouse 特殊处理
            return armMouseHandleTouchEvent(ev);
        }
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        LogUtils.d(TAG, " onGenericMotionEvent event#" + event);
        // Device info is reported before any filtering, so it is also reported while a macro is
        // playing.
        SwitchControllerManager.getInstance().reportGamePadDeviceInfo(event);
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }

        // While a macro plays, hover and joystick motion are left unhandled and false is returned,
        // keeping them out of the thread's touch sequence.
        if (morePointIsRun) {
            return false;
        }

        if(event.getAction() == MotionEvent.ACTION_HOVER_MOVE && isListenHover()){
            LogUtils.d(TAG, "=============onGenericMotionEvent--------processMouseMove");
            // Batched samples are replayed oldest first by history index, then -1 for the current
            // position, so no intermediate pointer position is skipped.
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                this.processMouseMove(event,i);
            }
            this.processMouseMove(event,-1);
            return true;
        }

        // Only ACTION_MOVE joystick events are consumed; other joystick actions fall through to
        // return false.
        if(HmInputDeviceManager.isJoyStick(event)) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                sendGamePadStart(event.getDevice());
                sendInputDevice(3, 1);
                int historySize = event.getHistorySize();

                for (int i = 0; i < historySize; i++) {
                    this.processJoystickInput(event, i);
                }

                //更新操杆
                this.processJoystickInput(event, -1);
                // Trigger key messages are derived from axis values only in input type 1.
                if (1 == getInputType()) {
                    handleJoyStickTrigger(event);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 处理按键按下事件
     * @param keyCode   按键码
     * @param event     KeyEvent类的实例
     * @return 是否已消费该事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode()
                + "\n event: " + event.getKeyCharacterMap()
                + "\n characters: " + event.getCharacters()
                + "\n unicode: " + event.getUnicodeChar()
                + "\n source: " + event.getSource()
                + "\n string: " + event.toString()
                + "\n scan: " + event.getScanCode()
                + "\n number: " + event.getNumber()
        );
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + " mCurrentInputMode, " + getInputType());

        //输入模式为7时不处理按键
        if (7 == getInputType()) {
            return false;
        }

        // Reports the device class before any handling. For BACK, a joystick reports 3, a mouse
        // source 2, anything else 1. For other keys, gamepad buttons report 3, the InputDeviceUtil
        // checks then pick 1 or 2, and anything left reports 9.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断是否为手柄设备
            if(HmInputDeviceManager.isJoyStick(event)){
                sendInputDevice(3, 1);
            }else if((event.getSource() & InputDevice.SOURCE_MOUSE)== InputDevice.SOURCE_MOUSE){
                sendInputDevice(2, 1);
            }else {
                //非手柄、非鼠标，判定为遥控设备
                sendInputDevice(1, 1);
            }
        } else {
            LogUtils.d(TAG, "onkeydown inputdevice1 " + event.getDevice() + " name:" + ((event.getDevice() != null) ? event.getDevice().getName() : ""));
            LogUtils.d(TAG, "onkeydown inputdevice2 " + event.getSource());
            if (KeyEvent.isGamepadButton(keyCode)) {
                sendInputDevice(3, 1);
            } else if (InputDeviceUtil.isRemoteControlDevice(keyCode, event)) {
                sendInputDevice(1, 1);
            } else if (InputDeviceUtil.isMouseOrKeyboardDevice(keyCode, event)) {
                sendInputDevice(2, 1);
            }else {
                sendInputDevice(9, 1);
            }
        }

        // The switch consumes only mouse BACK, and it returns false early for ESCAPE. Every other
        // key continues to the per-input-type dispatch below, even after a dpad press was
        // simulated.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /**
                 * 原生十字键游戏中，若设置了鼠标右键映射，则转为十字键事件发送
                 */
                if((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE){
                    // In a native-dpad game with mapping entry 991, a mouse BACK presses that
                    // entry's toKeyCode instead; onKeyUp sends the matching release.
                    PointCoord pointCoord = getMappingEvent(991);
                    if(isNativeDpadGame() && pointCoord != null){
                        sendDpadKey(pointCoord.toKeyCode, KeyEvent.ACTION_DOWN, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                        LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标右键映射---down " + pointCoord.toKeyCode);
                        return true;
                    }
                }

                // Other mouse BACK presses first click the sight-bead button when no sight-bead
                // coordinate is configured, then send the mouse-back event and consume the key.
                if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    if (!hasSightBeadCoord()) {
                        clickSightBeadButton();
                    }
                    this.mouseBackEvent();
                    return true;
                }
                // 此处不break，继续执行方向键的处理
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Only the first press of a real direction key simulates a dpad press, and only in
                // input type 4. A non-mouse BACK falls through to here and is filtered out by
                // isDirectionKey.
                if (4 == getInputType()
                        && event.getRepeatCount() <= 0
                        && KeyMapUtil.isDirectionKey(keyCode)) { //只有在输入模式为4,且键码匹配上了,才模拟down事件
                    dpadInputModel.processDpadInput(keyCode, 1, getButtonDirection(), getDpadPoint());
                }
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                return false;
            default:
                break;
        }

        // A result of 0 means no conversion exists. In that case the branches below send a
        // gamepad-style message keyed by the Android key name instead.
        int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        LogUtils.d(TAG, "keyCodeToSend:" + keyCodeToSend + " mCurrentInputMode: " + getInputType());
        // In input type 4, gamepad buttons go to screen-point mapping. Digit and centre keys
        // follow the keyboard mode when they come from a keyboard and go to mapping otherwise. All
        // remaining keys follow the keyboard mode.
        if (4 == getInputType()) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                // 手柄keyCode映射键盘keyCode只判断button，轴数据映射键盘事件在onGenericMotionEvent()中
                sendGamePadStart(event.getDevice());
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 1);

            } else if (KeyMapUtil.isDpadNumKey(event) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                //数字按键键盘事件
                if (KeyMapUtil.isKeyboardEvent(event)) {
                    if (getKeyboardMode() == KEYBOARDPAD_MODE_MAP) {
                        keyboardInputModel.processKeyboard(event, 1);
                    } else if (getKeyboardMode() == KEYBOARDPAD_MODE_INPUT && keyCodeToSend != 0) {
                        sendKeyboardEvent("keyDown", keyCodeToSend);
                    }
                } else {
                    mappingProcessKey(event, 1);
                }
            } else { //非数字按键
                if (getKeyboardMode() == KEYBOARDPAD_MODE_MAP) {
                    keyboardInputModel.processKeyboard(event, 1);
                } else if (getKeyboardMode() == KEYBOARDPAD_MODE_INPUT && keyCodeToSend != 0) {
                    sendKeyboardEvent("keyDown", keyCodeToSend);
                }
            }
        } else if (2 == getInputType()) {
            // Input type 2 drives the pointer. BUTTON_A acts only on its first press; direction
            // keys act on every repeat except centre and Enter, which act once.
            if (KeyEvent.isGamepadButton(keyCode)) {
                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A && event.getRepeatCount() == 0) {
                    processMouseMove(event);
                }
            } else if (KeyMapUtil.isDirectionKey(keyCode)) { //如果keyCode匹配上了,模拟鼠标事件
                // 确认键和回车键只处理首次按下，不处理重复
                if ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) || event.getRepeatCount() == 0) {
                    processMouseMove(event);
                }
            }
        } else if (5 == getInputType()) {
            //手柄类按键先分发手柄事件
            if (KeyEvent.isGamepadButton(keyCode)) {
                sendGamePadStart(event.getDevice());
            }

            if (isKeyboardPadModeMap()) { //模拟手柄发十字键
                processDpadKey(event);
            } else if (isKeyboardPadModeInput()) { //模拟键盘发直通十字键
                // In input mode, the dpad model's map-mode state is cleared before the key is
                // forwarded directly as a keyboard code.
                clearDpadMapDownEvent();
                if (keyCodeToSend != 0) {//过滤键码为0的事件
                    sendKeyboardEvent("keyDown", keyCodeToSend);
                }
            }
        } else if (6 == getInputType()){
            // Input type 6 gives the listener's battle handler first refusal. Only keys it leaves
            // are forwarded: as a keyDown code, or, when unconverted, as action "1" with the key
            // name and the device's gamepad number.
            if (!isBattleHandleEvent(keyCode, event)) {
                if (keyCodeToSend != 0) {
                    // A key the listener intercepts is dropped and false is returned.
                    if(interceptKey(keyCode)){
                        return false;
                    }
                    sendKeyboardEvent("keyDown", keyCodeToSend);
                } else {
                    String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                    sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()), gamepadNum);
                }
            }
        } else{
            if (keyCodeToSend != 0) {
                if(interceptKey(keyCode)){
                    return false;
                }
                sendKeyboardEvent("keyDown", keyCodeToSend);
            } else {
                // 对于LT/RT键，如果已经被motion event处理过，则跳过key event
                if (keyCode == KeyEvent.KEYCODE_BUTTON_L2 || keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
                    // Trace: when the trigger's axis moved first, handleJoyStickTrigger has set
                    // ltMotionHandled, so this key down is skipped. Because ltKeyDownHandled stays
                    // false, the matching key up in onKeyUp is skipped too.
                    if ((keyCode == KeyEvent.KEYCODE_BUTTON_L2 && ltMotionHandled) || 
                        (keyCode == KeyEvent.KEYCODE_BUTTON_R2 && rtMotionHandled)) {
                        LogUtils.i(TAG, "key event LT/RT already handled by motion event, skip key event");
                        return false;
                    }
                    
                    // 标记为已处理，并发送事件
                    LogUtils.i(TAG, "key event handle trigger event down");
                    String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                    sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()), gamepadNum);
                    
                    // 标记键事件已处理
                    if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                        ltKeyDownHandled = true;
                        LogUtils.d(TAG, "LT key down handled by onKeyDown");
                    } else {
                        rtKeyDownHandled = true;
                        LogUtils.d(TAG, "RT key down handled by onKeyDown");
                    }
                    return false;
                }
                // Other unconverted keys are sent as action "1", the Android key name (for example
                // "KEYCODE_BUTTON_A") and the gamepad number of the event's device.
                String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()), gamepadNum);
            }
        }
        // Keys dispatched through any of the input-type branches still report false.
        return false;
    }

    /**
     * 处理按键抬起事件
     * @param keyCode   按键码
     * @param event     KeyEvent类的实例
     * @return 是否已消费该事件
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        //输入模式为7时不处理按键
        if (7 == getInputType()) {
            return false;
        }

        // A mouse BACK without the 991 dpad mapping has no release handling of its own and falls
        // through into the direction-key block.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /**
                 * 原生十字键游戏中，若设置了鼠标右键映射，则转为十字键事件发送
                 */
                if((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    PointCoord pointCoord = getMappingEvent(991);
                    if(isNativeDpadGame() && pointCoord != null){
                        sendDpadKey(pointCoord.toKeyCode, KeyEvent.ACTION_UP, KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER));
                        LogUtils.d(TAG, "hmcprequest ==sendEventContent = 鼠标右键映射---up " + pointCoord.toKeyCode);
                        return true;
                    }
                }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Unlike onKeyDown, releases here are not filtered by repeat count or
                // isDirectionKey. Every key reaching this block in input type 4 therefore gives
                // the dpad model a release.
                if (4 == getInputType() ) { //只有在输入模式为4时,才模拟up事件
                    dpadInputModel.processDpadInput(keyCode, 2, getButtonDirection(), getDpadPoint());
                }
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                return false;
            default:
                break;
        }
        int keyCodeToSend = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
        // Mirrors onKeyDown's routing with action 2 and keyUp messages, so each press path gets
        // its matching release.
        if (4 == getInputType()) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                // 手柄keyCode映射键盘keyCode只判断button，轴数据映射键盘事件在onGenericMotionEvent()中
                sendGamePadStart(event.getDevice());
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 2);
            } else if (KeyMapUtil.isDpadNumKey(event) || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                LogUtils.e(TAG, "onKeyup  isNumKey(keyCode) -----------: mCurrentInputMode == GAMEPAD_MODE_MAP");
                if (KeyMapUtil.isKeyboardEvent(event)) {
                    if (isKeyboardPadModeMap()) {
                        keyboardInputModel.processKeyboard(event, 2);
                    } else if (isKeyboardPadModeInput() && keyCodeToSend != 0) {
                        sendKeyboardEvent("keyUp", keyCodeToSend);
                    }
                } else {
                    mappingProcessKey(event, 2);
                }
            }else {
                if (isKeyboardPadModeMap()) {
                    keyboardInputModel.processKeyboard(event, 2);
                } else if (isKeyboardPadModeInput() && keyCodeToSend != 0) {
                    sendKeyboardEvent("keyUp", keyCodeToSend);
                }
            }
        } else if (2 == getInputType()) {
            // In input type 2, every release of BUTTON_A or a direction key goes to the pointer
            // handler, including centre and Enter.
            if (KeyEvent.isGamepadButton(keyCode)) {
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.GAMEPAD_MODE_MOUSE(keyCode) " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    processMouseMove(event);
                }
            } else  {
                if (KeyMapUtil.isDirectionKey(keyCode)) {
                    processMouseMove(event);
                }
            }
        } else if (5 == getInputType()) {
            //手柄类按键先分发手柄事件
            if (KeyEvent.isGamepadButton(keyCode)) {
                sendGamePadStart(event.getDevice());
            }
            if (isKeyboardPadModeMap()) { //模拟手柄发十字键
                processDpadKey(event);
            } else if (isKeyboardPadModeInput()) { //模拟键盘发直通十字键
                clearDpadMapDownEvent();
                if (keyCodeToSend != 0) {//过滤键码为0的事件
                    sendKeyboardEvent("keyUp", keyCodeToSend);
                }
            }
        } else if (6 == getInputType()) {
            // Releases use action "0" where the matching presses used "1".
            if (!isBattleHandleEvent(keyCode, event)) {
                if (keyCodeToSend != 0) {
                    if(interceptKey(keyCode)){
                        return false;
                    }
                    sendKeyboardEvent("keyUp", keyCodeToSend);
                } else {
                    String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                    sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()), gamepadNum);
                }
            }
        } else {
            if (keyCodeToSend != 0) {
                if(interceptKey(keyCode)){
                    return false;
                }
                sendKeyboardEvent("keyUp", keyCodeToSend);
            } else {
                // 对于LT/RT键，只有在key down时已经被处理过的才发送key up事件
                if (keyCode == KeyEvent.KEYCODE_BUTTON_L2 || keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
                    // Only the key path that sent the down sends this up, then clears its flag. A
                    // press claimed by the axis path is released by handleJoyStickTrigger instead.
                    if ((keyCode == KeyEvent.KEYCODE_BUTTON_L2 && ltKeyDownHandled) || 
                        (keyCode == KeyEvent.KEYCODE_BUTTON_R2 && rtKeyDownHandled)) {
                        LogUtils.i(TAG, "key event handle trigger event up");
                        String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                        sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()), gamepadNum);
                        
                        // 重置按键状态，为下次完整点击做准备
                        if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                            ltKeyDownHandled = false;
                            LogUtils.d(TAG, "LT key up handled by onKeyUp, complete click cycle, reset state");
                        } else {
                            rtKeyDownHandled = false;
                            LogUtils.d(TAG, "RT key up handled by onKeyUp, complete click cycle, reset state");
                        }
                    } else {
                        LogUtils.i(TAG, "key event LT/RT not handled by key down, skip key up");
                    }
                    return false;
                }
                String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()), gamepadNum);
            }
        }
        return false;
    }

    /**
     * 发送游戏手柄事件，交给摇杆输入模块处理
     */
    public void sendGamepadKeyEvent(int keyCode, int action, float lx, float ly, float rx, float ry) {
        joystickInputModel.sendGamepadKeyEvent(keyCode,action,lx,ly,rx,ry);
    }

    public void setListener(EventModelListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the keyboard and joystick sub-models this same mapping model. The dpad model and the
     * cache reach it only through the callbacks wired in the constructor.
     */
    public void setEventMappingModel(EventMappingModel eventMappingModel) {
        this.eventMappingModel = eventMappingModel;
        keyboardInputModel.setEventMappingModel(this.eventMappingModel);
        joystickInputModel.setEventMappingModel(this.eventMappingModel);
    }

    /**
     * Drops all cached map-mode and Fn-mode points, the keyboard model's held keys and every
     * trigger flag, so the next trigger press starts unclaimed.
     */
    public void clearKeyDown() {
        mapModeEventCacheModel.clearAllMapModeEvent();
        mapModeEventCacheModel.clearAllFnModeMapEvent();
        keyboardInputModel.clearKeyDown();
        resetTriggerKeyHandledState();
    }
    
    /**
     * 重置LT/RT键盘事件处理状态
     */
    private void resetTriggerKeyHandledState() {
        LogUtils.d(TAG, "resetTriggerKeyHandledState: reset all LT/RT key states");
        ltKeyDownHandled = false;
        rtKeyDownHandled = false;
        ltMotionHandled = false;
        rtMotionHandled = false;
        ltDown = false;
        rtDown = false;
    }

    /**
     * sendMorePointEvent sets this to true before the macro thread starts, and the thread sets it
     * to false when it finishes or a step releases. The keyboard and joystick models read it
     * through their callbacks.
     */
    public void setMorePointIsRun(boolean morePointIsRun){
        this.morePointIsRun = morePointIsRun;
    }

    public boolean isMorePointIsRun() {
        return this.morePointIsRun;
    }

    public void setKeyboardDirectionDefault() {
        keyboardInputModel.setKeyboardDirectionDefault();
    }

    public void cacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode) {
        mapModeEventCacheModel.cacheModeMapEvent(actionType,x,y,fnMode);
    }

    /**
     * Chooses the mapping format. An empty or null mapping version (null also when no mapping
     * model is set) uses the ButtonMappings path in processKey; any other version uses the
     * mapping-event table in processKey2.
     */
    private void mappingProcessKey(KeyEvent ev, int actionType){
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + getMappingVersion());
        if(TextUtils.isEmpty(getMappingVersion())){
            processKey(ev,actionType);
        }else{
            processKey2(ev,actionType);
        }
    }

    /**
     * Legacy mapping path, which handles only first presses (repeat count 0). The Fn button only
     * toggles mFnDown. Other keys with a configured point send a touch down or up there and record
     * it in the map-mode cache when the send succeeds.
     */
    private boolean processKey(KeyEvent event,int actionType){
        boolean result = false;
        ButtonMappings b = getCurrentButtonMappings();
        //是否有配置该按钮
        if(event.getRepeatCount() == 0 && b != null){
            int kc = event.getKeyCode();
            if(b.buttonFn == kc){
                if(actionType == 1){
                    mFnDown = true;
                }else{
                    mFnDown = false;
                }
                return true;
            }
            // A key with no configured point returns false without touching any state.
            PointCoord pc = getMapPointCoord(kc);
            if(pc == null){
                return result;
            }
            //是否有右十字操纵杆
            if(getTrackBallR() == null) {
                //摇杆，fn转动
                if(actionType == 1){
                    // The first mapped press claims the virtual right stick. Later presses while
                    // it is owned leave it alone but still send their own touch below.
                    if(mTrackBallRZ.keyCode == 0){
                        mTrackBallRZ.oX = pc.x;
                        mTrackBallRZ.oY = pc.y;
                        mTrackBallRZ.x = pc.x;
                        mTrackBallRZ.y = pc.y;
                        mTrackBallRZ.keyCode = kc;
                    }
                }else if(actionType == 2){
                    // Only the owning key's release lifts the touch and frees the stick, and it
                    // lifts at mTrackBallRZ's current x/y. For example, if the key pressed at
                    // (300,400) and x/y have since become (320,380), the lift goes to (320,380)
                    // and the configured point is not sent.
                    if(mTrackBallRZ.keyCode == kc){
                        mTrackBallRZ.keyCode = 0;
                        result = sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(actionType,mTrackBallRZ.x, mTrackBallRZ.y,null);
                        return true;
                    }
                }
            }
            result = sendMotionEvent(actionType, pc);
            if(result){
                mapModeEventCacheModel.cacheModeMapEvent(actionType,pc.x, pc.y,null);
            }
        }
        return result;
    }

    /**
     * Mapping-table path: looks up the key, tracks held Fn keys, combines them with the pressed
     * key, and hands releases to the Fn cache cleanup. It returns false in every case.
     */
    private boolean processKey2(KeyEvent event,int actionType){
        // Repeats are ignored, and so is every key when the mapping table is missing or empty.
        if(event.getRepeatCount() == 0 && hasMappingEvent()){
            int kc = event.getKeyCode();
            PointCoord pc = getMappingEvent(kc);
            if(pc == null){
                LogUtils.i(TAG,"processKey2 return, coord is null, keyCode is not mapping" );
                return false;
            }
            //Fn键
            if(pc.isFn){
                if(actionType == 1){
                    mFnDown = true;
                    fnList.add(kc);
                }else{
                    // Integer.valueOf makes remove drop the matching key code rather than the
                    // entry at index kc.
                    if(fnList.size() > 0){
                        // Releasing a held Fn key removes its entry and clears the Fn points tied
                        // to it. Fn stays active until the list is empty.
                        if(fnList.remove(Integer.valueOf(kc))){
                            //清除不可组合的点位
                            cleanFnModeMapEvent(kc,true);
                        }
                    }
                    if(fnList.isEmpty()){
                        mFnDown = false;
                    }
                }
            }else{
                if(actionType == 1){
                    if(mFnDown){
                        boolean isDown = false;
                        // Walks held Fn keys from newest to oldest, looking up each combination as
                        // fn * 1000 + kc; for example, Fn key 7 with key 29 gives 7029.
                        // Multi-point entries start a macro and single-point entries send a touch.
                        // morePointIsRun is rechecked on each pass, so once a macro starts the
                        // remaining combinations are skipped.
                        for(int i = fnList.size();i > 0;i--){
                            int fn = fnList.get(i - 1);
                            int key = fn * 1000 + kc;
                            pc = getMappingEvent(key);
                            if(pc != null && pc.pointList != null && pc.pointList.size() > 0){
                                if(!morePointIsRun) {
                                    sendMorePointEvent(pc, actionType);
                                }
                            }else if(pc != null){
                                if(!morePointIsRun) {
                                    sendMappingEvent(pc, actionType, key);
                                    isDown = true;
                                }
                            }
                        }
                        //没有发送过组合键事件
                        if(!isDown && !morePointIsRun){
                            // kc's own entry is looked up again because the combination lookups
                            // overwrote pc. It is sent only when no single-point combination was.
                            sendMappingEvent(getMappingEvent(kc), actionType, kc);
                        }

                    }else{
                        // Without Fn, entries with a point list play as a macro, and others send
                        // one touch keyed by the entry's own keyCode.
                        if(pc.pointList != null && pc.pointList.size() > 0){
                            if(!morePointIsRun) {
                                sendMorePointEvent(pc, actionType);
                            }
                        }else{
                            if(!morePointIsRun) {
                                sendMappingEvent(pc, actionType, pc.keyCode);
                            }
                        }
                    }
                }else{//抬起
                    // Releases send no touch here. The cache model's cleanFnModeMapEvent receives
                    // the key code with ignoreCache false, and releases are skipped while a macro
                    // runs.
                    if(!morePointIsRun) {
                        cleanFnModeMapEvent(kc,false);
                    }
                }
            }
        }else{
            LogUtils.i(TAG,"processKey2 return, not mapping" );
        }
        return false;
    }

    /**
     * Sends one mapped touch and records it in the Fn-mode cache under keyCode, which is the
     * combination key when called from the Fn loop. The virtual right stick is claimed and
     * released as in processKey, but keyed by pc.keyCode.
     */
    private boolean sendMappingEvent(PointCoord pc,int actionType,int keyCode){
        LogUtils.e(TAG,"onKeyDown -----------:cleanFnModeMapEvent 0"+ keyCode+" coord: "+ pc +" actionType" + actionType + " mTrackBallR==null：" + (getTrackBallR() == null));
        boolean result;
        if(pc != null && getTrackBallR() == null){
            //摇杆，fn转动
            if(actionType == 1){
                if(mTrackBallRZ.keyCode == 0){
                    mTrackBallRZ.oX = pc.x;
                    mTrackBallRZ.oY = pc.y;
                    mTrackBallRZ.x = pc.x;
                    mTrackBallRZ.y = pc.y;
                    mTrackBallRZ.keyCode = pc.keyCode;
                }
            }else if(actionType == 2){
                // On the owner's release, the lift is sent at the stick's current position and
                // cached in both the map-mode and Fn-mode caches. True is returned without sending
                // the configured point.
                if(mTrackBallRZ.keyCode == pc.keyCode){
                    mTrackBallRZ.keyCode = 0;
                    result = sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    mapModeEventCacheModel.cacheModeMapEvent(actionType,mTrackBallRZ.x, mTrackBallRZ.y,null);
                    cacheFnModeMapEvent(actionType, pc.x, pc.y, keyCode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }

        // A null pc goes to the PointCoord overload, which returns false, so nothing is cached.
        result = sendMotionEvent(actionType, pc);

        if(result){
            if(pc != null) {
                cacheFnModeMapEvent(actionType, pc.x, pc.y, keyCode);
                LogUtils.d(TAG, "cacheModeMapEvent2");
            }
        }
        return result;
    }

    /**
     * 按十字键方式处理按键
     */
    private void processDpadKey(KeyEvent kEvent){
        dpadInputModel.processDpadKey(kEvent);
    }



    /**
     * 模拟手柄发十字键
     */
    private void sendDpadKey(int keyCode, int action, String keyCodeName) {
        dpadInputModel.sendDpadKey(keyCode, action, keyCodeName);
    }

    /**
     * Starts a macro on press only; a release does nothing because the thread plays the whole
     * sequence itself. Held map-mode and Fn points are cleared from the caches before the thread
     * starts. It returns false in both cases.
     */
    private boolean sendMorePointEvent(PointCoord p,int actionType){
        if(actionType == 1){
            setMorePointIsRun(true);
            //清理其他的移动点位
            clearAllMapModeEvent();
            //清理所有fn点位
            clearAllFnModeMapEvent();
            // Each call starts a new thread. processKey2 calls this only while morePointIsRun is
            // false, and the flag is already true by the time the thread runs.
            MorePointThread morepointthread = new MorePointThread(p);
            morepointthread.setMapModeEventCacheModel(mapModeEventCacheModel);
            morepointthread.start();
        }
        return false;
    }

    private void clearDpadMapDownEvent(){
        dpadInputModel.clearDpadMapDownEvent();
    }

    private PointCoord getMapPointCoord(int keyCode){
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getMapPointCoord fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getCurrentButtonMappingsPointCoord(keyCode);
    }

    /**
     * Returns 1 when no listener is set, which is also the only input type in which trigger axes
     * become key messages.
     */
    private int getInputType() {
        if (listener != null) {
            return listener.onInputType();
        }
        LogUtils.i(TAG, "setInputMode fail");
        return 1;
    }

    /**
     * Without a listener, map mode is assumed.
     */
    private int getKeyboardMode() {
        if (listener != null) {
            return listener.onKeyboardMode();
        }
        LogUtils.i(TAG, "getKeyboardMode fail");
        return KEYBOARDPAD_MODE_MAP;
    }

    private boolean isNativeDpadGame() {
        if (listener != null) {
            return listener.onNativeDpadGame();
        }
        LogUtils.i(TAG,"isNativeDpadGame fail");
        return false;
    }

    private boolean sendEvent(String content) {
        if (listener != null) {
            return listener.onEventSend(content);
        }
        LogUtils.i(TAG, "sendEvent fail");
        return false;
    }

    /**
     * Converts the point to FPoint. A null point sends nothing and returns false.
     */
    private boolean sendMotionEvent(int action, PointCoord point) {
        if (point != null) {
            return sendMotionEvent(action, new FPoint(point.x, point.y));
        }
        LogUtils.d(TAG, "sendMotionEvent fail, PointCoord is null");
        return false;
    }

    /**
     * MotionEventUtil formats the action and point into one event string; the result is the
     * listener's send result, or false without a listener.
     */
    private boolean sendMotionEvent(int action, FPoint point) {
        return sendEvent(MotionEventUtil.getSendMotionEventContent(action, point));
    }

    private void sendInputDevice(int inputDeviceType, int inputDeviceState) {
        if (listener != null) {
            listener.onInputDeviceSend(inputDeviceType, inputDeviceState);
        } else {
            LogUtils.i(TAG, "sendInputDevice fail");
        }
    }

    private void sendKeyboardEvent(String keyAction, int keyCode) {
        if (listener != null) {
            listener.onKeyboardEvent(keyAction, keyCode);
        } else {
            LogUtils.i(TAG, "sendKeyboardEvent fail");
        }
    }

    private void sendKeyboardEvent(String keyAction, String keyCodeString) {
        if (listener != null) {
            listener.onKeyboardEvent(keyAction, keyCodeString);
        } else {
            LogUtils.i(TAG, "sendKeyboardEvent fail");
        }
    }

    private void sendKeyboardEvent(String keyAction, String keyCodeString, String gamepadNum) {
        if (listener != null) {
            listener.onKeyboardEvent(keyAction, keyCodeString, gamepadNum);
        } else {
            LogUtils.i(TAG, "sendKeyboardEvent fail");
        }
    }

    /**
     * Without a listener, no key is intercepted.
     */
    private boolean interceptKey(int keyCode) {
        if(listener != null){
            return listener.isInterceptKey(keyCode);
        }
        LogUtils.i(TAG, "interceptKey fail");
        return false;
    }

    private boolean isListenHover(){
        if(listener != null){
            return listener.onListenHover();
        }
        LogUtils.i(TAG, "isListenHover fail");
        return false;
    }

    private boolean isBattleHandleEvent(int keyCode, KeyEvent event) {
        if (listener != null) {
            return listener.onBattleHandleEvent(keyCode,event);
        }
        LogUtils.i(TAG, "isBattleHandleEvent fail");
        return false;
    }

    /**
     * Returns null without a mapping model, which mappingProcessKey treats the same as an empty
     * version.
     */
    private String getMappingVersion() {
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getMappingVersion fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getMappingVersion();
    }

    private ButtonMappings getCurrentButtonMappings() {
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getCurrentButtonMappings fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getCurrentButtonMapping();
    }

    private PointCoord getTrackBallR() {
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getTrackBallR fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getTrackBallR();
    }

    private PointCoord getTrackBallL() {
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getTrackBallL fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getTrackBallL();
    }

    /**
     * Looks up plain key codes and derived keys alike, such as 990, 991 and the fn * 1000 + kc
     * combinations.
     */
    private PointCoord getMappingEvent(int fnKeyCode) {
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getMappingEvent fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getMappingEvent(fnKeyCode);
    }

    /**
     * False when either the mapping model or its ButtonMappingUtil is missing, in which case a
     * mouse BACK also clicks the sight-bead button.
     */
    private boolean hasSightBeadCoord() {
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "hasSightBeadCoord fail, eventMappingModel is null");
            return false;
        }else if(eventMappingModel.getButtonMappingUtil() == null) {
            LogUtils.i(TAG, "hasSightBeadCoord fail, ButtonMappingUtil is null");
            return false;
        }
        return eventMappingModel.getButtonMappingUtil().mSightbBeadCoord != null;
    }

    /**
     * True only when the mapping-event table exists and has at least one entry; processKey2
     * ignores every key otherwise.
     */
    private boolean hasMappingEvent(){
        if(eventMappingModel == null){
            return false;
        }
        return eventMappingModel.getMappingEventMap()!= null
                && !eventMappingModel.getMappingEventMap().isEmpty();
    }

    private boolean hasKeyboardMappingEvent(){
        if(eventMappingModel == null){
            return false;
        }
        return eventMappingModel.getKeyboardEventMap() != null
                && !eventMappingModel.getKeyboardEventMap().isEmpty();
    }

    private void sendGamePadStart(InputDevice inputDevice) {
        if (listener != null) {
            listener.onGamePadStart(inputDevice);
        } else {
            LogUtils.i(TAG, "sendGamePadStart fail");
        }
    }



    private PointCoord getButtonDirection(){
        if(eventMappingModel == null) {
            LogUtils.i(TAG, "getButtonDirection fail, eventMappingModel is null");
            return null;
        }
        return eventMappingModel.getButtonDirection();
    }

    /**
     * Landscape is assumed when no listener is set.
     */
    private ScreenOrientation getScreenOrientation() {
        if (listener != null) {
            return listener.onScreenOrientation();
        }
        LogUtils.i(TAG, "getScreenOrientation fail");
        return ScreenOrientation.LANDSCAPE;
    }

    private void clickSightBeadButton() {
        if (listener != null) {
            listener.onSightBeadButtonClick();
        } else {
            LogUtils.i(TAG, "clickSightBeadButton fail");
        }
    }

    private void  mouseBackEvent(){
        if (listener != null) {
            listener.onMouseBackEvent();
        } else {
            LogUtils.i(TAG, "mouseBackEvent fail");
        }
    }

    private void processMouseMove(KeyEvent event) {
        if (listener != null) {
            listener.onProcessMouseMove(event);
        } else {
            LogUtils.i(TAG, "processMouseMove(KeyEvent) fail");
        }
    }

    /**
     * historyPos -1 means the event's current position, as passed last by onGenericMotionEvent.
     */
    private void processMouseMove(MotionEvent event,int historyPos) {
        if (listener != null) {
            listener.onProcessMouseMove(event, historyPos);
        } else {
            LogUtils.i(TAG, "processMouseMove(KeyEvent, historyPos) fail");
        }
    }

    private void mouseInputEvent(float x, float y) {
        if (listener != null) {
            listener.onMouseInputEvent(x, y);
        } else {
            LogUtils.i(TAG, "mouseInputEvent fail");
        }
    }



    /**
     * 处理游戏手柄操纵杆输入事件，交给摇杆输入模块处理
     *
     * @param event 引发操纵杆输入的MotionEvent
     * @param historyPos 事件历史位置，-1表示当前值
     */
    private void processJoystickInput(MotionEvent event, int historyPos) {
        joystickInputModel.processJoystickInput(event,historyPos);
    }

    /**
     * Without a listener, the touch event is reported as not handled.
     */
    private boolean armMouseHandleTouchEvent(MotionEvent event) {
        if (listener != null) {
            return listener.onArmMouseHandleTouchEvent(event);
        } else {
            LogUtils.i(TAG, "armMouseHandleTouchEvent fail");
            return false;
        }
    }

    private boolean isKeyboardPadModeMap() {
        return getKeyboardMode() == EventModel.KEYBOARDPAD_MODE_MAP;
    }

    private boolean isKeyboardPadModeInput() {
        return getKeyboardMode() == EventModel.KEYBOARDPAD_MODE_INPUT;
    }

    /**
     * Callback for the joystick model's dpad input. In map mode the key event goes to the dpad
     * model. In input mode the dpad model's map state is cleared and dpadKeyCode is sent as a
     * keyDown when it is non-zero.
     */
    private void gamePadModeDpadEvent(KeyEvent kEvent, int dpadKeyCode) {
        if (isKeyboardPadModeMap()) { //模拟手柄发十字键
            processDpadKey(kEvent);
        } else if (isKeyboardPadModeInput()) { //模拟键盘发直通十字键
            clearDpadMapDownEvent();
            if (dpadKeyCode != 0) {//过滤键码为0的事件
                sendKeyboardEvent("keyDown", dpadKeyCode);
            }
        }
    }

    private void cacheFnModeMapEvent(int actionType, float x, float y, int keyCode){
        mapModeEventCacheModel.cacheFnModeMapEvent(actionType,x,y,keyCode);
    }

    /**
     * 清除指定Fn键相关的事件缓存
     *
     * @param keyCode  触发清除操作的按键码
     * @param ignoreList 传给缓存模块的清除选项
     */
    public void cleanFnModeMapEvent(int keyCode,boolean ignoreList) {
        mapModeEventCacheModel.cleanFnModeMapEvent(keyCode,ignoreList);
    }

    private void clearAllMapModeEvent(){
        mapModeEventCacheModel.clearAllMapModeEvent();
    }

    private void clearAllFnModeMapEvent(){
        mapModeEventCacheModel.clearAllFnModeMapEvent();
    }

    private FPoint getDpadPoint() {
        if (dpadInputModel != null) {
            return dpadInputModel.getDpadPoint();
        } else {
            LogUtils.i(TAG,"getDpadPoint fail");
            return null;
        }
    }

    /**
     * Returns the index unchanged when there is no listener to translate it.
     */
    private String getGamePadNumInBattle(String gamePadIndex) {
        if (listener != null) {
            return listener.onGamePadNumInBattle(gamePadIndex);
        } else {
            LogUtils.i(TAG,"getGamePadNumInBattle fail");
            return gamePadIndex;
        }
    }

    private void putDownEventMap(String key, String value) {
        if (listener != null) {
            listener.onPutDownEventMap(key, value);
        } else {
            LogUtils.i(TAG, "putDownEventMap fail");
        }
    }

    private void removeDownEventMap(String key) {
        if (listener != null) {
            listener.onRemoveDownEventMap(key);
        } else {
            LogUtils.i(TAG, "removeDownEventMap fail");
        }
    }

    /**
     * 根据motion event中左右扳机键的轴值发送扳机键按下/抬起事件
     * @param event 手柄的MotionEvent
     */
    private void handleJoyStickTrigger(MotionEvent event) {
        LogUtils.i(TAG, "motion event handle trigger event");

        if (event == null) {
            return;
        }

        InputDevice inputDevice = event.getDevice();
        if (inputDevice == null) {
            return;
        }

        InputDevice.MotionRange ltTrigger = null;
        InputDevice.MotionRange rtTrigger = null;

        // The axis pair is chosen by whether the left axis of that pair exists (LTRIGGER/RTRIGGER
        // first, else BRAKE/GAS). The pair is used only if both ranges turn out non-null.
        if (inputDevice.getMotionRange(MotionEvent.AXIS_LTRIGGER) != null) {
            ltTrigger = inputDevice.getMotionRange(MotionEvent.AXIS_LTRIGGER);
            rtTrigger = inputDevice.getMotionRange(MotionEvent.AXIS_RTRIGGER);
        } else if (inputDevice.getMotionRange(MotionEvent.AXIS_BRAKE) != null) {
            ltTrigger = inputDevice.getMotionRange(MotionEvent.AXIS_BRAKE);
            rtTrigger = inputDevice.getMotionRange(MotionEvent.AXIS_GAS);
        }

        String gamepadNum = GamePadManager.getInstance().getGamePadNum(event.getDevice());
        if (ltTrigger != null && rtTrigger != null) {
            float ltAxis = event.getAxisValue(ltTrigger.getAxis());
            float rtAxis = event.getAxisValue(rtTrigger.getAxis());
            LogUtils.d(TAG, "ltAxis = " + ltAxis + ", rtAxis = " + rtAxis);
            // Any value above 0 counts as pressed, and 0 or below as released; for example, 0.02
            // presses. A down is sent once per pull, and only if the key path has not claimed the
            // press.
            if (ltAxis > 0) {
                if (!ltDown && !ltKeyDownHandled) {
                    ltDown = true;
                    ltMotionHandled = true; // 标记LT motion事件已处理
                    LogUtils.d(TAG, "LT is down (motion event), ltKeyDownHandled: " + ltKeyDownHandled);
                    sendKeyboardEvent("1", "KEYCODE_BUTTON_L2", gamepadNum);
                } else {
                    LogUtils.d(TAG, "LT motion event skipped, ltDown: " + ltDown + ", ltKeyDownHandled: " + ltKeyDownHandled);
                }
            } else {
                // The up is sent only if this path sent the down; a press the key path claimed is
                // left for onKeyUp.
                if (ltDown && ltMotionHandled) {
                    ltDown = false;
                    ltMotionHandled = false; // 重置motion处理标志，完成完整点击周期
                    LogUtils.d(TAG, "LT is up (motion event), complete click cycle, reset state");
                    sendKeyboardEvent("0", "KEYCODE_BUTTON_L2", gamepadNum);
                }
            }

            if (rtAxis > 0) {
                if (!rtDown && !rtKeyDownHandled) {
                    rtDown = true;
                    rtMotionHandled = true; // 标记RT motion事件已处理
                    LogUtils.d(TAG, "RT is down (motion event), rtKeyDownHandled: " + rtKeyDownHandled);
                    sendKeyboardEvent("1", "KEYCODE_BUTTON_R2", gamepadNum);
                } else {
                    LogUtils.d(TAG, "RT motion event skipped, rtDown: " + rtDown + ", rtKeyDownHandled: " + rtKeyDownHandled);
                }
            } else {
                if (rtDown && rtMotionHandled) {
                    rtDown = false;
                    rtMotionHandled = false; // 重置motion处理标志，完成完整点击周期
                    LogUtils.d(TAG, "RT is up (motion event), complete click cycle, reset state");
                    sendKeyboardEvent("0", "KEYCODE_BUTTON_R2", gamepadNum);
                }
            }
        }
    }

    /**
     * Plays a PointStep list as touch gestures. Each step's keyType decides how to get from that
     * step to the next; steps without a runTime get 100 ms; the thread clears morePointIsRun when
     * done.
     */
    class MorePointThread extends Thread {//多点操作线程
        /**
         * How long a tap is held, and the gap kept between a lift and the next press, in
         * milliseconds.
         */
        private long clickTime = 50;
        /**
         * Interval between interpolated moves. Integer division makes 1000 / 55 equal 18 ms, about
         * 55 moves per second.
         */
        private int moveTime = 1000/ 55;
        private PointCoord coord;
        /**
         * The previous step, whose keyType is being acted on. It is null until the first step has
         * been read.
         */
        private PointStep hisPoint;
        /**
         * Whether this thread's touch is currently down, so a hold is pressed once and later
         * released by a tap or by reMovePoint.
         */
        private boolean isDown;
        private MapModeEventCacheModel mapModeEventCacheModel;

        public MorePointThread(PointCoord p){
            this.coord = p;
        }
        /**
         * Each step is processed once the next one is known, so n steps give n-1 calls with a
         * target plus a final call with null for the last step. pointList must be non-empty, which
         * the callers check before starting the thread.
         */
        public void run(){
            super.run();
            try {
                Iterator<PointStep> iterator = this.coord.pointList.iterator();
                while(iterator.hasNext()){
                    PointStep p = iterator.next();
                    // Writes the 100 ms default into the configured step object itself, so later
                    // plays of the same mapping already see 100.
                    if(p.runTime == 0){
                        p.runTime = 100;
                    }
                    if(hisPoint != null){
                        processMorePoint(p);
                    }
                    hisPoint = p;
                }
                processMorePoint(null);
                // The flag is cleared here as well as in reMovePoint, so it drops even when the
                // last step is a tap.
                setMorePointIsRun(false);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

        public void setMapModeEventCacheModel(MapModeEventCacheModel mapModeEventCacheModel) {
            this.mapModeEventCacheModel = mapModeEventCacheModel;
        }


        /**
         * 根据前一个点位的类型，执行到当前点位的操作序列
         *
         * @param p 当前要执行的点位坐标，如果为null则表示宏操作结束
         * @throws InterruptedException 当线程中断时抛出此异常
         */
        private void processMorePoint(PointStep p) throws InterruptedException {
            // Acts on the previous step's keyType. 0 releases and ends; 1 holds at it and glides
            // to p; 2 taps at it and then waits its runTime; 3 glides to p and then taps at p.
            // Other values do nothing.
            switch (hisPoint.keyType) {
                case 0:
                    reMovePoint();
                    break;
                case 1://按住并移动到当前点位
                    // With no next step to glide to, a hold simply ends with a release.
                    if(p == null){
                        reMovePoint();
                        return;
                    }
                    if(!isDown){
                        sendMotionEvent(1,new FPoint(hisPoint.x, hisPoint.y));
                        // Keeps the cache's morePointMove entry present while the macro's touch is
                        // down; each release removes it again.
                        put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(p);
                    break;
                case 2://在前一个点位点击
                    // A tap first lifts any hold left from an earlier step, waiting clickTime so
                    // the two touches stay separate.
                    if(isDown){//需要抬起
                        sendMotionEvent(2,new FPoint(hisPoint.x, hisPoint.y));
                        remove("morePointMove");
                        sleep(clickTime);
                    }
                    sendMotionEvent(1,new FPoint(hisPoint.x, hisPoint.y));
                    put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    sleep(clickTime);
                    sendMotionEvent(2,new FPoint(hisPoint.x, hisPoint.y));
                    remove("morePointMove");
                    isDown = false;
                    // The step's runTime is the pause after its tap; 100 ms by default.
                    sleep(hisPoint.runTime);
                    break;
                case 3://移动到当前点位后再点击一次
                    if(p == null){
                        reMovePoint();
                        return;
                    }
                    if(!isDown){
                        sendMotionEvent(1,new FPoint(hisPoint.x, hisPoint.y));
                        put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(p);
                    sendMotionEvent(2,new FPoint(p.x, p.y));
                    remove("morePointMove");
                    sleep(clickTime);
                    sendMotionEvent(1,new FPoint(p.x, p.y));
                    put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    sleep(clickTime);
                    sendMotionEvent(2,new FPoint(p.x, p.y));
                    remove("morePointMove");
                    isDown = false;
                    break;
                default:
                    break;
            }
        }

        /**
         * 结束点位操作
         * 如果当前有按下的点位，发送抬起事件，并把morePointIsRun设为false
         */
        private void reMovePoint() {
            // Sends the lift only when a touch is actually down, so a keyType 0 step after a tap
            // sends nothing.
            if(isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                remove("morePointMove");
                isDown = false;
            }
            setMorePointIsRun(false);
        }

        /**
         * 执行点位移动操作
         *
         * 在前一个点位与目标点位之间按时间插值，每隔moveTime毫秒发送一次移动事件，最后到达目标点位
         *
         * @param p 目标点位坐标
         * @throws InterruptedException 当线程中断时抛出此异常
         */
        private void pointMove(PointStep p) throws InterruptedException {
            // Per-millisecond change toward p, using the previous step's runTime as the travel
            // time. For example, from (100,200) to (200,200) in 100 ms gives 1 per ms on x and 0
            // on y.
            float positionchangex = (p.x - hisPoint.x) / hisPoint.runTime;
            float positionchangey = (p.y - hisPoint.y) / hisPoint.runTime;
            // Trace with runTime 100 and moveTime 18: moves go to offsets 0, 18, 36, 54, 72 and
            // 90, so x runs 100, 118 and so on up to 190, each move followed by an 18 ms sleep.
            for(int i = 0;i < hisPoint.runTime;i += moveTime){
                sendMotionEvent(3,new FPoint(hisPoint.x + i * positionchangex, hisPoint.y + i * positionchangey));
                put("morePointMove", hisPoint.x + "," + hisPoint.y);
                i = Math.min(i, hisPoint.runTime - moveTime);
                sleep(moveTime);
            }
            // The last move and cache entry use p itself, so the glide always ends exactly on the
            // target whatever offsets the loop reached.
            sendMotionEvent(3,new FPoint(p.x, p.y));
            put("morePointMove", p.x + "," + p.y);
        }

        /**
         * 缓存移动事件到事件缓存池
         *
         * @param key 事件键
         * @param value 事件值，包含坐标信息
         */
        private void put(String key, String value) {
            // Without a cache model the macro still sends its touches; it just does not record
            // them.
            if(this.mapModeEventCacheModel == null) {return;}
            this.mapModeEventCacheModel.put(key, value);
        }

        /**
         * 从事件缓存池中删除指定事件
         *
         * @param key 要删除的事件键
         */
        private void remove(String key) {
            if(this.mapModeEventCacheModel == null) {return;}
            this.mapModeEventCacheModel.remove(key);
        }
    }
}
