/*
 * Describes a controller in one slot: whether it is connected and its device info. It also writes
 * that state out as a JSON string.
 */
package com.privilin.hmcp.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceState {

    public static final String JOYSTICK_XBOX = "XBOX";

    //todo 是否需要修改实现逻辑，确定下ps
    public static final String JOYSTICK_XBOX_VIRTUAL = "PS";  //手机虚拟手柄
    public static final String JOYSTICK_PS = "PS";

    /**
     * Named values for the connect flag passed to the constructor and to setConnect.
     */
    public static final boolean STATE_CONNECT = true;
    public static final boolean STATE_DISCONNECT = false;

    private boolean connect;

    private int slot;

    private String deviceInfo;

    public DeviceState(int slot, boolean connect, String deviceInfo) {
        this.slot = slot;
        this.connect = connect;
        this.deviceInfo = deviceInfo;
    }

    public boolean getConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("connect", connect);
            jsonObject.put("slot", slot);
            // With the org.json JSONObject, putting a null deviceInfo removes the key, so the
            // output then has only connect and slot; a JSONException is swallowed and whatever was
            // put so far is still returned.
            jsonObject.put("deviceInfo", deviceInfo);
        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "SceneDevice{" +
                ", connect=" + connect +
                ", slot='" + slot + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                '}';
    }
}
