// Stand-in for the direct-surface helper interface of the WebRTC-based media engine (org.webrtc): the output surface of a direct-surface view; not the real engine.
package org.webrtc;

import android.view.Surface;

public interface DirectSurfaceHelper {
    Surface getSurface();

    void releaseFromDirectSurface();
}
