// Stand-in for the SDK's MediaCodec video decoder/renderer (a renamed moonlight decoder renderer) that
// the moonlight and WebSocket AV players hand their decode units to: what it answers about the
// device (decoder found, hardware H.264, HEVC Main10 HDR10, 50 Hz) comes from MediaCodecList through
// VideoCapabilityUtil; the units are not decoded or drawn: the first one is reported as received
// and, once rendering on a surface, as the first decoded frame. Not the real engine.
package com.draletro.play.binding.video;

import android.media.MediaCodecInfo;
import android.util.Range;
import android.view.SurfaceHolder;

import com.limelight.lightstream.av.video.VideoRenderer;

public class VideoDecoderManager implements VideoRenderer {
    /** getDecoderState: no decoder for the stream, a hardware one, a software one only. */
    public static final int DECODER_NONE = 0;
    public static final int DECODER_HARDWARE = 1;
    public static final int DECODER_SOFTWARE = 2;

    private VideoEventListener eventListener;
    private VideoCallback videoCallback;
    private SurfaceHolder surfaceHolder;
    private MediaCodecInfo decoder;
    private int decoderState = DECODER_NONE;
    private volatile boolean rendering;
    private volatile boolean frameReceived;
    private volatile boolean frameRendered;

    public static void preCreate(String decoderName) {
    }

    /** Picks the AVC decoder from MediaCodecList; false when the device has none. */
    public boolean prepare(PlayParams params, int flags, boolean metered) {
        decoder = VideoCapabilityUtil.findDecoder("video/avc", -1, true, false);
        decoderState = decoder != null ? DECODER_HARDWARE : DECODER_NONE;
        if (decoder == null) {
            decoder = VideoCapabilityUtil.findDecoder("video/avc", -1, false, false);
            decoderState = decoder != null ? DECODER_SOFTWARE : DECODER_NONE;
        }
        return decoder != null;
    }

    public boolean supportsHevcMain10Hdr10() {
        return VideoCapabilityUtil.findDecoder("video/hevc",
                MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10, true, false) != null;
    }

    public boolean supportsHardwareH264() {
        return VideoCapabilityUtil.findDecoder("video/avc", -1, true, false) != null;
    }

    /** Whether the chosen decoder takes 50 frames a second. */
    public boolean supports50HzRefresh() {
        if (decoder == null) {
            return false;
        }
        MediaCodecInfo.VideoCapabilities video = decoder.getCapabilitiesForType("video/avc").getVideoCapabilities();
        Range<Integer> rates = video == null ? null : video.getSupportedFrameRates();
        return rates != null && rates.contains(50);
    }

    public void applyLowRefreshRate() {
    }

    public int getDecoderState() {
        return decoderState;
    }

    public void setOrientation(int orientation) {
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setEventListener(VideoEventListener listener) {
        eventListener = listener;
    }

    public void setVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    public void startRender() {
        rendering = true;
        if (frameReceived) {
            reportRendered();
        }
    }

    public void stopRender() {
        rendering = false;
    }

    public void resetDecoder() {
        frameReceived = false;
        frameRendered = false;
    }

    public void switchDecoder(String reason, boolean software) {
        if (software) {
            MediaCodecInfo soft = VideoCapabilityUtil.findDecoder("video/avc", -1, false, false);
            if (soft != null) {
                decoder = soft;
            }
        }
    }

    public void release() {
        rendering = false;
        surfaceHolder = null;
    }

    @Override
    public int submitDecodeUnit(byte[] data, int length, int type, int frameNumber,
                                long receiveTimeMs, long enqueueTimeMs, long param1, long param2) {
        if (decoder == null) {
            return -1;
        }
        if (!frameReceived) {
            frameReceived = true;
            if (eventListener != null) {
                eventListener.onVideoEvent(VideoEventListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED);
            }
        }
        if (rendering) {
            reportRendered();
        }
        return 0;
    }

    private void reportRendered() {
        if (!frameRendered && surfaceHolder != null) {
            frameRendered = true;
            if (eventListener != null) {
                eventListener.onVideoEvent(VideoEventListener.VideoEvent.FIRST_VIDEO_FRAME_RENDERED);
            }
        }
    }
}
