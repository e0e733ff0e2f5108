// Stand-in for the engine-to-app event bridge of the WebRTC-based media engine (org.zallenor): drops the events; not the real engine.
package org.zallenor;

public class HmAndroidCallbackDirectly {
    public static void hmRecordCountlyEvent(int eventId, String message) {
    }
}
