package com.privilin.hmcp.beans;

/**
 * The device the SDK runs on: brand, model, OS version and screen.
 */
public class DeviceInfo {
    public String brand;
    public String model;
    public String osVersion;
    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public ScreenInfo screenInfo;

    public DeviceInfo(String brand, String model, String osVersion) {
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        // screenInfo is not printed.
        return "DeviceInfo{brand='" + brand + "', model='" + model + "', osVersion='" + osVersion + "'}";
    }

    public static class ScreenInfo {
        public String resolution;
    }
}
