// Stand-in for the camera enumerator interface of the WebRTC-based media engine (org.zallenor): device names and capturers; not the real engine.
package org.zallenor;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
