// Stand-in for the VRtc engine's endpoint callback interface; not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public interface EndpointObserver {
    void onConnected(String remotePeer);

    void onDisconnected(String remotePeer);

    void onError(String remotePeer, int errorno, String error);

    void onStatsReady(String remotePeer, String jsonStats, Stats stats);

    void onDataOpened(String remotePeer, String label);

    void onDataClosed(String remotePeer, String label);

    void onLocalDescription(String remotePeer, String type, String sdp);

    void onIceCandidate(String remotePeer, String sdpMid, int sdpMLineIndex, String sdp);

    void onDataMessage(String endpointId, String label, ByteBuffer byteBuffer, boolean binary);

    void onRtcTraceEvent(String eventType, String eventCode, String eventDesc);

    void onSocketAllocated(String url, int fd);

    VideoCodecStatus onVideoDecodeInit(String endpointId, VideoDecoderSettings settings, VideoCodecInfo codecInfo,
                                       VideoDecoderCallback callback);

    VideoCodecStatus onVideoDecodeRelease(String endpointId);

    VideoCodecStatus onVideoDecodeFrame(String endpointId, EncodedImage encodedImage);
}
