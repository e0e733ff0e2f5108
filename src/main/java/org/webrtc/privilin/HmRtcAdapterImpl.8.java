package org.webrtc.privilin;

import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.zallenor.Logging;
import org.zallenor.PeerConnection;
import org.zallenor.RendererCommon;
import org.zallenor.ShareStreamingManager;
import org.zallenor.SurfaceViewRenderer;
import org.zallenor.VideoCapturer;
import org.zallenor.VideoFrame;
import org.zallenor.VideoSink;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.camera.HmCameraManager;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.util.ExceptionUtils;

public class HmRtcAdapterImpl implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents, WebSocketSignalClient.IWebSocketSignalClientEvent, ShareStreamingManager.KeyFrameRequestCallBack {
    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();
    private static HmRtcAdapterImpl mInstance;
    private static Object mInstanceLock = new Object();
    private Handler sMainHandler;
    private int owner;

    private List<VideoSink> remoteSinks;
    private PeerConnectionClient peerConnectionClient;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private HmFrameDelayInfo mFrameDelayInfo;
    private Object mStreamerCallbackLock = new Object();
    private HmStreamerCallback mStreamerCallback;
    private HmBandWidthController mHmBandWidthController;
    private HmOperationDelayReport mOperationDelayReport;
    private GamePlatformType mRealGamePlatformType = GamePlatformType.ARM;
    private WeaklyNetworkReport weaklyNetworkReport;
    private ArrayList<String> weaklyNetworkReportList = new ArrayList<>();
    private int streamerWeaklyInfoCount;

    private String mCacheAccProxyIp;
    private int mCacheAccProxyPort;
    private String mCacheAccProxyUser;
    private String mCacheAccProxyPW;
    private boolean mCacheSwitchToCellularConnection;

    HmRtcAdapterImpl myself = this;
    private SurfaceViewRenderer mSurfaceRenderer;


    /**
     * False until a peer connection client exists.
     */
    protected boolean isRtcUploadVideoChannelAvailable() {
        if (peerConnectionClient == null) {
            return false;
        } else {
            return peerConnectionClient.isRtcUploadVideoChannelAvailable();
        }
    }

    public boolean isRtcUploadAudioChannelAvailable() {
        if (peerConnectionClient == null) {
            return false;
        } else {
            return peerConnectionClient.isRtcUploadAudioChannelAvailable();
        }
    }

    /**
     * Hands out a batch only once at least 10 entries have built up. The list is then emptied, so
     * each entry is returned once; below 10 entries, or with reporting off, the result is null and
     * the list is kept.
     */
    public Object[] weaklyNetworkReportToArray() {
        if (HmRtcGlobalConfig.rtcEnableWeaklyNetReport && weaklyNetworkReportList.size() >= 10) {
            Object[] itemArray = weaklyNetworkReportList.toArray();
            weaklyNetworkReportList.clear();
            return itemArray;
        }

        return null;
    }

    /**
     * Joins the String items with commas and skips nulls and other types, for example {"a","b"}
     * gives "a,b". The whole batch goes out as one event 16004.
     */
    public void reportWeaklyNetwork(Object[] itemArray) {
        int itemArrLength = itemArray.length;
        String sendData = "";
        int i = -1;
        for (Object item : itemArray) {
            i++;
            if (item == null) {
                continue;
            }

            if (item instanceof String) {
                if (i == itemArrLength - 1) {
                    sendData += (String)item;
                } else {
                    sendData += (String)item + ",";
                }
            }
        }

        if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
            Logging.d(TAG, "=reportWeaklyNetwork===16004 =" + sendData);
        }
        RtcCountlyUtil.recordEvent(16004, sendData);
    }

    /**
     * Parses one comma-separated streamer report of 5 or 6 fields. The order of checks matters:
     * without a report object or a known clock offset nothing is counted, so warm-up reports are
     * only counted once timestamps can be converted.
     */
    private void parseStreamerWeaklyInfo(String streamerWeaklyInfo) {
        if (weaklyNetworkReport == null) {
            Logging.w(TAG, "parseStreamerWeaklyInfo weaklyNetworkReport null");
            return;
        }

        // Integer.MAX_VALUE means no clock offset has been measured yet; adding it would produce
        // meaningless local times.
        int remoteToLocalClockOffset = weaklyNetworkReport.getRemoteToLocalClockOffset();
        if (remoteToLocalClockOffset == Integer.MAX_VALUE) {
            Logging.w(TAG, "parseStreamerWeaklyInfo client has not remoteToLocalClockOffset");
            return;
        }

        if (streamerWeaklyInfo == null || streamerWeaklyInfo.isEmpty()) {
            Logging.w(TAG, "parseStreamerWeaklyInfo streamerWeaklyInfo null or empty");
            return;
        }

        // The first START_STREAMER_WEAKLY_INFO valid reports are dropped as warm-up; the counter
        // keeps rising after that and is never reset here.
        streamerWeaklyInfoCount ++;
        if (streamerWeaklyInfoCount <= WeaklyNetworkReport.START_STREAMER_WEAKLY_INFO) {
            return;
        }
        String[] weaklyInfos = streamerWeaklyInfo.split(",");
        if (weaklyInfos.length < 5 || weaklyInfos.length > 6) {
            Logging.w(TAG, "parseStreamerWeaklyInfo length is not right");
            return;
        }

        // Field 0 is a remote timestamp and is moved onto the local clock by adding the offset;
        // fields 1 to 4 are taken as they are. A non-numeric field throws NumberFormatException
        // out of this method.
        WeaklyNetworkReport.StreamerWeaklyNetInfo streamerWeaklyNetInfo = new WeaklyNetworkReport.StreamerWeaklyNetInfo(
                Long.parseLong(weaklyInfos[0]) + remoteToLocalClockOffset,
                Long.parseLong(weaklyInfos[1]),
                Long.parseLong(weaklyInfos[2]),
                Long.parseLong(weaklyInfos[3]),
                Long.parseLong(weaklyInfos[4]));
        // Five fields means there is no bandwidth estimate list, so the record is stored as it is.
        if (weaklyInfos.length < 6) {
            weaklyNetworkReport.addStreamerWeaklyNetInfo(streamerWeaklyNetInfo);
            return;
        }

        // The sixth field is a ';'-separated list of "time:value" pairs, for example
        // "1000:800;1100:750". Only the time part is shifted by the clock offset.
        String[] bweInfos = weaklyInfos[5].split(";");
        for (String bweInfo:bweInfos) {
            String[] bweInfoItem = bweInfo.split(":");
            // A malformed pair is skipped on its own and the rest of the list is still used.
            if (bweInfoItem.length != 2) {
                Logging.d(TAG, "parseStreamerWeaklyInfo bwe bandwidth or time error");
                continue;
            }
            streamerWeaklyNetInfo.addBweInfo(Long.parseLong(bweInfoItem[0]) + remoteToLocalClockOffset, Long.parseLong(bweInfoItem[1]));
        }

        weaklyNetworkReport.addStreamerWeaklyNetInfo(streamerWeaklyNetInfo);

        // The raw bandwidth-estimate text is passed to the UI thread as message 53 only when this
        // report is enabled.
        if (HmRtcGlobalConfig.rtcEnableVideoFrameElapsedTimeReport) {
            processRunOnUiThread(53, weaklyInfos[5], null);
        }
    }

    /**
     * Ports of zero or below are rejected. An empty ip falls back to loopback. With no peer
     * connection client yet, the settings are only cached and true is still returned.
     */
    public boolean ConnectAccProxy(String ip, int port, String username, String password) {
        if (port <= 0) {
            Logging.e(TAG,"ConnectAccProxy illegal port:" + port);
            return false;
        }
        if (null == ip || TextUtils.isEmpty(ip)) {
            ip = "127.0.0.1";
        }

        Logging.i(TAG,"ConnectAccProxy ip:" + ip + " port:" + port);
        if (null == peerConnectionClient) {
            mCacheAccProxyIp = ip;
            mCacheAccProxyPort = port;
            mCacheAccProxyUser = username;
            mCacheAccProxyPW = password;
        } else {
            peerConnectionClient.ConnectAccProxy(ip, port, username, password);
        }
        return true;
    }

    /**
     * Clears the cached proxy settings whether or not a client exists, so a later client is not
     * given stale values.
     */
    public void DisconnectAccProxy() {
        Logging.i(TAG,"DisconnectAccProxy");
        if (null != peerConnectionClient) {
            peerConnectionClient.DisconnectAccProxy();
        }

        mCacheAccProxyIp = "";
        mCacheAccProxyPort = 0;
        mCacheAccProxyUser = "";
        mCacheAccProxyPW = "";
    }


    /**
     * The value is only cached when no client exists yet.
     */
    public void SwitchToCellularConnection(boolean bCellularCon) {
        if (null == peerConnectionClient) {
            mCacheSwitchToCellularConnection = bCellularCon;
        } else {
            peerConnectionClient.SwitchToCellularConnection(bCellularCon);
        }
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getOwner() {
        return this.owner;
    }

    /**
     * Returns defaultValue for null or any text Long.parseLong rejects.
     */
    private long getLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }

        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Any running controller is stopped before it is replaced, so only one keeps reporting
     * bandwidth to the callback.
     */
    void initBandWidthController() {
        Logging.d("bw", "initBandWidthController");
        if (mHmBandWidthController != null) {
            mHmBandWidthController.stop();
        }
        mHmBandWidthController = new HmBandWidthController(sMainHandler, new HmBandWidthController.Observer() {
            @Override
            public void onAvailableBandWidth(long lAvailableKbps) {
                // Takes the same lock that guards mStreamerCallback, so the callback cannot be
                // changed during delivery.
                synchronized (mStreamerCallbackLock) {
                    if (mStreamerCallback != null) {
                        mStreamerCallback.onCommonMessage(HmStreamerCallback.MsgId.AvailableBandWidth, lAvailableKbps, null);
                    }
                    Logging.d(HmBandWidthController.kModuleName,
                            "AvailableBandWidthKbps:" + lAvailableKbps
                                    + "," + (mStreamerCallback != null ? "have " : "no ") + "mStreamerCallback.");
                }
            }
        });
    }

    void uninitBandWidthController() {
        Logging.d("bw", "uninitBandWidthController");

        if (mHmBandWidthController != null) {
            mHmBandWidthController.stop();
            mHmBandWidthController = null;
        }
    }

    /**
     * Errors from the controller are swallowed so bandwidth updates never reach the caller.
     */
    private void updateAvailableBandWidth(long lAvailableKbps) {
        try {
            if (mHmBandWidthController != null) {
                mHmBandWidthController.onUpdateAvailableBandWidth(lAvailableKbps);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when the bandwidth controller accepts the command. Traffic-stats commands
     * run but still return false.
     */
    public boolean setParameter(String parameterName, String parameterValue) {
        boolean pRet = false;
        if (HmRtcParameterHelper.TrafficStats.IsMatched(parameterName)) {
            if (!TextUtils.isEmpty(parameterValue)) {
                TrafficStatsHelper.executeCommand(parameterValue);
            }
        } else if (mHmBandWidthController != null && !TextUtils.isEmpty(parameterName) && !TextUtils.isEmpty(parameterValue)) {
            // The controller receives the name and value joined as "name.value".
            if (HmBandWidthController.isMatchedModuleName(parameterName)) {
                pRet = mHmBandWidthController.executeCommand(parameterName + "." + parameterValue);
                return pRet;
            }
        }

        Logging.d(TAG, "setParameter type" + (parameterName == null ? "null" : parameterName)
                + "paramter:" + (parameterValue == null ? "null" : parameterValue));
        return pRet;
    }

    public boolean setLongParameter(String parameterName, long parameterValue) {
        boolean parameterHandled = false;

        Logging.d(TAG, "setLongParameter type" + (parameterName == null ? "null" : parameterName)
                + "paramter:" + parameterValue);
        return parameterHandled;
    }

    public void setInputPingPongMs(int inputPingPongMs) {
    }

    public void SetOperationDelayEvent(IOperationDelayEvent operationDelayEvent) {
        if (mOperationDelayReport != null) {
            mOperationDelayReport.setOperationDelayEvent(operationDelayEvent);
        }
    }

    /**
     * Calls the public method named mMethodName that takes one String argument, on the current
     * instance. It holds mInstanceLock so the instance cannot be swapped during the call.
     */
    static class HmCallbackRunnable implements Runnable {
        private String mMethodName;
        private String mParam;

        @Override
        public void run() {
            synchronized (mInstanceLock) {
                try {
                    if (mInstance != null) {
                        // Invokes the named single-String-argument method on the current instance
                        Method methodCall = mInstance.getClass().getMethod(mMethodName, Class.forName("java.lang.String"));
                        if (methodCall != null) {
                            methodCall.invoke(mInstance, mParam);
                        } else {
                            mInstance.throwExceptionMsg("Exception, method: " + mMethodName + " is not implement.");
                        }
                    } else {
                        Logging.e(TAG, "HmRtcAdapterImpl instance is null, quit this runnable.");
                    }
                } catch (Exception e) {
                    mInstance.throwExceptionMsg("Exception, call: " + mMethodName + ", " + e.toString());
                }

            }
        }

        public HmCallbackRunnable(String methodName, String param) {
            mMethodName = methodName;
            mParam = param;
        }
    }

    @Override
    public void onIceConnected(Object callBackParam) {
    }

    @Override
    public void onIceDisconnected(Object callBackParam) {
    }

    private class SignalV2ReleaseRunnable implements Runnable {
        private WebSocketRTCClient wsSocket;
        SignalV2ReleaseRunnable(WebSocketRTCClient webSocket) {
            wsSocket =  webSocket;
        }

        @Override
        public void run() {
            try {
                if (wsSocket != null) {
                    wsSocket.disconnect();
                    wsSocket = null;
                }

            } catch (Exception e) {
                myself.throwExceptionMsg("Exception, call: SignalV2ReleaseRunnable, " + e.toString());
            }
        }
    }

    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;
        private VideoSink targetDs;
        private boolean isFirst = true;
        private Object lock = new Object();

        private Handler sMainHandler;

        private HmOperationDelayReport operationDelayReport;

        /**
         * Frames whose buffer is a texture with a negative id go to the secondary sink. When
         * frames move back to the primary sink, message 19 is posted once per switch, and isFirst
         * arms the next switch.
         */
        @Override
        public void onFrame(VideoFrame frame) {
            synchronized (lock) {
                if (target == null) {
                    Logging.d(HmRtcAdapterImpl.TAG, "Dropping frame in proxy because target is null.");
                    return;
                }
                if (targetDs != null) {
                    VideoFrame.Buffer vb = frame.getBuffer();
                    // A texture frame with a negative texture id goes to the secondary sink
                    if (vb instanceof VideoFrame.TextureBuffer
                            && ((VideoFrame.TextureBuffer) vb).getTextureId() < 0) {
                        targetDs.onFrame(frame);
                        isFirst = true;
                    } else {
                        if (isFirst) {
                            // Without a handler the frame is dropped and isFirst stays set, so the
                            // switch message is tried again on the next frame.
                            if (sMainHandler == null) {
                                Logging.e(HmRtcAdapterImpl.TAG, "Fatal error: sMainHandler is null when processRunOnUiThread.");
                                RtcCountlyUtil.recordEvent(12200, "sMainHandler is null when onFrame");
                                return;
                            }
                            Message message = sMainHandler.obtainMessage(19);
                            message.obj = null;
                            message.setData(null);
                            sMainHandler.sendMessage(message);
                            isFirst = false;
                            Logging.d(HmRtcAdapterImpl.TAG, "@@@@begin to switch");
                        }
                        target.onFrame(frame);
                    }
                } else {
                    target.onFrame(frame);
                }
            }

            // Runs outside the lock and only for frames with a positive input timestamp. It also
            // runs after a frame was routed, but not when it was dropped with target null or a
            // missing handler.
            if (operationDelayReport != null) {
                if (frame.getInputTimestampMs() > 0) {
                    operationDelayReport.addOperationDelay(frame.getInputTimestampMs());
                }
            }
        }

        /**
         * Replacing the targets re-arms the switch message, so a new primary sink gets its own
         * first-frame signal.
         */
        public void setTarget(VideoSink target, VideoSink targetDs, Handler handler) {
            synchronized (lock) {
                this.target = target;
                this.targetDs = targetDs;
                isFirst = true;
                sMainHandler = handler;
            }
        }

        public void setOperationDelayReport(HmOperationDelayReport operationDelayReport) {
            this.operationDelayReport = operationDelayReport;
        }
    }

    public void enableShareStreaming(boolean isEnable) {
        HmRtcGlobalConfig.rtcEnableShareStreaming = isEnable;
        if (isEnable) {
            RtcCountlyUtil.recordEvent(13680);
        }
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        if (peerConnectionClient != null) {
            Logging.d(TAG, "setAudioAttributes");
            peerConnectionClient.setAudioAttributes(audioAttributes);
        } else {
            Logging.d(TAG, "Not setAudioAttributes");
        }
    }

    private class RenderEventCallback implements RendererCommon.RendererEvents {
        @Override
        public void onFirstFrameRendered() {
            Logging.d(TAG, "first video frame will be rendering");
        }

        /**
         * Stores the received size for delay reporting before forwarding it.
         */
        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            Logging.d(TAG, "Frame Resolution Changed:" + videoWidth + "x" + videoHeight);
            mFrameDelayInfo.setFrameWidthReceived(videoWidth);
            mFrameDelayInfo.setFrameHeightReceived(videoHeight);
            receiveFrameResolution(videoWidth, videoHeight);
        }
    }

    /**
     * Returns -1 when no peer connection client exists yet.
     */
    public int sendToRemoteInput(int subType, byte[] data) {
        if (peerConnectionClient != null) {
            return peerConnectionClient.sendToRemoteInput(subType, data);
        }

        return -1;
    }

    /**
     * X86 platforms always report the input channel as enabled; other platforms use the data
     * channel switch.
     */
    public boolean isInputChannelEnabled() {
        if (mRealGamePlatformType == GamePlatformType.X86) {
            return true;
        }
        return HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable();
    }

    public boolean isRotationSupported () {

        // Rotation is not supported only when a direct SurfaceView renderer is in use
        if (HmRtcGlobalConfig.rtcUseDirectSurfaceView && mSurfaceRenderer != null) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing if a peer connection already exists. A null ICE server list becomes an empty
     * list, and share streaming starts only when a list was given.
     */
    private void createPeerConnectionInternal(List<PeerConnection.IceServer> iceServers) {
        try {
            if (peerConnectionClient.peerconnectionCreated()) {
                Logging.e(TAG, "peercontion has created.");
                return;
            }

            VideoCapturer videoCapturer = null;
            // A local capturer is created only when video calls and video upload are both on;
            // otherwise it stays null.
            if (peerConnectionParameters.videoCallEnabled) {
                if (HmRtcGlobalConfig.rtc_upload_video_on) {
                    Logging.d(TAG, "Call createVideoCapturer() in onConnectedToRoom.");
                    videoCapturer = HmCameraManager.getInstance().createVideoCapturer();
                }
            }
            String strIceServerList = "";
            if (iceServers != null) {
                for(PeerConnection.IceServer iceServer : iceServers) {
                    strIceServerList += iceServer.toString() + "\n";
                }
            }
            Logging.d(TAG, "PeerConnection will apply iceServers: " + strIceServerList);
            if (iceServers == null) {
                if (false == HmRtcGlobalConfig.rtc_upload_video_on) {
                    peerConnectionClient.createPeerConnection(remoteSinks, new ArrayList<>());
                } else {
                    peerConnectionClient.createPeerConnection(HmCameraManager.getInstance().getLocalProxyVideoSink(), remoteSinks, videoCapturer, new ArrayList<>());
                }
            } else {
                if (false == HmRtcGlobalConfig.rtc_upload_video_on) {
                    peerConnectionClient.createPeerConnection(remoteSinks, iceServers);
                } else {
                    peerConnectionClient.createPeerConnection(HmCameraManager.getInstance().getLocalProxyVideoSink(), remoteSinks, videoCapturer, iceServers);
                }
                if (HmRtcGlobalConfig.rtcEnableShareStreaming) {
                    ShareStreamingManager.getInstance().start();
                }
            }

        } catch (Exception e) {
            throwExceptionMsg("onConnectedToRoomInternal-->" + ExceptionUtils.toString(e));
        }

    }

}
