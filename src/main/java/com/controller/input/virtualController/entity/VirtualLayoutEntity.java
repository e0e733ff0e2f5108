package com.controller.input.virtualController.entity;

/**
 * Position and size of a virtual key in layout units.
 */
public class VirtualLayoutEntity {
    /**
     * Values are in the 1280x720 space of GamePadDataCenter, before any scaling.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
    public int fontSize;
}
