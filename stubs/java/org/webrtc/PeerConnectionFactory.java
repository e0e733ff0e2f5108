// Stand-in for the peer connection factory of the WebRTC-based media engine (org.webrtc): creates the plain stand-in objects, its
// peer connections with its audio device module; not the real engine.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class Options {
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDevice;

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDevice) {
            this.audioDevice = audioDevice;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(audioDevice);
        }
    }

    private final AudioDeviceModule audioDevice;

    private PeerConnectionFactory(AudioDeviceModule audioDevice) {
        this.audioDevice = audioDevice;
    }

    public static void initialize(Context context) {
        ContextUtils.initialize(context);
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(configuration, observer, audioDevice);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // Ignores id and source; WebRTC's track carries that id and the source's audio.
        return new AudioTrack();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack();
    }

    public void dispose() {
    }
}
