// Stand-in for the stats observer of the WebRTC-based media engine (org.zallenor): legacy stats results; not the real engine.
package org.zallenor;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
