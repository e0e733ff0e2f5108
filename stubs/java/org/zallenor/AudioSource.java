// Stand-in for the audio source of the WebRTC-based media engine (org.zallenor): no audio; not the real engine.
package org.zallenor;

public class AudioSource {
}
