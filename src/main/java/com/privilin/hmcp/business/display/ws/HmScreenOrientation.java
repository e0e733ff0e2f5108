package com.privilin.hmcp.business.display.ws;

/**
 * Orientation message payload, holding the orientation and rotation values.
 */
public class HmScreenOrientation {
    public int orientation;
    public int rotation;

    public HmScreenOrientation(int orientation, int rotation) {
        this.orientation = orientation;
        this.rotation = rotation;
    }
}
