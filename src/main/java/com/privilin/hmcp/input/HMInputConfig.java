/*
 * Serializable holder for message-channel settings: address, ping interval, heartbeat timeout,
 * connect timeout, maximum heartbeat timeouts and the ping/pong table read by HMInput. Setters
 * swap non-positive numbers or empty text for the class defaults. The connect timeout setter takes
 * seconds and stores milliseconds.
 */
package com.privilin.hmcp.input;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * ClassName: HMInputConfig
 * Description:
 * 消息通道相关配置
 */
public class HMInputConfig implements Serializable {
    /**
     * Fixed version so that serialized instances stay compatible while the fields do not change.
     */
    private static final long serialVersionUID = 0x1L;

    /**
     * 默认消息通道连接超时时间 s
     */
    public static final int DEFAULT_INPUT_CONNECT_TIMEOUT_SEC = 6;
    /**
     * 默认和服务端发送ping的间隔
     */
    public static final int PING_INTERVAL = 10;
    /**
     * 默认ref连接心跳发送超时最大次数
     */
    public static final int PING_TIME_OUT_COUNT_MAX = 3;

    /**
     * 消息通道注册地址
     */
    public String addressUrl;
    /**
     * 和服务端发送ping的间隔
     */
    public int inputPingInternal = PING_INTERVAL;
    /**
     * 心跳的超时时间
     */
    public int pingpongTimeout = PING_INTERVAL;
    /**
     * 连接超时时间 ms
     */
    public int connectTimeoutMS = DEFAULT_INPUT_CONNECT_TIMEOUT_SEC * 1000;
    /**
     * ref连接心跳发送超时最大次数
     */
    public int inputPingTimeoutCountMax = PING_TIME_OUT_COUNT_MAX;
    /**
     * 发送ping到ping pong时延的对应表
     * 比如20,10;10,20;0,60
     */
    public String pingpongConfig = "20,10;10,20;0,60";

    /**
     * 获取消息通道url
     * @return
     */
    public String getAddressUrl() {
        return addressUrl;
    }

    /**
     * 设置消息通道url
     * @param addressUrl
     */
    public void setAddressUrl(String addressUrl) {
        this.addressUrl = addressUrl;
    }

    /**
     * 获取消息通道的连接超时时间
     * @return
     */
    public int getConnectTimeoutMS() {
        // Value in milliseconds, unlike the seconds the setter accepts.
        return connectTimeoutMS;
    }

    /**
     * 设置消息通道的连接超时时间
     * @param connectTimeout
     */
    public void setConnectTimeoutMS(int connectTimeout) {
        // Non-positive input becomes 6 s before conversion, so 0 stores 6000 and 3 stores 3000.
        if (connectTimeout <= 0) {
            connectTimeout = DEFAULT_INPUT_CONNECT_TIMEOUT_SEC;
        }
        this.connectTimeoutMS = connectTimeout * 1000;
    }

    /**
     * 获取消息通道心跳最大超时次数
     * @return
     */
    public int getInputPingTimeoutCountMax() {
        return inputPingTimeoutCountMax;
    }

    /**
     * 设置消息通道心跳最大超时次数
     * @param inputPingTimeoutCountMax
     */
    public void setInputPingTimeoutCountMax(int inputPingTimeoutCountMax) {
        // Zero or negative counts fall back to 3.
        this.inputPingTimeoutCountMax = inputPingTimeoutCountMax<=0?PING_TIME_OUT_COUNT_MAX:inputPingTimeoutCountMax;
    }

    /**
     * 获取发送ping到ping pong时延的对应表
     * @return
     */
    public String getPingpongConfig() {
        return pingpongConfig;
    }

    /**
     * 设置发送ping到ping pong时延的对应表
     * 比如20,10;10,20;0,60
     * @param pingpongConfig
     */
    public void setPingpongConfig(String pingpongConfig) {
        // Null or empty text restores the default table.
        this.pingpongConfig = (TextUtils.isEmpty(pingpongConfig) == true) ? "20,10;10,20;0,60" : pingpongConfig;
    }

    /**
     * 获取ping 的发送间隔
     * @return
     */
    public int getInputPingInternal() {
        return inputPingInternal;
    }

    /**
     * 设置ping 的发送间隔
     * @param inputPingInternal
     */
    public void setInputPingInternal(int inputPingInternal) {
        // Non-positive values fall back to 10.
        this.inputPingInternal = (inputPingInternal<=0?PING_INTERVAL:inputPingInternal);
    }

    /**
     * 获取心跳的超时时间
     * @return
     */
    public int getPingpongTimeout() {
        return pingpongTimeout;
    }

    /**
     * 设置心跳的超时时间
     * @param pingpongTimeout
     */
    public void setPingpongTimeout(int pingpongTimeout) {
        // Non-positive values fall back to 10, the same default as the ping interval.
        this.pingpongTimeout = (pingpongTimeout) <=0?PING_INTERVAL:pingpongTimeout;

    }

    @Override
    public String toString() {
        // Labels inputPingInternal as pingpongInternal and connectTimeoutMS as connectTimeout; the
        // value shown is in milliseconds.
        return "HMInputConfig{" +
                "addressUrl='" + addressUrl + '\'' +
                ", pingpongInternal=" + inputPingInternal +
                ", pingpongTimeout=" + pingpongTimeout +
                ", connectTimeout=" + connectTimeoutMS +
                ", inputPingTimeoutCountMax=" + inputPingTimeoutCountMax +
                ", pingpongConfig=" + pingpongConfig +
                '}';
    }
}
