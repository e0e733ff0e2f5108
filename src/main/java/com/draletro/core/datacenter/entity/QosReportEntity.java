package com.draletro.core.datacenter.entity;

/**
 * One period of the stream-quality (QoS) report, serialized with Gson.
 */
public class QosReportEntity {

    public long period;
    public long countL0;
    public long countL1;
    public long countL2;
    public long countL3;
    public long laggedTotalTime;
    public long maxLaggedTime;
    public double aveLaggedTime;
    public double lossRate;
    public double rtt;
    /**
     * With Gson's default naming the JSON keys are these field names as spelled, capitals
     * included.
     */
    public double RTBitrateKbps;
    public double decodeLatency;
    public long RTFps;
    public int bitrateLevel;
    public int streamWidth;
    public int streamHeight;
    public String publicIp;
    public String brand;
    public String model;
    /**
     * Declared as Object, so Gson writes whatever runtime value is assigned here in that value's
     * own shape.
     */
    public Object netType;
    public String codec;
    public int lsVersion;
}
