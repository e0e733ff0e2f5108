package com.privilin.hmcp.business.display;

/**
 * Implemented by code that must react when the screen rotation changes.
 */
public interface HmScreenOrientationListener {

    /**
     * @param rotation one of Surface.ROTATION_0/90/180/270
     */
    void onScreenOrientationChanged(int rotation);
}
