package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * The gamepad config of a game: its layouts and the default mode and mouse settings.
 */
public class VirtualAllEntity {
    public int gid;
    public int default_mode;
    public int default_mouse_enable;
    public int default_mouse_mode;
    public int game_mouse_sensitivity;
    public int pinch_to_mouse_scroll;
    /**
     * These joystick ids apply to the whole game; VirtualGroupEntity has its own pair for each
     * layout.
     */
    public int left_screen_joystick_id;
    public int right_screen_joystick_id;
    public List<VirtualGroupEntity> controller_list;
}
