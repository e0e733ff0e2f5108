/*
 * Plain holder for device data: createDeviceInfo fills the Build fields, getDeviceInfoJson adds
 * screen and network values, and Gson writes each public field under its own name as a JSON key.
 */
package com.draletro.play.deviceInfo;

/**
 * @className: DeviceInfoEntity
 * @description: 存放设备信息
 */
public class DeviceInfoEntity {
    public String board;
    public String brand;
    public String cpu;
    public String hardware;
    public String model;
    public String produt;
    public String network;
    public float screen_size;
    public String manufacturer;// 厂商
    public String sdk;
    public int resolution_width;
    public int resolution_height;
    public String resolution;
    public String os_version;
    public String gpu_render;
    public String gpu_manufacturer;
}
