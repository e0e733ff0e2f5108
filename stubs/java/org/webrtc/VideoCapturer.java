// Stand-in for the video capturer interface of the WebRTC-based media engine (org.webrtc): the capture calls the camera manager makes; not the real engine.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();
}
