/*
 * Forwards each decoded frame, with its decode time, qp and slice flag, unchanged to Endpoint's
 * native handler, together with the endpoint handle given at construction.
 */
package io.welvilio;

public class VideoDecoderCallback implements VideoDecoder.Callback {

    private final long nativeAndroidEndpoint;

    @Override
    public void onDecodedFrame(VideoFrame frame, Integer decodeTimeMs, Integer qp, boolean isSlice) {
        Endpoint.nativeOnDecodedFrame(nativeAndroidEndpoint, frame, decodeTimeMs, qp, isSlice);
    }

    public VideoDecoderCallback(long nativeAndroidEndpoint) {
        this.nativeAndroidEndpoint = nativeAndroidEndpoint;
    }
}
