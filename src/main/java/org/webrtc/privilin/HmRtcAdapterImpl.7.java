package org.webrtc.privilin;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.zallenor.IceCandidate;
import org.zallenor.Logging;
import org.zallenor.PeerConnection;
import org.zallenor.SessionDescription;
import org.zallenor.ShareStreamingManager;
import org.zallenor.SurfaceViewDsRenderer;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.TextureViewDsRenderer;
import org.zallenor.TextureViewRenderer;
import org.json.JSONObject;
import org.webrtc.privilin.audio.HmAudioManager;
import org.webrtc.privilin.camera.HmCameraManager;
import org.webrtc.privilin.camera.HmCameraSettings;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.util.ExceptionUtils;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack {
    private List<String> mAlreadyRecvRemoteCandidates = new ArrayList<>();
    private boolean mAlreadyRecvOfferSdp;
    private Object mStreamerCallbackLock = new Object();
    private HmStreamerCallback mStreamerCallback;
    private boolean isEnableViewSwitch;
    private boolean viewSwitchHappened;
    private int maxNetJitterMs;
    private int maxNetJitterCounts;
    private int actualNetJitterMs;
    private WeakReference<Context> mContextRef;

    @Override
    public void onWebSocketConnected(final List<PeerConnection.IceServer> iceServers) {
        // Every signalling event that dispatches work first checks that the weakly held Context is
        // still alive, and it bails out once the Context has been collected.
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onConnectedToRoom.");
            RtcCountlyUtil.recordEvent(12200, "Context is null when onConnectedToRoom");
            return;
        }

        // The PeerConnection is created on the worker thread. If posting fails, only an error is
        // logged and no connection is created.
        boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "creating PeerConnection by SignalV2");
                HmRtcAdapterImpl.this.createPeerConnectionInternal(iceServers);
            }
        });
        if (!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onWebSocketConnected.");
            RtcCountlyUtil.recordEvent(12200, "mMainHandler is null when onWebSocketConnected");
        }
    }

    @Override
    public void onWebSocketConnectStatus(String desc) {
        // Only a non-empty status description is recorded as an event. The UI dispatch below still
        // runs with an empty or null desc.
        if(!(TextUtils.isEmpty(desc))){
            RtcCountlyUtil.recordEvent(13643,desc);
        }
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelConnectStatus.");
            return;
        }

        processRunOnUiThread(30, desc, null);
    }

    @Override
    public void onWebSocketHandShakeSucceed() {
        Logging.d(TAG, "onWebSocketHandShakeSucceed.");
        RtcCountlyUtil.recordEvent(13641);
        processRunOnUiThread(31, null, null);
    }

    @Override
    public void onWebSocketDisconnected(int state) {
        RtcCountlyUtil.recordEvent(13642);
        postRunnableToUiThread(new Runnable() {
            @Override
            public void run() {
                // Callbacks to the streamer are always taken under mStreamerCallbackLock, so the
                // callback can be replaced or cleared from another thread without a race.
                synchronized (mStreamerCallbackLock) {
                    if (null != mStreamerCallback) {
                        mStreamerCallback.onSignalV2Disconnected();
                    }
                }
            }
        });
    }

    @Override
    public void onWebSocketRemoteDescription(final SessionDescription sdp) {
        RtcCountlyUtil.recordEvent(13222, sdp.description);
        RtcCountlyUtil.recordEvent(13595,"signalv2");
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onRemoteDescription.");
            RtcCountlyUtil.recordEvent(12200, "Context is null when onRemoteDescription");
            return;
        }

        final boolean result = postRunnableToThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first offer wins. Later offers are logged and dropped, but the UI-thread
                    // dispatch of event 3 below still runs for each one, because it sits outside
                    // this guard.
                    if (mAlreadyRecvOfferSdp) {
                        Logging.e(TAG, "Already set remote description.");
                        return;
                    }

                    // 收到 SignalV2 的 offer 后，先释放 SignalV1 客户端
                    if (null != appRtcClient) {
                        appRtcClient.preRelease();
                        appRtcClient.disconnectFromRoom();
                        appRtcClient = null;
                    }
                    peerConnectionClient.setRemoteDescription(sdp);
                    postRunnableToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mStreamerCallbackLock) {
                                if (null != mStreamerCallback) {
                                    mStreamerCallback.onSignalV2RecvOffer();
                                }
                            }
                        }
                    });
                    RtcCountlyUtil.recordEvent(13644);

                    // This flag is set only after setRemoteDescription succeeded. If that call
                    // throws, the flag stays false and a later offer is still accepted.
                    mAlreadyRecvOfferSdp = true;
                    // Remote candidates remembered before the offer are forgotten here, once the
                    // offer has been applied.
                    mAlreadyRecvRemoteCandidates.clear();
                }catch (Exception exception){
                    throwExceptionMsg("onRemoteDescription-->" + ExceptionUtils.toString(exception));
                }
            }
        });

        if (!result) {
            Logging.e(TAG, "Fatal error: mMainHandler is null when onWebSocketRemoteDescription.");
            RtcCountlyUtil.recordEvent(12200, "mMainHandler is null when onWebSocketRemoteDescription");
            return;
        }

        // This runs after the posting succeeded, but it does not wait for the posted runnable
        // itself to finish.
        processRunOnUiThread(3, sdp, null);
    }

    @Override
    public void onWebSocketRemoteIceCandidate(final IceCandidate candidate, String extra) {
        onRemoteIceCandidate(candidate);
    }

    @Override
    public void onWebSocketSendMessage(String msgType, JSONObject msgObj) {
        Context context = this.mContextRef == null ? null : this.mContextRef.get();
        if (context == null) {
            Logging.e(TAG, "Fatal error: context is null when onChannelSendMessage.");
            return;
        }

        reportSendMessage("", msgType, msgObj);

        Bundle eb = new Bundle();
        // An empty "to" marks a message sent over the SignalV2 WebSocket rather than to a specific
        // peer.
        eb.putString("to", "");
        eb.putString("type", msgType);
        processRunOnUiThread(9, msgObj, eb);
    }

    @Override
    public void onWebSocketRecvExtMessage(String streamId) {
        Logging.d(TAG, "onWebSocketRecvExtMessage: " + streamId);
    }

    @Override
    public void onWebSocketForceDisconnectRTC(final String streamId) {
        onDisconnected(streamId, peerConnectionClient);
    }

    /**
     * @notice 打开推流摄像头
     */
    public void startCameraCapture() {
        HmCameraManager.getInstance().startVideoSource();
    }

    /**
     * @notice 关闭推流摄像头
     */
    public void stopCameraCapture() {
        HmCameraManager.getInstance().stopVideoSource();
    }

    /**
     * @notice 打开语音输入
     */
    public void startAudioRecorder() {
        HmAudioManager.getInstance().startRecord();
    }

    /**
     * @notice 关闭语音输入
     */
    public void stopAudioRecorder() {
        HmAudioManager.getInstance().stopRecord();
    }

    /**
     * @notice 设置推流启动录制的摄像头参数
     * @param hdcs 摄像头参数
     */
    public void setCameraCaptureFormat(HmCameraSettings hdcs) {
        HmCameraManager.getInstance().setCameraCaptureFormat(hdcs);
    }

    /**
     * @notice 修改推流录制的摄像头参数
     * @param hdcs 摄像头参数
     */
    public void changeCameraCaptureFormat(HmCameraSettings hdcs) {
        HmCameraManager.getInstance().changeCameraCaptureFormat(hdcs);
    }

    /**
     * @notice 设置推流最大码率
     * @param bitrate 码率值(Kbps)
     */
    public void setCameraMaxBitrate(int bitrate) {
        // The second argument selects which limit is set: 1 for the maximum here, 0 for the
        // minimum in setCameraMinBitrate.
        HmCameraManager.getInstance().setVideoBitrate(bitrate, 1);
    }

    /**
     * @notice 设置推流最小码率
     * @param bitrate 码率值(Kbps)
     */
    public void setCameraMinBitrate(int bitrate) {
        HmCameraManager.getInstance().setVideoBitrate(bitrate, 0);
    }

    /**
     * Forces direct SurfaceView rendering on, turns off texture cloning on whichever renderer
     * exists, then shrinks the camera format and rescales the bitrate range to match. The bitrates
     * are set before the new capture format is applied.
     */
    private void overrideConfiguration() {
        if (!HmRtcGlobalConfig.rtcUseDirectSurfaceView) {
            Logging.d(TAG, "overrideConfiguration: rtcUseDirectSurfaceView forcedly value change from false to true.");
            HmRtcGlobalConfig.rtcUseDirectSurfaceView = true;
        }

        if (mSurfaceRenderer != null) {
            mSurfaceRenderer.setUseTextureCloningFlag(false);
            Logging.d(TAG, "overrideConfiguration: TextureCloningFlag of mSurfaceRenderer is set to false.");
        }

        if (mTextureRenderer != null) {
            mTextureRenderer.setUseTextureCloningFlag(false);
            Logging.d(TAG, "overrideConfiguration: TextureCloningFlag of mTextureRenderer is set to false.");
        }

        HmCameraSettings hmCameraSettings = HmCameraManager.getInstance().getHmCameraSettings();
        int width = hmCameraSettings.getWidth();
        int height = hmCameraSettings.getHeight();
        int frameRate = hmCameraSettings.getFrameRate();
        int minBitRate = HmCameraManager.getInstance().getMinBitrate();
        int maxBitRate = HmCameraManager.getInstance().getMaxBitrate();

        // Capture is capped at 640x480 and 30fps. Smaller source values are kept as they are, and
        // then the scale is 1.0.
        int expectedWidth = Math.min(width, 640);
        int expectedHeight = Math.min(height, 480);
        int expectedFrameRate = Math.min(frameRate, 30);
        // Pixel-rate ratio used to scale the bitrate limits. Example: 1280x720 at 60fps becomes
        // 640x480 at 30fps, so the scale is (640*480*30)/(1280*720*60) = 9216000/55296000 ≈
        // 0.1667, and a 3000 kbps max becomes 500 kbps. A zero width, height or frame rate makes
        // this float division yield NaN or Infinity rather than throw.
        float bitrateScale = (float)(expectedWidth * expectedHeight * expectedFrameRate)/(width * height * frameRate);

        // Both bitrate limits are floored at 5 kbps, so a tiny scale or small source bitrate never
        // produces a zero or near-zero limit.
        int expectedMinBitRate = Math.max((int)(minBitRate * bitrateScale), 5);
        int expectedMaxBitrate = Math.max((int)(maxBitRate * bitrateScale), 5);

        Logging.d(TAG, "overrideConfiguration: VideoCapture&Encode "
                + width + "x" + height + ", " + frameRate + "fps, " + "[" + minBitRate + "kbps, " + maxBitRate + "kbps]  -> "
                + expectedWidth + "x" + expectedHeight + ", " + expectedFrameRate + "fps, " + "[" + expectedMinBitRate + "kbps, " + expectedMaxBitrate + "kbps] ");

        setCameraMinBitrate(expectedMinBitRate);
        setCameraMaxBitrate(expectedMaxBitrate);
        HmCameraSettings expectedVideoSize = new HmCameraSettings(expectedWidth, expectedHeight, expectedFrameRate);
        setCameraCaptureFormat(expectedVideoSize);
    }

    private void ParseVideoTimingFrameInfo(String infoString) {
        try {
            String[] delayInfos = infoString.split("\\,");
            // Expects at least 16 comma-separated numeric fields. Shorter strings are ignored
            // silently, and a non-numeric field throws and is caught below, so no field of that
            // frame is stored.
            if (delayInfos == null || delayInfos.length < 16) {
                return;
            }

            long videoRtpTimestamp = Long.parseLong(delayInfos[0]);
            long videoCaptureTimeMs = Long.parseLong(delayInfos[1]);
            long videoEncodeStartMs = Long.parseLong(delayInfos[2]);
            long videoEncodeFinishMs = Long.parseLong(delayInfos[3]);
            long videoPacketizationFinishMs = Long.parseLong(delayInfos[4]);
            long videoPacerExitMs = Long.parseLong(delayInfos[5]);
            long videoNetworkTimestampMs = Long.parseLong(delayInfos[6]);
            long videoNetwork2TimestampMs = Long.parseLong(delayInfos[7]);
            long videoReceiveStartMs = Long.parseLong(delayInfos[8]);
            long videoReceiveFinishMs = Long.parseLong(delayInfos[9]);
            long videoDecodeStartMs = Long.parseLong(delayInfos[10]);
            long videoDecodeFinishMs = Long.parseLong(delayInfos[11]);
            long videoRenderTimeMs = Long.parseLong(delayInfos[12]);
            // 第 13、14 项仅做格式校验
            Long.parseLong(delayInfos[13]);
            Long.parseLong(delayInfos[14]);
            long videoDecodeDelayMs = Long.parseLong(delayInfos[15]);

            if (HmRtcGlobalConfig.hmRtcAvDelaySdk.isDebugLog) {
                Logging.d(TAG, "videoRtpTimestamp:" + videoRtpTimestamp +
                        ",videoCaptureTimeMs:" + videoCaptureTimeMs +
                        ",videoEncodeStartMs:" + videoEncodeStartMs +
                        ",videoEncodeFinishMs:" + videoEncodeFinishMs +
                        ",videoPacketizationFinishMs:" + videoPacketizationFinishMs +
                        ",videoPacerExitMs:" + videoPacerExitMs +
                        ",videoNetworkTimestampMs:" + videoNetworkTimestampMs +
                        ",videoNetwork2TimestampMs:" + videoNetwork2TimestampMs +
                        ",videoReceiveStartMs:" + videoReceiveStartMs +
                        ",videoReceiveFinishMs:" + videoReceiveFinishMs +
                        ",videoDecodeStartMs:" + videoDecodeStartMs +
                        ",videoDecodeFinishMs:" + videoDecodeFinishMs +
                        ",videoRenderTimeMs:" + videoRenderTimeMs +
                        ",videoRenderTimeMs:" + videoRenderTimeMs +
                        ",videoDecodeDelayMs:" + videoDecodeDelayMs +
                        "IntervalFromVideoCaptureToDecoded:" + (videoDecodeFinishMs - videoCaptureTimeMs));
            }

            int videoCaptureDelay = (int) (videoEncodeStartMs - videoCaptureTimeMs);
            int videoEncodeDelay = (int) (videoEncodeFinishMs - videoEncodeStartMs);
            // The end-to-end interval is kept as a long for the threshold check, because the int
            // cast alone could wrap on very large timestamp gaps.
            long intervalMs = videoDecodeFinishMs - videoCaptureTimeMs;
            int IntervalFromVideoCaptureToDecoded = (int) intervalMs;

            // The threshold is multiplied by 1000, so it is read in seconds while intervalMs is in
            // milliseconds. An interval above it is stored as -1.
            if (intervalMs > HmRtcGlobalConfig.hmRtcAvDelaySdk.videoFromCapToDecodedThreshold * 1000) {
                IntervalFromVideoCaptureToDecoded = -1; //如果延时有问题就不显示
            }

            videoCaptureDelay = adjustAvDelayInfo("video capture delay", videoCaptureDelay, HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoCaptureParameters);
            videoEncodeDelay = adjustAvDelayInfo("video encode delay", videoEncodeDelay, HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoEncodeParameters);
            videoDecodeDelayMs = adjustAvDelayInfo("video decode delay", (int) videoDecodeDelayMs, HmRtcGlobalConfig.hmRtcAvDelaySdk.mVideoDecodeParameters);

            mFrameDelayInfo.setVideoCaptureDelay(videoCaptureDelay);
            mFrameDelayInfo.setVideoEncodeDelay(videoEncodeDelay);
            mFrameDelayInfo.setVideoDecodeDelay((int) videoDecodeDelayMs);
            mFrameDelayInfo.setIntervalFromVideoCaptureToDecoded(IntervalFromVideoCaptureToDecoded);
        } catch (Exception e) {
            Logging.d(TAG, "ParseTimingFrameInfo Exception:" + e.toString());
        }
    }

    /**
     * Returns 0 whenever the AV delay SDK is disabled, so every stored delay collapses to 0
     * instead of keeping the raw value.
     */
    private static int adjustAvDelayInfo(String delayType, int delayInMs, HmAVDelayCloudConfig.AVDelayTuneValue mTuneValue) {
        if (HmRtcGlobalConfig.hmRtcAvDelaySdk.enable) {
            int adjustedDelayInMs = HmAVDelayCloudConfig.calculateParameters(delayInMs, mTuneValue);
            if (HmRtcGlobalConfig.hmRtcAvDelaySdk.isDebugLog) {
                Logging.d(TAG, "original " + delayType + " in MS:" + delayInMs + ","
                        + "adjusted " + delayType + " in MS:" + adjustedDelayInMs);
            }
            return adjustedDelayInMs;
        }
        return 0;
    }

    /**
     * Reports network jitter as a windowed maximum rather than each raw sample. It returns 0
     * whenever the AV delay SDK is disabled.
     */
    private int adjustNetJitterDelayInfo(int NetJitterMs) {
        if (HmRtcGlobalConfig.hmRtcAvDelaySdk.enable) {
            int adjustedDelayInMs = HmAVDelayCloudConfig.calculateParameters(NetJitterMs, HmRtcGlobalConfig.hmRtcAvDelaySdk.mNetJitterParameters);
            if (HmRtcGlobalConfig.hmRtcAvDelaySdk.isDebugLog) {
                Logging.d(TAG, "original net jitter in MS:" + NetJitterMs + ","
                        + "adjusted net jitter in MS:" + adjustedDelayInMs);
            }

            if (adjustedDelayInMs > maxNetJitterMs) {
                maxNetJitterMs = adjustedDelayInMs;
                // Only the very first peak is published right away. After that, the reported value
                // changes only when a window of samples closes, so it stays steady between
                // windows.
                if (actualNetJitterMs == 0) {
                    actualNetJitterMs = adjustedDelayInMs;
                }
            }

            // The post-increment means the window rolls over on the fifth call. Across those five
            // samples, maxNetJitterMs collects the peak, which then becomes the reported value,
            // and the peak tracker restarts from zero.
            if (maxNetJitterCounts++ >= 4) {
                actualNetJitterMs = maxNetJitterMs;
                maxNetJitterCounts = 0;
                maxNetJitterMs = 0;
            }

            // Until the first non-zero peak is seen, this returns 0.
            return actualNetJitterMs;
        }
        return 0;
    }

    private void createDsDisplayView(FrameLayout layout) {
        // A secondary display view is built only when view switching is enabled and direct
        // SurfaceView rendering is on. A failure disables view switching for good rather than
        // retrying.
        if (isEnableViewSwitch && HmRtcGlobalConfig.rtcUseDirectSurfaceView) {
            try {
                View renderUI;
                // The secondary renderer matches the kind of the primary one: a SurfaceView if a
                // surface renderer exists, otherwise a TextureView.
                if(mSurfaceRenderer != null) {
                    renderUI = new SurfaceViewDsRenderer(layout.getContext());
                }
                else{
                    renderUI = new TextureViewDsRenderer(layout.getContext());
                }
                Logging.d(TAG, "onCreateDsView begin");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    renderUI.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on the first layout pass, so the size is
                            // logged only once.
                            renderUI.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            final int measuredWidth = renderUI.getMeasuredWidth();
                            final int measuredHeight = renderUI.getMeasuredHeight();
                            final int width = renderUI.getWidth();
                            final int height = renderUI.getHeight();

                            String loginfo = (renderUI instanceof SurfaceViewRenderer ? "Surface " : "Texture ") + "RenderView size: measuredWidth=" + measuredWidth + ", measuredHeight=" + measuredHeight + ", width=" + width + ", height=" + height;
                            Logging.d(TAG, loginfo);

                        }
                    });
                }

                FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rllp.gravity = Gravity.CENTER;
                renderUI.setLayoutParams(rllp);
                // Index 2 places the view at a fixed position in the child order. This assumes the
                // layout already holds at least two children, or else addView throws and view
                // switching is disabled.
                layout.addView(renderUI, 2);
                if(mSurfaceRenderer != null) {
                    mSurfaceDsRenderer = (SurfaceViewDsRenderer) renderUI;
                }
                else{
                    mTextureDsRenderer = (TextureViewDsRenderer) renderUI;
                }
                Logging.d(TAG, "onCreateDsView finish");
            } catch (Exception e) {
                Logging.d(TAG, "createDsDisplayView failed:" + e.toString());
                isEnableViewSwitch = false;
            }
        }
    }

    /**
     * Hides each secondary renderer and shows its primary one, but only for pairs where both
     * exist. viewSwitchHappened is set even when neither pair applies.
     */
    public void switchDisplayView(){
        if(mSurfaceDsRenderer != null && mSurfaceRenderer != null) {
            mSurfaceDsRenderer.setVisibility(View.GONE);
            mSurfaceRenderer.setVisibility(View.VISIBLE);
            // The hidden surface view is still raised above other windows.
            mSurfaceDsRenderer.setZOrderOnTop(true);
            Logging.d(TAG, "onSurfaceSwitch:mSurfaceRenderer");
            RtcCountlyUtil.recordEvent(13428, "onSurfaceSwitch:mSurfaceRenderer");
        }
        if(mTextureDsRenderer != null && mTextureRenderer != null) {
            mTextureDsRenderer.setVisibility(View.GONE);
            mTextureRenderer.setVisibility(View.VISIBLE);
            Logging.d(TAG, "@@@@onSurfaceSwitch:mTextureDsRenderer");
            RtcCountlyUtil.recordEvent(13428, "onSurfaceSwitch:mTextureDsRenderer");
        }

        viewSwitchHappened = true;
    }

    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    private SurfaceViewDsRenderer mSurfaceDsRenderer;
    private TextureViewDsRenderer mTextureDsRenderer;
    private HmFrameDelayInfo mFrameDelayInfo;
    private SurfaceViewRenderer mSurfaceRenderer;
    private TextureViewRenderer mTextureRenderer;

    private SocketIORTCClient appRtcClient;
    private PeerConnectionClient peerConnectionClient;
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

}
