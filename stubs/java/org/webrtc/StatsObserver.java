// Stand-in for the stats observer of the WebRTC-based media engine (org.webrtc): legacy stats results; not the real engine.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
