package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * One gamepad layout ("plan"): its mode, name and keys.
 */
public class VirtualGroupEntity {
    public int mode;
    public String name;
    public List<VirtualViewEntity> keys;
    public int left_screen_joystick_id;
    public int right_screen_joystick_id;

    @Override
    public String toString() {
        // Prints the key count instead of the keys; a null list shows as 0.
        return "VirtualGroupEntity{mode=" + mode + ", name=" + name + ", keys=" + (keys == null ? 0 : keys.size()) + "}";
    }
}
