// Stand-in for the video track of the WebRTC-based media engine (org.webrtc): keeps its sinks; a remote track
// delivers one plain frame (a 1280x720 buffer without pixels) to them once its peer connection is connected; not the real engine.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public VideoTrack() {
        super("video");
    }

    /**
     * A null sink is stored here; org.webrtc's addSink throws instead.
     */
    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    void deliverFrame() {
        VideoFrame frame = new VideoFrame(new VideoFrame.Buffer() {
            @Override
            public int getWidth() {
                return 1280;
            }

            @Override
            public int getHeight() {
                return 720;
            }

            @Override
            public void release() {
            }
        }, 0, System.nanoTime());
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
