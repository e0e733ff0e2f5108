package com.controller.input.virtualController.entity;

/**
 * A gamepad layout offered to the app: its mode and name.
 */
public class ProvideVirtualControlEntity {
    /**
     * A plain mutable holder; the setters store values as given, including a null name.
     */
    private int mode;
    private String name;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
