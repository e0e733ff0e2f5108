// Stand-in for the VRtc engine's encoder interface (WebRTC-style VideoEncoder); not the real engine.
package io.welvilio;

public interface VideoEncoder {
    class Settings {
        public final int numberOfCores;
        public final int width;
        public final int height;
        public final int startBitrate;
        public final int maxFramerate;
        public final int numberOfSimulcastStreams;
        public final boolean automaticResizeOn;
        public final Object capabilities;

        public Settings(int numberOfCores, int width, int height, int startBitrate, int maxFramerate,
                        int numberOfSimulcastStreams, boolean automaticResizeOn, Object capabilities) {
            this.numberOfCores = numberOfCores;
            this.width = width;
            this.height = height;
            this.startBitrate = startBitrate;
            this.maxFramerate = maxFramerate;
            this.numberOfSimulcastStreams = numberOfSimulcastStreams;
            this.automaticResizeOn = automaticResizeOn;
            this.capabilities = capabilities;
        }
    }

    class EncodeInfo {
        public final EncodedImage.FrameType[] frameTypes;

        public EncodeInfo(EncodedImage.FrameType[] frameTypes) {
            this.frameTypes = frameTypes;
        }
    }

    class CodecSpecificInfo {
    }

    class BitrateAllocation {
        public final int[][] bitratesBbs;

        public BitrateAllocation(int[][] bitratesBbs) {
            this.bitratesBbs = bitratesBbs;
        }
    }

    class ScalingSettings {
        public static final ScalingSettings OFF = new ScalingSettings();
    }

    interface Callback {
        void onEncodedFrame(EncodedImage frame, CodecSpecificInfo info);
    }

    VideoCodecStatus initEncode(Settings settings, Callback encodeCallback);

    VideoCodecStatus release();

    VideoCodecStatus encode(VideoFrame frame, EncodeInfo info);

    VideoCodecStatus setRateAllocation(BitrateAllocation allocation, int framerate);

    ScalingSettings getScalingSettings();

    String getImplementationName();
}
