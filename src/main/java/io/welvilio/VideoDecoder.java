/*
 * Defines the contract for a video decoder. initDecode takes VideoDecoderSettings and a Callback;
 * decode is then fed EncodedImage frames with a DecodeInfo. Decoded VideoFrames come back through
 * the Callback with decode time, qp and a slice flag. A separate Event listener receives EventType
 * notifications, each with a fixed description string and an untyped info payload.
 */
package io.welvilio;

public interface VideoDecoder {
    public enum EventType {
        EVENT_TYPE_RECEIVE_FIRST_FRAME("接收到第一帧"),
        EVENT_TYPE_CODEC_CREATE("RTC创建解码器"),
        EVENT_TYPE_RECEIVE_FRAME("RTC收到帧"),//rtc收到的是帧
        EVENT_TYPE_RECEIVE_VIDEO_OP_DELAY("RTC收到操控延迟数据"),
        EVENT_TYPE_RENDER_FIRST_FRAME("RTC渲染第一帧"),
        EVENT_TYPE_RENDER_D_FRAME("D_RTC渲染真");

        private final String description;

        EventType(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    public interface Event{
        void onDecodedEvent(EventType type, Object info);
    }

    /**
     * As a member class of an interface, DecodeInfo is implicitly public and static, so it is
     * built without a decoder instance; both fields are final and fixed at construction.
     */
    public class DecodeInfo{
        public DecodeInfo(boolean isMissingFrames, long renderTimeMs){
            this.isMissingFrames=isMissingFrames;
            this.renderTimeMs = renderTimeMs;
        }
        public final boolean isMissingFrames;
        public final long renderTimeMs;
    }

    /** Receives decoded frames. */
    public interface Callback {
        void onDecodedFrame(VideoFrame frame, Integer decodeTimeMs, Integer qp, boolean isSlice);
    }

    public abstract VideoCodecStatus initDecode(VideoDecoderSettings settings, Callback decodeCallback);

    public abstract VideoCodecStatus release();

    public abstract VideoCodecStatus decode(EncodedImage frame, DecodeInfo info);

    /** Returns a descriptive name for the implementation. */
    public abstract String getImplementationName();

    /**
     * Returns 0 unless an implementation overrides it, so callers get a zero handle from decoders
     * that do not.
     */
    public default long createNativeVideoDecoder() {
        return 0;
    }

    public abstract void pause();

    public abstract void startRender();
}
