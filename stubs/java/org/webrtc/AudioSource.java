// Stand-in for the audio source of the WebRTC-based media engine (org.webrtc): no audio; not the real engine.
package org.webrtc;

public class AudioSource {
}
