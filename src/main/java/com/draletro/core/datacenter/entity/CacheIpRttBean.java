package com.draletro.core.datacenter.entity;

/**
 * One dial result kept on disk: when and from which client address an area's RTT was measured.
 */
public class CacheIpRttBean {

    /**
     * Public fields with no getters, so the stored form is exactly these names.
     */
    public long ts;
    public String ip;
    public String isp;
    public String country;
    public String province;
    public String city;
    public int area_type;
    public int idc;
    public int rtt_95;

    public CacheIpRttBean(long ts, DialPointEntity.BodyBean.ClientInfo clientInfo, int areaType, int idc, int rtt95) {
        this.ts = ts;
        // Without client info the address fields stay null, while time, area and RTT are still
        // kept.
        if (clientInfo != null) {
            this.ip = clientInfo.getIpAddress();
            this.isp = clientInfo.getIsp();
            this.country = clientInfo.getCountry();
            this.province = clientInfo.getProvince();
            this.city = clientInfo.getCity();
        }
        this.area_type = areaType;
        this.idc = idc;
        this.rtt_95 = rtt95;
    }
}
