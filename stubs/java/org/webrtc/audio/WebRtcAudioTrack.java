// Stand-in for the audio playout track of the WebRTC-based media engine (org.webrtc): the speaker mute flag; not the real engine.
package org.webrtc.audio;

public class WebRtcAudioTrack {
    private static volatile boolean speakerMute;

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }
}
