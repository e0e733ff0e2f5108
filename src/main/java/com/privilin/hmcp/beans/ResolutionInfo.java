package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * A picture quality the service offers: its id and display name, the resolution ("1920x1080"),
 * the bit rates and frame rate, and whether it is the default choice ("1").
 */
public class ResolutionInfo implements Serializable {
    public String id;
    public String name;
    public String resolution;
    public String bitRate;
    public String peakBitRate;
    public int frameRate;
    /**
     * A string, not a number; "1" marks the default.
     */
    public String defaultChoice;

    @Override
    public String toString() {
        return "ResolutionInfo{id='" + id + "', name='" + name + "', resolution='" + resolution + "', bitRate='"
                + bitRate + "', peakBitRate='" + peakBitRate + "', frameRate=" + frameRate + ", defaultChoice='"
                + defaultChoice + "'}";
    }
}
