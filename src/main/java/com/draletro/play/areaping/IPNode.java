package com.draletro.play.areaping;

/**
 * One RTT probe target: its WebSocket URL plus the carrier, idc and area it belongs to.
 */
public class IPNode {
    /**
     * All fields are final and set only in the constructor.
     */
    private final String url;
    private final String isp;
    private final int idc;
    private final int areaType;

    public IPNode(String url, String isp, int idc, int areaType) {
        this.url = url;
        this.isp = isp;
        this.idc = idc;
        this.areaType = areaType;
    }

    public String getUrl() {
        return url;
    }

    public String getIsp() {
        return isp;
    }

    public int getIdc() {
        return idc;
    }

    public int getAreaType() {
        return areaType;
    }
}
