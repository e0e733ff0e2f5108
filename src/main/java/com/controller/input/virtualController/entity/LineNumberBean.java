package com.controller.input.virtualController.entity;

/**
 * A key of the key-picker keyboard (editkeyboard.json).
 */
public class LineNumberBean {
    /**
     * keyData holds what the picked key sends and how it is drawn.
     */
    public int id;
    public VirtualKeyDataEntity keyData;
}
