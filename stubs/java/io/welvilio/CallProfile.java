// Stand-in for the VRtc engine's call profile (session media options handed to the native
// endpoint); not the real engine.
package io.welvilio;

public class CallProfile {
    public static final int AUDIO_CODEC_TYPE_OPUS = 1;
    public static final int VIDEO_CODEC_TYPE_H264 = 1;
    public static final int VIDEO_CODEC_TYPE_H265 = 2;
    public static final int VIDEO_CODEC_TYPE_AV1 = 3;

    private final int videoCodecType;

    private CallProfile(Builder builder) {
        this.videoCodecType = builder.videoCodecType;
    }

    public static class Builder {
        private int videoCodecType = VIDEO_CODEC_TYPE_H264;

        public Builder setStatsEnable(boolean enable, int intervalMs) {
            return this;
        }

        public Builder setUsingStreameBufferContrroler(boolean enable) {
            return this;
        }

        public Builder setDataEnable(boolean enable) {
            return this;
        }

        public Builder setDataLabel(String label) {
            return this;
        }

        public Builder setAudioEnable(boolean enable) {
            return this;
        }

        public Builder setAudioSendEnable(boolean enable) {
            return this;
        }

        public Builder setAudioRecvEnable(boolean enable) {
            return this;
        }

        public Builder setAudioCaptureSupport(boolean support) {
            return this;
        }

        public Builder setAudioCodecType(int type) {
            return this;
        }

        public Builder setAudioOptions(boolean aec, boolean agc, boolean ns, boolean highPass, boolean typing) {
            return this;
        }

        public Builder setVideoEnable(boolean enable) {
            return this;
        }

        public Builder setVideoSendEnable(boolean enable) {
            return this;
        }

        public Builder setVideoSendEncoded(boolean encoded) {
            return this;
        }

        public Builder setVideoRecvEnable(boolean enable) {
            return this;
        }

        public Builder setVideoRecvEncoded(boolean encoded) {
            return this;
        }

        public Builder setVideoCaptureSupport(boolean support) {
            return this;
        }

        public Builder setVideoPrerendererSmoothing(boolean smoothing) {
            return this;
        }

        public Builder setVideoCodecType(int type) {
            videoCodecType = type;
            return this;
        }

        public Builder setVideoLocalSink(VideoSink sink) {
            return this;
        }

        public Builder setVideoRemoteSink(VideoSink sink) {
            return this;
        }

        public Builder setVideoScreencastEnable(boolean enable) {
            return this;
        }

        public Builder setDisableEncryption(boolean disable) {
            return this;
        }

        public Builder setMediaSync(boolean sync) {
            return this;
        }

        public Builder setVideoLimitBitrate(int maxBitrate, int minBitrate, int startBitrate) {
            return this;
        }

        public Builder setRendererDelayMs(int delayMs) {
            return this;
        }

        public CallProfile build() {
            return new CallProfile(this);
        }
    }
}
