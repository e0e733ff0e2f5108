// Stand-in for the engine-to-app event bridge of the WebRTC-based media engine (org.webrtc): drops the events; not the real engine.
package org.webrtc;

public class HmAndroidCallbackDirectly {
    public static void hmRecordCountlyEvent(int eventId, String message) {
    }
}
