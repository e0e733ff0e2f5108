package com.draletro.play.binding.input;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.core.SDKManager;
import com.draletro.core.api.InputEntity;
import com.draletro.core.common.log.LogUtil;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.datacenter.entity.UserResourceInfo;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.ConnectionType;
import com.draletro.play.api.DeviceKeyMapper;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayCallback;
import com.draletro.play.api.PlayCallback2;
import com.draletro.play.binding.input.FloatInputManager.FocusDirection;
import com.draletro.play.binding.input.driver.InputDriverDevice;
import com.draletro.play.binding.input.driver.InputDriverListener;
import com.draletro.play.binding.input.driver.RumbleDriver;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.deviceInfo.GamePadEntity;
import com.draletro.play.preferences.PlayerConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.Vector2d;
import com.draletro.player.PlayerControl;
import com.draletro.player.network.bean.AddVPadBean;
import com.draletro.player.network.bean.FreeVPadBean;
import com.pb.nano.Zennorio;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives both platform hot-plug callbacks (InputDeviceListener) and driver-level attach, detach
 * and state callbacks (InputDriverListener), and routes both kinds into the same onDeviceAdded and
 * onDeviceRemoved bookkeeping and the same slot table.
 */
public class InputBindingManager implements InputManager.InputDeviceListener, InputDriverListener {

    private final static String TAG = "InputControllerManager";
    /**
     * Shared instance created by getInstance; clear() sets it back to null, so the next
     * getInstance builds a fresh manager with empty slots that needs init again.
     */
    private static InputBindingManager instance;
    /**
     * Names given to contexts created for web pads; labelFor picks the first for an "against"
     * request and the second otherwise.
     */
    private static String labelWhenTrue = "h5对战手柄";
    private static String labelWhenFalse = "h5操控手柄";
    /**
     * Scratch vector returned by stickVector(); every call overwrites it, so one stick's values
     * must be fully used before the next call for the other stick.
     */
    private final Vector2d stickVector = new Vector2d();
    private final SparseArray<InputDeviceContext> controllerContexts = new SparseArray<>();
    private final SparseArray<UsbDeviceContext> usbContexts = new SparseArray<>();
    /**
     * Context for events whose device id is 0; init binds it to vPad 0, and sendControllerState
     * folds its state into every state sent for vPad 0.
     */
    private final InputDeviceContext keyboardContext = new InputDeviceContext();
    /**
     * Whether a hat axis currently holds a key-bound direction and which hat code (401 to 404) it
     * pressed, so the matching key-up can be sent once that axis returns to center.
     */
    boolean hatXPressed;
    int hatXDirection;
    boolean hatYPressed;
    int hatYDirection;
    /**
     * Direction indexes last sent through the joystick key map; diffDirections compares the new
     * indexes against it so only changed presses and releases are emitted.
     */
    ArrayList<Integer> lastDirections;
    /**
     * Slot table indexed by dpad id 0 to 7; each entry is the context bound to that slot, or null
     * when free. Lookups by device id, by vPad id, free-slot search and counting all scan this
     * array.
     */
    private GenericControllerContext[] controllers = new GenericControllerContext[8];
    private PlayerConfig playPreferences;
    private Vibrator vibrator;
    private boolean hasJoystickDevice;
    /**
     * Stick dead zone as a fraction of full deflection; init sets 0.1, and createContext and
     * createUsbContext copy it into each new context, so contexts built before init get 0.
     */
    private double stickDeadZone;
    /**
     * Output state for the key_map_new path; every send includes both triggers and the button
     * bits, so a trigger output does not clear held buttons and vice versa.
     */
    private byte rightTriggerOutput;
    private byte leftTriggerOutput;
    private short buttonBits;
    /**
     * Commands picked at random on key-down, kept so the key-up releases those same commands
     * instead of a new random pick.
     */
    private List<Integer> lastButtonCommands;
    /**
     * Devices by id, filled by onDeviceAdded and the hasAny methods and emptied by removeDevice;
     * when it becomes empty the settings input state goes to 0.
     */
    private SparseArray<InputDevice> inputDevices = new SparseArray<>();
    private Context appContext;
    /**
     * Callback of the latest network request; every request method overwrites it.
     */
    private NetworkApi.NetworkCallback pendingCallback;
    /**
     * Last focus direction produced by the stick and by the hat while the float input overlay
     * takes input; focus moves only when a new direction differs, so holding a direction moves
     * focus once.
     */
    private FocusDirection stickDirection;
    private FocusDirection hatDirection;
    /**
     * Long-press state shared by all click mappings: longClickActive stays true from key-down to
     * key-up so repeated key-downs do not restart the timer, and longClickPending turns true once
     * the timer fired and sent the press, telling key-up to send the release.
     */
    private boolean longClickPending = false;
    private boolean longClickActive = false;

    /**
     * Last context that produced meaningful input; updateLastController notifies when its name
     * changes.
     */
    private GenericControllerContext lastController;

    private InputBindingManager() {
    }

    /**
     * Registers a repeating timer that scrolls by +1 every REPEAT_INTERVAL; updateControllerState
     * calls it while the right stick is pushed up past 0.3 in mouse mode and unregisters the key
     * when the stick leaves that range.
     */
    public void startRyAddTimer() {
        TimeoutManager.getInstance().register(timerRyAddKey(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().scroll((byte) 1);
            }
        });
    }

    /**
     * Counterpart for the right stick pushed down past 0.3; each tick scrolls by -1.
     */
    public void startRySubTimer() {
        TimeoutManager.getInstance().register(timerRySubKey(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().scroll((byte) -1);
            }
        });
    }

    /**
     * Hat-driven cursor timers (the keys ending in 2) move a fixed 5 units per tick, unlike the
     * left-stick timers whose step grows with deflection; this one runs while the hat is held
     * right.
     */
    public void startXAdd2Timer() {
        TimeoutManager.getInstance().register(timerXAdd2Key(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) 5, (short) 0);
            }
        });
    }

    /**
     * Runs while the hat is held left and moves the cursor 5 units left per tick.
     */
    public void startXSub2Timer() {
        TimeoutManager.getInstance().register(timerXSub2Key(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) -5, (short) 0);
            }
        });
    }

    /**
     * Started for hat up (hatY below -0.5), so each tick sends a y delta of -5 even though the key
     * says Add.
     */
    public void startYAdd2Timer() {
        TimeoutManager.getInstance().register(timerYAdd2Key(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) 0, (short) -5);
            }
        });
    }

    /**
     * Started for hat down (hatY above 0.5); each tick sends a y delta of +5.
     */
    public void startYSub2Timer() {
        TimeoutManager.getInstance().register(timerYSub2Key(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) 0, (short) 5);
            }
        });
    }

    /**
     * Stops every cursor and scroll timer; handleButtonUpByMouseMode calls it when B leaves mouse
     * mode, so no timer keeps moving the cursor afterwards.
     */
    private void cancelAllTimers() {
        // X
        TimeoutManager.getInstance().unregister(timerXAddKey());
        TimeoutManager.getInstance().unregister(timerXSubKey());
        // Y
        TimeoutManager.getInstance().unregister(timerYAddKey());
        TimeoutManager.getInstance().unregister(timerYSubKey());
        // Ry
        TimeoutManager.getInstance().unregister(timerRyAddKey());
        TimeoutManager.getInstance().unregister(timerRySubKey());

        TimeoutManager.getInstance().unregister(timerXAdd2Key());
        TimeoutManager.getInstance().unregister(timerXSub2Key());
        TimeoutManager.getInstance().unregister(timerYAdd2Key());
        TimeoutManager.getInstance().unregister(timerYSub2Key());
    }

    /**
     * Returns whichever argument has the larger magnitude with its sign kept; a tie returns b.
     * Math.abs works on the int-promoted value, so -32768 is compared as 32768. Example: (-300,
     * 200) returns -300.
     */
    private short maxAbsShort(short a, short b) {
        return Math.abs(a) > Math.abs(b) ? a : b;
    }

    /**
     * Byte version of maxAbsShort with the same tie rule; (byte) -1 counts as magnitude 1, not
     * 255.
     */
    private byte maxAbsByte(byte a, byte b) {
        return Math.abs(a) > Math.abs(b) ? a : b;
    }

    /**
     * 获取方向遥感、十字键方向，这里算法有待优化?
     */
    public float computeAngle(float x, float y) {
        // Degrees from atan2(y, x) in the range -180 to 180; a centered input returns 0. Positive
        // y counts as down, matching the down sector used by computeDirectionIndexes. Example: (0,
        // 1) gives 90 and (-1, 0) gives 180.
        float angle = 0;
        if (x != 0 || y != 0) {
            angle = (float) (Math.atan2(y, x) * (180 / Math.PI));
        }
        return angle;
    }

    /**
     * Collapses an angle into two focus directions: down for angles in (0, 135] and [-45, 0), top
     * for the remaining nonzero angles, zero for 0. Example: 90 gives down and -90 gives top.
     */
    public FocusDirection computeDirection(float angle, FocusDirection hatDirection) {
        FocusDirection direction = FocusDirection.zero;
        if (angle != 0) {
            if ((angle <= 135 && angle > 0) || (angle < 0 && angle >= -45)) {
                direction = FocusDirection.down;
            } else if ((angle >= 135 && angle <= 180) || (angle >= -180 && angle <= -45)) {
                direction = FocusDirection.top;
            }
        }
        // The caller passes the old stickDirection as hatDirection before this overwrites it, so
        // the comparison below sees the previous direction and null is returned while the
        // direction is unchanged or centered.
        this.stickDirection = direction;
        if (direction != FocusDirection.zero && direction != hatDirection) {
            return direction;
        }
        return null;
    }

    /**
     * Maps an angle to StickDirection ordinals (right 0, down 1, left 2, up 3). Type 0 uses four
     * 90-degree sectors; type 1 uses eight 45-degree sectors where diagonals yield two indexes.
     * Angle 0 returns null and any other type returns an empty list. Example: type 1 at 45 gives
     * [0, 1]; at -100 it gives [3].
     */
    public ArrayList<Integer> computeDirectionIndexes(float angle, int directionType) {
        if (angle == 0) {
            return null;
        }
        ArrayList<Integer> directionArray = new ArrayList<>();
        switch (directionType) {
            case 0:
                if ((angle < 45 && angle >= 0) || (angle < 0 && angle >= -44)) {
                    directionArray.add(StickDirection.right.ordinal());
                } else if (angle >= 45 && angle < 135) {
                    directionArray.add(StickDirection.down.ordinal());
                } else if ((angle >= 135 && angle <= 180) || (angle >= -180 && angle < -135)) {
                    directionArray.add(StickDirection.left.ordinal());
                } else if (angle >= -135 && angle <= -45) {
                    directionArray.add(StickDirection.up.ordinal());
                } else {
                    return directionArray;
                }
                break;
            case 1: // 八个方向：右，下，左，上，右下，左下，左上，右上
                if ((angle < 22.5 && angle >= 0) || (angle < 0 && angle >= -22.5)) {
                    directionArray.add(StickDirection.right.ordinal());
                } else if (angle >= 22.5 && angle < 67.5) {
                    directionArray.add(StickDirection.right.ordinal());
                    directionArray.add(StickDirection.down.ordinal());
                } else if (angle >= 67.5 && angle < 112.5) {
                    directionArray.add(StickDirection.down.ordinal());
                } else if (angle >= 112.5 && angle < 157.5) {
                    directionArray.add(StickDirection.down.ordinal());
                    directionArray.add(StickDirection.left.ordinal());
                } else if ((angle >= 157.5 && angle <= 180) || (angle >= -180 && angle < -157.5)) {
                    directionArray.add(StickDirection.left.ordinal());
                } else if (angle >= -157.5 && angle < -112.5) {
                    directionArray.add(StickDirection.left.ordinal());
                    directionArray.add(StickDirection.up.ordinal());
                } else if (angle >= -112.5 && angle < -67.5) {
                    directionArray.add(StickDirection.up.ordinal());
                } else if (angle >= -67.5 && angle < -22.5) {
                    directionArray.add(StickDirection.up.ordinal());
                    directionArray.add(StickDirection.right.ordinal());
                } else {
                    return directionArray;
                }
                break;
        }

        return directionArray;
    }

    /**
     * Turns old and new index lists into press and release events: every new index pressed when
     * the old list is empty, every old index released when the new list is empty, null when both
     * are equal, otherwise releases of indexes only in the old list followed by presses of indexes
     * only in the new one. Example: from [0] to [0, 1] gives one press of 1.
     */
    public ArrayList<DirectionMap> diffDirections(ArrayList<Integer> from, ArrayList<Integer> to) {
        ArrayList<DirectionMap> directionMaps = new ArrayList<>();
        if (from == null || from.size() == 0) {
            if (to != null && to.size() > 0) {
                for (int i = 0; i < to.size(); i++) {
                    DirectionMap map = new DirectionMap();
                    map.index = to.get(i);
                    map.isDown = true;
                    directionMaps.add(map);
                }
            }
            lastDirections = to;
            return directionMaps;
        }
        if (to == null || to.size() == 0) {
            for (int i = 0; i < from.size(); i++) {
                DirectionMap map = new DirectionMap();
                map.index = from.get(i);
                map.isDown = false;
                directionMaps.add(map);
            }
            lastDirections = to;
            return directionMaps;
        }
        if (from.equals(to)) {
            return null;
        }
        // lastDirections is switched to the new list before the old one is trimmed in place below,
        // so the stored state is never the list being edited.
        lastDirections = to;
        ArrayList<Integer> clone = (ArrayList<Integer>) to.clone();
        for (int i = 0; i < from.size(); i++) {
            Integer index = from.get(i);
            if (to.contains(index)) {
                // index is an Integer object, so remove deletes by value, not by position.
                from.remove(index);
                clone.remove(index);
            }
        }
        // 返回not down
        for (int i = 0; i < from.size(); i++) {
            DirectionMap map = new DirectionMap();
            map.index = from.get(i);
            map.isDown = false;
            directionMaps.add(map);
        }
        // 返回down
        for (int i = 0; i < clone.size(); i++) {
            DirectionMap map = new DirectionMap();
            map.index = clone.get(i);
            map.isDown = true;
            directionMaps.add(map);
        }
        return directionMaps;
    }

    // Hat Y axis: 404 for up, 402 for down
    private int toHatYCode(float hatY) {
        // Values strictly beyond half travel count as pressed; 0 means centered, which callers
        // test to decide when a held hat key must be released.
        if (hatY < -0.5) {
            return 404;
        } else if (hatY > 0.5) {
            return 402;
        } else {
            return 0;
        }
    }

    // Hat X axis: 403 for left, 401 for right
    private int toHatXCode(float hatX) {
        if (hatX < -0.5) {
            return 403;
        } else if (hatX > 0.5) {
            return 401;
        } else {
            return 0;
        }
    }

    /**
     * A failed release still empties the slot locally, and the pad goes into the session pad list,
     * where allocateFromList and findControllerForEvent can hand the same vPad to the next device
     * instead of requesting a new one.
     */
    private void handleReleaseFailed(int vpadId, int dpadId) {
        VIULogger.water(VIULogger.WATER, "InputControllerManager", "release failed，add failed VPadId: " + vpadId);
        controllers[dpadId] = null;
        Zennorio.PadInfo padInfo = new Zennorio.PadInfo();
        padInfo.vpadId = vpadId;
        padInfo.dpadId = dpadId;
        DataCenter.getInstance().getLsSession().getPadInfoList().add(padInfo);
    }

    /**
     * Normalizes a key event to one gamepad key code. Returns -1 for a BACK press the context
     * ignores, which callers treat as handled, and 0 (KEYCODE_UNKNOWN) for keys that are not
     * handled. Per-device scan-code tables come first, then scan-code d-pad for hatless devices,
     * then start and select remapping, and finally DeviceKeyMapper.
     */
    private int mapKeyCode(InputDeviceContext context, KeyEvent event) {
        long nanoTime = System.nanoTime();
        if (context.ignoreBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return -1;
        }
        // With this flag the scan code alone decides; any scan code outside the table returns 0
        // and the key never reaches DeviceKeyMapper.
        if (context.isDualShock4) {
            // DualShock 4 buttons are mapped by scan code
            switch (event.getScanCode()) {
                case 304:
                    return KeyEvent.KEYCODE_BUTTON_X;
                case 305:
                    return KeyEvent.KEYCODE_BUTTON_A;
                case 306:
                    return KeyEvent.KEYCODE_BUTTON_B;
                case 307:
                    return KeyEvent.KEYCODE_BUTTON_Y;
                case 308:
                    return KeyEvent.KEYCODE_BUTTON_L1;
                case 309:
                    return KeyEvent.KEYCODE_BUTTON_R1;
                case 312:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 313:
                    return KeyEvent.KEYCODE_BUTTON_START;
                case 314:
                    return KeyEvent.KEYCODE_BUTTON_THUMBL;
                case 315:
                    return KeyEvent.KEYCODE_BUTTON_THUMBR;
                case 316:
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                default:
                    return 0;
            }
        } else {
            // Only select and start are remapped for this flag, and only when the platform
            // reported no key code; other keys continue to the generic steps below.
            if (context.isServal && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                int scanCode = event.getScanCode();
                if (scanCode == 0x13A) {
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                } else if (scanCode == 0x13B) {
                    return KeyEvent.KEYCODE_BUTTON_START;
                }

            } else if (context.isXboxBtController) {
                // For this flag a fixed set of scan codes wins over the reported key code, and
                // MENU is read as MODE.
                int scanCode = event.getScanCode();
                if (scanCode == 0x8B) {
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                }

                switch (scanCode) {
                    case 0x132:
                        return KeyEvent.KEYCODE_BUTTON_X;
                    case 0x133:
                        return KeyEvent.KEYCODE_BUTTON_Y;
                    case 0x134:
                        return KeyEvent.KEYCODE_BUTTON_L1;
                    case 0x135:
                        return KeyEvent.KEYCODE_BUTTON_R1;
                    case 0x136:
                        return KeyEvent.KEYCODE_BUTTON_SELECT;
                    case 0x137:
                        return KeyEvent.KEYCODE_BUTTON_START;
                    case 0x138:
                        return KeyEvent.KEYCODE_BUTTON_THUMBL;
                    case 0x139:
                        return KeyEvent.KEYCODE_BUTTON_THUMBR;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                }
            }
        }

        if (context.hatXAxis == -1 && context.hatYAxis == -1 && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            // Devices without hat axes report the d-pad by scan code
            switch (event.getScanCode()) {
                case 0x2c0:
                    return KeyEvent.KEYCODE_DPAD_LEFT;
                case 0x2c1:
                    return KeyEvent.KEYCODE_DPAD_RIGHT;
                case 0x2c2:
                    return KeyEvent.KEYCODE_DPAD_UP;
                case 0x2c3:
                    return KeyEvent.KEYCODE_DPAD_DOWN;
                default:
                    break;
            }
        }

        int keyCode = event.getKeyCode();
        // BACK coming from the soft keyboard with modifiers held is read as the B button.
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.hasNoModifiers() && (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0) {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
        }

        // backIsStart and modeIsSelect are set at creation for devices without START or MENU keys;
        // the first real START, MENU or SELECT event switches the matching remap off for good, so
        // BACK and MODE then keep their own meaning.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_MENU) {
            context.backIsStart = false;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            context.modeIsSelect = false;
        } else if (context.backIsStart && keyCode == KeyEvent.KEYCODE_BACK) {
            return KeyEvent.KEYCODE_BUTTON_START;
        } else if (context.modeIsSelect && keyCode == KeyEvent.KEYCODE_BUTTON_MODE) {
            return KeyEvent.KEYCODE_BUTTON_SELECT;
        }

        return DeviceKeyMapper.getInstance().mapKeyCode(event);
    }

    /**
     * Builds the axis table for a platform device. Trigger axes are tried in order:
     * LTRIGGER/RTRIGGER, BRAKE/GAS, BRAKE/THROTTLE, then two RX/RY layouts chosen by device name.
     * The right stick then falls back to Z/RZ, then RX/RY, if not already set, and name-based
     * adjustments come last.
     */
    private InputDeviceContext createContext(InputDevice inputDevice, int controllerId) {
        InputDeviceContext inputDeviceContext = new InputDeviceContext();
        String name = inputDevice.getName();
        inputDeviceContext.deviceId = controllerId;
        LogUtil.debug("Creating controller context for device: " + name);
        LogUtil.debug(inputDevice.toString());
        inputDeviceContext.name = name;
        // findContextByDeviceId later matches this id against event.getDeviceId(), so it must be
        // the platform's id for the device.
        inputDeviceContext.deviceId = inputDevice.getId();
        // The vibrator is stored only when the device reports one; otherwise the field stays null.
        Vibrator vibrator = inputDevice.getVibrator();
        if (vibrator.hasVibrator()) {
            inputDeviceContext.vibrator = inputDevice.getVibrator();
        }
        inputDeviceContext.leftStickXAxis = MotionEvent.AXIS_X;
        inputDeviceContext.leftStickYAxis = MotionEvent.AXIS_Y;
        // A device counts as having joystick axes only when both X and Y ranges exist;
        // findControllerForEvent rejects platform devices without them.
        if (motionRangeFor(inputDevice, inputDeviceContext.leftStickXAxis) != null && motionRangeFor(inputDevice, inputDeviceContext.leftStickYAxis) != null) {
            hasJoystickDevice = true;
            inputDeviceContext.hasJoystickAxes = true;
        }
        InputDevice.MotionRange lTriggerRange = motionRangeFor(inputDevice, MotionEvent.AXIS_LTRIGGER);
        InputDevice.MotionRange rTriggerRange = motionRangeFor(inputDevice, MotionEvent.AXIS_RTRIGGER);
        InputDevice.MotionRange brakeRange = motionRangeFor(inputDevice, MotionEvent.AXIS_BRAKE);
        InputDevice.MotionRange gasRange = motionRangeFor(inputDevice, MotionEvent.AXIS_GAS);
        InputDevice.MotionRange throttleRange = motionRangeFor(inputDevice, MotionEvent.AXIS_THROTTLE);
        if (lTriggerRange != null && rTriggerRange != null) {
            inputDeviceContext.leftTriggerAxis = MotionEvent.AXIS_LTRIGGER;
            inputDeviceContext.rightTriggerAxis = MotionEvent.AXIS_RTRIGGER;
        } else if (brakeRange != null && gasRange != null) {
            inputDeviceContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            inputDeviceContext.rightTriggerAxis = MotionEvent.AXIS_GAS;
        } else if (brakeRange != null && throttleRange != null) {
            inputDeviceContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            inputDeviceContext.rightTriggerAxis = MotionEvent.AXIS_THROTTLE;
        } else {
            InputDevice.MotionRange rxRange = motionRangeFor(inputDevice, MotionEvent.AXIS_RX);
            InputDevice.MotionRange ryRange = motionRangeFor(inputDevice, MotionEvent.AXIS_RY);
            // With no dedicated trigger axes but RX and RY present, the name decides: for names
            // matching these substrings RX/RY become the right stick and Z/RZ the triggers;
            // otherwise RX/RY become the triggers and the scan-code flag read by mapKeyCode is
            // set. Both layouts mark triggers as idling at -1.
            if (rxRange != null && ryRange != null && name != null) {
                if (name.contains("Xbox") || name.contains("XBox") || name.contains("X-Box")) {
                    inputDeviceContext.rightStickXAxis = MotionEvent.AXIS_RX;
                    inputDeviceContext.rightStickYAxis = MotionEvent.AXIS_RY;
                    inputDeviceContext.leftTriggerAxis = MotionEvent.AXIS_Z;
                    inputDeviceContext.rightTriggerAxis = MotionEvent.AXIS_RZ;
                    inputDeviceContext.triggersIdleNegative = true;
                    inputDeviceContext.isXboxController = true;
                } else {
                    inputDeviceContext.leftTriggerAxis = MotionEvent.AXIS_RX;
                    inputDeviceContext.rightTriggerAxis = MotionEvent.AXIS_RY;
                    inputDeviceContext.triggersIdleNegative = true;
                    inputDeviceContext.isDualShock4 = true;
                }
            }
        }
        // Both axes still at -1 means no branch above chose a right stick.
        if (inputDeviceContext.rightStickXAxis == -1 && inputDeviceContext.rightStickYAxis == -1) {
            InputDevice.MotionRange zRange = motionRangeFor(inputDevice, MotionEvent.AXIS_Z);
            InputDevice.MotionRange rzRange = motionRangeFor(inputDevice, MotionEvent.AXIS_RZ);
            if (zRange != null && rzRange != null) {
                inputDeviceContext.rightStickXAxis = MotionEvent.AXIS_Z;
                inputDeviceContext.rightStickYAxis = MotionEvent.AXIS_RZ;
            } else {
                InputDevice.MotionRange rxRange = motionRangeFor(inputDevice, MotionEvent.AXIS_RX);
                InputDevice.MotionRange ryRange = motionRangeFor(inputDevice, MotionEvent.AXIS_RY);
                if (rxRange != null && ryRange != null) {
                    inputDeviceContext.rightStickXAxis = MotionEvent.AXIS_RX;
                    inputDeviceContext.rightStickYAxis = MotionEvent.AXIS_RY;
                }
            }
        }
        InputDevice.MotionRange hatXRange = motionRangeFor(inputDevice, MotionEvent.AXIS_HAT_X);
        InputDevice.MotionRange hatYRange = motionRangeFor(inputDevice, MotionEvent.AXIS_HAT_Y);
        if (hatXRange != null && hatYRange != null) {
            inputDeviceContext.hatXAxis = MotionEvent.AXIS_HAT_X;
            inputDeviceContext.hatYAxis = MotionEvent.AXIS_HAT_Y;
        }
        if (inputDeviceContext.leftStickXAxis != -1 && inputDeviceContext.leftStickYAxis != -1) {
            inputDeviceContext.leftStickDeadzone = (float) this.stickDeadZone;
        }
        if (inputDeviceContext.rightStickXAxis != -1 && inputDeviceContext.rightStickYAxis != -1) {
            inputDeviceContext.rightStickDeadzone = (float) this.stickDeadZone;
        }
        // The trigger dead zone is the larger absolute flat value of the two axes, reset to 0.13
        // when outside 0.13 to 0.3. Example: flats 0.05 and 0.1 give 0.1, below range, so 0.13 is
        // used; flats 0.2 and 0.25 keep 0.25.
        if (inputDeviceContext.leftTriggerAxis != -1 && inputDeviceContext.rightTriggerAxis != -1) {
            InputDevice.MotionRange leftTriggerRange = motionRangeFor(inputDevice, inputDeviceContext.leftTriggerAxis);
            InputDevice.MotionRange rightTriggerRange = motionRangeFor(inputDevice, inputDeviceContext.rightTriggerAxis);
            inputDeviceContext.triggerDeadzone = Math.max(Math.abs(leftTriggerRange.getFlat()), Math.abs(rightTriggerRange.getFlat()));
            if (inputDeviceContext.triggerDeadzone < 0.13f || inputDeviceContext.triggerDeadzone > 0.3f) {
                inputDeviceContext.triggerDeadzone = 0.13f;
            }
        }
        // One vendor and product id pair gets start and select remapping and a 0.3 trigger dead
        // zone; the id getters are only called on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19 && inputDevice.getVendorId() == 0x18D1 && inputDevice.getProductId() == 0x2C40) {
            inputDeviceContext.backIsStart = true;
            inputDeviceContext.modeIsSelect = true;
            inputDeviceContext.triggerDeadzone = 0.3F;
        }
        // mapKeyCode returns -1 for BACK from this device when this is true.
        inputDeviceContext.ignoreBack = shouldIgnoreBack(inputDevice);
        // Name-based tuning: one name enables start and select remapping when START and MENU are
        // both absent and sets a 0.3 trigger dead zone, another lowers both stick dead zones to
        // 0.07, and two more set scan-code flags for mapKeyCode; the last of these also requires
        // the device to have no GAS axis.
        if (name != null) {
            if (name.contains("ASUS Gamepad")) {
                if (Build.VERSION.SDK_INT >= 19) {
                    boolean[] result = inputDevice.hasKeys(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_UNKNOWN);
                    if (!result[0] && !result[1]) {
                        inputDeviceContext.backIsStart = true;
                        inputDeviceContext.modeIsSelect = true;
                    }
                }
                inputDeviceContext.triggerDeadzone = 0.3f;
            } else if (name.contains("SHIELD")) {
                inputDeviceContext.leftStickDeadzone = 0.07f;
                inputDeviceContext.rightStickDeadzone = 0.07f;
            } else {
                if (name.contains("Razer Serval")) {
                    inputDeviceContext.isServal = true;
                } else if (name.equals("Xbox Wireless Controller") && gasRange == null) {
                    inputDeviceContext.isXboxBtController = true;
                }
            }
        }
        LogUtil.debug("Analog stick deadzone: " + inputDeviceContext.leftStickDeadzone + " " + inputDeviceContext.rightStickDeadzone);
        LogUtil.debug("Trigger deadzone: " + inputDeviceContext.triggerDeadzone);
        return inputDeviceContext;
    }

    /**
     * Linear scan for the context whose deviceId matches; rebuilds an empty eight-slot array if
     * controllers was null, and returns null when no slot matches.
     */
    private GenericControllerContext findContextByDeviceId(int deviceId) {
        if (this.controllers == null) {
            this.controllers = new GenericControllerContext[8];
        }

        for (int i = 0; i < this.controllers.length; i++) {
            GenericControllerContext genericControllerContext = this.controllers[i];
            if (genericControllerContext != null && genericControllerContext.deviceId == deviceId) {
                return genericControllerContext;
            }
        }

        return null;
    }

    /**
     * Gate for all input: returns null while the game flow is releasing or idle, so those events
     * are dropped; device id 0 goes to keyboardContext; others go to findControllerForEvent, which
     * may create a context or start an allocation. Synchronized on the manager, which is also the
     * monitor onDeviceRemoved takes on the current instance.
     */
    private synchronized GenericControllerContext findContextForEvent(InputEvent event) {
        if (GameFlowManager.getInstance().isReleasing()) {
            VIULogger.water(VIULogger.DEBUG, "InputControllerManager", "isReleasing");
            return null;
        } else if (GameFlowManager.getInstance().isIdle()) {
            VIULogger.water(VIULogger.DEBUG, "InputControllerManager", "isIdle");
            return null;
        } else if (event.getDeviceId() != 0) {
            // getDevice() can return null for a device id that is no longer known; the event is
            // then dropped.
            return event.getDevice() == null ? null : findControllerForEvent(event, null);
        } else {
            return keyboardContext;
        }
    }

    /**
     * Several slots can share one vPad; only the first slot holding this vPad id is returned.
     */
    private GenericControllerContext findContextByVpadId(short vpadId) {
        for (int i = 0; i < this.controllers.length; i++) {
            if (this.controllers[i] != null && this.controllers[i].controllerNumber == vpadId) {
                return this.controllers[i];
            }
        }
        return null;
    }

    /**
     * Serializes name, sources, keyboard type and vibrator presence to JSON for the gamepad info
     * report; an empty string is returned when Gson fails or yields null, so the report still gets
     * a string.
     */
    private String deviceInfoJson(InputDevice inputDevice) {
        String deviceInfoJson = "";
        GamePadEntity gamePadEntity = new GamePadEntity();
        // 设备名称
        gamePadEntity.setName(inputDevice.getName());
        // 来源
        gamePadEntity.setSource(inputDevice.getSources());
        // 键盘类型
        gamePadEntity.setKeyboardType(keyboardTypeName(inputDevice.getKeyboardType()));
        // 是否有震动
        gamePadEntity.setVibrator(inputDevice.getVibrator().hasVibrator());
        try {
            Gson gson = new Gson();
            deviceInfoJson = gson.toJson(gamePadEntity, new TypeToken<GamePadEntity>() {
            }.getType());
            if (deviceInfoJson == null) {
                deviceInfoJson = "";
                VIULogger.water(VIULogger.ERROR, TAG, "DeviceInfo null");
            }
        } catch (Exception e) {
            VIULogger.water(VIULogger.ERROR, TAG, "deviceInfo to json failed " + e.toString());
        }
        return deviceInfoJson;
    }

    /**
     * Label for a new web pad context, by the against flag.
     */
    private static final String labelFor(boolean againstStatus) {
        return againstStatus ? labelWhenTrue : labelWhenFalse;
    }

    /**
     * Routes a release by session mode: mode 1 frees through the local player, any other mode
     * sends a network free request. On both paths the slot ends up cleared, and on failure
     * handleReleaseFailed also queues the pad for reuse.
     */
    private void freeVPad(short vPadId, int number, OnWebAddressCallBack onWebAddressCallBack) {
        boolean isLocalSession = DataCenter.getInstance().getLsSession().getSessionMode() == 1;
        if (isLocalSession) {
            VIULogger.water(VIULogger.DEBUG, TAG, "freeVPadLS");
            freeLocalVPad(vPadId, number, onWebAddressCallBack);
        } else {
            VIULogger.water(VIULogger.DEBUG, TAG, "freeVPadBE");
            releaseVPadRemote(vPadId, number, onWebAddressCallBack);
        }
    }

    /**
     * Stores the context in the first free slot; nextFreeSlot answers 0 when all eight are taken,
     * so slot 0 is overwritten then.
     */
    private void storeController(InputDeviceContext inputDeviceContext) {
        int nextFreeNumber = nextFreeSlot();
        controllers[nextFreeNumber] = inputDeviceContext;
    }

    /**
     * Entry point for web pads. In order: an against request fails while no slot holds a vPad; a
     * non-against request while slot 0 holds a vPad puts a new context in slot 0 requesting the
     * session's control vPad; a request fails once a nonzero max pad count is reached by occupied
     * slots; otherwise allocateFromList handles it. Example: max count 2 with slots 0 and 1
     * holding vPads and againstStatus true gives "max gamePad count limit".
     */
    private void allocatePad(OnWebAddressCallBack onWebAddressCallBack, boolean againstStatus, boolean addressFlag, boolean useAltAddress) {
        if (noControllers() && againstStatus) {
            onWebAddressCallBack.onFailed("against failed，need first operator");
        } else if (!(againstStatus || controllers[0] == null || controllers[0].controllerNumber == -1)) {
            GenericControllerContext inputDeviceContext = new InputDeviceContext();
            inputDeviceContext.name = labelFor(false);
            int vpadId = (short) DataCenter.getInstance().getLsSession().getControlVPadId();
            requestVPad(inputDeviceContext, vpadId, 0, onWebAddressCallBack, ConnectionType.Auth, addressFlag, useAltAddress);
        } else if (DataCenter.getInstance().getLsSession().getMaxPadCount() != 0 && DataCenter.getInstance().getLsSession().getMaxPadCount() <= countActiveControllers()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2051, 0, 0, 0, "webGame: 该游戏最多支持" + DataCenter.getInstance().getLsSession().getMaxPadCount() + "个手柄");
            onWebAddressCallBack.onFailed("max gamePad count limit");
            VIULogger.water(VIULogger.WATER, TAG, "max gamePad count limit: " + DataCenter.getInstance().getLsSession().getMaxPadCount());
            logControllers();
        } else {
            GenericControllerContext inputDeviceContext = new InputDeviceContext();
            inputDeviceContext.name = labelFor(againstStatus);
            allocateFromList(inputDeviceContext, onWebAddressCallBack, ConnectionType.Auth, againstStatus, addressFlag, useAltAddress);
        }
    }

    /**
     * Inclusive: a magnitude exactly equal to the dead zone counts as resting.
     */
    private boolean isWithinDeadZone(Vector2d vector2d, float deadZone) {
        return vector2d.getMagnitude() <= deadZone;
    }

    /**
     * Zeroes the vector in place inside the dead zone; larger magnitudes pass through unscaled, so
     * output jumps from 0 straight to about the dead-zone value.
     */
    private void applyDeadZone(Vector2d vector2d, float deadZone) {
        if (vector2d.getMagnitude() <= deadZone) {
            vector2d.set(0.0f, 0.0f);
        }
    }

    // Returns true when this and the previous state were both at rest
    private boolean isIdleState(GenericControllerContext genericControllerContext) {
        boolean noInput = genericControllerContext.leftStickX == 0 && genericControllerContext.leftStickY == 0 && genericControllerContext.rightStickX == 0 && genericControllerContext.rightStickY == 0 && genericControllerContext.buttonFlags == 0 && genericControllerContext.leftTrigger == 0 && genericControllerContext.rightTrigger == 0;
        if (noInput && genericControllerContext.lastSentIdle) {
            return true;
        }
        // lastSentIdle remembers that the previous call saw no input, so the first all-zero state
        // after movement is still sent and only repeats are skipped. Example: move, release,
        // release gives send, send, skip.
        genericControllerContext.lastSentIdle = noInput;
        return false;
    }

    /**
     * Applies one motion sample. With the float input overlay on, the left stick only moves
     * overlay focus; otherwise a joystick key map, if present, turns the left stick into keyboard
     * presses, and without one the sticks are scaled to signed 16-bit values and in mouse mode
     * drive cursor and scroll timers. Triggers are processed on every path, the hat has its own
     * overlay check, and the merged state is sent at the end unless the key map is malformed.
     */
    private void updateControllerState(InputDeviceContext inputDeviceContext, float lsX, float lsY, float rsX, float rsY, float lt, float rt, float hatX, float hatY) {
        if (DataCenter.getInstance().getDebugSettings().verboseInputLog) {
            VIULogger.water(VIULogger.DEBUG, TAG, "lsX=" + lsX + ",lsY=" + lsY + ",rsX=" + rsX + ",rsY=" + rsY + ",lt=" + lt + ",rt=" + rt + ",hatX=" + hatX + ",hatY=" + hatY);
        }
        if (FloatInputManager.getInstance().isInputEnabled()) {
            // A fixed 0.1 per-axis threshold, separate from the context dead zone, keeps small
            // drift from moving focus.
            if (Math.abs(lsX) < 0.1 && Math.abs(lsY) < 0.1) {
                lsX = 0.0F;
                lsY = 0.0F;
            }
            float angle = computeAngle(lsX, lsY);
            // stickDirection is passed as the previous direction and overwritten inside
            // computeDirection, so focus moves once per new direction rather than on every sample.
            FocusDirection direction = computeDirection(angle, this.stickDirection);
            if (direction != null) {
                FloatInputManager.getInstance().moveFocus(direction);
            }
        } else {
            // A key_map entry with key type 1 takes over the left stick; the stick axes are then
            // not written into the pad state.
            GamePadAllEntity.KeyMapBean.MapListBean joystickMap = findJoystickMap();
            if (joystickMap != null) {
                List<GamePadAllEntity.KeyMapBean.MapListBean.OutputCmdBean> output_cmd = joystickMap.getOutput_cmd();
                // The map must provide exactly four outputs, one per StickDirection ordinal;
                // otherwise the sample is dropped with nothing sent, not even triggers or hat.
                if (output_cmd == null || output_cmd.size() != 4) {
                    VIULogger.water(VIULogger.ERROR, TAG, "config error , need four direction data");
                    return;
                }
                if (Math.abs(lsX) < 0.1 && Math.abs(lsY) < 0.1) {
                    lsX = 0.0F;
                    lsY = 0.0F;
                }
                float angle = computeAngle(lsX, lsY);
                ArrayList<Integer> indexes = computeDirectionIndexes(angle, joystickMap.getDirection_type());
                ArrayList<DirectionMap> maps = diffDirections(lastDirections, indexes);
                boolean allowSend = false;
                if (maps != null && maps.size() != 0) {
                    allowSend = true;
                }
                // More than four changes in one step is logged and nothing is sent; with at most
                // two indexes per list a valid step produces at most two releases and two presses.
                if (maps != null && maps.size() > 4) {
                    allowSend = false;
                    VIULogger.water(VIULogger.ERROR, TAG, "calculate error");
                }
                if (allowSend) {
                    for (int i = 0; i < maps.size(); i++) {
                        DirectionMap directionMap = maps.get(i);
                        // Sends the first command of the output at the direction's ordinal as a
                        // keyboard key, action 3 for press and 4 for release, the same codes
                        // applyKeyBinding uses.
                        int keyCode = joystickMap.getOutput_cmd().get(directionMap.index).getCmd().get(0);
                        boolean down = directionMap.isDown;
                        byte actionType = down ? (byte) 0x03 : (byte) 0x04;
                        PlayerControl.getInstance().getInputSender().keyboard((short) keyCode, actionType, (byte) 0);
                    }
                }
            } else {
                if (inputDeviceContext.leftStickXAxis != -1 && inputDeviceContext.leftStickYAxis != -1) {
                    Vector2d leftStick = stickVector(lsX, lsY);
                    applyDeadZone(leftStick, inputDeviceContext.leftStickDeadzone);
                    // Scales -1..1 to the signed 16-bit range: positive values by 32767 and
                    // negative by 32768, so full deflection reaches 32767 and -32768. Y is negated
                    // so pushing up sends a positive value. Example: y = -0.5 gives 16383 after
                    // the cast.
                    inputDeviceContext.leftStickX = (short) (leftStick.getX() > 0 ? 32767 * leftStick.getX() : 32768 * leftStick.getX());
                    inputDeviceContext.leftStickY = (short) (-leftStick.getY() > 0 ? 32767 * -leftStick.getY() : 32768 * -leftStick.getY());

                    boolean gamepadMouseMode = DataCenter.getInstance().getSettings().isOpenGamePadMouseMode;
                    // In mouse mode each direction past 0.3 calls its start method again on every
                    // sample with the current deflection, and a direction under the threshold
                    // unregisters its timer, so releasing the stick stops the cursor. Stick up
                    // (negative Y) uses the YAdd timer.
                    if (gamepadMouseMode) {
                        if (leftStick.getX() > 0.3f) {
                            startLeftXTimer(leftStick.getX());
                        } else {
                            TimeoutManager.getInstance().unregister(timerXAddKey());
                        }
                        if (leftStick.getX() < -0.3f) {
                            startLeftXSubTimer(leftStick.getX());
                        } else {
                            TimeoutManager.getInstance().unregister(timerXSubKey());
                        }
                        if (leftStick.getY() > 0.3f) {
                            startYSubTimer(leftStick.getY());
                        } else {
                            TimeoutManager.getInstance().unregister(timerYSubKey());
                        }
                        if (leftStick.getY() < -0.3f) {
                            startYAddTimer(leftStick.getY());
                        } else {
                            TimeoutManager.getInstance().unregister(timerYAddKey());
                        }
                    }


                }
                if (inputDeviceContext.rightStickXAxis != -1 && inputDeviceContext.rightStickYAxis != -1) {
                    Vector2d rightStick = stickVector(rsX, rsY);
                    applyDeadZone(rightStick, inputDeviceContext.rightStickDeadzone);
                    inputDeviceContext.rightStickX = (short) (rightStick.getX() > 0 ? 32767 * rightStick.getX() : 32768 * rightStick.getX());
                    inputDeviceContext.rightStickY = (short) (-rightStick.getY() > 0 ? 32767 * -rightStick.getY() : 32768 * -rightStick.getY());

                    boolean gamepadMouseMode = DataCenter.getInstance().getSettings().isOpenGamePadMouseMode;
                    if (gamepadMouseMode) {
                        // The right stick only scrolls in mouse mode, one step per tick each way;
                        // its X axis has no mouse role.
                        if (rightStick.getY() > 0.3){
                            startRySubTimer();
                        }else {
                            TimeoutManager.getInstance().unregister(timerRySubKey());
                        }
                        if (rightStick.getY() < -0.3){
                            startRyAddTimer();
                        }else {
                            TimeoutManager.getInstance().unregister(timerRyAddKey());
                        }
                    }

                }
            }
        }
        // Runs for overlay, key-map and plain stick paths alike, so triggers are always updated.
        if (inputDeviceContext.leftTriggerAxis != -1 && inputDeviceContext.rightTriggerAxis != -1) {
            if (lt != 0.0f) {
                inputDeviceContext.leftTriggerAxisUsed = true;
            }
            if (rt != 0.0f) {
                inputDeviceContext.rightTriggerAxisUsed = true;
            }
            // Axes idling at -1 are remapped from -1..1 to 0..1, but only after that axis has
            // reported a nonzero value; before that its 0 stays 0, so an untouched trigger is not
            // read as half pressed. Example: raw 0.5 becomes 0.75.
            if (inputDeviceContext.triggersIdleNegative) {
                if (inputDeviceContext.leftTriggerAxisUsed) {
                    lt = (lt + 1f) / 2f;
                }
                if (inputDeviceContext.rightTriggerAxisUsed) {
                    rt = (rt + 1f) / 2f;
                }
            }
            // Values at or under the dead zone become 0 and the rest scale to 0..255 before the
            // byte cast, so 1.0 becomes (byte) 255, which is -1 as a signed byte.
            if (lt <= inputDeviceContext.triggerDeadzone) {
                lt = 0.0f;
            }
            if (rt <= inputDeviceContext.triggerDeadzone) {
                rt = 0.0f;
            }
            inputDeviceContext.leftTrigger = (byte) (lt * 255.0f);
            inputDeviceContext.rightTrigger = (byte) (rt * 255.0f);
        }
        if (inputDeviceContext.hatXAxis != -1 && inputDeviceContext.hatYAxis != -1) {
            // With the overlay on, hat left or up means focus top and right or down means focus
            // down; when both apply, down wins because it is checked last. Focus moves only when
            // the direction differs from the last hat direction.
            if (FloatInputManager.getInstance().isInputEnabled()) {
                int hatXCode = toHatXCode(hatX);
                int hatYCode = toHatYCode(hatY);
                FocusDirection direction = FocusDirection.zero;
                if (hatXCode == 403 || hatYCode == 404) {
                    direction = FocusDirection.top;
                }
                if (hatXCode == 401 || hatYCode == 402) {
                    direction = FocusDirection.down;
                }
                if (direction != FocusDirection.zero && direction != hatDirection) {
                    FloatInputManager.getInstance().moveFocus(direction);
                }
                hatDirection = direction;
            } else {
                // Key-bound hat: applyKeyBinding is called on every sample while a bound direction
                // is held, so its key-down is sent repeatedly. A release goes out for the
                // remembered code once that axis is centered. When nothing was bound or released,
                // the hat falls back to d-pad bits.
                boolean updated = false;
                int hatXCode = toHatXCode(hatX);
                int hatYCode = toHatYCode(hatY);
                boolean hatXDown = false;
                if (hatXCode != 0) {
                    hatXDown = applyKeyBinding(hatXCode, true);
                }
                boolean hatYDown = false;
                if (hatYCode != 0) {
                    hatYDown = applyKeyBinding(hatYCode, true);
                }
                // The release uses the stored hat code, since hatXCode is already 0 at this point.
                if (hatXPressed && hatXCode == 0) {
                    applyKeyBinding(hatXDirection, false);
                    updated = true;
                    hatXPressed = false;
                }
                if (hatYPressed && hatYCode == 0) {
                    applyKeyBinding(hatYDirection, false);
                    updated = true;
                    hatYPressed = false;
                }
                if (hatXDown) {
                    updated = true;
                    hatXPressed = true;
                    hatXDirection = hatXCode;
                }
                if (hatYDown) {
                    updated = true;
                    hatYPressed = true;
                    hatYDirection = hatYCode;
                }
                if (!updated) {
                    // No key binding handled the hat: map it to the d-pad buttons
                    inputDeviceContext.buttonFlags &= ~0x0c;
                    if (hatX < -0.5) {
                        inputDeviceContext.buttonFlags |= (short) 4;
                        // In mouse mode the hat also starts fixed-step cursor timers; the centered
                        // case unregisters both timers of that axis.
                        if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
                            startXSub2Timer();
                        }
                    } else if (hatX > 0.5) {
                        inputDeviceContext.buttonFlags |= (short) 8;
                        if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
                            startXAdd2Timer();
                        }
                    } else if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
                        TimeoutManager.getInstance().unregister(timerXSub2Key());
                        TimeoutManager.getInstance().unregister(timerXAdd2Key());
                    }

                    inputDeviceContext.buttonFlags &= ~0x03;
                    if (hatY < -0.5) {
                        inputDeviceContext.buttonFlags |= (short) 1;
                        if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
                            startYAdd2Timer();
                        }
                    } else if (hatY > 0.5) {
                        inputDeviceContext.buttonFlags |= (short) 2;
                        if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
                            startYSub2Timer();
                        }
                    } else if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
                        TimeoutManager.getInstance().unregister(timerYSub2Key());
                        TimeoutManager.getInstance().unregister(timerYAdd2Key());
                    }

                }
            }
        }
        // Sent even when only triggers or hat changed; isIdleState inside skips repeated all-zero
        // states.
        sendControllerState(inputDeviceContext);
    }

    /**
     * Marks the context as allocating and puts it in slot dIndex before any result, so later
     * events from the device find it and do not start a second request. Callbacks clear
     * isAllocating, and failures empty the slot. vIndex is only used on the network path.
     */
    private void requestVPad(GenericControllerContext context, int vIndex, int dIndex, OnWebAddressCallBack onWebAddressCallBack, ConnectionType connectionType, boolean addressFlag, boolean useAltAddress) {
        context.isAllocating.set(true);
        context.addressFlag = addressFlag;
        context.useAltAddress = useAltAddress;
        controllers[dIndex] = context;
        boolean isLocalSession = DataCenter.getInstance().getLsSession().getSessionMode() == 1;
        if (isLocalSession) {
            VIULogger.water(VIULogger.DEBUG, TAG, "addVPadLS");
            addLocalVPad(context, dIndex, onWebAddressCallBack);
        } else {
            VIULogger.water(VIULogger.DEBUG, TAG, "addVPadBE");
            sendAllocateRequest(context, vIndex, dIndex, connectionType, onWebAddressCallBack);
        }
    }

    /**
     * Network allocation: on success setVPadId binds the returned vPad id to the returned dpad
     * slot and, with a web callback, a joystick URL is built from the vPad id and certificate. An
     * error code or a timeout empties the requested slot; a null response only clears isAllocating
     * and logs.
     */
    private void sendAllocateRequest(GenericControllerContext context, int vpadId, int dpadId, ConnectionType connectionType, OnWebAddressCallBack onWebAddressCallBack) {
        pendingCallback = new NetworkApi.NetworkCallback() {
            @Override
            public void onTimeout(NetworkError error) {
                context.isAllocating.set(false);
                controllers[dpadId] = null;
                if (onWebAddressCallBack != null) {
                    onWebAddressCallBack.onFailed("time out");
                }
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2046, 0, dpadId, 0, "申请手柄资源失败");
                logControllers();
            }

            @Override
            public void onResponse(int code, Object message, NetworkError error) {
                context.isAllocating.set(false);
                Zennorio.CGRspAllocVPad allocVPadMsg = (Zennorio.CGRspAllocVPad) message;
                VIULogger.water(VIULogger.WATER, TAG, "receive alloc vPad msg " + SystemUtils.cleanString(allocVPadMsg == null ? "" : allocVPadMsg.toString()));
                if (allocVPadMsg != null) {
                    if (allocVPadMsg.result.errcode == 0) {
                        // The server's dpad id picks which slot receives the vPad id; an empty
                        // slot there only logs.
                        setVPadId((short) allocVPadMsg.vpadId, (int) allocVPadMsg.dpadId);
                        if (onWebAddressCallBack != null) {
                            Zennorio.PadInfo[] padInfos = allocVPadMsg.gameResource == null ? new Zennorio.PadInfo[0] : allocVPadMsg.gameResource.vpadInfo;
                            // The certificate comes from the first pad info and is empty when the
                            // server lists none or sends no resource block.
                            String vpadCert = padInfos.length == 0 ? "" : padInfos[0].vpadCert;
                            String address;
                            // useAltAddress picks the touch variant of the joystick URL;
                            // addressFlag is passed to either builder.
                            if (context.useAltAddress) {
                                address = DataCenter.getInstance().getLsSession().buildJoystickUrlWithTouch((int) allocVPadMsg.vpadId, vpadCert, context.addressFlag);
                            } else {
                                address = DataCenter.getInstance().getLsSession().buildJoystickUrl((int) allocVPadMsg.vpadId, vpadCert, context.addressFlag);
                            }
                            VIULogger.water(VIULogger.WATER, TAG, "sendAllocateVpadMsg isStandardChannel = " + NetApiConfig.getInstance().isStandardChannel() + ", isPartnerChannel = " + NetApiConfig.getInstance().isPartnerChannel() + ", testConfig = " + DataCenter.getInstance().getDebugSettings().testConfig + ", address = " + address);
                            onWebAddressCallBack.onSuccess(address);
                        }
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2045, (int) allocVPadMsg.vpadId, (int) allocVPadMsg.dpadId, 0, "申请手柄资源成功");
                    } else {
                        controllers[dpadId] = null;
                        if (onWebAddressCallBack != null) {
                            onWebAddressCallBack.onFailed(allocVPadMsg.result.message);
                        }
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2046, 0, dpadId, 0, "申请手柄资源失败");
                    }
                }
                logControllers();
            }
        };
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildAllocVPadMessage(sessionId, vpadId, dpadId, connectionType);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        // Sent as message type 33 with the request timeout; the callback above handles both the
        // response and the timeout.
        NetworkManager.getInstance().sendMessageWithType(sessionId, 33, messageByte, pendingCallback, TimeoutKeys.REQUEST_TIMEOUT);
    }

    /**
     * Local-session allocation through PlayerControl: the vPad id from the returned bean becomes
     * the context's controllerNumber, and URLs are built with an empty certificate.
     */
    private void addLocalVPad(GenericControllerContext context, int dpadId, OnWebAddressCallBack onWebAddressCallBack) {
        PlayerControl.getInstance().addVPad(context.name, dpadId, new PlayCallback() {
            @Override
            public void onSuccess(AddVPadBean addVPadBean) {
                context.controllerNumber = (short) addVPadBean.getVpadId();
                VIULogger.water(VIULogger.DEBUG, TAG, "add success bean=" + addVPadBean);
                if (onWebAddressCallBack != null) {
                    String address;
                    if (context.useAltAddress) {
                        address = DataCenter.getInstance().getLsSession().buildJoystickUrlWithTouch(addVPadBean.getVpadId(), "", context.addressFlag);
                    } else {
                        address = DataCenter.getInstance().getLsSession().buildJoystickUrl(addVPadBean.getVpadId(), "", context.addressFlag);
                    }
                    onWebAddressCallBack.onSuccess(address);
                    VIULogger.water(VIULogger.WATER, TAG, "webAddress=" + address);
                }
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2045, addVPadBean.getVpadId(), addVPadBean.getDpadId(), 0, "申请手柄资源成功");
                // Cleared after controllerNumber is set, so a context seen as not allocating on
                // this path already has its vPad id.
                context.isAllocating.set(false);
                logControllers();
            }

            @Override
            public void onFailed(String message) {
                context.isAllocating.set(false);
                controllers[dpadId] = null;
                if (onWebAddressCallBack != null) {
                    onWebAddressCallBack.onFailed("Ls add failed, " + message);
                }
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2046, 0, dpadId, 0, "申请手柄资源失败");
                logControllers();
            }
        });
    }

    /**
     * Local-session release: success empties the slot and reports "release success"; failure
     * reports and goes through handleReleaseFailed.
     */
    private void freeLocalVPad(short vpadId, int dpadId, OnWebAddressCallBack onWebAddressCallBack) {
        PlayerControl.getInstance().freeVPad(vpadId, dpadId, new PlayCallback2() {
            @Override
            public void onSuccess(FreeVPadBean freeVPadBean) {
                VIULogger.water(VIULogger.DEBUG, TAG, "free success bean=" + freeVPadBean);
                controllers[dpadId] = null;
                if (onWebAddressCallBack != null) {
                    onWebAddressCallBack.onSuccess("release success");
                }
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2047, vpadId, dpadId, 0, "释放手柄资源成功");
                logControllers();
            }

            @Override
            public void onFailed(String message) {
                if (onWebAddressCallBack != null) {
                    onWebAddressCallBack.onFailed("Ls free failed, " + message);
                }
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2048, vpadId, dpadId, 0, "释放手柄资源失败");
                handleReleaseFailed((int) vpadId, dpadId);
                logControllers();
            }
        });
    }

    /**
     * Sends the combined state of one vPad. Every slot context and the keyboard context sharing
     * the vPad id are folded in: buttons by OR, each axis by OR-ing the running value with
     * whichever of the two has the larger magnitude. In mouse mode, button and scroll events are
     * sent on changes and an all-zero pad state replaces the real one.
     */
    private void sendControllerState(GenericControllerContext context) {
        if (isIdleState(context)) {
            VIULogger.water(VIULogger.DEBUG, TAG, "isSendStickDeadZone");
            return;
        }
        // controllerNumber is the vPad id, -1 until one is assigned.
        short vpadId = context.controllerNumber;

        short buttons = 0;
        byte leftTrigger = 0;
        byte rightTrigger = 0;
        short leftStickX = 0;
        short leftStickY = 0;
        short rightStickX = 0;
        short rightStickY = 0;

        // Merge the state of every device that shares this virtual pad
        for (int i = 0; i < this.controllers.length; i++) {
            GenericControllerContext padContext = this.controllers[i];
            if (padContext != null && padContext.controllerNumber == vpadId) {
                // With one contributing context the result is its own values, since 0 OR v is v.
                buttons = (short) (buttons | padContext.buttonFlags);
                leftTrigger = (byte) (leftTrigger | maxAbsByte(leftTrigger, padContext.leftTrigger));
                rightTrigger = (byte) (rightTrigger | maxAbsByte(rightTrigger, padContext.rightTrigger));
                leftStickX = (short) (leftStickX | maxAbsShort(leftStickX, padContext.leftStickX));
                leftStickY = (short) (leftStickY | maxAbsShort(leftStickY, padContext.leftStickY));
                rightStickX = (short) (rightStickX | maxAbsShort(rightStickX, padContext.rightStickX));
                rightStickY = (short) (rightStickY | maxAbsShort(rightStickY, padContext.rightStickY));
            }
        }

        if (keyboardContext.controllerNumber == vpadId) {
            buttons = (short) (buttons | keyboardContext.buttonFlags);
            leftTrigger = (byte) (leftTrigger | maxAbsByte(leftTrigger, keyboardContext.leftTrigger));
            rightTrigger = (byte) (rightTrigger | maxAbsByte(rightTrigger, keyboardContext.rightTrigger));
            leftStickX = (short) (leftStickX | maxAbsShort(leftStickX, keyboardContext.leftStickX));
            leftStickY = (short) (leftStickY | maxAbsShort(leftStickY, keyboardContext.leftStickY));
            rightStickX = (short) (rightStickX | maxAbsShort(rightStickX, keyboardContext.rightStickX));
            rightStickY = (short) (rightStickY | maxAbsShort(rightStickY, keyboardContext.rightStickY));
        }

        if (context.mouseMode) {
            // A and B act as mouse buttons, d-pad up/down as scroll wheel
            int changedButtons = context.lastMouseButtons ^ buttons;
            boolean leftButtonDown = (buttons & 0x1000) != 0;
            boolean rightButtonDown = (buttons & 0x2000) != 0;
            context.lastMouseButtons = buttons;
            if ((changedButtons & 0x1000) != 0) {
                if (leftButtonDown) {
                    // 0x07 is sent for press and 0x08 for release, with button 1 for the A bit and
                    // 3 for the B bit, the same codes as the mouse-mode key handlers.
                    PlayerControl.getInstance().getInputSender().mouseButton((short) 0x07, (short) 1);

                } else {
                    PlayerControl.getInstance().getInputSender().mouseButton((short) 0x08, (short) 1);
                }
            }
            if ((changedButtons & 0x2000) != 0) {
                if (rightButtonDown) {
                    PlayerControl.getInstance().getInputSender().mouseButton((short) 0x07, (short) 3);

                } else {
                    PlayerControl.getInstance().getInputSender().mouseButton((short) 0x08, (short) 3);
                }
            }

            // Scroll fires only on the press edge of d-pad up or down; holding does not repeat.
            if ((changedButtons & 1) != 0) {
                if ((buttons & 1) != 0) {
                    PlayerControl.getInstance().getInputSender().scroll((byte) 1);
                }
            }
            if ((changedButtons & 2) != 0) {
                if ((buttons & 2) != 0) {
                    PlayerControl.getInstance().getInputSender().scroll((byte) -1);
                }
            }

            // 鼠标模式下发送空的手柄状态
            PlayerControl.getInstance().getInputSender().controllerState(resolveControllerCount(), vpadId, (short) 0, (byte) 0, (byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);

        } else {
            // resolveControllerCount reports either the number of occupied slots or 1.
            PlayerControl.getInstance().getInputSender().controllerState(resolveControllerCount(), vpadId, buttons, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
        }
    }

    /**
     * Sends a stream-status message with the flag true as type 37; only a zero error code is
     * logged, and timeouts and other results are ignored.
     */
    public void sendGameStartMessage() {
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildStreamStatusMessage(sessionId, true);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        NetworkManager.getInstance().sendMessage(sessionId, 37, messageByte, new NetworkApi.NetworkCallback() {
            @Override
            public void onTimeout(NetworkError error) {
            }

            @Override
            public void onResponse(int code, Object message, NetworkError error) {
                Zennorio.CGCCfmStreamStatus streamStatusMsg = (Zennorio.CGCCfmStreamStatus) message;
                if (streamStatusMsg.result.errcode == 0) {
                    VIULogger.water(VIULogger.WATER, TAG, "receive send game success msg " + SystemUtils.cleanString(streamStatusMsg.toString()));
                }
            }
        });
    }

    /**
     * Looks up isExternal reflectively; a missing method, access error, invocation error or cast
     * failure is treated as external.
     */
    public static boolean isExternalDevice(InputDevice inputDevice) {
        try {
            return (Boolean) inputDevice.getClass().getMethod("isExternal").invoke(inputDevice);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Needs the full joystick source bits and both X and Y ranges.
     */
    private boolean isGamepadDevice(InputDevice inputDevice) {
        return (inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && motionRangeFor(inputDevice, MotionEvent.AXIS_X) != null && motionRangeFor(inputDevice, MotionEvent.AXIS_Y) != null;
    }

    /**
     * Checks only the gamepad source bits.
     */
    private boolean isJoystickDevice(InputDevice inputDevice) {
        return (inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    /**
     * First null slot index; 0 when all eight are occupied, so callers then overwrite slot 0.
     */
    private int nextFreeSlot() {
        if (this.controllers == null) {
            this.controllers = new InputDeviceContext[8];
        }
        for (int i = 0; i < this.controllers.length; i++) {
            if (this.controllers[i] == null) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Driver contexts have no axis table because the driver reports ready values through
     * onControllerState; they get the shared stick dead zone and a fixed 0.13 trigger dead zone,
     * and hasJoystickAxes stays false, which findControllerForEvent allows for USB devices.
     */
    private UsbDeviceContext createUsbContext(InputDriverDevice inputDriverDevice) {
        UsbDeviceContext usbDeviceContext = new UsbDeviceContext();
        usbDeviceContext.deviceId = inputDriverDevice.getDeviceId();
        usbDeviceContext.rumbleDriver = inputDriverDevice;
        usbDeviceContext.name = inputDriverDevice.usbDevice.getDeviceName();
        usbDeviceContext.leftStickDeadzone = (float) this.stickDeadZone;
        usbDeviceContext.rightStickDeadzone = (float) this.stickDeadZone;
        usbDeviceContext.triggerDeadzone = 0.13f;
        return usbDeviceContext;
    }

    /**
     * Fills and returns the shared scratch vector.
     */
    private Vector2d stickVector(float x, float y) {
        this.stickVector.set(x, y);
        return this.stickVector;
    }

    /**
     * Count sent with each pad state: occupied slots when multi-controller play is enabled or
     * preferences are absent, otherwise 1.
     */
    private short resolveControllerCount() {
        boolean multipleControllersEnabled = playPreferences == null || playPreferences.multiControllerEnabled;
        return multipleControllersEnabled ? (short) countActiveControllers() : 1;
    }

    /**
     * Looks in key_map for an entry of input type 0 holding a mapping of key type 0 whose first
     * input command equals keyCode, and sends the first command of each output as a keyboard press
     * (3) or release (4). Returns true on a match, even one without outputs, so the caller skips
     * normal gamepad handling; false when there is no map or no match.
     */
    public boolean applyKeyBinding(int keyCode, boolean isDown) {
        GamePadAllEntity gamePadAllEntity = DataCenter.getInstance().getLsSession().getGamePadAll();
        List<GamePadAllEntity.KeyMapBean> keyMapBeanList;
        if (gamePadAllEntity == null || ((keyMapBeanList = gamePadAllEntity.getKey_map()) == null)) {
            return false;
        }
        for (int i = 0; i < keyMapBeanList.size(); i++) {
            GamePadAllEntity.KeyMapBean keyMapBean = keyMapBeanList.get(i);
            if (keyMapBean == null || keyMapBeanList.get(i).getInput_type() != 0) {
                continue;
            }
            List<GamePadAllEntity.KeyMapBean.MapListBean> mapListBeanList = keyMapBeanList.get(i).getMap_list();
            if (mapListBeanList == null || mapListBeanList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < mapListBeanList.size(); j++) {
                if (mapListBeanList.get(j).getKey_type() == 0) {
                    List<Integer> inputCmdList = mapListBeanList.get(j).getInput_cmd();
                    // Only the first input command is compared; further input commands of a
                    // mapping are never checked.
                    if (inputCmdList != null && inputCmdList.size() > 0 && keyCode == inputCmdList.get(0)) {
                        List<GamePadAllEntity.KeyMapBean.MapListBean.OutputCmdBean> outputCmdBeanList = mapListBeanList.get(j).getOutput_cmd();
                        if (outputCmdBeanList != null && outputCmdBeanList.size() > 0) {
                            for (int k = 0; k < outputCmdBeanList.size(); k++) {
                                int command = outputCmdBeanList.get(k).getCmd().get(0);
                                byte controlType = isDown ? (byte) 3 : (byte) 4;
                                PlayerControl.getInstance().getInputSender().keyboard((short) command, controlType, (byte) 0);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether BACK from a device is dropped: always for one named device and for axisless
     * devices named like remotes; on API 19 and later for built-in devices, unless some built-in
     * device has an A button and none has select; for older or external devices only when neither
     * gamepad nor joystick sources apply.
     */
    private boolean shouldIgnoreBack(InputDevice inputDevice) {
        String deviceName = inputDevice.getName();
        if (deviceName.contains("Razer Serval")) {
            return true;
        } else if (motionRangeFor(inputDevice, MotionEvent.AXIS_X) == null && motionRangeFor(inputDevice, MotionEvent.AXIS_Y) == null && deviceName.toLowerCase().contains("remote")) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 19 && !isExternalDevice(inputDevice)) {
            boolean hasSelectButton = false;
            boolean hasAButton = false;
            InputManager inputManager = (InputManager) appContext.getSystemService(Context.INPUT_SERVICE);
            int[] deviceIds = inputManager.getInputDeviceIds();
            for (int deviceId : deviceIds) {
                InputDevice device = inputManager.getInputDevice(deviceId);
                if (device != null && !isExternalDevice(device)) {
                    boolean[] hasKeys = device.hasKeys(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_A);
                    if (hasKeys[0]) {
                        hasSelectButton = true;
                    }
                    if (hasKeys[1]) {
                        hasAButton = true;
                    }
                }
            }
            return !(hasAButton && !hasSelectButton);
        } else if (!isGamepadDevice(inputDevice) && !isJoystickDevice(inputDevice)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unknown ids answer false; known ones go to isExternalInputDevice.
     */
    public static boolean isExternalDeviceId(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null) {
            return false;
        }
        return isExternalInputDevice(device);
    }

    // 注意：动态判断可能受系统影响偏差
    public static boolean isExternalInputDevice(InputDevice device) {
        // On API 30 and later the public isExternal is used; earlier versions read the private
        // mIsExternal field. A virtual device never counts. If anything throws, the answer falls
        // back to the gamepad source test alone, so a built-in gamepad then counts as external.
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                return !device.isVirtual() && device.isExternal() && isGamepadSource(device.getSources());
            } else {
                Field field = device.getClass().getDeclaredField("mIsExternal");
                field.setAccessible(true);
                boolean isExternal = (Boolean) field.get(device);
                return !device.isVirtual() && isExternal && isGamepadSource(device.getSources());
            }
        } catch (Exception ignored) {
            return isGamepadSource(device.getSources());
        }
    }

    /**
     * Both the joystick class bit and the full gamepad source bits must be set.
     */
    public static boolean isGamepadSource(int source) {
        return ((source & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK) && ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Ignores its argument and answers from the app configuration: true whenever the configuration
     * reports a QWERTY keyboard, the same for every device passed in.
     */
    public static boolean isKeyboardDevice(InputDevice inputDevice) {
        return DataCenter.getInstance().getSettings().appContext.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }


    /**
     * Creates the manager on first use, checking again under the class lock so two threads do not
     * both construct one.
     */
    public static InputBindingManager getInstance() {
        if (instance == null) {
            synchronized (InputBindingManager.class) {
                if (instance == null) {
                    VIULogger.water(VIULogger.DEBUG, "InputControllerManager", "create");
                    instance = new InputBindingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the device from inputDevices and reports whether it was an external gamepad, which
     * decides the disconnect notice; an empty map or unknown id answers false.
     */
    private boolean removeDevice(int deviceId) {
        if (inputDevices.size() == 0) {
            return false;
        }
        InputDevice inputDevice = inputDevices.get(deviceId);
        if (inputDevice == null) {
            VIULogger.water(VIULogger.INFO, TAG, "input device error,can't find device");
            return false;
        }
        inputDevices.remove(deviceId);
        return isExternalInputDevice(inputDevice);
    }

    /**
     * Clears device maps and drops the singleton; the slot table goes with this instance, and the
     * next getInstance starts empty and needs init again.
     */
    public void clear() {
        VIULogger.water(VIULogger.DEBUG, TAG, "clear");
        controllerContexts.clear();
        usbContexts.clear();
        inputDevices.clear();
        instance = null;
    }

    /**
     * Handles removal: notifies when an external gamepad left or isForce is set, then in
     * multi-controller mode releases the device's slot, and when no slot remains occupied tells
     * the channel listener on the main thread.
     */
    public void onDeviceRemoved(int deviceId, boolean isForce) {

        if (removeDevice(deviceId) || isForce) {
            AppReportDispatcher.getInstance().removeReport(ReportCode.CODE_GAME_MAX_COUNT_NUMBER_STATUS);
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2024, 0, 0, 0, "检测到设备断开");
        }

        // Reads the current singleton rather than this, so nothing more happens after clear()
        // dropped it.
        InputBindingManager inputBindingManager = instance;
        if (inputBindingManager == null){
            return;
        }
        synchronized (inputBindingManager) {
            int slot = indexOfController(deviceId);
            // The slot is only released when the device holds one and multi-controller play is
            // enabled; in single mode the context stays in its slot.
            boolean isReleased = slot != -1 && DataCenter.getInstance().getSettings().isMultiControllerEnabled();
            if (isReleased) {
                boolean hasControlVPad = DataCenter.getInstance().getLsSession().getControlVPadId() > 0;
                // Slot 0 holding the control vPad is not freed; its vPad is returned to the pad
                // list with dpad 0 for reuse and the slot is emptied locally.
                if (hasControlVPad && slot == 0) {
                    VIULogger.water(VIULogger.WATER, "InputControllerManager", "first dPadId device，no need to release");
                    Zennorio.PadInfo padInfo = new Zennorio.PadInfo();
                    int index = (int) DataCenter.getInstance().getLsSession().getControlVPadId();
                    padInfo.vpadId = index;
                    padInfo.dpadId = 0L;
                    DataCenter.getInstance().getLsSession().getPadInfoList().add(padInfo);
                    controllers[slot] = null;
                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2047, index, slot, 0, "释放手柄资源成功");
                    logControllers();
                } else {
                    GenericControllerContext genericControllerContext = findContextByDeviceId(deviceId);
                    // An all-zero state goes out first, so anything still held on that vPad is
                    // released before the free request.
                    PlayerControl.getInstance().getInputSender().controllerState(resolveControllerCount(), genericControllerContext.controllerNumber, (short) 0, (byte) 0, (byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);
                    freeVPad(genericControllerContext.controllerNumber, slot, null);
                }
            }
            // The listener's input flag is cleared only when every slot is empty.
            if (noControllerSlots() && APPListenerHelper.getInstance().getOnChannelListener() != null) {
                DataCenter.getInstance().getConnectionInfo().setExistInputDevices(false);
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        APPListenerHelper.getInstance().getOnChannelListener().onDeviceAllRemove();
                    }
                });
            }
        }
        // The settings input state drops to 0 only when no tracked device is left.
        if (inputDevices.size() == 0) {
            DataCenter.getInstance().getSettings().setInputDeviceState(0);
        }
    }

    /**
     * Records the device, marks input present and notifies for external gamepads or forced adds.
     * No context is built here; that happens on the device's first event or, for driver devices,
     * in onDriverDeviceAttached.
     */
    public void onDeviceAdded(int deviceId, boolean isForce) {
        // Id 0 comes from the driver path and is not stored.
        if (deviceId != 0) {
            InputDevice inputDevice = InputDevice.getDevice(deviceId);
            inputDevices.put(deviceId, inputDevice);
        }
        if (inputDevices.size() > 0) {
            DataCenter.getInstance().getSettings().setInputDeviceState(1);
        }
        // The channel listener is told about new input only when one is registered.
        if (isExternalDeviceId(deviceId) || isForce) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2023, 0, 0, 0, "检测到设备连接");
            if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
                DataCenter.getInstance().getConnectionInfo().setExistInputDevices(true);
                APPListenerHelper.getInstance().getOnChannelListener().onDeviceInput();
            }
        }
    }

    /**
     * Slot index of the context for a device id, or -1 when none.
     */
    private int indexOfController(int deviceId) {
        if (this.controllers == null) {
            this.controllers = new InputDeviceContext[8];
        }
        for (int i = 0; i < this.controllers.length; i++) {
            GenericControllerContext genericControllerContext = this.controllers[i];
            if (genericControllerContext == null || genericControllerContext.deviceId != deviceId) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Stores the application context used by shouldIgnoreBack and the player preferences read by
     * resolveControllerCount, sets the input state when a device with X and Y axes is present, and
     * sets the stick dead zone. The keyboard context gets a full axis table, vPad 0, and always
     * ignores BACK.
     */
    public void init(Context context, PlayerConfig playerConfig) {
        appContext = context;
        playPreferences = playerConfig;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice inputDevice = InputDevice.getDevice(deviceId);
            if (inputDevice != null && ((inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK) != 0 || (inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) != 0)) {
                if (motionRangeFor(inputDevice, MotionEvent.AXIS_X) != null && motionRangeFor(inputDevice, MotionEvent.AXIS_Y) != null) {
                    hasJoystickDevice = true;
                    DataCenter.getInstance().getSettings().setInputDeviceState(1);
                }
            }
        }
        // 10 percent becomes 0.1 of full stick travel.
        int stickDeadzonePercent = 10;
        this.stickDeadZone = stickDeadzonePercent / 100.0;
        this.keyboardContext.leftStickXAxis = MotionEvent.AXIS_X;
        this.keyboardContext.leftStickYAxis = MotionEvent.AXIS_Y;
        this.keyboardContext.leftStickDeadzone = (float) this.stickDeadZone;
        this.keyboardContext.rightStickXAxis = MotionEvent.AXIS_Z;
        this.keyboardContext.rightStickYAxis = MotionEvent.AXIS_RZ;
        this.keyboardContext.rightStickDeadzone = (float) this.stickDeadZone;
        this.keyboardContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
        this.keyboardContext.rightTriggerAxis = MotionEvent.AXIS_GAS;
        this.keyboardContext.controllerNumber = 0;
        this.keyboardContext.isDefaultContext = true;
        this.keyboardContext.ignoreBack = true;
    }

    /**
     * Slot 0 is only emptied locally, with an immediate success callback and no vPad freed. Other
     * entities are matched by vPad id (getIndex) and freed through freeVPad with the slot where
     * the match was found.
     */
    public void releaseEntity(InputEntity inputEntity, OnWebAddressCallBack onWebAddressCallBack) {
        if (controllers != null && controllers.length != 0) {
            if (inputEntity.getSlot() == 0) {
                controllers[0] = null;
                if (onWebAddressCallBack != null) {
                    onWebAddressCallBack.onSuccess("release pad 0 success");
                }
                return;
            }
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i] != null && controllers[i].controllerNumber == inputEntity.getIndex()) {
                    freeVPad((short) inputEntity.getIndex(), i, onWebAddressCallBack);
                    return;
                }
            }
            if (onWebAddressCallBack != null) {
                onWebAddressCallBack.onFailed("not found devices，release failed");
            }
        } else if (onWebAddressCallBack != null) {
            onWebAddressCallBack.onFailed("devices list null，release failed");
        }
    }

    /**
     * Requests the control vPad with dpad 0 and the Local connection type, passing slot where
     * sendAllocateRequest passes a vPad id. A zero error code, or a gerrcode equal to
     * CODE_ALLOC_HAS_USERD, stores the returned id as the session's control vPad; a null response
     * returns without any callback.
     */
    public void allocateControlVPad(OnControlVPadCallBack onControlVPadCallBack, int slot) {

        pendingCallback = new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(int code, Object message, NetworkError error) {
                Zennorio.CGRspAllocVPad allocVPad = (Zennorio.CGRspAllocVPad) message;
                VIULogger.water(VIULogger.WATER, TAG, "receive alloc vPad msg " + SystemUtils.cleanString(allocVPad == null ? "" : allocVPad.toString()));
                if (allocVPad == null) {
                    return;
                }
                if (allocVPad.result.errcode == 0) {
                    applyAllocatedVPad(allocVPad, onControlVPadCallBack, "申请成功");
                } else if (allocVPad.result.gerrcode == ReportCode.CODE_ALLOC_HAS_USERD.reportCode()) {
                    applyAllocatedVPad(allocVPad, onControlVPadCallBack, allocVPad.result.message);
                } else if (onControlVPadCallBack != null) {
                    onControlVPadCallBack.onFailed(allocVPad.result.message);
                }
            }

            @Override
            public void onTimeout(NetworkError error) {
                if (onControlVPadCallBack != null) {
                    onControlVPadCallBack.onFailed("request time out");
                }
                logControllers();
            }
        };
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildAllocVPadMessage(sessionId, slot, 0, ConnectionType.Local);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        NetworkManager.getInstance().sendMessageWithType(sessionId, 33, messageByte, pendingCallback, TimeoutKeys.REQUEST_TIMEOUT);
    }

    /**
     * Prefers a pad from the session pad list, which releases fill: the first entry with a
     * positive vPad id gives the context its vPad and slot. With a callback, requestVPad still
     * asks for that vPad so a URL can be returned; without one, only a success status is
     * dispatched. With no usable entry, a fresh request passes 65535 as the vPad argument for the
     * next free slot.
     */
    public void allocateFromList(GenericControllerContext context, OnWebAddressCallBack callBack, ConnectionType type, boolean isAgainst, boolean addressFlag, boolean useAltAddress) {
        ArrayList<Zennorio.PadInfo> padList = DataCenter.getInstance().getLsSession().getPadInfoList();
        if (padList.size() != 0) {
            // Reuse the first pad that is already allocated
            for (int i = 0; i < padList.size(); i++) {
                Zennorio.PadInfo padInfo = padList.get(i);
                if (padInfo.vpadId > 0) {
                    context.controllerNumber = (short) padInfo.vpadId;
                    int slot = (int) padInfo.dpadId;
                    // Only against requests put the context in the slot and remove the entry right
                    // away.
                    if (isAgainst) {
                        controllers[slot] = context;
                        padList.remove(i);
                    }
                    VIULogger.water(VIULogger.WATER, TAG, "use first value and remove vPadId :" + (int) context.controllerNumber);
                    VIULogger.water(VIULogger.WATER, TAG, "isAgainst=" + isAgainst + ",padList.size=" + padList.size());
                    // With a callback, requestVPad also stores the context in the slot read from
                    // the entry.
                    if (callBack != null) {
                        requestVPad(context, context.controllerNumber, slot, callBack, type, addressFlag, useAltAddress);
                    } else {
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2045, (int) padInfo.vpadId, (int) padInfo.dpadId, 0, "申请手柄资源成功");
                        logControllers();
                    }
                    return;
                }
            }
        }
        // Slot search happens only when no reusable entry exists.
        int slot = nextFreeSlot();
        VIULogger.water(VIULogger.DEBUG, TAG, "alloc nextFreeNumber: " + slot);
        requestVPad(context, 65535, slot, callBack, type, addressFlag, useAltAddress);
    }

    /**
     * Plain joystick URL variant of allocatePad.
     */
    public void allocatePadSimple(OnWebAddressCallBack onWebAddressCallBack, boolean againstStatus, boolean addressFlag) {
        allocatePad(onWebAddressCallBack, againstStatus, addressFlag, false);
    }

    /**
     * Touch joystick URL variant of allocatePad.
     */
    public void allocatePadForced(OnWebAddressCallBack onWebAddressCallBack, boolean againstStatus, boolean addressFlag) {
        allocatePad(onWebAddressCallBack, againstStatus, addressFlag, true);
    }

    /**
     * Trigger output for key_map_new: (byte) -1, i.e. full, while held and 0 on release, sent to
     * the session's vpadIndex with count 0, the current button bits, the other trigger and zeroed
     * sticks.
     */
    private void sendLeftTriggerOutput(GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean outputBean, boolean keyDown) {
        leftTriggerOutput = keyDown ? (byte) -1 : (byte) 0;
        PlayerControl.getInstance().getInputSender().controllerState((short) 0, (short) DataCenter.getInstance().getLsSession().vpadIndex, buttonBits, leftTriggerOutput, rightTriggerOutput, (short) 0, (short) 0, (short) 0, (short) 0);
    }

    private void sendRightTriggerOutput(GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean outputBean, boolean keyDown) {
        rightTriggerOutput = keyDown ? (byte) -1 : (byte) 0;
        PlayerControl.getInstance().getInputSender().controllerState((short) 0, (short) DataCenter.getInstance().getLsSession().vpadIndex, buttonBits, leftTriggerOutput, rightTriggerOutput, (short) 0, (short) 0, (short) 0, (short) 0);
    }

    /**
     * Sends every command in the list as a keyboard press or release. For random outputs the list
     * chosen at press time is reused at release, so the same keys go up; a release with no stored
     * list sends nothing.
     */
    private void sendCommandList(GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmdBean, boolean keyDown, boolean randomFunction) {
        List<Integer> commandList = outputCmdBean.getCmd();
        if (randomFunction) {
            if (keyDown) {
                lastButtonCommands = commandList;
            } else {
                commandList = lastButtonCommands;
            }
        }

        byte controlType = keyDown ? (byte) 3 : (byte) 4;

        if (commandList != null) {
            for (int command = 0; command < commandList.size(); command++) {
                PlayerControl.getInstance().getInputSender().keyboard(commandList.get(command).shortValue(), controlType, (byte) 0);
            }
        }
    }

    /**
     * Each command is a button bit mask OR-ed in on press and cleared on release. Example: with
     * bits 0x10 held, a press of [0x1000] sends 0x1010. buttonBits is stored only after the send.
     */
    private void sendButtonCommands(GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmdBean, boolean keyDown) {
        List<Integer> commandList = outputCmdBean.getCmd();

        short newButtonBits = buttonBits;
        for (int command = 0; command < commandList.size(); command++) {
            int flag = commandList.get(command);
            newButtonBits = (short) (keyDown ? newButtonBits | flag : newButtonBits & ~flag);
        }

        PlayerControl.getInstance().getInputSender().controllerState((short) 0, (short) DataCenter.getInstance().getLsSession().vpadIndex, newButtonBits, leftTriggerOutput, rightTriggerOutput, (short) 0, (short) 0, (short) 0, (short) 0);

        buttonBits = newButtonBits;
    }

    /**
     * For each output, rspType 0 sends every command by output type: 1 keyboard, 2 pad buttons, 3
     * left trigger, 4 right trigger. Any other rspType picks one command at random, and only types
     * 1 and 2 are sent there.
     */
    private void applyKeyMapping(GamePadAllEntity.KeyMapNewBean.MapListBean mapListBean, boolean isDown) {
        List<GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean> outputBeanList = mapListBean.getOutput();

        for (int i = 0; i < outputBeanList.size(); i++) {
            GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean outputBean = outputBeanList.get(i);
            int rspType = outputBean.getRspType();
            List<GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean> outputCmdBeanList = outputBean.getOutput_cmd();

            if (rspType == 0) {
                for (int j = 0; j < outputCmdBeanList.size(); j++) {
                    GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmdBean = outputCmdBeanList.get(j);

                    if (outputCmdBean.getOutput_type() == 1) {
                        sendCommandList(outputCmdBean, isDown, false);
                    } else if (outputCmdBean.getOutput_type() == 2) {
                        sendButtonCommands(outputCmdBean, isDown);
                    } else if (outputCmdBean.getOutput_type() == 3) {
                        sendLeftTriggerOutput(outputBean, isDown);
                    } else if (outputCmdBean.getOutput_type() == 4) {
                        sendRightTriggerOutput(outputBean, isDown);
                    }
                }

            } else {
                Random random = new Random();
                int click = random.nextInt(outputCmdBeanList.size());

                GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmdBean = outputCmdBeanList.get(click);

                if (outputCmdBean.getOutput_type() == 1) {
                    sendCommandList(outputCmdBean, isDown, true);
                } else if (outputCmdBean.getOutput_type() == 2) {
                    // buttonBits is reset before a random button pick, so only the chosen bits are
                    // set; on release this also means 0 is sent, whichever command the new random
                    // pick chose.
                    buttonBits = 0;
                    sendButtonCommands(outputCmdBean, isDown);
                }
            }
        }
    }

    /**
     * Click type 0 maps on both edges immediately. Other types are long presses: key-down starts a
     * timer once, the timer's expiry sends the press, and key-up sends the release only if the
     * timer already fired, otherwise it cancels the timer, so a short press sends nothing.
     */
    public void applyClickMappings(ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> mapListBeanList, boolean isDown) {
        for (int i = 0; i < mapListBeanList.size(); i++) {
            GamePadAllEntity.KeyMapNewBean.MapListBean mapListBean = mapListBeanList.get(i);

            if (mapListBean.getClickType() == 0) {     // 单击
                applyKeyMapping(mapListBean, isDown);
            } else {                                    // 长按
                if (isDown) {
                    // Repeated key-downs while held do not restart the timer.
                    if (!longClickActive) {
                        startLongClickTimer(mapListBean, true);
                        longClickActive = true;
                    }
                } else {
                    // Long-press state is shared, so all long-press mappings of one key are
                    // tracked as one press.
                    if (longClickPending) {
                        applyKeyMapping(mapListBean, false);
                        longClickPending = false;
                    } else {
                        TimeoutManager.getInstance().unregister(longClickKey());
                    }
                    longClickActive = false;
                }
            }
        }
    }

    /**
     * Registered under longClickKey with the mapping's long-click timeout as delay; on expiry it
     * marks the press as delivered and sends the press mapping.
     */
    private void startLongClickTimer(GamePadAllEntity.KeyMapNewBean.MapListBean mapListBean, boolean isDown) {
        VIULogger.water(VIULogger.DEBUG, TAG, "startLongClickTimer");
        TimeoutManager.getInstance().register(longClickKey(), mapListBean.getLongClickTimeOut().longValue(), new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                VIULogger.water(VIULogger.DEBUG, TAG, "LongClick timeout");

                longClickPending = true;
                applyKeyMapping(mapListBean, isDown);
            }
        });
    }

    /**
     * Built from the class name, so every long-press timer of this class uses the same key.
     */
    String longClickKey() {
        return TimeoutKeys.buildKey(getClass().getName() + "longClick");
    }

    /**
     * Stores the control vPad in the session, clears the released flag, and notifies the caller
     * and, if registered, the channel listener.
     */
    public void applyAllocatedVPad(Zennorio.CGRspAllocVPad allocVPad, OnControlVPadCallBack onControlVPadCallBack, String message) {
        VIULogger.water(VIULogger.WATER, TAG, "set vPad index :" + allocVPad.vpadId);
        DataCenter.getInstance().getLsSession().setControlVPadId(allocVPad.vpadId);
        DataCenter.getInstance().getSettings().setControlReleased(false);
        if (onControlVPadCallBack != null) {
            onControlVPadCallBack.onSuccess((int) allocVPad.vpadId, message);
        }
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().allocateControlSuccess();
        }
    }

    /**
     * One touch of the first pointer at x,y.
     */
    public void sendTouch(short eventType, short x, short y) {
        // Pointer index 0; eventType is narrowed to a byte.
        PlayerControl.getInstance().getConnection().sendTouchEventAbsolute((byte) 0, (byte) eventType, x, y);
    }

    /**
     * The remote pad that key-mapped output states go to while control is joined.
     */
    public void bindVpad(short vpadId) {
        DataCenter.getInstance().getLsSession().vpadIndex = vpadId;
    }

    /**
     * Key-map outputs then go to vPad index 0.
     */
    public void unbindVpad() {
        DataCenter.getInstance().getLsSession().vpadIndex = 0;
    }

    /**
     * Binds a vPad id to the context in slot dpadId; an empty or out-of-range slot only logs. The
     * loop amounts to a bounds-checked index.
     */
    public void setVPadId(short vpadId, int dpadId) {
        VIULogger.water(VIULogger.WATER, TAG, "set vPadId:" + (int) vpadId + " ,dPadId:" + dpadId);
        for (int i = 0; i < controllers.length; i++) {
            if (dpadId == i && controllers[i] != null) {
                controllers[i].controllerNumber = vpadId;
                return;
            }
        }
        VIULogger.water(VIULogger.WATER, TAG, "no vPadId，so release");
    }

    /**
     * Network free, sent as type 35: a zero error code empties the slot; an error code or timeout
     * goes through handleReleaseFailed. A null response only logs.
     */
    public void releaseVPadRemote(short vpadId, int dpadId, OnWebAddressCallBack onWebAddressCallBack) {
        pendingCallback = new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(int code, Object message, NetworkError error) {
                Zennorio.CGRspFreeVPad freeVPad = (Zennorio.CGRspFreeVPad) message;
                VIULogger.water(VIULogger.WATER, TAG, "receive free vPad msg " + SystemUtils.cleanString(freeVPad == null ? "" : freeVPad.toString()));
                if (freeVPad != null) {
                    if (freeVPad.result.errcode == 0) {
                        if (onWebAddressCallBack != null) {
                            onWebAddressCallBack.onSuccess("release success");
                        }
                        controllers[dpadId] = null;
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2047, vpadId, dpadId, 0, "释放手柄资源成功");
                    } else {
                        if (onWebAddressCallBack != null) {
                            onWebAddressCallBack.onFailed(freeVPad.result.message);
                        }
                        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2048, vpadId, dpadId, 0, "释放手柄资源失败");
                        handleReleaseFailed((int) vpadId, dpadId);
                    }
                }
                logControllers();
            }

            @Override
            public void onTimeout(NetworkError error) {
                if (onWebAddressCallBack != null) {
                    onWebAddressCallBack.onFailed("release timeout");
                }
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2048, vpadId, dpadId, 0, "释放手柄资源失败");
                handleReleaseFailed((int) vpadId, dpadId);
                logControllers();
            }
        };
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildFreeVPadMessage(sessionId, vpadId, dpadId);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        NetworkManager.getInstance().sendMessageWithType(sessionId, 35, messageByte, pendingCallback, TimeoutKeys.REQUEST_TIMEOUT);
    }

    /**
     * Recycle request for a vPad and uuid pair, sent as type 43; a gerrcode equal to
     * CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD is also reported as success.
     */
    public void recycleControlVPad(OnControlVPadCallBack onControlVPadCallBack, int vpadId, long uuid) {
        pendingCallback = new NetworkApi.NetworkCallback() {
            @Override
            public void onTimeout(NetworkError error) {
                if (onControlVPadCallBack != null) {
                    onControlVPadCallBack.onFailed("recycle timeout");
                }
            }

            @Override
            public void onResponse(int code, Object message, NetworkError error) {

                Zennorio.CGRspRecycleVPad recycleVPad = (Zennorio.CGRspRecycleVPad) message;
                VIULogger.water(VIULogger.WATER, TAG, "receive recycle vPad msg " + SystemUtils.cleanString(recycleVPad == null ? "" : recycleVPad.toString()));
                if (recycleVPad.result.errcode == 0) {
                    if (onControlVPadCallBack != null) {
                        onControlVPadCallBack.onSuccess(0, "");
                    }
                } else if (recycleVPad.result.gerrcode == ReportCode.CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD.reportCode()) {
                    if (onControlVPadCallBack != null) {
                        onControlVPadCallBack.onSuccess(0, "");
                    }
                } else if (onControlVPadCallBack != null) {
                    onControlVPadCallBack.onFailed(recycleVPad.result.message);
                }
            }
        };
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildRecycleVPadMessage(sessionId, vpadId, uuid);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        NetworkManager.getInstance().sendMessageWithType(sessionId, 43, messageByte, pendingCallback, TimeoutKeys.REQUEST_TIMEOUT);
    }

    /**
     * Frees the control vPad with dpad 0, sent as type 35.
     */
    public void releaseControlVPad(OnControlVPadCallBack onControlVPadCallBack, int vpadId) {
        pendingCallback = new NetworkApi.NetworkCallback() {
            @Override
            public void onTimeout(NetworkError error) {
                if (onControlVPadCallBack != null) {
                    onControlVPadCallBack.onFailed("release timeout");
                }
            }

            @Override
            public void onResponse(int code, Object message, NetworkError error) {
                Zennorio.CGRspFreeVPad freeVPad = (Zennorio.CGRspFreeVPad) message;
                VIULogger.water(VIULogger.WATER, TAG, "receive free vPad msg " + SystemUtils.cleanString(freeVPad == null ? "" : freeVPad.toString()));
                if (freeVPad.result.errcode == 0) {
                    if (onControlVPadCallBack != null) {
                        onControlVPadCallBack.onSuccess(0, "");
                    }
                    // A control id of -1 makes single-controller findControllerForEvent refuse new
                    // devices for lack of control permission.
                    DataCenter.getInstance().getLsSession().setControlVPadId(-1L);
                    DataCenter.getInstance().getSettings().setControlReleased(true);
                    if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
                        APPListenerHelper.getInstance().getOnChannelListener().releaseControlSuccess();
                    }
                } else if (onControlVPadCallBack != null) {
                    onControlVPadCallBack.onFailed(freeVPad.result.message);
                }
                logControllers();
            }
        };
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildFreeVPadMessage(sessionId, vpadId, 0);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        NetworkManager.getInstance().sendMessageWithType(sessionId, 35, messageByte, pendingCallback, TimeoutKeys.REQUEST_TIMEOUT);
    }

    /**
     * Summary request sent as type 45; each entry becomes a UserResourceInfo holding the player as
     * uuid and its first vPad id.
     */
    public void requestUserResourceInfo(OnUserResouceInfoCallBack onUserResouceInfoCallBack) {
        pendingCallback = new NetworkApi.NetworkCallback() {
            @Override
            public void onTimeout(NetworkError error) {
                if (onUserResouceInfoCallBack != null) {
                    onUserResouceInfoCallBack.onFailed("summary timeout");
                }
            }

            @Override
            public void onResponse(int code, Object message, NetworkError error) {
                Zennorio.CGRspIDevSummary summaryMsg = (Zennorio.CGRspIDevSummary) message;
                VIULogger.water(VIULogger.WATER, TAG, "receive summary  msg " + SystemUtils.cleanString(summaryMsg == null ? "" : summaryMsg.toString()));
                if (summaryMsg.result.errcode == 0) {
                    Zennorio.UserInputDevInfo[] userInputDevInfos = summaryMsg.userIdevInfo;
                    List<UserResourceInfo> userResourceInfoList = new ArrayList<>();
                    if (userInputDevInfos != null && userInputDevInfos.length != 0) {
                        for (int i = 0; i < userInputDevInfos.length; i++) {
                            Zennorio.UserInputDevInfo userInputDevInfo = userInputDevInfos[i];
                            UserResourceInfo userResourceInfo = new UserResourceInfo();
                            userResourceInfo.setUuid(userInputDevInfo.player);
                            // An entry listing no vPad gets 0.
                            long vpadId = userInputDevInfo.vpadId.length == 0 ? 0L : userInputDevInfo.vpadId[0];
                            userResourceInfo.setvPad(vpadId);
                            userResourceInfoList.add(userResourceInfo);
                        }
                    }
                    if (onUserResouceInfoCallBack != null) {
                        onUserResouceInfoCallBack.onSuccess(userResourceInfoList);
                    }
                } else if (onUserResouceInfoCallBack != null) {
                    onUserResouceInfoCallBack.onFailed(summaryMsg.result.message);
                }
            }
        };
        String sessionId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage requestMessage = MessageBuilder.buildIDevSummaryMessage(sessionId);
        byte[] messageByte = MessageNano.toByteArray(requestMessage);
        NetworkManager.getInstance().sendMessageWithType(sessionId, 45, messageByte, pendingCallback, TimeoutKeys.REQUEST_TIMEOUT);
    }

    /**
     * Platform hot-plug events are never forced, so only external gamepads trigger connect
     * notices.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        onDeviceAdded(deviceId, false);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        onDeviceRemoved(deviceId, false);
    }

    /**
     * Changes are not tracked; a changed device keeps its existing context.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    /**
     * Waits 500 ms on a Handler bound to the calling thread's looper, then reports a forced add
     * and builds or allocates the driver device's context without waiting for its first state
     * report.
     */
    @Override
    public void onDriverDeviceAttached(final InputDriverDevice driverDevice) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputBindingManager.this.onDeviceAdded(0, true);
                InputBindingManager.this.findControllerForEvent(null, driverDevice);
            }
        }, 500L);
    }

    /**
     * Always forced, so the disconnect notice fires even though driver ids never enter
     * inputDevices.
     */
    @Override
    public void onDriverDeviceRemoved(InputDriverDevice inputDriverDevice) {

        onDeviceRemoved(inputDriverDevice.getDeviceId(), true);
    }

    /**
     * Only when the pad list has entries: stores a new context for the vPad in the next free slot
     * and drops the first list entry, whichever pad it described.
     */
    public void insertLocalGamePad(short vpadId) {
        ArrayList<Zennorio.PadInfo> padList = DataCenter.getInstance().getLsSession().getPadInfoList();
        if (padList.size() != 0) {
            InputDeviceContext context = new InputDeviceContext();
            context.controllerNumber = vpadId;
            storeController(context);
            padList.remove(0);
            VIULogger.water(VIULogger.DEBUG, TAG, "insertLocalGamePad vpadId=" + (int) vpadId + ",padList.size=" + padList.size());
        }
    }

    /**
     * Driver state report: same stick and trigger scaling as updateControllerState but without
     * overlay, key-map or mouse handling. Reports for devices with no context yet are dropped.
     */
    @Override
    public void onControllerState(int deviceId, short buttonFlags, float lsX, float lsY, float rsX, float rsY, float lt, float rt) {
        GenericControllerContext context = findContextByDeviceId(deviceId);
        if (context == null) {
            VIULogger.water(VIULogger.INFO, TAG, "can not find GenericControllerContext");
            return;
        }
        Vector2d leftStickCoord = stickVector(lsX, lsY);
        applyDeadZone(leftStickCoord, context.leftStickDeadzone);
        context.leftStickX = (short) (leftStickCoord.getX() > 0 ? 32767 * leftStickCoord.getX() : 32768 * leftStickCoord.getX());
        context.leftStickY = (short) (-leftStickCoord.getY() > 0 ? 32767 * -leftStickCoord.getY() : 32768 * -leftStickCoord.getY());

        // The left stick values were already written, so reusing the shared vector here is safe.
        Vector2d rightStickCoord = stickVector(rsX, rsY);
        applyDeadZone(rightStickCoord, context.rightStickDeadzone);
        context.rightStickX = (short) (rightStickCoord.getX() > 0 ? 32767 * rightStickCoord.getX() : 32768 * rightStickCoord.getX());
        context.rightStickY = (short) (-rightStickCoord.getY() > 0 ? 32767 * -rightStickCoord.getY() : 32768 * -rightStickCoord.getY());


        if (lt <= context.triggerDeadzone) {
            lt = 0.0f;
        }
        if (rt <= context.triggerDeadzone) {
            rt = 0.0f;
        }
        context.leftTrigger = (byte) (lt * 255.0f);
        context.rightTrigger = (byte) (rt * 255.0f);

        // The reported flags replace the context's flags whole rather than being merged.
        context.buttonFlags = buttonFlags;
        sendControllerState(context);
    }

    /**
     * Driver contexts pass both motor values to their rumble driver. Platform devices on API 26
     * and later get a fixed 500 ms default-amplitude pulse whatever the values; older versions and
     * unknown vPads only log.
     */
    public void vibrateController(short vpadId, short lowFreq, short highFreq) {
        String invalidMsg;
        GenericControllerContext context = findContextByVpadId(vpadId);
        if (context != null) {
            if (context instanceof UsbDeviceContext) {
                VIULogger.water(VIULogger.DEBUG, TAG, "UsbDeviceContext");
                ((UsbDeviceContext) context).rumbleDriver.rumble(lowFreq, highFreq);
                return;
            }
            // The device is looked up again by id, so a device that is gone no longer vibrates.
            if (Build.VERSION.SDK_INT >= 26) {
                InputDevice inputDevice = InputDevice.getDevice(context.deviceId);
                VIULogger.water(VIULogger.DEBUG, TAG, "InputDeviceContext device=" + inputDevice);
                if (inputDevice != null) {
                    Vibrator vibrator = inputDevice.getVibrator();
                    if (vibrator != null && vibrator.hasVibrator()) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }
                return;
            }
            invalidMsg = "Does not support vibration";
        } else {
            invalidMsg = "Illegal gamePadIndex=" + vpadId;
        }
        VIULogger.water(VIULogger.DEBUG, TAG, invalidMsg);
    }

    /**
     * Key-down pipeline: mouse mode is checked first, then context lookup, mapKeyCode, overlay,
     * key bindings, and finally the button switch. Returns true when consumed, including events
     * dropped for lack of a context, and false for keys the switch does not know.
     */
    public boolean handleButtonDown(KeyEvent event) {
        // With the gamepad as a mouse (openGamePadMouseMode) its buttons are mouse buttons.
        if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
            return handleButtonDownByMouseMode(event);
        }
        InputDeviceContext context = (InputDeviceContext) findContextForEvent(event);
        if (context == null) {
            VIULogger.water(VIULogger.DEBUG, TAG, "handleButtonDown context == null");
            return true;
        }
        updateLastController(context);
        int keyCode = mapKeyCode(context, event);
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            // -1 marks an ignored BACK press, which is reported as handled.
            if (keyCode == -1) {
                return true;
            }

            // While the overlay takes input only A is forwarded, as a click, and every other
            // button is swallowed.
            if (FloatInputManager.getInstance().isInputEnabled()) {
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    FloatInputManager.getInstance().sendClick(true);
                }
                return true;
            }

            // A key binding wins over the pad button of the same key, and nothing is set in
            // buttonFlags.
            boolean apply = applyKeyBinding(keyCode, true);
            if (apply) {
                return true;
            }

            // Button bits used across this class: d-pad 1, 2, 4, 8; start 0x10; back 0x20; thumbs
            // 0x40 and 0x80; shoulders 0x100 and 0x200; mode 0x400; A, B, X, Y 0x1000 to 0x8000.
            // L2 and R2 set full trigger bytes.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_3:
                    context.buttonFlags = (short) (context.buttonFlags | 0x1000);
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BUTTON_2:
                    context.buttonFlags = (short) (context.buttonFlags | 0x2000);
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_4:
                    context.buttonFlags = (short) (context.buttonFlags | 0x4000);
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                case KeyEvent.KEYCODE_BUTTON_1:
                    context.buttonFlags = (short) (context.buttonFlags | 0x8000);
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    context.buttonFlags = (short) (context.buttonFlags | 0x20);
                    break;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_START:
                    // Remember when start was first pressed
                    if (event.getRepeatCount() == 0) {
                        context.startDownTime = SystemClock.uptimeMillis();
                    }
                    context.buttonFlags = (short) (context.buttonFlags | 0x10);
                    break;
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    context.buttonFlags = (short) (context.buttonFlags | 0x40);
                    break;
                case KeyEvent.KEYCODE_BUTTON_THUMBR:
                    context.buttonFlags = (short) (context.buttonFlags | 0x80);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_BUTTON_5:
                    context.buttonFlags = (short) (context.buttonFlags | 0x100);
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_BUTTON_6:
                    context.buttonFlags = (short) (context.buttonFlags | 0x200);
                    break;
                case KeyEvent.KEYCODE_BUTTON_MODE:
                    context.buttonFlags = (short) (context.buttonFlags | 0x400);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    context.buttonFlags = (short) (context.buttonFlags | 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    context.buttonFlags = (short) (context.buttonFlags | 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    context.buttonFlags = (short) (context.buttonFlags | 4);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    context.buttonFlags = (short) (context.buttonFlags | 8);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L2:
                case KeyEvent.KEYCODE_BUTTON_7:
                    context.leftTrigger = (byte) 0xFF;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R2:
                case KeyEvent.KEYCODE_BUTTON_8:
                    context.rightTrigger = (byte) 0xFF;
                    break;
                default:
                    return false;
            }

            //region Button combo emulation of BACK and HOME
            // Emulate the back button if we press start and LB at the same time
            if ((context.buttonFlags & 0x10) != 0) {
                // LB also counts when released within the last 100 ms. Start and LB become back
                // (0x20), and bit 2 of emulatingButtonFlags marks back as synthetic. Example:
                // flags 0x110 become 0x20.
                if ((context.buttonFlags & 0x100) != 0 ||
                        SystemClock.uptimeMillis() - context.lastLbUpTime <= 100) {
                    context.buttonFlags = (short) ((context.buttonFlags & ~0x110) | 0x20);
                    context.emulatingButtonFlags |= 2;
                }
            }

            // Emulate the home button if we press start together with RB or back
            if ((context.buttonFlags & 0x200) != 0 ||
                    SystemClock.uptimeMillis() - context.lastRbUpTime <= 100 ||
                    (context.buttonFlags & 0x20) != 0) {
                // Start with RB, recently released RB, or back becomes mode 0x400 with start, back
                // and RB cleared; bit 1 marks mode as synthetic. Example: flags 0x210 or 0x30
                // become 0x400.
                if ((context.buttonFlags & 0x10) != 0) {
                    context.buttonFlags = (short) ((context.buttonFlags & ~0x230) | 0x400);
                    context.emulatingButtonFlags |= 1;
                }
            }
            //endregion

            sendControllerState(context);
        }
        return true;
    }

    /**
     * Mirror of handleButtonDown that clears bits, with the same early exits; releases do not call
     * updateLastController.
     */
    public boolean handleButtonUp(KeyEvent event) {
        if (DataCenter.getInstance().getSettings().isOpenGamePadMouseMode) {
            return handleButtonUpByMouseMode(event);
        }
        InputDeviceContext context = (InputDeviceContext) findContextForEvent(event);
        if (context == null) {
            VIULogger.water(VIULogger.DEBUG, TAG, "handleButtonUp context == null");
            return true;
        }
        int keyCode = mapKeyCode(context, event);
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            if (keyCode == -1) {
                return true;
            }

            if (FloatInputManager.getInstance().isInputEnabled()) {
                if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    FloatInputManager.getInstance().sendClick(false);
                }
                return true;
            }

            boolean apply = applyKeyBinding(keyCode, false);
            if (apply) {
                return true;
            }

            // A release under 25 ms after its press sleeps the calling thread 25 ms first, keeping
            // a very short tap from producing a release state right behind its press state.
            if (SystemClock.uptimeMillis() - event.getDownTime() < 25) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {

                }
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_3:
                    // Negative masks are complements of the down bits; for example -4097 is
                    // ~0x1000, and 32767 clears 0x8000.
                    context.buttonFlags = (short) (context.buttonFlags & -4097);
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BUTTON_2:
                    context.buttonFlags = (short) (context.buttonFlags & -8193);
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_4:
                    context.buttonFlags = (short) (context.buttonFlags & -16385);
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                case KeyEvent.KEYCODE_BUTTON_1:
                    context.buttonFlags = (short) (context.buttonFlags & 32767);
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    context.buttonFlags = (short) (context.buttonFlags & -33);
                    break;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_START:
                    if ((context.buttonFlags & 0x10) != 0 && SystemClock.uptimeMillis() - context.startDownTime > 750) {
                        boolean simulateLongPress = playPreferences.simulateLongPress;
                    }
                    context.buttonFlags = (short) (context.buttonFlags & -17);
                    break;
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    context.buttonFlags = (short) (context.buttonFlags & -65);
                    break;
                case KeyEvent.KEYCODE_BUTTON_THUMBR:
                    context.buttonFlags = (short) (context.buttonFlags & -129);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_BUTTON_5:
                    context.buttonFlags = (short) (context.buttonFlags & -257);
                    // Release time feeds the 100 ms combo window in handleButtonDown; the same
                    // holds for RB below.
                    context.lastLbUpTime = SystemClock.uptimeMillis();
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_BUTTON_6:
                    context.buttonFlags = (short) (context.buttonFlags & -513);
                    context.lastRbUpTime = SystemClock.uptimeMillis();
                    break;
                case KeyEvent.KEYCODE_BUTTON_MODE:
                    context.buttonFlags = (short) (context.buttonFlags & -1025);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    context.buttonFlags = (short) (context.buttonFlags & -2);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    context.buttonFlags = (short) (context.buttonFlags & -3);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    context.buttonFlags = (short) (context.buttonFlags & -5);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    context.buttonFlags = (short) (context.buttonFlags & -9);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L2:
                case KeyEvent.KEYCODE_BUTTON_7:
                    context.leftTrigger = 0x00;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R2:
                case KeyEvent.KEYCODE_BUTTON_8:
                    context.rightTrigger = 0x00;
                    break;
                default:
                    return false;
            }

            // Release the emulated back button once start or LB is released
            if ((context.emulatingButtonFlags & 2) != 0) {
                // The combo already cleared the start and LB bits, so the next handled key-up of
                // any button ends the synthetic back.
                if ((context.buttonFlags & 0x10) == 0 ||
                        (context.buttonFlags & 0x100) == 0) {
                    context.buttonFlags &= ~0x20;
                    context.emulatingButtonFlags = context.emulatingButtonFlags & ~2;

                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            // Release the emulated home button once start, or both back and RB, are released
            if ((context.emulatingButtonFlags & 1) != 0) {
                // Start was cleared when mode was synthesized, so likewise the next handled key-up
                // ends the synthetic mode.
                if ((context.buttonFlags & 0x10) == 0 ||
                        ((context.buttonFlags & 0x20) == 0 &&
                                (context.buttonFlags & 0x200) == 0)) {
                    context.buttonFlags &= ~0x400;
                    context.emulatingButtonFlags = context.emulatingButtonFlags & ~1;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            sendControllerState(context);
        }

        return true;
    }

    /**
     * Reads the axes named by the context, with 0 for any pair the device lacks, and passes them
     * to updateControllerState. Partner channels also receive the raw event.
     */
    public boolean handleMotionEvent(MotionEvent event) {
        InputDeviceContext context = (InputDeviceContext) findContextForEvent(event);
        if (context == null) {
            VIULogger.water(VIULogger.DEBUG, TAG, "handleMotionEvent context == null");
            return true;
        }

        if (NetApiConfig.getInstance().isPartnerChannel()) {
            APPListenerHelper.getInstance().dispatchOnInputControllerListener(null, -1, event);
        }

        float leftStickX = 0;
        float leftStickY = 0;

        if (context.leftStickXAxis != -1 && context.leftStickYAxis != -1) {
            leftStickX = event.getAxisValue(context.leftStickXAxis);
            leftStickY = event.getAxisValue(context.leftStickYAxis);
        }

        float rightStickX = 0;
        float rightStickY = 0;

        if (context.rightStickXAxis != -1 && context.rightStickYAxis != -1) {
            rightStickX = event.getAxisValue(context.rightStickXAxis);
            rightStickY = event.getAxisValue(context.rightStickYAxis);
        }

        float leftTrigger = 0;
        float rightTrigger = 0;

        if (context.leftTriggerAxis != -1 && context.rightTriggerAxis != -1) {
            leftTrigger = event.getAxisValue(context.leftTriggerAxis);
            rightTrigger = event.getAxisValue(context.rightTriggerAxis);
        }

        float hatX = 0;
        float hatY = 0;

        // The hat is read from the fixed HAT axes, which createContext sets only when both exist.
        if (context.hatXAxis != -1 && context.hatYAxis != -1) {
            hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        }

        // The last-controller notice fires only for samples outside the stick dead zones or with
        // triggers or hat active, so resting drift does not announce a device.
        if (!isWithinDeadZone(stickVector(leftStickX, leftStickY), context.leftStickDeadzone) || !isWithinDeadZone(stickVector(rightStickX, rightStickY), context.rightStickDeadzone) || leftTrigger != 0.0f || rightTrigger != 0.0f || hatX != 0.0f || hatY != 0.0f) {
            updateLastController(context);
        }

        updateControllerState(context, leftStickX, leftStickY, rightStickX, rightStickY, leftTrigger, rightTrigger, hatX, hatY);
        return true;
    }

    /**
     * Gamepad mouse mode: A presses mouse button 1, X button 3, and L1 or L2 send keyboard code 27
     * down; other keys are swallowed. Returns false only when no context is found.
     */
    public boolean handleButtonDownByMouseMode(KeyEvent keyEvent) {
        Log.d("DeviceKeyEventMapping", "handleButtonDownByMouseMode: " + keyEvent);

        InputDeviceContext context = (InputDeviceContext) findContextForEvent(keyEvent);
        if (context == null) {
            return false;
        }

        int keyCode = keyEvent.getKeyCode();

        int mappedKeyCode = DeviceKeyMapper.getInstance().mapKeyCode(keyEvent);

        if (mappedKeyCode != KeyEvent.KEYCODE_UNKNOWN && mappedKeyCode != -1) {
            if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_A) {
                PlayerControl.getInstance().getInputSender().mouseButton((short) 0x07, (short) 1);
            } else if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_X) {
                PlayerControl.getInstance().getInputSender().mouseButton((short) 0x07, (short) 3);
            } else if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_L2 || mappedKeyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                PlayerControl.getInstance().getInputSender().keyboard((short) 27, (byte) 3, (byte) 0);
            }
        }

        return true;
    }

    /**
     * Release side of mouse mode, with the same button mapping; B also leaves the mode and Y only
     * raises a status notification.
     */
    public boolean handleButtonUpByMouseMode(KeyEvent keyEvent) {
        Log.d("DeviceKeyEventMapping", "handleButtonUpByMouseMode: " + keyEvent);

        InputDeviceContext context = (InputDeviceContext) findContextForEvent(keyEvent);
        if (context == null) {
            return false;
        }

        int keyCode = keyEvent.getKeyCode();
        int mappedKeyCode = DeviceKeyMapper.getInstance().mapKeyCode(keyEvent);

        if (mappedKeyCode != KeyEvent.KEYCODE_UNKNOWN && mappedKeyCode != -1) {
            if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_A) {
                PlayerControl.getInstance().getInputSender().mouseButton((short) 0x08, (short) 1);
            } else if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_X) {
                PlayerControl.getInstance().getInputSender().mouseButton((short) 0x08, (short) 3);
            } else if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_B) {
                // Leaving mouse mode clears the setting, hides the cursor and stops every timer,
                // so none keeps moving the cursor.
                DataCenter.getInstance().getSettings().setOpenGamePadMouseMode(false);
                SDKManager.getInstance().showCursor(false);
                cancelAllTimers();
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2064, 0, 0, 0, "退出手柄键鼠模式");
            } else if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_Y) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2063, 0, 0, 0, "触发Y键");
            } else if (mappedKeyCode == KeyEvent.KEYCODE_BUTTON_L2 || mappedKeyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                PlayerControl.getInstance().getInputSender().keyboard((short) 27, (byte) 4, (byte) 0);
            }
        }

        return true;
    }

    /**
     * Prefers the range reported for the joystick source and falls back to the gamepad source;
     * null when neither has the axis.
     */
    public InputDevice.MotionRange motionRangeFor(InputDevice inputDevice, int axis) {
        InputDevice.MotionRange motionRange = inputDevice.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
        if (motionRange == null) {

            motionRange = inputDevice.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
        }
        return motionRange;
    }

    /**
     * Logs every occupied slot with name, device id, vPad id, slot and allocation state.
     */
    public void logControllers() {
        if (this.controllers == null) {
            return;
        }
        StringBuilder deviceHistory = new StringBuilder();
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                deviceHistory.append("[")
                        .append("name: ").append(controllers[i].name)
                        .append(" deviceId:").append(controllers[i].deviceId)
                        .append(" vPadId:").append(controllers[i].controllerNumber)
                        .append(" dPadId:").append(i)
                        .append(" isAllocating:").append(controllers[i].isAllocating.get())
                        .append("]");
                deviceHistory.append("\n");
            }
        }
        VIULogger.water(VIULogger.WATER, TAG, "current deviceInfo: " + deviceHistory);
    }

    /**
     * Unknown keyboard types map to an empty string.
     */
    public String keyboardTypeName(int keyboardType) {
        switch (keyboardType) {
            case InputDevice.KEYBOARD_TYPE_NONE:
                return "none";
            case InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC:
                return "non-alphabetic";
            case InputDevice.KEYBOARD_TYPE_ALPHABETIC:
                return "alphabetic";
            default:
                return "";
        }
    }

    /**
     * Step grows with deflection past 0.3: (x - 0.3) * 30 + 5, truncated to int. Example: x = 0.8
     * gives 20 units per tick. The value is fixed when the timer is registered, and each new
     * sample calls this again with the current deflection.
     */
    public void startLeftXTimer(final float axisX) {
        int xIncrement = (int) (((axisX - 0.3f) * 10f) * 3f + 5);
        TimeoutManager.getInstance().register(timerXAddKey(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) xIncrement, (short) 0);
            }
        });
    }

    /**
     * Same formula on the mirrored deflection; x = -0.8 gives 20, sent as -20.
     */
    public void startLeftXSubTimer(final float axisX) {
        int xIncrement = (int) (((-0.3f - axisX) * 10f) * 3f + 5);
        TimeoutManager.getInstance().register(timerXSubKey(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) -xIncrement, (short) 0);
            }
        });
    }

    /**
     * Called for stick up (y below -0.3); the step comes from -0.3 - y and is sent as a negative y
     * delta, so y = -0.8 sends -20.
     */
    public void startYAddTimer(final float axisY) {
        int yIncrement = (int) (((-0.3f - axisY) * 10f) * 3f + 5);
        TimeoutManager.getInstance().register(timerYAddKey(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) 0, (short) -yIncrement);
            }
        });
    }

    /**
     * Called for stick down (y above 0.3); y = 0.8 sends +20 per tick.
     */
    public void startYSubTimer(final float axisY) {
        int yIncrement = (int) (((axisY - 0.3f) * 10f) * 3f + 5);
        TimeoutManager.getInstance().register(timerYSubKey(), TimeoutKeys.REPEAT_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeMillis) {
                PlayerControl.getInstance().getInputSender().mouseEvent((byte) 0, (short) 0, (short) yIncrement);
            }
        });
    }

    /**
     * Counts occupied slots, including those still allocating or without a vPad id.
     */
    int countActiveControllers() {
        int count = 0;
        for (int i = 0; i < this.controllers.length; i++) {
            if (this.controllers[i] != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * Collects every key_map_new mapping of input type 1 whose first input command equals keyCode.
     * Returns an empty list without a session map and null when the map has no key_map_new list.
     */
    public ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> findMapListByInput(int keyCode) {
        ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> mapListBeanList = new ArrayList<>();

        GamePadAllEntity gamePadAllEntity = DataCenter.getInstance().getLsSession().getGamePadAll();
        if (gamePadAllEntity == null) {
            return mapListBeanList;
        }
        List<GamePadAllEntity.KeyMapNewBean> keyMapBeanList = gamePadAllEntity.getKey_map_new();
        if (keyMapBeanList == null) {
            return null;
        }
        for (int i = 0; i < keyMapBeanList.size(); i++) {
            GamePadAllEntity.KeyMapNewBean keyMapBean = keyMapBeanList.get(i);
            if (keyMapBean == null || keyMapBean.getInput_type() != 1) {
                continue;
            }
            List<GamePadAllEntity.KeyMapNewBean.MapListBean> mapListBeanArrayList = keyMapBeanList.get(i).getMap_list();
            if (mapListBeanArrayList != null && mapListBeanArrayList.size() > 0) {
                for (int j = 0; j < mapListBeanArrayList.size(); j++) {
                    List<Integer> inputlist = mapListBeanArrayList.get(j).getInput_cmd();
                    if (inputlist != null && inputlist.size() > 0 && keyCode == inputlist.get(0)) {
                        mapListBeanList.add(mapListBeanArrayList.get(j));
                    }
                }
            }
        }
        return mapListBeanList;
    }

    /**
     * First key_map entry of input type 0 holding a mapping with key type 1; its presence switches
     * the left stick to keyboard output in updateControllerState.
     */
    private GamePadAllEntity.KeyMapBean.MapListBean findJoystickMap() {
        GamePadAllEntity gamePadAllEntity = DataCenter.getInstance().getLsSession().getGamePadAll();
        List<GamePadAllEntity.KeyMapBean> keyMapBeanList;
        if (gamePadAllEntity == null || ((keyMapBeanList = gamePadAllEntity.getKey_map()) == null)) {
            return null;
        }
        for (int i = 0; i < keyMapBeanList.size(); i++) {
            GamePadAllEntity.KeyMapBean keyMapBean = keyMapBeanList.get(i);
            if (keyMapBean == null || keyMapBeanList.get(i).getInput_type() != 0) {
                continue;
            }
            List<GamePadAllEntity.KeyMapBean.MapListBean> mapListBeanArrayList = keyMapBeanList.get(i).getMap_list();
            if (mapListBeanArrayList != null && mapListBeanArrayList.size() > 0) {
                for (int j = 0; j < mapListBeanArrayList.size(); j++) {
                    if (mapListBeanArrayList.get(j).getKey_type() == 1) {
                        return mapListBeanArrayList.get(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fixed keys so each start and unregister pair addresses the same timer; keys ending in 2
     * belong to the hat timers.
     */
    public String timerXAddKey() {
        return "Timer_XAdd";
    }

    public String timerXSubKey() {
        return "Timer_XSub";
    }

    public String timerYAddKey() {
        return "Timer_YAdd";
    }

    public String timerYSubKey() {
        return "Timer_YSub";
    }

    public String timerXAdd2Key() {
        return "Timer_XAdd2";
    }

    public String timerXSub2Key() {
        return "Timer_XSub2";
    }

    public String timerYAdd2Key() {
        return "Timer_YAdd2";
    }

    public String timerYSub2Key() {
        return "Timer_YSub2";
    }

    public String timerRyAddKey() {
        return "Timer_RYAdd";
    }

    public String timerRySubKey() {
        return "Timer_RYSub";
    }

    /**
     * Whether a keyboard is attached.
     */
    public boolean isKeyboardEnabled() {
        for (int deviceId : InputDevice.getDeviceIds()) {
            if (isKeyboardDevice(InputDevice.getDevice(deviceId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes inputDevices and returns true at the first external gamepad, stopping the refresh
     * there, or when any slot is occupied; exceptions give false.
     */
    public boolean hasAnyDevice() {
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            if (deviceIds != null && deviceIds.length != 0) {
                for (int deviceId : deviceIds) {
                    InputDevice inputDevice = InputDevice.getDevice(deviceId);
                    inputDevices.put(deviceId, inputDevice);
                    if (isExternalInputDevice(inputDevice)) {
                        return true;
                    }
                }
            }
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i] != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same refresh, but each device is tested with isKeyboardDevice, so the answer is true as soon
     * as one device id exists while the configuration reports a QWERTY keyboard; the slot check
     * runs only when device ids exist.
     */
    public boolean hasAnyGamepad() {
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            if (deviceIds != null && deviceIds.length != 0) {
                for (int deviceId : deviceIds) {
                    InputDevice inputDevice = InputDevice.getDevice(deviceId);
                    inputDevices.put(deviceId, inputDevice);
                    if (isKeyboardDevice(inputDevice)) {
                        return true;
                    }
                }
                for (int i = 0; i < controllers.length; i++) {
                    if (controllers[i] != null) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when every slot is null.
     */
    public boolean noControllerSlots() {
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties slots locally only; no vPad is freed.
     */
    public void clearControllerSlots() {

        if (controllers == null || controllers.length == 0) {
            return;
        }

        for (int i = 0; i < controllers.length; i++) {
            controllers[i] = null;
        }
    }

    /**
     * One entity per occupied slot holding the vPad id as index and the slot number, the pair
     * releaseEntity later uses.
     */
    public List<InputEntity> getControllerEntities() {
        if (controllers == null || controllers.length == 0) {
            return null;
        }
        List<InputEntity> inputEntityArrayList = new ArrayList<>();
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                InputEntity inputEntity = new InputEntity();
                inputEntity.setIndex(controllers[i].controllerNumber);
                inputEntity.setName(controllers[i].name);
                inputEntity.setSlot(i);
                inputEntityArrayList.add(inputEntity);
            }
        }
        return inputEntityArrayList;
    }

    /**
     * Unlike noControllerSlots, slots whose context has no vPad id yet count as empty here.
     */
    private boolean noControllers() {
        if (controllers == null || controllers.length == 0) {
            return true;
        }
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].controllerNumber != -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Per-device state shared by platform and driver contexts: identity, allocation flags, dead
     * zones and the last computed pad state, which sendControllerState merges across contexts
     * sharing a vPad.
     */
    class GenericControllerContext {
        public int deviceId;
        public String name;
        /**
         * vPad id; -1 until an allocation assigns one.
         */
        public short controllerNumber = -1;
        public boolean addressFlag, useAltAddress, lastSentIdle;
        /**
         * Set by requestVPad and cleared by every allocation callback; findControllerForEvent
         * reads it to avoid a second request.
         */
        public AtomicBoolean isAllocating = new AtomicBoolean(false);
        public float leftStickDeadzone, rightStickDeadzone, triggerDeadzone;
        public boolean hasJoystickAxes, isDefaultContext, mouseMode;
        public short lastMouseButtons;
        public short buttonFlags = 0;
        public byte leftTrigger = 0;
        public byte rightTrigger = 0;
        public short rightStickX = 0;
        public short rightStickY = 0;
        public short leftStickX = 0;
        public short leftStickY = 0;

    }

    /**
     * Adds the axis table from createContext, where -1 means the axis is absent, the per-device
     * flags mapKeyCode reads, and timing fields for the start, LB and RB combos.
     */
    class InputDeviceContext extends GenericControllerContext {

        public Vibrator vibrator;
        /**
         * Marks triggers that rest at -1 and need remapping to 0..1.
         */
        public boolean triggersIdleNegative;
        public boolean leftTriggerAxisUsed;
        public boolean rightTriggerAxisUsed;

        public boolean isDualShock4;
        public boolean isXboxController;
        public boolean isXboxBtController;
        public boolean isServal;
        public boolean backIsStart;
        public boolean modeIsSelect;
        public boolean ignoreBack;

        public int leftStickXAxis = -1;
        public int leftStickYAxis = -1;
        public int rightStickXAxis = -1;
        public int rightStickYAxis = -1;
        public int leftTriggerAxis = -1;
        public int rightTriggerAxis = -1;
        public int hatXAxis = -1;
        public int hatYAxis = -1;
        /**
         * Bit 1 marks a synthetic mode button and bit 2 a synthetic back button.
         */
        public int emulatingButtonFlags = 0;
        public long lastLbUpTime = 0;
        public long lastRbUpTime = 0;
        public long startDownTime = 0;

        @Override
        public String toString() {
            return "InputDeviceContext{" +
                    "name='" + name + '\'' +
                    ", vibrator=" + vibrator +
                    ", leftStickXAxis=" + leftStickXAxis +
                    ", controllerNumber=" + controllerNumber +
                    ", leftStickYAxis=" + leftStickYAxis +
                    ", rightStickXAxis=" + rightStickXAxis +
                    ", rightStickYAxis=" + rightStickYAxis +
                    ", leftTriggerAxis=" + leftTriggerAxis +
                    ", rightTriggerAxis=" + rightTriggerAxis +
                    ", triggersIdleNegative=" + triggersIdleNegative +
                    ", leftTriggerAxisUsed=" + leftTriggerAxisUsed +
                    ", rightTriggerAxisUsed=" + rightTriggerAxisUsed +
                    ", hatXAxis=" + hatXAxis +
                    ", hatYAxis=" + hatYAxis +
                    ", isDualShock4=" + isDualShock4 +
                    ", isXboxController=" + isXboxController +
                    ", isXboxBtController=" + isXboxBtController +
                    ", isServal=" + isServal +
                    ", backIsStart=" + backIsStart +
                    ", modeIsSelect=" + modeIsSelect +
                    ", ignoreBack=" + ignoreBack +
                    ", hasJoystickAxes=" + hasJoystickAxes +
                    ", emulatingButtonFlags=" + emulatingButtonFlags +
                    ", lastLbUpTime=" + lastLbUpTime +
                    ", lastRbUpTime=" + lastRbUpTime +
                    ", startDownTime=" + startDownTime +
                    '}';
        }
    }

    /**
     * rumbleDriver is the driver device itself, set by createUsbContext.
     */
    class UsbDeviceContext extends GenericControllerContext {
        public RumbleDriver rumbleDriver;

    }

    /**
     * Ordinals 0 to 3 index the four outputs of a joystick key map, so this order must match the
     * configuration.
     */
    enum StickDirection {
        right, down, left, up
    }

    /**
     * One press (isDown true) or release of a StickDirection ordinal.
     */
    class DirectionMap {
        boolean isDown;
        int index;

        @Override
        public String toString() {
            return "DirectionMap{" +
                    "isDown=" + isDown +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * Resolves or creates the context for an event or a driver device. In multi-controller mode a
     * known context with a vPad is returned, while a new device is built, reported and queued for
     * allocation and its first event returns null. In single mode a control vPad is required, and
     * a new context gets a slot and a vPad at once and is returned.
     */
    public GenericControllerContext findControllerForEvent(InputEvent event, InputDriverDevice usbDevice) {
        boolean isExitGamePad = DataCenter.getInstance().getConnectionInfo().isGamePadExited();

        if (isExitGamePad) {
            return null;
        }

        boolean isMultipleControllersEnabled = DataCenter.getInstance().getSettings().isMultiControllerEnabled();
        if (isMultipleControllersEnabled) {
            int deviceId = usbDevice == null ? event.getDeviceId() : usbDevice.getDeviceId();
            VIULogger.water(VIULogger.DEBUG, TAG, "deviceId: " + deviceId);
            GenericControllerContext context = findContextByDeviceId(deviceId);
            if (context != null && context.controllerNumber != -1) {
                VIULogger.water(VIULogger.DEBUG, TAG, "controllerNumber: " + (int) context.controllerNumber);
                return context;
            } else if (context == null) {
                // With a one-pad limit, new devices share the first context holding a vPad instead
                // of getting their own.
                if (DataCenter.getInstance().getLsSession().getMaxPadCount() == 1L) {
                    GenericControllerContext controllerContext = findActiveController();
                    if (controllerContext != null){
                        return controllerContext;
                    }
                }

                // 最大手柄数为限制
                if (DataCenter.getInstance().getLsSession().getMaxPadCount() != 0L && DataCenter.getInstance().getLsSession().getMaxPadCount() <= countActiveControllers()) {
                    // The report is posted only once; onDeviceRemoved removes it so a later limit
                    // is reported again.
                    if (!AppReportDispatcher.getInstance().containsReport(ReportCode.CODE_GAME_MAX_COUNT_NUMBER_STATUS)) {
                        AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_GAME_MAX_COUNT_NUMBER_STATUS);
                    }
                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2051, 0, 0, 0, "该游戏最多支持" + DataCenter.getInstance().getLsSession().getMaxPadCount() + "个手柄");
                    return null;
                }

                GenericControllerContext contextTemp;
                if (usbDevice != null) {
                    contextTemp = createUsbContext(usbDevice);
                } else {
                    contextTemp = createContext(event.getDevice(), event.getDeviceId());
                }

                // Driver contexts skip this check because they have no axis table.
                if (!contextTemp.hasJoystickAxes && usbDevice == null) {
                    return null;
                }

                String deviceInfo = usbDevice == null ? deviceInfoJson(event.getDevice()) : deviceDescription(usbDevice);
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAMEPAD_INFO_REPORT, deviceInfo);

                VIULogger.water(VIULogger.WATER, TAG, "add device :" + deviceInfo);

                boolean isLocalSession = DataCenter.getInstance().getLsSession().getSessionMode() == 1;
                if (isLocalSession) {
                    allocateFromList(contextTemp, null, ConnectionType.Local, true, false, false);
                } else {
                    // Play mode 2 puts the context in a slot with vPad 0 directly, without any
                    // allocation.
                    if (DataCenter.getInstance().getSettings().getPlayMode() == 2) {
                        int number = nextFreeSlot();
                        contextTemp.controllerNumber = 0;
                        this.controllers[number] = contextTemp;
                        return contextTemp;
                    }
                    allocateFromList(contextTemp, null, ConnectionType.Local, true, false, false);
                }

                return null;
            } else if (!context.isAllocating.get()) {
                VIULogger.water(VIULogger.DEBUG, TAG, "not isAllocating and controllerNumber is -1");
                int dpadId = indexOfController(context.deviceId);
                requestVPad(context, dpadId + 1, nextFreeSlot(), null, ConnectionType.Local, false, false);
                return null;
            } else if (context.isAllocating.get()) {
                VIULogger.water(VIULogger.INFO, TAG, "gamePad is allocating");
            }

        } else {
            if (DataCenter.getInstance().getLsSession().getControlVPadId() < 0L) {
                VIULogger.water(VIULogger.WATER, TAG, "no control permission , not to allocate vPad");
                return null;
            }

            int deviceId = usbDevice == null ? event.getDeviceId() : usbDevice.getDeviceId();
            GenericControllerContext context = findContextByDeviceId(deviceId);
            if (context != null) {
                return context;
            } else {

                GenericControllerContext inputDeviceContext;
                if (usbDevice != null) {
                    inputDeviceContext = createUsbContext(usbDevice);
                } else {
                    inputDeviceContext = createContext(event.getDevice(), event.getDeviceId());
                }

                // Checked again after creation; when the gamepad has exited, the new context is
                // returned without being stored.
                isExitGamePad = DataCenter.getInstance().getConnectionInfo().isGamePadExited();
                if (isExitGamePad) {
                    return inputDeviceContext;
                }

                if (!inputDeviceContext.hasJoystickAxes && usbDevice == null) {
                    VIULogger.water(VIULogger.WATER, TAG, "current devices not support joystickAxes" + inputDeviceContext.name);
                    return null;
                }

                String deviceInfo = usbDevice == null ? deviceInfoJson(event.getDevice()) : deviceDescription(usbDevice);
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAMEPAD_INFO_REPORT, deviceInfo);
                int slot = nextFreeSlot();
                this.controllers[slot] = inputDeviceContext;

                // Binds to the first pad in the reuse list if it has a vPad, without removing it,
                // otherwise to the session's control vPad.
                ArrayList<Zennorio.PadInfo> padList = DataCenter.getInstance().getLsSession().getPadInfoList();
                if (padList.size() != 0 && padList.get(0).vpadId > 0L) {
                    inputDeviceContext.controllerNumber = (short) padList.get(0).vpadId;
                } else {
                    inputDeviceContext.controllerNumber = (short) DataCenter.getInstance().getLsSession().getControlVPadId();
                }
                return inputDeviceContext;
            }
        }
        return null;
    }

    /**
     * First slot holding an assigned vPad, or null.
     */
    private GenericControllerContext findActiveController() {
        if (this.controllers == null) {
            this.controllers = new GenericControllerContext[8];
        }

        for (int i = 0; i < this.controllers.length; i++) {
            GenericControllerContext genericControllerContext = this.controllers[i];
            if (genericControllerContext != null && genericControllerContext.controllerNumber != -1) {
                return genericControllerContext;
            }
        }

        return null;
    }

    /**
     * Notifies with status 2049 only when the active name changes; names are compared, so two
     * devices with the same name do not trigger it.
     */
    private void updateLastController(GenericControllerContext controllerDeviceContext) {
        if (controllerDeviceContext != null) {
            if (lastController == null || !TextUtils.equals(controllerDeviceContext.name, lastController.name)) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2049, controllerDeviceContext.controllerNumber, 0, 0, controllerDeviceContext.name);
            }
            lastController = controllerDeviceContext;
        }
    }

    /**
     * Report string for a driver device; product, manufacturer and serial are appended only on API
     * 21 and later.
     */
    private String deviceDescription(InputDriverDevice device) {
        StringBuilder sb = new StringBuilder();
        sb.append("deviceName;" + device.usbDevice.getDeviceName());
        if (Build.VERSION.SDK_INT >= 21) {
            sb.append(",ProductName;" + device.usbDevice.getProductName());
            sb.append(",ManufacturerName;" + device.usbDevice.getManufacturerName());
            sb.append(",SerialNumber;" + device.usbDevice.getSerialNumber());
        }
        return sb.toString();
    }

}
