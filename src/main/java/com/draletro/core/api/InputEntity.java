package com.draletro.core.api;

/**
 * One connected input device: its controller number, name and the slot it plays in.
 */
public class InputEntity {

    /**
     * No checks are made: index and slot stay 0 and name stays null until set.
     */
    private int index;
    private String name;
    private int slot;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "InputEntity{index=" + index + ", name=" + name + ", slot=" + slot + "}";
    }
}
