/*
 * Reports decode activity to the engine instead of decoding anything. Init posts the stream size
 * and codec type through VRtcContext. Each frame is described in a JSON receive-frame event, then
 * first-frame events are sent, then a frame post whose status becomes the result. Pause, resume
 * and release do no work.
 */
package io.welvilio.videodecode;

import io.welvilio.EncodedImage;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecMimeType;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDecoderAdapter implements DecodeAdapter {

    @Override
    public VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo,
                                              VideoDecoder.Callback callback) {
        // valueOf needs the codec name to match a VideoCodecMimeType constant exactly, otherwise
        // it throws IllegalArgumentException out of this method.
        VideoCodecMimeType videoCodecMimeType = VideoCodecMimeType.valueOf(codecInfo.getName());
        VRtcContext.postDecodeInitEvent(settings.width, settings.height, videoCodecMimeType);
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage) {
        try {
            JSONObject obj = new JSONObject();
            // remaining() counts the bytes between the buffer's position and its limit, and
            // nothing here moves the position before the frame is posted.
            obj.put("size", inputImage.buffer.remaining());
            obj.put("actualWidth", inputImage.encodedWidth);
            obj.put("actualHeight", inputImage.encodedHeight);
            obj.put("revNs", System.nanoTime());
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both first-frame events are sent on every call, not only the first, each with 0 as its
        // argument.
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, 0);
        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_FIRST_FRAME, 0);
        // The frame type is sent as its enum ordinal, so reordering that enum changes the numbers
        // sent. A null status from the post falls back to OK.
        VideoCodecStatus postResult = VRtcContext.postDecodeFrameEvent(inputImage.buffer, inputImage.encodedWidth, inputImage.encodedHeight
                , inputImage.frameType.ordinal());
        if (postResult != null) {
            return postResult;
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus onVideoDecodeRelease(String name) {
        return VideoCodecStatus.OK;
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }
}
