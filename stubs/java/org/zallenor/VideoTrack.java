// Stand-in for the video track of the WebRTC-based media engine (org.zallenor): keeps its sinks, delivers no frames; not the real engine.
package org.zallenor;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new ArrayList<>();

    public VideoTrack() {
        super("video");
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }
}
