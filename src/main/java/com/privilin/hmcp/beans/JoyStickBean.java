/*
 * Keeps the live state of one gamepad, identified by id, as public button flags and stick values,
 * and updates that state from Android key and motion events. parseKey and parseMotion read raw
 * events. parseMappingKey and parseMappingMotion take codes and axis values already translated for
 * specific controllers. In the mapped path some key codes press stick directions, which are turned
 * into full-scale axis values. Each parse method that returns a boolean reports whether it
 * recognised the input, and getBtnValue packs the digital buttons into one bit mask while stick
 * and trigger values are read from the fields.
 */
package com.privilin.hmcp.beans;

import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.utils.LogUtils;

import java.io.Serializable;

public class JoyStickBean implements Serializable {
    private static final String TAG = "JoyStickBean";
    /**
     * 手柄对应的id
     */
    public int id;

    /**
     * Digital button state, true while pressed; written by parseKey or parseMappingKey, and for
     * L2/R2 also by parseMotion.
     */
    public boolean A;
    public boolean B;
    public boolean X;
    public boolean Y;

    public boolean LS;
    public boolean RS;
    public boolean L1;
    public boolean R1;
    public boolean L2;
    public boolean R2;

    public boolean START;
    public boolean SELECT;

    /**
     * D-pad flags, set either by key events or from the hat axes through calcDirection.
     */
    public boolean UP;
    public boolean DOWN;
    public boolean LEFT;
    public boolean RIGHT;

    /**
     * Stick axes run from -1 to 1 after dead-zone and snap handling, with Y negated so pushing up
     * gives a positive value.
     */
    public float L_X;
    public float L_Y;
    public float R_X;
    public float R_Y;

    //是否增加左右摇杆四个方向，并且直接换算成-1 0 1
    public boolean LY_UP;
    /**
     * These eight flags are set only by parseMappingKey; computeStickValue folds each opposing
     * pair into L_X, L_Y, R_X or R_Y.
     */
    public boolean LY_DOWN;
    public boolean LX_LEFT;
    public boolean LX_RIGHT;

    public boolean RY_UP;
    public boolean RY_DOWN;
    public boolean RX_LEFT;
    public boolean RX_RIGHT;

    /**
     * Raw trigger axis values, left null until parseMotion sees a device with trigger or brake/gas
     * ranges.
     */
    public Float L2AxisValue;
    public Float R2AxisValue;
    private static final float STICK_MAX_VALUE = 1;
    private static final float MOTION_INVALID_VALUE = 0.004921628f;

    /**
     * Bit flags combined by getBtnValue: face buttons take bits 12 to 15 and the d-pad bits 0 to
     * 3, with START/SELECT, thumb clicks and shoulders in between; L2 and R2 have no bit.
     */
    public static final int JOY_KEY_A = 0x1000;
    public static final int JOY_KEY_B = 0x2000;
    public static final int JOY_KEY_X = 0x4000;
    public static final int JOY_KEY_Y = 0x8000;

    public static final int JOY_KEY_UP = 0x0001;
    public static final int JOY_KEY_DOWN = 0x0002;
    public static final int JOY_KEY_LEFT = 0x0004;
    public static final int JOY_KEY_RIGHT = 0x0008;

    public static final int JOY_KEY_START = 0x0010;
    public static final int JOY_KEY_SELECT = 0x0020;

    public static final int JOY_KEY_LS = 0x0040;
    public static final int JOY_KEY_RS = 0x0080;

    public static final int JOY_KEY_L1 = 0x0100;
    public static final int JOY_KEY_R1 = 0x0200;

    /**
     * Each handled key sets its flag to true on ACTION_DOWN and to false on any other action,
     * including ACTION_UP, then returns true; unhandled keys leave state untouched and return
     * false.
     */
    public boolean parseKey(KeyEvent event) {
        LogUtils.d(TAG, "parseKey event:" + event);
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Key code 0 carries no key code, so the d-pad is recognised by scan code instead; a
            // scan code outside the four listed falls through to return false.
            case 0:
                int scanCode = event.getScanCode();
                // New joystick driver :(
                switch (scanCode) {
                    case 544: //Joy.DPAD_UP:
                        UP = event.getAction() == KeyEvent.ACTION_DOWN;
                        return true;
                    case 545: //Joy.DPAD_DOWN:
                        DOWN = event.getAction() == KeyEvent.ACTION_DOWN;
                        return true;
                    case 546: //Joy.DPAD_LEFT:
                        LEFT = event.getAction() == KeyEvent.ACTION_DOWN;
                        return true;
                    case 547: //Joy.DPAD_RIGHT:
                        RIGHT = event.getAction() == KeyEvent.ACTION_DOWN;
                        return true;
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_A: //0x60
                A = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_B: // 0x61
                B = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_X: //0x63
                X = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y: //0x64
                Y = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                UP = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                DOWN = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                LEFT = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                RIGHT = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;

            case KeyEvent.KEYCODE_BUTTON_START://0x6c
                START = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_SELECT://0x6d
                SELECT = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: //0x6a
                LS = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR://0x6b
                RS = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_L1: //0x66
                L1 = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1://0x67
                R1 = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_L2://0x68
                L2 = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            case KeyEvent.KEYCODE_BUTTON_R2://0x69
                R2 = event.getAction() == KeyEvent.ACTION_DOWN;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 解析特殊手柄按键，已经确认过的规则的特殊手柄
     *
     * @param keyCode
     */
    public boolean parseMappingKey(int keyCode, int action) {
        // Buttons behave as in parseKey, but key code and action come already translated for a
        // known controller; returns true for every listed code and false otherwise.
        LogUtils.d(TAG, "parseKey keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A: //0x60
                A = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_B: // 0x61
                B = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_X: //0x63
                X = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y: //0x64
                Y = action == KeyEvent.ACTION_DOWN;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                UP = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                DOWN = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                LEFT = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                RIGHT = action == KeyEvent.ACTION_DOWN;
                break;

            case KeyEvent.KEYCODE_BUTTON_START://0x6c
                START = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT://0x6d
                SELECT = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: //0x6a
                LS = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR://0x6b
                RS = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1: //0x66
                L1 = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1://0x67
                R1 = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2://0x68
                L2 = action == KeyEvent.ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2://0x69
                R2 = action == KeyEvent.ACTION_DOWN;
                break;


            // Each of these codes presses or releases one stick direction, and the matching axis
            // is then recomputed from both flags of its pair. So releasing one side while the
            // other is still held moves the axis to the held side.
            case 991://0x3df
                RY_UP = action == KeyEvent.ACTION_DOWN;
                computeRockersDirectionRY();
                break;
            case 992://0x3e0
                RY_DOWN = action == KeyEvent.ACTION_DOWN;
                computeRockersDirectionRY();
                break;
            case 993://0x3e1
                RX_LEFT = action == KeyEvent.ACTION_DOWN;
                computeRockersDirectionRX();
                break;
            case 994://0x3e2
                RX_RIGHT = action == KeyEvent.ACTION_DOWN;
                computeRockersDirectionRX();
                break;
            case 996://0x3e4
                LX_RIGHT = (action == KeyEvent.ACTION_DOWN);
                computeRockersDirectionLX();
                break;
            case 997://0x3e5
                LX_LEFT = (action == KeyEvent.ACTION_DOWN);
                computeRockersDirectionLX();
                break;
            case 998://0x3e6
                LY_DOWN = (action == KeyEvent.ACTION_DOWN);
                computeRockersDirectionLY();
                break;
            case 999://0x3e7
                LY_UP = (action == KeyEvent.ACTION_DOWN);
                computeRockersDirectionLY();
                break;

            default:
                return false;

        }

        return true;
    }

    /**
     * Only the parts the device reports ranges for are updated; the result is true if any group
     * (hat d-pad, left stick, right stick, triggers) was read.
     */
    public boolean parseMotion(MotionEvent event) {
        boolean retValue = false;
        try {
            // Any exception from here on, such as from an event with no device, is caught below
            // and logged with the id; groups already applied stay applied and decide the return
            // value.
            InputDevice dev = event.getDevice();
            MotionRange dpadUDRange = dev.getMotionRange(MotionEvent.AXIS_HAT_Y);   //16
            MotionRange dpadLRRange = dev.getMotionRange(MotionEvent.AXIS_HAT_X);   //15

            MotionRange LXRange = dev.getMotionRange(MotionEvent.AXIS_X); //0
            MotionRange LYRange = dev.getMotionRange(MotionEvent.AXIS_Y); //1

            MotionRange RXRange = dev.getMotionRange(MotionEvent.AXIS_Z); //11
            MotionRange RYRange = dev.getMotionRange(MotionEvent.AXIS_RZ);//14

            MotionRange RXRangeEx = dev.getMotionRange(MotionEvent.AXIS_RX); //12
            MotionRange RYRangeEx = dev.getMotionRange(MotionEvent.AXIS_RY); //13

            MotionRange L2Range = null;
            MotionRange R2Range = null;

            // Prefer the dedicated trigger axes and fall back to brake and gas; if only one axis
            // of the chosen pair exists, triggers are skipped.
            if (dev.getMotionRange(MotionEvent.AXIS_LTRIGGER) != null) {
                L2Range = dev.getMotionRange(MotionEvent.AXIS_LTRIGGER);   //17
                R2Range = dev.getMotionRange(MotionEvent.AXIS_RTRIGGER);   //18

            } else if (dev.getMotionRange(MotionEvent.AXIS_BRAKE) != null) {
                L2Range = dev.getMotionRange(MotionEvent.AXIS_BRAKE);//23
                R2Range = dev.getMotionRange(MotionEvent.AXIS_GAS);//22
            }

            // calcDirection turns the hat axes into the four d-pad flags and clears them first.
            if (dpadLRRange != null && dpadUDRange != null) {
                float x = event.getAxisValue(dpadLRRange.getAxis());
                float y = event.getAxisValue(dpadUDRange.getAxis());
                calcDirection(x, y);
                retValue = true;
            }

            if (LXRange != null && LYRange != null) {

                L_X = reviseMotion(event.getAxisValue(LXRange.getAxis()), LXRange.getFlat());
                // Android reports Y growing downward, so it is negated to make up positive.
                L_Y = -reviseMotion(event.getAxisValue(LYRange.getAxis()), LYRange.getFlat());

                retValue = true;
            }

            // The right stick comes from Z/RZ when both are present, otherwise from RX/RY.
            if (RXRange != null && RYRange != null) {

                R_X = reviseMotion(event.getAxisValue(RXRange.getAxis()), RXRange.getFlat());
                R_Y = -reviseMotion(event.getAxisValue(RYRange.getAxis()), RYRange.getFlat());
                retValue = true;
            } else if (RXRangeEx != null && RYRangeEx != null) {

                R_X = reviseMotion(event.getAxisValue(RXRangeEx.getAxis()), RXRangeEx.getFlat());
                R_Y = -reviseMotion(event.getAxisValue(RYRangeEx.getAxis()), RYRangeEx.getFlat());
                retValue = true;
            }

            // Any positive value counts as pressed, so a trigger at 0.1 sets L2 true and
            // L2AxisValue to 0.1.
            if (L2Range != null && R2Range != null) {
                //传数值
                L2AxisValue = event.getAxisValue(L2Range.getAxis());
                R2AxisValue = event.getAxisValue(R2Range.getAxis());
                L2 = L2AxisValue > 0;
                R2 = R2AxisValue > 0;
                retValue = true;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "parseMotion error:" + e.getMessage() + ";" + id);
        }
        return retValue;
    }

    /**
     * 特殊手柄轴事件处理，已经确认过的规则的特殊手柄
     *
     * @param lX
     * @param lY
     * @param rX
     * @param rY
     */
    public void parseMappingMotion(float lX, float lY, float rX, float rY) {
        // Applies the handleData dead zone and snapping to each axis, negating Y so up is
        // positive.
        L_X = handleData(lX);
        L_Y = -handleData(lY);
        R_X = handleData(rX);
        R_Y = -handleData(rY);
    }

    /**
     * 处理摇杆值
     *
     * @param value
     */
    private float handleData(float value) {
        // Magnitudes below 0.01 become 0, values at or beyond 0.8 snap to full scale, and anything
        // between passes through: -0.85 gives -1, 0.005 gives 0, 0.5 stays 0.5.
        if (Math.abs(value) < 0.01) {
            return 0.0f;
        } else if (value <= -0.8f) {
            return -STICK_MAX_VALUE;
        } else if (value >= 0.8f) {
            return STICK_MAX_VALUE;
        }
        return value;
    }

    public int getBtnValue() {
        // Example: A and UP held gives 0x1000 | 0x0001 = 0x1001.
        int value = 0;

        if (A)
            value |= JOY_KEY_A;

        if (B)
            value |= JOY_KEY_B;
        if (X)
            value |= JOY_KEY_X;
        if (Y)
            value |= JOY_KEY_Y;

        if (L1)
            value |= JOY_KEY_L1;
        if (R1)
            value |= JOY_KEY_R1;


        if (LS)
            value |= JOY_KEY_LS;
        if (RS)
            value |= JOY_KEY_RS;

        if (START)
            value |= JOY_KEY_START;
        if (SELECT)
            value |= JOY_KEY_SELECT;

        if (UP)
            value |= JOY_KEY_UP;
        if (DOWN)
            value |= JOY_KEY_DOWN;

        if (LEFT)
            value |= JOY_KEY_LEFT;
        if (RIGHT)
            value |= JOY_KEY_RIGHT;


        return value;

    }

    private float computeStickValue(boolean valueAdd, boolean valueSub) {
        float newStickValue;

        // Both directions held cancel to 0, as does neither; a single direction gives +1 or -1,
        // which handleData passes through unchanged.
        if (valueAdd && valueSub) {
            newStickValue = handleData(0);
        } else if (valueAdd) {
            newStickValue = handleData(STICK_MAX_VALUE);
        } else if (valueSub) {
            newStickValue = handleData(-STICK_MAX_VALUE);
        } else {
            newStickValue = handleData(0);
        }
        return newStickValue;
    }

    private void computeRockersDirectionLX() {
        L_X = computeStickValue(LX_RIGHT, LX_LEFT);
    }

    private void computeRockersDirectionRX() {
        R_X = computeStickValue(RX_RIGHT, RX_LEFT);
    }

    /**
     * Up maps to +1, matching the negated Y used by the analogue paths.
     */
    private void computeRockersDirectionLY() {
        L_Y = computeStickValue(LY_UP, LY_DOWN);
    }

    private void computeRockersDirectionRY() {
        R_Y = computeStickValue(RY_UP, RY_DOWN);
    }

    private void calcDirection(float x, float y) {
        LogUtils.e(TAG, "calcDirection " + x + ";" + y);
        // All four flags are cleared first, so a released hat reported as 0,0 leaves no direction
        // pressed.
        UP = false;
        DOWN = false;
        LEFT = false;
        RIGHT = false;

        if (x == 0 && y == 0)
            return;
        // Negative hat Y is up and negative X is left; diagonals set two flags, so x = -1, y = -1
        // sets UP and LEFT.
        if (y < 0) {
            UP = true;
        } else if (y > 0) {
            DOWN = true;
        }

        if (x < 0) {
            LEFT = true;
        } else if (x > 0) {
            RIGHT = true;
        }
    }

    /**
     * Same thresholds as handleData: 0.009 gives 0, 0.8 gives 1, -0.3 stays -0.3.
     */
    private float reviseMotion(float value, float flat) {
        if (Math.abs(value) < 0.01) {
            return 0.0f;
        } else if (value <= -0.8f) {
            return -STICK_MAX_VALUE;
        } else if (value >= 0.8f) {
            return STICK_MAX_VALUE;
        }
        return value;
    }

    @Override
    public String toString() {
        return "JoyStickBean{" +
                "id=" + id +
                ", A=" + A +
                ", B=" + B +
                ", X=" + X +
                ", Y=" + Y +
                ", LS=" + LS +
                ", RS=" + RS +
                ", L1=" + L1 +
                ", R1=" + R1 +
                ", L2=" + L2 +
                ", R2=" + R2 +
                ", START=" + START +
                ", SELECT=" + SELECT +
                ", UP=" + UP +
                ", DOWN=" + DOWN +
                ", LEFT=" + LEFT +
                ", RIGHT=" + RIGHT +
                ", L_X=" + L_X +
                ", L_Y=" + L_Y +
                ", R_X=" + R_X +
                ", R_Y=" + R_Y +
                ", L2AxisValue=" + L2AxisValue +
                ", R2AxisValue=" + R2AxisValue +
                '}';
    }
}
