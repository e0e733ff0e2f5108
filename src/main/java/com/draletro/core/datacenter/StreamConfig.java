/*
 * Holds stream encoding and audio parameters that only the nested Builder can set, since the
 * constructor is private and the class exposes only getters.
 */
package com.draletro.core.datacenter;

public class StreamConfig {
    private int gopSize;
    private boolean lowLatency;
    private int audioConfig;
    private int videoCodec;
    private int bitrateKbps;
    private int audioBufferSize = 1024;
    private int channelCount = 2;
    private boolean enableAudio = true;
    private boolean enableRecord = false;
    private int audioChannels = 2;

    /**
     * audioChannels and audioCodecFlag are set only by setAudioConfig and have no getter.
     * getChannelCount returns the separate channelCount field instead.
     */
    private int audioCodecFlag = 3;
    private StreamConfig() {}

    public int getAudioConfig() {
        return audioConfig;
    }


    public int getVideoCodec() {
        return videoCodec;
    }

    public int getBitrateKbps() {
        return bitrateKbps;
    }

    public int getAudioBufferSize() {
        return audioBufferSize;
    }

    public int getChannelCount() {
        return channelCount;
    }


    public static class Builder {
        /**
         * The Builder owns one StreamConfig from the start, and build returns that same object.
         * Setter calls made after build change a config already handed out, and every build on one
         * Builder returns the same instance.
         */
        private StreamConfig config = new StreamConfig();
        public Builder setGopSize(int gopSize) {
            config.gopSize = gopSize;
            return this;
        }
        public Builder setLowLatency(boolean lowLatency) {
            config.lowLatency = lowLatency;
            return this;
        }
        // 0 selects stereo, 1 selects 5.1 surround
        public Builder setAudioConfig(int audioConfig) {
            // An out-of-range value throws before any field changes. For example, 1 sets 6
            // channels with flag 252 and stores audioConfig 1, while 2 throws
            // IllegalArgumentException and leaves the previous choice in place.
            if (audioConfig == 0) {
                config.audioChannels = 2;
                config.audioCodecFlag = 3;
            } else if (audioConfig == 1 ) {
                config.audioChannels = 6;
                config.audioCodecFlag = 252;
            } else {
                throw new IllegalArgumentException("Invalid audio configuration");
            }
            config.audioConfig = audioConfig;
            return this;

        }
        public Builder setEnableAudio(boolean enableAudio) {
            config.enableAudio = enableAudio;
            return this;
        }
        public Builder setVideoCodec(int videoCodec) {
            config.videoCodec = videoCodec;
            return this;
        }
        public Builder setBitrateKbps(int bitrateKbps) {
            config.bitrateKbps = bitrateKbps;
            return this;
        }
        public Builder setAudioBufferSize(int audioBufferSize) {
            config.audioBufferSize = audioBufferSize;
            return this;
        }
        public Builder setChannelCount(int channelCount) {
            config.channelCount = channelCount;
            return this;
        }
        public StreamConfig build() {
            return config;
        }

    }
}
