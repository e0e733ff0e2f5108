// Stand-in for the audio track of the WebRTC-based media engine (org.zallenor): no audio; not the real engine.
package org.zallenor;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack() {
        super("audio");
    }
}
