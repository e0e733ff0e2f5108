/*
 * Serializable record that ties an input device's vendor id to its KeyEvent device id and the
 * server-configured index. equals and hashCode compare all three fields with null-safe checks, so
 * two records match only when vendorId, inputDeviceId and deviceIndex are each equal or each null
 * on both sides.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;
import java.util.Objects;

public class InputDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    String vendorId; // 设备唯一标识
    /**
     * 对应KeyEvent.getDeviceId(),发送给实例的deviceId等于这个字段
     */
    Integer inputDeviceId;
    /**
     * 数组中的值，根据服务端配置的index为准
     */
    Integer deviceIndex;

    public Integer getInputDeviceId() {
        return inputDeviceId;
    }

    public void setInputDeviceId(Integer inputDeviceId) {
        this.inputDeviceId = inputDeviceId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public Integer getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(Integer deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InputDeviceInfo that = (InputDeviceInfo) o;
        return Objects.equals(vendorId, that.vendorId) &&
                Objects.equals(inputDeviceId, that.inputDeviceId) &&
                Objects.equals(deviceIndex, that.deviceIndex);
    }

    /**
     * Uses the same three mutable fields as equals; changing one while the object sits in a
     * hash-based set or map leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(vendorId, inputDeviceId, deviceIndex);
    }

    @Override
    public String toString() {
        return "InputDeviceInfo{" +
                "vendorId='" + vendorId + '\'' +
                ", inputDeviceId=" + inputDeviceId +
                ", deviceIndex=" + deviceIndex +
                '}';
    }
}
