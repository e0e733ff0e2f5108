package com.privilin.hmcp.listeners;

import android.view.View;

/**
 * What every render view offers: itself as a View, and the mapping of a raw touch point to
 * stream coordinates in each orientation.
 */
public interface IRenderViewBase {
    View getView();

    float getLandscapeX(int rawX, int rawY);

    float getLandscapeY(int rawX, int rawY);

    /**
     * Portait is spelled as declared; an implementation must use the same name to override it.
     */
    float getPortaitX(int rawX, int rawY);

    float getPortaitY(int rawX, int rawY);
}
