// Stand-in for the audio track of the WebRTC-based media engine (org.webrtc): no audio; not the real engine.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack() {
        super("audio");
    }
}
