package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * What a virtual key sends and how it looks: command codes, view type, labels and drawables.
 */
public class VirtualKeyDataEntity {
    public List<Integer> cmd;
    public int viewType;
    public String name;
    public String desc;
    /**
     * bgN and bgH name the normal and pressed drawables. When bgN is empty, DigitalButtonNew draws
     * a plain circle instead.
     */
    public String bgN;
    public String bgH;
    public String src;
    public int pressMode;
    public int pressMoveAction;
    public int doubleClick;
    public int isScreenJoystick;
}
