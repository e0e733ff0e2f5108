/*
 * Supplies the render view, the orientation switch target layout, the screen orientation and
 * rotation support, and receives mouse rotation being switched on or off.
 */
package com.privilin.hmcp.listeners;

import android.widget.FrameLayout;

import com.privilin.hmcp.enums.ScreenOrientation;

public interface TvModelListener {

    IRenderViewBase onGetRenderView();

    FrameLayout onGetSwitchOrientationTargetView();

    ScreenOrientation onScreenOrientation();

    boolean isSupportRotate();

    void onMouseRotate(boolean active);

}
