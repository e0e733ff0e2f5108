/*
 * Holds a vPad event's type and return code, plus the vPad id when the three-argument constructor
 * is used. Without that constructor, vPadId keeps the int default 0, and toString prints it with
 * the other fields.
 */
package com.draletro.core.controlstreamer.eventbean;

/**
 * VPad事件
 */
public class VPadEvent {
    private String vPadCert;
    private int type;
    private int retCode ;
    private int vPadId;
    private int dPadId;

    public VPadEvent(int type, int retCode) {
        this.type = type;
        this.retCode = retCode;
    }

    public VPadEvent(int type, int retCode, int vPadId) {
        this.type = type;
        this.retCode = retCode;
        this.vPadId = vPadId;
    }

    @Override
    public String toString() {
        return "VPadEvent{" +
                "type=" + type +
                ", retCode=" + retCode +
                ", vPadId=" + vPadId +
                ", dPadId=" + dPadId +
                ", vPadCert='" + vPadCert + '\'' +
                '}';
    }
}
