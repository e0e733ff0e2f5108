// Stand-in for the Camera1 enumerator of the WebRTC-based media engine (org.webrtc): finds no cameras; not the real engine.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[0];
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return false;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Returns null in this stub, unlike WebRTC's Camera1Enumerator, which builds a capturer
        // for the named camera.
        return null;
    }
}
