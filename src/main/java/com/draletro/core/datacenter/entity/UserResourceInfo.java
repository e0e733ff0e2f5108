package com.draletro.core.datacenter.entity;

/**
 * Which user holds which virtual pad.
 */
public class UserResourceInfo {

    /**
     * Both ids default to 0, so an unset object reads as uuid 0 holding vPad 0.
     */
    private long uuid;
    private long vPad;

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public long getvPad() {
        return vPad;
    }

    public void setvPad(long vPad) {
        this.vPad = vPad;
    }
}
