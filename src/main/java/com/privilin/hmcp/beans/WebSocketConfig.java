package com.privilin.hmcp.beans;

public class WebSocketConfig {
    public int instancePingPongCost;
    public int ping2Interval;

    public int getInstancePingPongCost() {
        return instancePingPongCost;
    }

    public int getPing2Interval() {
        return ping2Interval;
    }

    public void setInstancePingPongCost(int value) {
        this.instancePingPongCost = value;
    }

    public void setPing2Interval(int value) {
        this.ping2Interval = value;
    }
}
