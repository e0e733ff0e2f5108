/*
 * Carries the parameters for a control session as public fields, with a toString for logging.
 */
package com.privilin.hmcp.beans;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ControlParameters implements IParameter {
    public String masterId;
    public String followCid;
    public String pin;
    public int imeType;
    public List<String> streamingTypes;
    public String clientISP;
    public String clientProvince;
    public String clientCity;
    public String routingIp;
    public String ext;
    /**
     * A Boolean so that null can mean not set, distinct from true and false.
     */
    public Boolean enlargeBitRate = null;
    public int streamingMode;
    /**
     * Filled when the object is created, from the device's default time zone, using its short
     * standard-time name in US English. For example, America/Los_Angeles gives "PST" even in
     * summer, and a later change of the default zone does not update it.
     */
    public String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    public String viewFrameRate;

    @Override
    public String toString() {
        return "ControlParameters{" + "masterId='" + masterId + '\''
                + "followCid='" + followCid + '\''
                + ", pin='" + pin + '\''
                + ", imeType=" + imeType + ", streamingTypes=" + streamingTypes + ", clientISP='"
                + clientISP + '\'' + ", clientProvince='" + clientProvince + '\''
                + ", clientCity='" + clientCity
                + '\'' + ", routingIp='" + routingIp + '\'' + ", ext='" + ext + '\''
                + ", enlargeBitRate="
                + enlargeBitRate + ", timeZone='" + timeZone + '\''
                + ", viewFrameRate='" + viewFrameRate + '\''
                + '}';
    }
}
