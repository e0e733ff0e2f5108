/*
 * Turns Android input on the stream view into remote-input commands sent through PlayerControl's
 * connection. Touch and generic motion events go through handleMotionEvent, which passes joystick
 * events to InputBindingManager, then to an optional interceptor, and sends mouse events through
 * handleMouseEvent. That method sends button changes and either absolute positions or relative
 * deltas through dispatchPointer. Key events go through handleKeyDown and handleKeyUp:
 * DeviceKeyMapper maps them, then they are filtered and routed to gamepad bindings, to configured
 * click mappings or to keyboard codes, while key combos and Start/Select hold timeouts are
 * tracked. Evdev callbacks send their input directly. Pointer output needs setStreamView first,
 * because dispatchPointer drops events without a sized view.
 */
package com.draletro.play.binding.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.input.InputInterceptor;
import com.draletro.core.receiver.LogHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.DeviceKeyMapper;
import com.draletro.play.binding.input.InputBindingManager;
import com.draletro.play.binding.input.InputDeviceUtils;
import com.draletro.play.binding.input.KeyEventFilter;
import com.draletro.play.binding.input.KeyTranslator;
import com.draletro.play.binding.input.MouseEventUtils;
import com.draletro.play.binding.input.PointerTracker;
import com.draletro.play.binding.input.capture.InputCaptureProvider;
import com.draletro.play.binding.input.evdev.EvdevListener;
import com.draletro.play.manager.volume.VolumeManager;
import com.draletro.play.ui.InputCallbacks;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.PlayerControl;

import java.util.ArrayList;

public class LPEventHandler implements View.OnGenericMotionListener, View.OnTouchListener, EvdevListener, InputCallbacks {

    private final static String TAG = "LPEventHandler";
    private InputInterceptor inputInterceptor;
    private Context context;
    private SurfaceView streamView;
    /**
     * True while input is captured. toggleRunnable flips it, and while it is false
     * handleMotionEvent passes every event on and the translated-key paths return false without
     * sending.
     */
    private boolean captureToggle = true;
    private long lastMultiTouchTime = 0;
    private final PointerTracker[] pointerStates = new PointerTracker[2];
    private float pendingX = -1.0f, pendingY = -1.0f;
    /**
     * Button bitmask of the previous mouse event. XOR with the current mask gives only the buttons
     * that changed, so each press and release is sent once.
     */
    private int lastButtonState = 0;
    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    private float scrollDeltaX;
    private float scrollDeltaY;
    /**
     * Only the first relative touch sample sets the baseline; later samples send the difference
     * from it. It is reset to true on each touch down, so every gesture starts a new baseline.
     */
    private boolean firstTouch = true;
    /**
     * Held modifiers, kept by handleModifierKey, with bit 1 for Shift, 2 for Ctrl and 4 for Alt,
     * the same layout modifierBits builds from an event.
     */
    private int modifierState = 0;
    /**
     * Set while Z is held together with Ctrl and Shift. The next key event that reaches
     * handleModifierKey schedules the capture toggle and clears it.
     */
    private boolean comboPending = false;
    /**
     * The previous mapped key op. Together with comboActive it stops a held key's auto-repeat
     * downs from applying its click mappings again.
     */
    private int lastKeyCmd;
    private boolean comboActive;
    private InputCaptureProvider captureListener;
    /**
     * Each is set on its key down and cleared on its key up, so the combo checks in handleKeyDown
     * only fire while Start or Alt is still held.
     */
    private boolean startHeld = false, altHeld = false;
    long lastDownTime = 0;
    /**
     * Hold times in ms before the Start and Select timeouts report a status.
     */
    long startTimeoutMs = 1000;
    long selectTimeoutMs = 2000;
    private boolean keyReleased;
    /**
     * F8键是否按下
     */
    private boolean f8Pressed = false;
    /**
     * HashKey事件是否按下
     */
    private boolean hashPressed = false;

    /**
     * Ensure each press registers its hold timeout once, even though auto-repeat sends more downs.
     * Any key up clears both.
     */
    private boolean startLongPressFired = false, selectLongPressFired = false;

    /**
     * 键盘事件过滤
     */
    private KeyEventFilter keyFilter = new KeyEventFilter();

    public LPEventHandler(Context context) {
        this.context = context;
    }

    /**
     * Flips capture on the main thread: while capture is on it asks the listener to disable
     * capture, otherwise to enable it. The flag flips even when no listener is set.
     */
    private final Runnable toggleRunnable = new Runnable() {
        @Override public void run() {
            if (captureToggle) {
                if (captureListener != null) captureListener.disableCapture();
            } else {
                if (captureListener != null) captureListener.enableCapture();
            }
            captureToggle = !captureToggle;
        }
    };

    /**
     * Builds the modifier byte from the event's own meta state, not from modifierState; for
     * example, Shift plus Alt held gives 1 | 4 = 5.
     */
    private static byte modifierBits(KeyEvent e) {
        byte m = 0;
        if (e.isShiftPressed()) m |= 1;
        if (e.isCtrlPressed())  m |= 2;
        if (e.isAltPressed())   m |= 4;
        return m;
    }

    private PointerTracker findPointerState(int pointerIndex) {
        if (pointerIndex < pointerStates.length) {
            PointerTracker state = pointerStates[pointerIndex];
        }
        return null;
    }

    /**
     *
     * @param x view上x坐标，相对位移模式下用于边缘判断
     * @param y view上y坐标，相对位移模式下用于边缘判断
     * @param dx relative为true时，表示偏移x量，反之表示view上x坐标
     * @param dy relative为true时，表示偏移y量，反之表示view上y坐标
     * @param isRelative true表示相对位移模式，发送偏移量
     */
    private void dispatchPointer(float x, float y, float dx, float dy, boolean isRelative) {
        // The width and height are divisors in the absolute branch, so a view that is not yet laid
        // out (size 0) drops the event.
        if (streamView == null || streamView.getWidth() == 0 || streamView.getHeight() == 0) {
            VIULogger.e(TAG, "streamView null");
            return;
        }
        if (isRelative) {
            // Scale factors from screen to video size; for example, a 1920-wide video on a
            // 960-wide screen gives xs = 2, so dx 10 is sent as 20.
            double xs = DataCenter.getInstance().getStreamState().videoWidth / (double) SystemUtils.getScreenWidth(DataCenter.getInstance().getSettings().appContext);
            double ys = DataCenter.getInstance().getStreamState().videoHeight / (double) SystemUtils.getScreenHeight(DataCenter.getInstance().getSettings().appContext);
            // A non-zero horizontal delta is doubled and raised to a magnitude of at least 50, so
            // dx 10 gives 20 and then 50, dx -3 gives -50 and dx 40 gives 80. When dx is 0 the
            // previous boosted value is kept.
            if (dx != 0) {
                scrollDeltaX = dx * 2;
                if(Math.abs(scrollDeltaX) < 50){
                    if (scrollDeltaX > 0) {
                        scrollDeltaX = 50;
                    } else scrollDeltaX = -50;
                }
            }
            if (dy != 0) {
                scrollDeltaY = dy * 2;
            }
            // When isNearWidth reports x, the boosted horizontal delta is sent with the raw
            // vertical one; when isNearHeight reports y, the raw horizontal delta is sent with the
            // boosted vertical one. Elsewhere both raw deltas are sent scaled.
            if (SystemUtils.isNearWidth((int) x, DataCenter.getInstance().getSettings().appContext)) {
                PlayerControl.getInstance().getConnection().sendMouseMove((short) (scrollDeltaX * xs), (short) (dy * ys));
            } else if (SystemUtils.isNearHeight((int) y, DataCenter.getInstance().getSettings().appContext)) {
                PlayerControl.getInstance().getConnection().sendMouseMove((short) (dx * xs), (short) (scrollDeltaY * ys));
            } else {
                PlayerControl.getInstance().getConnection().sendMouseMove((short) (dx * xs), (short) (dy * ys));
            }
        } else {
            // Maps a view pixel onto 0..65535; for example, x 270 on a 1080-wide view gives
            // round(270 * 65535 / 1080) = 16384. The cast to short keeps the low 16 bits, so
            // results above 32767 become negative shorts.
            short rx = (short) Math.round((dx * 65535.0f) / streamView.getWidth());
            short ry = (short) Math.round((dy * 65535.0f) / streamView.getHeight());
            PlayerControl.getInstance().getConnection().sendMouseMoveAbsolute(rx, ry);
        }
    }

    /**
     * Updates modifierState for Ctrl, Shift and Alt; for any other key the mask stays 0 and the
     * state is unchanged. It then handles the Ctrl+Shift+Z capture toggle, and a true return tells
     * the caller to send nothing for this key. For example, Ctrl down, then Shift down, gives
     * state 3, Z down sets comboPending, and Z up schedules the toggle 250 ms later.
     */
    private boolean handleModifierKey(int key, boolean down) {
        int mask = 0;
        switch (key) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                mask = 2;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                mask = 1;
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                mask = 4;
                break;
        }
        modifierState = down ? (modifierState | mask) : (modifierState & ~mask);
        // Masking with 3 requires both Shift and Ctrl; Alt does not matter.
        if (key == KeyEvent.KEYCODE_Z && ((modifierState & 3) == 3)) {
            if (down) {
                comboPending = true;
            } else {
                AppExecutors.mainThread().execute(
                        toggleRunnable,
                        250
                );
                comboPending = false;
            }
            return true;
        }
        // Covers the case where the combo ends some other way, for example when Ctrl is released
        // before Z. The state then no longer matches above, so this first following event
        // schedules the toggle and is swallowed.
        if (comboPending) {
            AppExecutors.mainThread().execute(
                    toggleRunnable,
                    250
            );
            comboPending = false;
            return true;
        }
        return false;
    }

    /**
     * isRelative is true for captured pointer events, whose X and Y are already motion deltas. It
     * always returns true, so every mouse event it sees is consumed.
     */
    private boolean handleMouseEvent(MotionEvent event, boolean isRelative) {
        if(DataCenter.getInstance().getSettings().inputLocked){
            return true;
        }
        int buttonIndexDifference = event.getButtonState() ^ lastButtonState;
        // The vertical axis is truncated to a byte, so -1.0 sends -1. Processing then continues,
        // so buttons and movement in the same event are still handled.
        if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
            byte vScroll = (byte) (event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            PlayerControl.getInstance().getConnection().sendMouseScroll(vScroll);
        } else if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            //过滤悬停进入和离开
            return true;
        }
        // Each changed button bit sends one down or up with the button id given in the call,
        // depending on whether the bit is now set.
        if ((buttonIndexDifference & MotionEvent.BUTTON_PRIMARY) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                PlayerControl.getInstance().getConnection().sendMouseButtonDown((byte) 1);
            } else {
                PlayerControl.getInstance().getConnection().sendMouseButtonUp((byte) 1);
            }
        }
        if ((buttonIndexDifference & MotionEvent.BUTTON_SECONDARY) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                PlayerControl.getInstance().getConnection().sendMouseButtonDown((byte) 3);
            } else {
                PlayerControl.getInstance().getConnection().sendMouseButtonUp((byte) 3);
            }
        }
        if ((buttonIndexDifference & MotionEvent.BUTTON_TERTIARY) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                PlayerControl.getInstance().getConnection().sendMouseButtonDown((byte) 2);
            } else {
                PlayerControl.getInstance().getConnection().sendMouseButtonUp((byte) 2);
            }
        }
        if ((buttonIndexDifference & MotionEvent.BUTTON_BACK) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_BACK) != 0) {
                PlayerControl.getInstance().getConnection().sendMouseButtonDown((byte) 3);
            } else {
                PlayerControl.getInstance().getConnection().sendMouseButtonUp((byte) 3);
            }
        }
        if ((buttonIndexDifference & MotionEvent.BUTTON_FORWARD) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_FORWARD) != 0) {
                PlayerControl.getInstance().getConnection().sendMouseButtonDown((byte) 5); // forward
            } else {
                PlayerControl.getInstance().getConnection().sendMouseButtonUp((byte) 5);
            }
        }

        if (!DataCenter.getInstance().getSettings().isRelativeMode && !isRelative) {//使用手机触屏模式操作鼠标时，不用传偏移值，直接传递当前坐标
            dispatchPointer(event.getX(), event.getY(), (int) event.getX(), (int) event.getY(), false);//这里要传int类型，不可以传float类型
        } else {//使用鼠标相对位移模式操作鼠标
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                    if (!isRelative) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            firstTouch = true;
                        }
                        if (firstTouch) {
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            firstTouch = false;
                        } else {
                            // Deltas are truncated toward zero while the baseline moves by the
                            // full amount, so fractions are dropped rather than summed; for
                            // example, a 3.7 px move sends 3.
                            float deltaX = event.getX() - lastTouchX;
                            float deltaY = event.getY() - lastTouchY;
                            // 移动鼠标
                            int dx = (int) deltaX;
                            int dy = (int) deltaY;
                            dispatchPointer(event.getX(), event.getY(), dx, dy, true);
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                        }
                    }else {
                        // Captured events carry deltas in X and Y directly. The fixed 100, 100 is
                        // passed as the position used by the edge checks in dispatchPointer.
                        int dx = (int) event.getX();
                        int dy= (int) event.getY();
                        dispatchPointer(100, 100, dx, dy, true);
                    }
                    break;
                default:
                    break;
            }
        }
        // Not reached on the inputLocked or hover enter/exit returns, so those events never change
        // the stored button state.
        lastButtonState = event.getButtonState();
        return true;
    }

    /**
     * Returns true to consume the event. The order is: a disabled capture passes everything on,
     * joystick events go to bindings, then the interceptor, then pointer handling. Any exception
     * is logged and the event is consumed.
     */
    private boolean handleMotionEvent(View view, MotionEvent event) {
        try {
            if (!captureToggle) {
                return false;
            }
            // 处理手柄事件
            if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                if (InputBindingManager.getInstance().handleMotionEvent(event)) return true;
            }

            // A set interceptor takes the pointer events it handles; the rest get the built-in handling.
            if (inputInterceptor != null){
                if (inputInterceptor.intercept(view, event)) return true;
            }
            // Events that MouseEventUtils classes as mouse events take the mouse path; finger
            // touches take the branch below.
            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 || event.getSource() == InputDevice.SOURCE_MOUSE_RELATIVE) {
                if (MouseEventUtils.isMouseEvent(event)) {
                    handleMouseEvent(event, false);
                    return true;
                } else {
                    int stateIndex = event.getActionIndex();
                    float x = event.getX(stateIndex), y = event.getY(stateIndex);
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 3) {
                        lastMultiTouchTime = SystemClock.uptimeMillis();
                        if (pointerStates.length > 0) {
                            PointerTracker state = pointerStates[0];
                            // pointerStates 中的元素未被赋值，这里总是抛出空指针异常
                            throw null;
                        }
                        return true;
                    }

                    findPointerState(stateIndex);
                    return false;
                }
            }
            return false;
        }catch (Exception e){
            VIULogger.water(VIULogger.ERROR, TAG, "handleMotionEvent error: " + e.getMessage());
            return true;
        }
    }

    /**
     * Only the low 8 bits of modifierState are kept, which covers the three modifier bits.
     */
    private byte getModifierByte() {
        byte b = 0;
        b |= (byte) modifierState;
        return b;
    }

    public void release(){
        if(pointerStates != null) {
            for (PointerTracker state : pointerStates) {
            }
        }
        // With the view cleared, dispatchPointer drops movement until setStreamView is called
        // again.
        streamView = null;
    }

    public void setStreamView(SurfaceView surfaceView){
        streamView = surfaceView;
    }

    public void setInputInterceptor(InputInterceptor interceptor) {
        this.inputInterceptor = interceptor;
    }

    public void setCaptureListener(InputCaptureProvider captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * Needs API 26 and a stream view set beforehand; otherwise it only logs or does nothing. While
     * capture is on, raw relative motion goes to handleMouseEvent with isRelative true, and each
     * enable call sets the captured-pointer listener again.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setPointerCapture(boolean isPointerCapture) {
        int versionNumber = Build.VERSION.SDK_INT;
        if (isPointerCapture) {
            if (versionNumber >= 26) {
                VIULogger.water(VIULogger.WATER, TAG, "hide systemMouse");
                if (streamView != null) {
                    streamView.requestPointerCapture();
                    streamView.setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                        @Override
                        public boolean onCapturedPointer(View view, MotionEvent event) {
                            handleMouseEvent(event, true);
                            return true;
                        }
                    });
                }
            } else {
                VIULogger.water(VIULogger.WATER, TAG, "systemVersion is too low to support this function");
            }
        } else {
            if (versionNumber >= 26) {
                if (streamView != null) {
                    streamView.releasePointerCapture();
                }
            } else {
                VIULogger.water(VIULogger.WATER, TAG, "systemVersion is too low to support this function");
            }
        }
    }

    /**
     * The key is built from the class name plus a suffix, so the Select and Start timers stay
     * distinct and handleKeyUp can unregister exactly the key that was registered.
     */
    String selectTaskKey() {
        return TimeoutKeys.buildKey(getClass().getName() + "select");
    }


    String startTaskKey() {
        return TimeoutKeys.buildKey(getClass().getName() + "start");
    }

    /**
     * Registered on the first Select down of a press and unregistered on Select up, so status 2062
     * is sent only if Select stays held for selectTimeoutMs.
     */
    public void scheduleSelectTimeout() {
        TimeoutManager.getInstance().register(selectTaskKey(), selectTimeoutMs, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long interval) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2062, 0, 0, 0, "Select BUTTON  time out");
            }
        });
    }

    /**
     * Works the same way for Start, with startTimeoutMs and status 2014.
     */
    public void scheduleStartTimeout() {
        TimeoutManager.getInstance().register(startTaskKey(), startTimeoutMs, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long interval) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2014, 0, 0, 0, "Start BUTTON 3s time out");
            }
        });
    }
    /**
     * Evdev keyboard path. A translation of 0 means an unknown key, which is ignored. Modifiers
     * and the capture combo are handled first, then action 3 is sent for down and 4 for up, with
     * the held modifiers from modifierState.
     */
    @Override
    public void keyboardEvent(boolean state, short keyCode) {
        short kk = KeyTranslator.translate(keyCode);
        if (kk != 0) {
            if (handleModifierKey(keyCode, state)) return;
            if (state) {
                PlayerControl.getInstance().getConnection().sendKeyboardInput(kk, (byte) 3, getModifierByte());
            } else {
                PlayerControl.getInstance().getConnection().sendKeyboardInput(kk, (byte) 4, getModifierByte());
            }
        }
    }

    /**
     * Only buttons 1 to 5 are accepted and passed on unchanged; any other index is logged and
     * dropped.
     */
    @Override
    public void mouseButtonEvent(int buttonIndex, boolean state) {
        byte byteButton;
        switch (buttonIndex) {
            case 1:
                byteButton = 1;
                break;
            case 2:
                byteButton = 2;
                break;
            case 3:
                byteButton = 3;
                break;
            case 4:
                byteButton = 4;
                break;
            case 5:
                byteButton = 5;
                break;
            default:
                VIULogger.water(VIULogger.ERROR, TAG, "Unhandled button: " + buttonIndex);
                return;
        }

        if (state) {
            PlayerControl.getInstance().getConnection().sendMouseButtonDown(byteButton);
        } else {
            PlayerControl.getInstance().getConnection().sendMouseButtonUp(byteButton);
        }
    }

    @Override
    public void mouseMove(int amountX, int amountY) {
        PlayerControl.getInstance().getConnection().sendMouseMove((short) amountX, (short) amountY);
    }

    @Override
    public void mouseScroll(byte amount) {
        PlayerControl.getInstance().getConnection().sendMouseScroll(amount);
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        // Listeners are notified before handling, so they see every generic motion event, even
        // while capture is off.
        APPListenerHelper.getInstance().dispatchOnGenericMotion(view, event);
        return handleMotionEvent(view, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return handleMotionEvent(view, event);
    }

    /**
     * Returns true to consume the key. Virtual hard keys go to the system. Unmapped ops (0 or -1)
     * are swallowed. Volume keys change the local volume and then continue through the rest of the
     * processing.
     */
    @Override
    public boolean handleKeyDown(KeyEvent event) {
        try{
            if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0) {
                return false;
            }
            int op = DeviceKeyMapper.getInstance().mapKeyCode(event);
            //过滤未映射Key
            if (op == 0||op == -1) {
                return true;
            }
            switch (op){
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    VolumeManager.getInstance(context).lowerVolume();
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    VolumeManager.getInstance(context).raiseVolume();
                    break;
            }

            // 过滤按键
            if (keyFilter.filterKeyDown(event)) {
                LogHelper.log(TAG, "dispatchKeyEventDown keyCode:" + event.getKeyCode() + " event.getSource():" + event.getSource());
                return true;
            }
            //过滤手柄按键：已被手柄映射处理的按键不再按键盘发送
            boolean handledByGamepad = false;
            // Gamepad keys go to the bindings first. When the bindings handle a key, no keyboard
            // input is sent, but the combo and timeout tracking below still runs.
            if (InputDeviceUtils.isGamepad(event.getDevice())) {
                if(DataCenter.getInstance().getSettings().useNewKeyMap){// 新的按键映射
                    handledByGamepad = InputBindingManager.getInstance().handleButtonDown(event);
                }else {
                    handledByGamepad = InputBindingManager.getInstance().handleButtonDown(event);
                }
            }
            if (!handledByGamepad) {
                if(DataCenter.getInstance().getSettings().inputLocked){
                    return true;
                }
                LogHelper.log(TAG,"handleKeyDown,input_KeyBoard cmd "+op);
                ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> keyBeans = InputBindingManager.getInstance().findMapListByInput(op);
                LogHelper.log(TAG,"handleKeyDown,find input_cmd "+op+", matching "+(keyBeans == null ? "" : keyBeans.toString()));
                // With no configured click mapping, the key is sent as keyboard input. Keyboard
                // mode 2 sends op itself as the code and skips translation, modifier handling and
                // the capture check.
                if (keyBeans == null || keyBeans.size() == 0) {
                    short sv;
                    if(DataCenter.getInstance().getSettings().getKeyboardMode()==2){
                        sv=(short)op;
                    }else {
                        //没找到可对应操作，则走默认映射
                        sv = KeyTranslator.translate(op);
                        if (sv == 0) {//如果内置Map表未找到，则从新的查一次所有
                            sv = KeyTranslator.translateFromEvent(op, event);
                        }
                        // Neither translation table knows the key, so it is left to the system.
                        if (sv == 0) {
                            return false;
                        }
                        if (handleModifierKey(op, true)) return true;
                        if (!captureToggle) return false;
                    }
                    // Caps Lock and Num Lock state is sent before each key, so the remote lock
                    // state follows the local one. A null packet is skipped.
                    int metaState = event.getMetaState();
                    boolean capsLockOn = (metaState & KeyEvent.META_CAPS_LOCK_ON) == KeyEvent.META_CAPS_LOCK_ON;
                    boolean numLockOn = (metaState & KeyEvent.META_NUM_LOCK_ON) == KeyEvent.META_NUM_LOCK_ON;

                    byte[] data = PacketCreator.createStateSync(capsLockOn,numLockOn);
                    if (data != null) {
                        PlayerControl.getInstance().getConnection().sendControlPacket(data);
                    }

                    byte modifiers = modifierBits(event);
                    // Keys that need Shift are pressed after a separate Shift press, with the
                    // Shift bit set, matching the key up path.
                    if (DataCenter.getInstance().getSettings().getKeyboardMode() != 2 && KeyTranslator.needsShift(op)) {
                        modifiers |= 1;
                        PlayerControl.getInstance().getConnection().sendKeyboardInput((short) -32752, (byte) 3, modifierBits(event));
                    }
                    PlayerControl.getInstance().getConnection().sendKeyboardInput(sv, (byte) 3, modifiers);
                }else {
                    // A mapped key applies its click mappings once per press; repeated downs of
                    // the same op while comboActive is set are skipped until the key up clears it.
                    if(lastKeyCmd!=op|| !comboActive){
                        comboActive=true;
                        InputBindingManager.getInstance().applyClickMappings(keyBeans, true);
                    }
                }
            }
            // Recorded even when the gamepad handled the key, so a later mapped press of a
            // different op applies its mappings.
            lastKeyCmd=op;

            // Outside play the key has already been sent, but false also lets the system act on
            // it.
            if (!GameFlowManager.getInstance().isPlaying()) {
                return false;
            }
            //特殊处理 KEYCODE_BACK：只消费手柄的返回键
            if(op == KeyEvent.KEYCODE_BACK){
                int sourceUp = event.getSource();
                // Back keys from other sources fall through to the system.
                if ((sourceUp & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                        (sourceUp & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                    return true;
                }else {
                    VIULogger.w(TAG,"HandleKey 2 down key event "+op);
                    return false;
                }
            }

            if (op == KeyEvent.KEYCODE_BUTTON_START) {
                startHeld = true;
            }
            /***  START & X  ****/
            if (startHeld && op == KeyEvent.KEYCODE_BUTTON_X) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2019, 0, 0, 0, "START AND X PRESSDOWN");
            }

            if (op == KeyEvent.KEYCODE_ALT_LEFT || op == KeyEvent.KEYCODE_ALT_RIGHT) {
                altHeld = true;
            }

            /***  ALT & F12  ****/
            if (altHeld && op == KeyEvent.KEYCODE_F12) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2090, 0, 0, 0, "START AND X PRESSDOWN");
            }

            /***  ALT & F10  ****/
            if (altHeld && op == KeyEvent.KEYCODE_F10) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2091, 0, 0, 0, "START AND X PRESSDOWN");
            }

            lastDownTime = event.getDownTime();
            keyReleased = false;

            // Registered once per press; handleKeyUp clears the guard.
            if (op == KeyEvent.KEYCODE_BUTTON_START && !startLongPressFired) {
                startLongPressFired = true;
                scheduleStartTimeout();
            }
            if (op == KeyEvent.KEYCODE_BUTTON_SELECT && !selectLongPressFired) {
                selectLongPressFired = true;
                scheduleSelectTimeout();
            }

            /***  F8  ****/
            if (op == KeyEvent.KEYCODE_F8 && !f8Pressed) {
                f8Pressed = true;
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2021, 0, 0, 0, "F8 PRESSDOWN");
            }
            /***  Hash  ****/
            if (op == KeyEvent.KEYCODE_POUND && !hashPressed) {
                hashPressed = true;
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2019, 0, 0, 0, "# PRESSDOWN");
            }

            // Menu is processed above but still returned as unhandled, so the system receives it
            // too.
            if (op == KeyEvent.KEYCODE_MENU) {
                return false;
            }

        }catch (Exception ex){
            VIULogger.water(VIULogger.ERROR, TAG, "handleKeyDown error: " + ex.getMessage());
        }
       // Reached also after a caught exception, so a failing key is consumed.
       return true;
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        // The per-press flags are cleared before mapping, so any key up, even an unmapped or
        // filtered one, re-arms the F8, # and hold-timeout guards.
        try {
            keyReleased = true;
            f8Pressed = false;
            hashPressed = false;
            startLongPressFired = false;
            selectLongPressFired = false;

            int op = DeviceKeyMapper.getInstance().mapKeyCode(event);
            //过滤未映射Key
            if (op == 0||op == -1) {
                return true;
            }

            //特殊处理 KEYCODE_BUTTON_SELECT，取消超时任务
            if(op == KeyEvent.KEYCODE_BUTTON_SELECT){
                // Cancelling on release means the status fires only if Select was held for the
                // whole timeout. This runs before the Menu and virtual-key returns.
                TimeoutManager.getInstance().unregister(selectTaskKey());
            }
            //特殊处理 KEYCODE_BUTTON_START，取消超时任务
            if(op == KeyEvent.KEYCODE_BUTTON_START){
                TimeoutManager.getInstance().unregister(startTaskKey());
            }
            if(op == KeyEvent.KEYCODE_MENU){
                return false;
            }
            if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0) {
                return false;
            }

            if (op == KeyEvent.KEYCODE_BUTTON_START) {
                startHeld = false;
            }

            if (op == KeyEvent.KEYCODE_ALT_LEFT || op == KeyEvent.KEYCODE_ALT_RIGHT) {
                altHeld = false;
            }
            // 过滤按键
            if (keyFilter.filterKeyUp(event)) {

                return true;
            }

            //过滤手柄按键：已被手柄映射处理的按键不再按键盘发送
            boolean handledByGamepad = false;
            if (InputDeviceUtils.isGamepad(event.getDevice())) {
                if(DataCenter.getInstance().getSettings().useNewKeyMap){// 新的按键映射
                    handledByGamepad = InputBindingManager.getInstance().handleButtonUp(event);
                }else {
                    handledByGamepad = InputBindingManager.getInstance().handleButtonUp(event);
                }
            }

            if (!handledByGamepad) {
                if(DataCenter.getInstance().getSettings().inputLocked){
                    return true;
                }
                LogHelper.log(TAG,"handleKeyUp,input_KeyBoard cmd "+op);
                ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> keyBeans = InputBindingManager.getInstance().findMapListByInput(op);
                if (keyBeans == null || keyBeans.size() == 0) {//本地没有获取到映射

                    // Mode 2 mirrors the key down path, sending op raw with action 4.
                    if(DataCenter.getInstance().getSettings().getKeyboardMode()==2){
                        PlayerControl.getInstance().getConnection().sendKeyboardInput((short)op, (byte) 4, modifierBits(event));
                    }else {
                        //如果找不到默认映射则去通用映射中查找一次；
                        short kk = KeyTranslator.translate(op);
                        if (kk == 0) {
                            //如果内置Map表未找到，则从新的查一次所有
                            kk = KeyTranslator.translateFromEvent(op, event);
                        }
                        if (kk == 0) return false;

                        // Lets modifier key ups update modifierState and finish a pending
                        // Ctrl+Shift+Z combo.
                        if (handleModifierKey(op, false)) return true;

                        if (!captureToggle) return false;

                        byte modifiers = modifierBits(event);
                        // Mirrors the key down order: Shift down, key down, then key up with the
                        // Shift bit, then a separate Shift up.
                        if (KeyTranslator.needsShift(op)) {
                            modifiers |= 1;
                        }

                        PlayerControl.getInstance().getConnection().sendKeyboardInput(kk, (byte) 4, modifiers);
                        if (KeyTranslator.needsShift(op)) {
                            // Send shift up
                            PlayerControl.getInstance().getConnection().sendKeyboardInput((short) -32752, (byte) 4, modifierBits(event));
                        }
                    }
                }else {
                    // Clearing comboActive lets the next down of this key apply its mappings
                    // again.
                    comboActive=false;
                    InputBindingManager.getInstance().applyClickMappings(keyBeans, false);
                }
            }

        }catch (Exception e){
            VIULogger.water(VIULogger.ERROR, TAG, "handleKeyUp error: " + e.getMessage());
        }
        return true;
    }
}
