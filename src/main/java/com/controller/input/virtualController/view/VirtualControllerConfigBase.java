package com.controller.input.virtualController.view;

import android.content.Context;

import com.controller.input.virtualController.entity.CombineKeyEntity;

import java.util.List;

/**
 * Builds the elements of a layout and wires each to what it sends: gamepad buttons, triggers and
 * sticks change the pad state; keyboard and mouse keys are sent as key and button events.
 */
public class VirtualControllerConfigBase {
    /**
     * Button numbers passed to sendMouseButton. A command of 1 maps to the left button; any other
     * command maps to the right.
     */
    public static final int MOUSE_LEFT = 1;
    public static final int MOUSE_RIGHT = 3;

    /**
     * Shared setup for label and drawables; each caller adds its own listener.
     */
    private static DigitalButtonNew button(int layer, String name, String bgN, String bgH, String src,
                                           VirtualControllerNew vcn, Context context, int fontSize, int id) {
        DigitalButtonNew button = new DigitalButtonNew(vcn, id, layer, context, fontSize);
        button.setText(name);
        button.setIcon(bgN, bgH, src);
        return button;
    }

    /**
     * A gamepad button (command1 is its flag); the input box and zoom keys are passed to the
     * controller's click listener instead.
     */
    public static DigitalButtonNew createDigitalButton(int layer, final int command1, int command2, int flags, String name,
                                                       String desc, String bgN, String bgH, String src,
                                                       final VirtualControllerNew vcn, Context context, int fontSize,
                                                       int id, final int viewType, int pressMode, int pressMoveAction) {
        DigitalButtonNew button = button(layer, name, bgN, bgH, src, vcn, context, fontSize, id);
        // Input box and zoom keys press no pad button. They report once on down and send nothing
        // on release.
        final boolean padButton = viewType != VirtualControllerConfigLoader.VIEW_TYPE_SHOW_INPUT
                && viewType != VirtualControllerConfigLoader.VIEW_TYPE_START_ZOOM;
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                if (padButton) {
                    // The flag command1 is set on down and cleared on up, so the pad button is
                    // held exactly as long as the touch.
                    vcn.setButton(command1, true);
                } else {
                    vcn.onVirtualClicked(viewType, 0);
                }
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                if (padButton) {
                    vcn.setButton(command1, false);
                }
            }
        });
        return button;
    }

    private static DigitalButtonNew createTrigger(final boolean left, int layer, String name, String bgN, String bgH, String src,
                                                  final VirtualControllerNew vcn, Context context, int fontSize, int id) {
        DigitalButtonNew button = button(layer, name, bgN, bgH, src, vcn, context, fontSize, id);
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                // The trigger is sent only as on or off, with no partial pull.
                vcn.setTrigger(left, true);
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                vcn.setTrigger(left, false);
            }
        });
        return button;
    }

    public static DigitalButtonNew createLeftTrigger(int layer, String name, String desc, String bgN, String bgH, String src,
                                                     VirtualControllerNew vcn, Context context, int fontSize, int id,
                                                     int pressMode, int pressMoveAction) {
        return createTrigger(true, layer, name, bgN, bgH, src, vcn, context, fontSize, id);
    }

    public static DigitalButtonNew createRightTrigger(int layer, String name, String desc, String bgN, String bgH, String src,
                                                      VirtualControllerNew vcn, Context context, int fontSize, int id,
                                                      int pressMode, int pressMoveAction) {
        return createTrigger(false, layer, name, bgN, bgH, src, vcn, context, fontSize, id);
    }

    /**
     * A keyboard key; command1 is its PC key code.
     */
    public static DigitalButtonNew createKeyBoardButton(int layer, final int command1, int flags, String name, String desc,
                                                        String bgN, String bgH, String src, final VirtualControllerNew vcn,
                                                        Context context, int fontSize, int id, int pressMode, int pressMoveAction) {
        DigitalButtonNew button = button(layer, name, bgN, bgH, src, vcn, context, fontSize, id);
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                vcn.sendKey(command1, true, (byte) 0);
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                vcn.sendKey(command1, false, (byte) 0);
            }
        });
        return button;
    }

    /**
     * A mouse key: 100 is the left and 101 the right button; the choice is also passed to the
     * click listener.
     */
    public static DigitalButtonNew createMouseButton(final int key, int command1, int flags, String desc, String bgN, String bgH,
                                                     String src, final VirtualControllerNew vcn, Context context,
                                                     int fontSize, int id) {
        // The label comes from desc, and the layer is fixed at 0.
        DigitalButtonNew button = button(0, desc, bgN, bgH, src, vcn, context, fontSize, id);
        // Only command1 == 1 gives the left button; 0, 2 or any other value gives the right.
        final int mouseButton = command1 == 1 ? MOUSE_LEFT : MOUSE_RIGHT;
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                // The click listener hears of the key before the button goes down. Release sends
                // only the button up.
                vcn.onVirtualClicked(key, 0);
                vcn.sendMouseButton(mouseButton, true);
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                vcn.sendMouseButton(mouseButton, false);
            }
        });
        return button;
    }

    /**
     * Keys pressed together; cmd holds their PC key codes.
     */
    public static DigitalButtonNew createCombinationKey(int layer, final List<Integer> cmd, int flags, String name, String desc,
                                                        String bgN, String bgH, String src, final VirtualControllerNew vcn,
                                                        Context context, int fontSize, int id) {
        DigitalButtonNew button = button(layer, name, bgN, bgH, src, vcn, context, fontSize, id);
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                // A null cmd makes a key that sends nothing.
                if (cmd != null) {
                    for (Integer code : cmd) {
                        vcn.sendKey(code, true, (byte) 0);
                    }
                }
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                if (cmd != null) {
                    // Keys are released in reverse order. For a Ctrl, Shift, A combination, down
                    // is Ctrl, Shift, A and up is A, Shift, Ctrl, so the modifiers stay held until
                    // the last key is up.
                    for (int i = cmd.size() - 1; i >= 0; i--) {
                        vcn.sendKey(cmd.get(i), false, (byte) 0);
                    }
                }
            }
        });
        return button;
    }

    /**
     * Presses or releases one part of a combined key by its view type.
     */
    static void pressChild(VirtualControllerNew vcn, CombineKeyEntity child, boolean down) {
        // A part with a null or empty cmd is skipped; only cmd[0] is sent.
        if (child.cmd == null || child.cmd.isEmpty()) {
            return;
        }
        int code = child.cmd.get(0);
        switch (child.viewType) {
            // Pad buttons set the flag cmd[0]. Triggers ignore the code. Mouse parts follow the
            // 1-is-left rule. Every other view type is sent as a keyboard key.
            case VirtualControllerConfigLoader.VIEW_TYPE_XYAB:
            case VirtualControllerConfigLoader.VIEW_TYPE_SINGLE_BUTTON:
                vcn.setButton(code, down);
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_LEFT_TRIGGER:
                vcn.setTrigger(true, down);
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_RIGHT_TRIGGER:
                vcn.setTrigger(false, down);
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_MOUSE:
                vcn.sendMouseButton(code == 1 ? MOUSE_LEFT : MOUSE_RIGHT, down);
                break;
            default:
                vcn.sendKey(code, down, (byte) 0);
                break;
        }
    }

    public static DigitalButtonNew createCombinationKeyAny(int layer, List<Integer> cmd, int flags, String name, String desc,
                                                           String bgN, String bgH, String src, final VirtualControllerNew vcn,
                                                           Context context, int fontSize, int id,
                                                           final List<CombineKeyEntity> childKeyData) {
        DigitalButtonNew button = button(layer, name, bgN, bgH, src, vcn, context, fontSize, id);
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                if (childKeyData != null) {
                    // Parts are pressed in list order and released in the same order, not reversed
                    // as in createCombinationKey.
                    for (CombineKeyEntity child : childKeyData) {
                        pressChild(vcn, child, true);
                    }
                }
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                if (childKeyData != null) {
                    for (CombineKeyEntity child : childKeyData) {
                        pressChild(vcn, child, false);
                    }
                }
            }
        });
        return button;
    }

    /**
     * Scrolls the mouse wheel one step on each press: up when cmd[0] is positive, else down.
     */
    public static DigitalButtonNew createScrollButton(int layer, final List<Integer> cmd, int flags, String name, String desc,
                                                      String bgN, String bgH, String src, final VirtualControllerNew vcn,
                                                      Context context, int fontSize, int id, List<CombineKeyEntity> childKeyData) {
        DigitalButtonNew button = button(layer, name, bgN, bgH, src, vcn, context, fontSize, id);
        button.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                // Only a positive cmd[0] scrolls up; [0], [-1], an empty list and null all scroll
                // down. Each press gives one step, and holding does not repeat.
                int direction = cmd != null && !cmd.isEmpty() && cmd.get(0) > 0 ? 1 : -1;
                vcn.sendMouseScroll((byte) direction);
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
            }
        });
        return button;
    }

    /**
     * A round menu: the part chosen by sliding from the centre is pressed and released.
     */
    public static RoundMenuButton createMenuViewButton(int layer, int command1, int command2, int flags, String name,
                                                       String desc, String bgN, String bgH, String src,
                                                       final VirtualControllerNew vcn, Context context, int fontSize,
                                                       int id, int viewType, final List<CombineKeyEntity> childKeyData) {
        RoundMenuButton button = new RoundMenuButton(vcn, id, layer, context, fontSize, name);
        button.setList(childKeyData);
        button.setIcon(bgN, bgH, src);
        button.setOnRoundMenuUplistener(new DigitalButtonNew.OnRoundMenuUplistener() {
            @Override
            public void onTouchUp(int index) {
                // An index outside the part list, such as -1, sends nothing.
                if (childKeyData != null && index >= 0 && index < childKeyData.size()) {
                    // The part is pressed and released back to back, so it acts as a tap and is
                    // never held.
                    pressChild(vcn, childKeyData.get(index), true);
                    pressChild(vcn, childKeyData.get(index), false);
                }
            }
        });
        return button;
    }

    private static AnalogStickNew createStick(final boolean left, VirtualControllerNew vcn, Context context, String bg,
                                              String src, int id) {
        final VirtualControllerNew controller = vcn;
        AnalogStickNew stick = new AnalogStickNew(vcn, id, context);
        stick.setIcon(bg, src);
        stick.addAnalogStickListener(new AnalogStickNew.AnalogStickListener() {
            @Override
            public void onMovement(float x, float y) {
                // Passes the stick values unchanged: -1..1 on each axis, with up as negative y.
                controller.setStick(left, x, y);
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onRelease() {
            }
        });
        return stick;
    }

    /**
     * The left stick; the mouse mode switch key (view type 106) shares this view and only reports
     * its taps to the click listener.
     */
    public static AnalogStickNew createLeftStick(final VirtualControllerNew vcn, Context context, String bgN, String src,
                                                 int fontSize, int id, int command1, final int viewType) {
        // Any view type other than the mouse mode switch gets a plain left stick.
        if (viewType != VirtualControllerConfigLoader.VIEW_TYPE_RELATIVE_ABSOLUTE_SWITCH) {
            return createStick(true, vcn, context, bgN, src, id);
        }
        AnalogStickNew stick = new AnalogStickNew(vcn, id, context);
        stick.setIcon(bgN, src);
        stick.addAnalogStickListener(new AnalogStickNew.AnalogStickListener() {
            @Override
            public void onMovement(float x, float y) {
            }

            @Override
            public void onClick() {
                // Reports each touch down. The stick still moves on screen, but its position is
                // not sent.
                vcn.onVirtualClicked(viewType, 0);
            }

            @Override
            public void onRelease() {
            }
        });
        return stick;
    }

    public static AnalogStickNew createRightStick(VirtualControllerNew vcn, Context context, String bgN, String src,
                                                  int fontSize, int id) {
        return createStick(false, vcn, context, bgN, src, id);
    }

    /**
     * A right stick that also holds the gamepad button command1 while touched.
     */
    public static AnalogStickNew createClickStick(final VirtualControllerNew vcn, Context context, String bgN, String bgH,
                                                  String src, int fontSize, int id, final int command1, int viewType,
                                                  String name, String desc, List<CombineKeyEntity> childKeyData) {
        // Two listeners are attached. The base one sends the stick position and this one holds the
        // button. Because onClick precedes the first movement, the button goes down before the
        // position is sent.
        AnalogStickNew stick = createStick(false, vcn, context, bgN, src, id);
        stick.addAnalogStickListener(new AnalogStickNew.AnalogStickListener() {
            @Override
            public void onMovement(float x, float y) {
            }

            @Override
            public void onClick() {
                vcn.setButton(command1, true);
            }

            @Override
            public void onRelease() {
                vcn.setButton(command1, false);
            }
        });
        return stick;
    }

    /**
     * A stick that presses keys: cmd holds the key codes for up, down, left and right, each held
     * while the stick leans more than halfway that way.
     */
    public static AnalogStickNew createDirectionStick(final VirtualControllerNew vcn, Context context, String bgN, String src,
                                                      int fontSize, int id, final List<Integer> cmd, int doubleClick) {
        AnalogStickNew stick = new AnalogStickNew(vcn, id, context);
        stick.setIcon(bgN, src);
        stick.addAnalogStickListener(new AnalogStickNew.AnalogStickListener() {
            // Per-direction state, so a key event is sent only when a direction changes, not on
            // every move.
            private final boolean[] held = new boolean[4];

            private void set(int index, boolean down) {
                // With fewer than four codes, the missing directions stay silent. For example, two
                // codes cover only up and down.
                if (cmd == null || index >= cmd.size() || held[index] == down) {
                    return;
                }
                held[index] = down;
                vcn.sendKey(cmd.get(index), down, (byte) 0);
            }

            // Threshold 0.5 on each axis, checked separately. A diagonal such as (0.7, -0.7) holds
            // up and right together, while (0.4, -0.4) holds nothing.
            @Override
            public void onMovement(float x, float y) {
                set(0, y < -0.5f);
                set(1, y > 0.5f);
                set(2, x < -0.5f);
                set(3, x > 0.5f);
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onRelease() {
                // Release goes through onMovement(0, 0), so every held direction key is let go.
                onMovement(0, 0);
            }
        });
        return stick;
    }
}
