package org.webrtc.haima;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.zallenor.Logging;
import org.zallenor.RTCStats;
import org.zallenor.RTCStatsReport;
import org.zallenor.SessionDescription;
import org.zallenor.ShareStreamingManager;
import org.zallenor.StatsReport;
import org.zallenor.utils.PerfdogJankCounter;
import org.json.JSONObject;
import org.webrtc.haima.beans.GamePlatformType;
import org.webrtc.haima.camera.HmCameraManager;
import org.webrtc.haima.countly.RtcCountlyUtil;
import org.webrtc.haima.listeners.HmGSCallback;
import org.webrtc.haima.listeners.HmPermissionHandler;
import org.webrtc.haima.listeners.HmProtoCallback;
import org.webrtc.haima.util.RtcProtoBufUtil;

public class HmRtcAdapterImpl
        implements 
                   AppRTCClient.SignalingEvents,
                   PeerConnectionClient.PeerConnectionEvents,
                   WebSocketSignalClient.IWebSocketSignalClientEvent,
                   ShareStreamingManager.KeyFrameRequestCallBack {

    private static final String TAG = HmRtcAdapterImpl.class.getSimpleName();

    private static Object mInstanceLock = new Object();
    private WeakReference<Context> mContextRef;


    private static HmCountlyEventRecorderCallback sgCountlyEventRecorderCallback;

    private HmFrameDelayInfo mFrameDelayInfo;
    private WeaklyNetworkReport weaklyNetworkReport;
    private ArrayList<String> weaklyNetworkReportList = new ArrayList<>();
    private long resolutionChangedTime;


    private Handler mMainHandler;
    private Object mMainHandlerLock = new Object();
    private PeerConnectionClient peerConnectionClient;

    private HmStreamerCallback mStreamerCallback;
    private Object mStreamerCallbackLock = new Object();

    private HmPlayerCallback mPlayerCallback;
    private Object mPlayerCallbackLock = new Object();

    private JankStatisticsTool mJankTool;
    private PerfdogJankCounter mJankCounter;
    private JankStatisticsTool.NativeJankInfo mNativeJankInfo;


    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports, final StatsReport.Value[][] streamValues, Object currentPC) {
        // Events from a PeerConnectionClient that is no longer the current one are recorded and
        // dropped, so stats from a replaced connection never touch the current delay info.
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(13586, "onPeerConnectionStatsReady,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        // The whole parse runs under the mFrameDelayInfo monitor so the stat runnable and other
        // readers never see a half-updated snapshot; any exception is logged and swallowed so the
        // stat post and jank update below still run.
        synchronized (mFrameDelayInfo) {
            try {
                parseStateIntoDelayInfo(reports);
                parseStreamerInfo(streamValues);
                UpdateAudioDeviceState();
                if(mJankTool != null) {
                    // The native jank fields are copied before the Java counter below overwrites
                    // the same fields in mFrameDelayInfo, so native jank info keeps the values
                    // parsed from the native reports.
                    mNativeJankInfo.jankDuration = mFrameDelayInfo.getJankDuration();
                    mNativeJankInfo.bigJankDuration = mFrameDelayInfo.getFreezeDuration();
                    mNativeJankInfo.jankCount = mFrameDelayInfo.getJankCount();
                    mNativeJankInfo.bigJankCount = mFrameDelayInfo.getFreezeCount();
                    mNativeJankInfo.fps = mFrameDelayInfo.getGameFps();
                }

                // When frames are not rendered straight to a SurfaceView, the Java-side jank
                // counter is the source for jank and freeze figures and replaces the values parsed
                // from the native reports.
                if (!HmRtcGlobalConfig.rtcUseDirectSurfaceView) {
                    if (mJankCounter != null) {
                        PerfdogJankCounter.JankInfo jankInfo = mJankCounter.getJankInfo(null);
                        mFrameDelayInfo.setJankCount((int) jankInfo.jankCount);
                        mFrameDelayInfo.setFreezeCount((int) jankInfo.bigJankCount);
                        mFrameDelayInfo.setJankDurationFromJava((int) jankInfo.jankDuration);
                        mFrameDelayInfo.setFreezeDurationFromJava((int) jankInfo.bigJankDuration);
                        if (weaklyNetworkReport != null) {
                            weaklyNetworkReport.setFreezeIntervals(jankInfo.jankIntervals);
                        }
                    }
                }

                if (weaklyNetworkReport != null) {
                    weaklyNetworkReport.setReceivingVideoBitrate(mFrameDelayInfo.getVideoBitrate());
                    weaklyNetworkReport.setReceivingVideoPacketsRate(mFrameDelayInfo.getPacketsPercentDiff());
                    weaklyNetworkReport.setPacketsLostRate(mFrameDelayInfo.getPacketsLostRate());
                    weaklyNetworkReport.setResolutionChanged(mFrameWidth,mFrameHeigh,resolutionChangedTime);
                    weaklyNetworkReport.setReportTime(System.currentTimeMillis());
                    // The report is serialized before reset() so the string holds this interval's
                    // values; each stats callback appends one entry to weaklyNetworkReportList,
                    // which grows until something else drains it.
                    String weaklyNetworkReportStr = weaklyNetworkReport.toString();
                    weaklyNetworkReport.reset();
                    if (HmRtcGlobalConfig.rtcEnableWeaklyNetDebug) {
                        Logging.d(TAG, "weaklyNetworkReport:" + weaklyNetworkReportStr);
                    }
                    weaklyNetworkReportList.add(weaklyNetworkReportStr);
                }

            } catch (Exception e) {
                Logging.e(TAG, "parseStateIntoDelayInfo has a Exception:" + e.toString());
            }
        }
        postRunnableToStatThread(statRunnable);
        // The field is read into a local once so a concurrent clear cannot turn the null check and
        // the update call into a null dereference.
        JankStatisticsTool jankTool = mJankTool;
        if(jankTool != null) {
            jankTool.update(mNativeJankInfo);
        }
    }

    @Override
    public void onPeerConnectionStatsReady(RTCStatsReport report, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(13586, "onPeerConnectionStatsReady,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        parseRTCStatsReport(report);
    }

    @Override
    public void onPeerConnectionError(final String description, Object currentPC) {

        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(13586, "onPeerConnectionError,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        Logging.d(TAG, "==HmRtcAdapterImpl->onPeerConnectionError");
        // Only ICE and peer connection failures are treated as a connection failure; every other
        // description is only reported as an error.
        if ("ICE_CONNECTION_FAILED".equals(description)){
            connectFailedInternal(description);
        } else if ("PEER_CONNECTION_FAILED".equals(description)) {
            connectFailedInternal(description);
        } else {
            reportError(description);
        }
    }

    @Override
    public void onSDPError(String description, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(13586, "onSDPError,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        connectFailedInternal(description);
    }

    @Override
    public void onThrowPeerExceptionMsg(String msg, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(13586, "onThrowPeerExceptionMsg,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        throwExceptionMsg(msg);
    }

    @Override
    public void onRemoteVideoEncodeAdaptation(String codecName, int fps, int width, int height, Object currentPC) {
        if (peerConnectionClient != currentPC) {
            RtcCountlyUtil.recordEvent(13586, "onRemoteVideoEncodeAdaptation,current:" + peerConnectionClient + "expired:" + currentPC);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("codec_name", codecName);
        // The values are narrowed to short, so anything above 32767 wraps; for example a width of
        // 40000 would arrive as -25536.
        bundle.putShort("fps", (short) fps);
        bundle.putShort("width", (short) width);
        bundle.putShort("height", (short) height);
        // Message 18 carries the remote encoder adaptation to the main handler.
        processRunOnUiThread(18, null, bundle);
    }

    private boolean isPlaying;

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Resets the frame resolution and the resolution callback flag.
     */
    public void resetStreamInfo() {
        mFrameHeigh = 0;
        mFrameWidth = 0;
        isCalled = false;
    }

    // PC Stats Report (For RTCStatisticsReport)
    private void parseRTCStatsReport(RTCStatsReport report) {
        Map<String, RTCStats> statsMap = report.getStatsMap();
        for (RTCStats stats : statsMap.values()) {
            if ("candidate-pair".equals(stats.getType())) {
                Map<String, Object> members = stats.getMembers();
                // Only the candidate pair flagged best_connection is used, so round trip and
                // bitrate come from the active path alone.
                if (members.containsKey("best_connection") &&
                        Boolean.parseBoolean(members.get("best_connection").toString())) {
                    if (members.containsKey("currentRoundTripTime")) {
                        Object roundTripTimeObj = members.get("currentRoundTripTime");
                        try {
                            double roundTripTimeDouble = Double.parseDouble(roundTripTimeObj.toString());
                            // The stats value is in seconds and is stored in milliseconds; for
                            // example 0.0425 becomes 42.
                            long roundTripTimeLong = (long) (roundTripTimeDouble * 1000.0);
                            mFrameDelayInfo.setCurrentRoundTripTime(roundTripTimeLong);
                        } catch (NumberFormatException ignore) {
                            // An unparsable round trip time skips this pair entirely, including
                            // its bitrate update.
                            continue;
                        }
                    }
                    if (members.containsKey("bytesReceived")) {
                        // This is an update with a source flag of 1 that is passed through to the
                        // delay info.
                        mFrameDelayInfo.updateTotalBitrate(members, 1);
                    }
                }
            }
        }
    }

    // PC Stats Ready
    private long mFrameWidth;
    private long mFrameHeigh;
    private boolean isCalled;

    private void receiveFrameResolution(long width, long height) {
        // A changed size clears the flag so the new resolution is reported once; repeating the
        // same size does not report again.
        if (!(this.mFrameWidth == width && this.mFrameHeigh == height )) {
            this.isCalled = false;
        }
        this.mFrameWidth = width;
        this.mFrameHeigh = height;
        callbackFrameResolution();
    }

    private void callbackFrameResolution() {

        // Nothing is reported while either dimension is zero, or more than once for the same size.
        if (mFrameWidth == 0 || mFrameHeigh == 0 || isCalled) {
            return;
        }
        Logging.i(TAG, "Fast resolution-> " + mFrameWidth + " * " + mFrameHeigh);
        // The flag is set before the context check, so a resolution seen while the context is gone
        // is not retried until the size changes.
        isCalled = true;

        WeakReference<Context> contextRef = mContextRef;
        Context context = contextRef == null ? null : contextRef.get();
        if(context == null){
            Logging.i(TAG, "Fatal error: context is null when callbackFrameResolution.");
            return;
        }
        // The change time is kept for the weak-network report, which pairs it with the current
        // width and height.
        resolutionChangedTime = System.currentTimeMillis();
        // Message 16 tells the main handler that a new frame resolution is available.
        processRunOnUiThread(16, null, null);
    }

    public void throwExceptionMsg(String msg) {
        // Public callers always send a report-only exception message.
        internalThrowExceptionMsg(msg, true);
    }

    private void internalThrowExceptionMsg(String msg, boolean reportOnly) {
        // Empty messages are still delivered to the handler but are not recorded as error events.
        if(TextUtils.isEmpty(msg) == false) {
            RtcCountlyUtil.recordErrorEvent(msg);
        }
        WeakReference<Context> contextRef = mContextRef;
        Context context = contextRef == null ? null : contextRef.get();
        if(context == null){
            Logging.e(TAG, "Fatal error: context is null when throwExceptionMsg.");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("report_only", reportOnly);
        bundle.putString("throw_exception_msg", msg);
        // Message 17 carries the exception message and its report-only flag.
        processRunOnUiThread(17, null, bundle);

    }

    private static HmRtcAdapterImpl mInstance;

    public static void setCountlyEventRecorderCallback(HmCountlyEventRecorderCallback callback) {
        sgCountlyEventRecorderCallback = callback;
    }

    public static boolean isCountlyEventRecorderCallbackSet() {
        return null != sgCountlyEventRecorderCallback;
    }

    public static void recordCountlyEvent(int count,String log_desc) {
        try {
            if(sgCountlyEventRecorderCallback != null) {
                // The count is sent as a decimal string and a null description becomes an empty
                // string; exceptions from the callback are logged, not thrown.
                sgCountlyEventRecorderCallback.recordCountlyEvent("" + count,log_desc !=null?log_desc : "",System.currentTimeMillis());
            } else {
                Logging.e(TAG, "recordCountlyEvent error  callback is empty ");
            }
        } catch (Exception e) {
            Logging.e(TAG, "recordCountlyEvent got Exception: " + e.toString());
        }
    }

    private Handler sMainHandler;

    public void recordCountlyEventLocal(int count,String log_desc, long eventTime) {
        try {
            if(sgCountlyEventRecorderCallback != null) {
                // Same as recordCountlyEvent but keeps the caller's event time instead of the
                // current time.
                sgCountlyEventRecorderCallback.recordCountlyEvent("" + count,log_desc !=null?log_desc : "", eventTime);
            } else {
                Logging.e(TAG, "recordCountlyEventLocal error  callback is empty ");
            }
        } catch (Exception e) {
            Logging.e(TAG, "recordCountlyEventLocal got Exception: " + e.toString());
        }
    }

    public static void nativeCallbackDirectly(String type, String content) {
        try {
            // Both the instance and its main handler are read under mInstanceLock; a null instance
            // is caught by the exception handler and only logged.
            synchronized (mInstanceLock) {
                if (mInstance.mMainHandler == null) {
                    Logging.e(TAG, "Adapter was not init or disconnected.");
                    return;
                }
                Runnable runnable = new HmCallbackRunnable(type, content);
                mInstance.mMainHandler.post(runnable);
            }
        } catch (Exception e) {
            Logging.w(TAG, "nativeCallbackDirectly Exception:" + e.toString());
        }
    }

    public void onConnectionIPChanged(final String ipList) {
        Logging.i(TAG, "Current remote streaming ip list: " + ipList);
        if (ipList != null) {
            RtcCountlyUtil.recordEvent(13320, ipList);
        }
        postRunnableToUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is read and invoked under its lock so it cannot be cleared halfway;
                // a null or malformed ipList is logged as a parse failure.
                synchronized (mStreamerCallbackLock) {
                    if (mStreamerCallback == null) {
                        return;
                    }
                    try {
                        JSONObject ipListObj = new JSONObject(ipList);
                        mStreamerCallback.onCurrentIpAddress(ipListObj);
                    } catch (Exception e) {
                        Logging.e(TAG, "Failed to parse ipList json string: ", e);
                    }
                }
            }
        });
    }

    public void onIDRArrived(String timestamp) {
        RtcCountlyUtil.recordEvent(13248, "Time: " + timestamp);
        // The native timestamp string is parsed as a long; a non-numeric value throws out of this
        // method after the event is already recorded.
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRArrived(Long.parseLong(timestamp));
        }
    }

    public void onIDRDecoded(String timestamp) {
        RtcCountlyUtil.recordEvent(13249, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRDecoded(Long.parseLong(timestamp));
        }
    }

    public void onIDRReadyToRender(String timestamp) {
        RtcCountlyUtil.recordEvent(13234, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRReadyToRender(Long.parseLong(timestamp));
        }
    }

    public void onIDRRendered(String timestamp) {
        RtcCountlyUtil.recordEvent(13588, "Time: " + timestamp);
        synchronized (mPlayerCallbackLock) {
            if (mPlayerCallback == null) {
                return;
            }
            mPlayerCallback.onIDRRendered(Long.parseLong(timestamp));
        }
    }

    public void onRtcNativeWarning(String errMsg) {
        RtcCountlyUtil.recordEvent(12200, errMsg);
    }

    public boolean isConnected() {
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return false;
        }
        return localClient.isICEConnected();
    }

    // Run runnable on ui-thread, process the response
    private void processRunOnUiThread(int msg_what, Object msg_obj, Bundle msg_data) {
        // mMainHandler only serves as the initialized marker; the message itself goes to
        // sMainHandler outside the lock.
        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                Logging.e(TAG, "Fatal error: mMainHandler is null when processRunOnUiThread.");
                RtcCountlyUtil.recordEvent(12200, "mMainHandler is null when processRunOnUiThread");
                return;
            }
        }
        Message msg = sMainHandler.obtainMessage(msg_what);
        msg.obj = msg_obj;
        msg.setData(msg_data);
        sMainHandler.sendMessage(msg);
    }

    private boolean postRunnableToUiThread(Runnable runnable) {
        synchronized (mMainHandlerLock) {
            if (mMainHandler == null) {
                Logging.e(TAG, "Fatal error: mMainHandler is null when postRunnableToUiThread.");
                return false;
            }
        }
        // Returns true even when sMainHandler is null and nothing was posted, because only
        // mMainHandler is checked as the initialized marker.
        Handler mainHandler = sMainHandler;
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
        return true;
    }

    /**
     * create hm dc.
     *
     * @return null if p2p connection client is null.
     */
    public HmDCDevice createHmDCDevice(String connectionId) {
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return null;
        }
        return localClient.createHmDCDevice(connectionId);
    }

    /**
     * register authority handler,it's method same with {@link HmPermissionHandler}
     */
    public void registerPermissionHandler(HmPermissionHandler handler){
        HmCameraWrapper.getInstance().registerPermissionHandler(handler);
    }

    public void unRegisterPermissionHandler(){
        HmCameraWrapper.getInstance().unRegisterPermissionHandler();
    }

    private HmGSCallback gsCallback;

    public void registerGSCallback(HmGSCallback callback){
        gsCallback = callback;
    }

    /**
     * register privilin-proto util.
     */
    public void registerProtoUtilsCallback(HmProtoCallback callback){
        RtcProtoBufUtil.registerCallback(callback);
    }

    public void setActivityIntent(Intent intent){
        HmCameraManager.getInstance().setActivityIntent(intent);
    }

    /**
     * callback sdp to the outer sdk with the given flag.
     */
    private void remoteSdpOperate(SessionDescription sdp, boolean local) {
        HmGSCallback callback = gsCallback;
        if (callback == null) {
            Logging.e(TAG, "gsCallback is null");
            return;
        }
        callback.callBackToSaasSdk(sdp,local);
    }

    private String mGSUrl;
    private GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    private Object mSignalHttpSwitchToSignalV1V2Lock = new Object();
    public void setGSUrl(final String gsUrl) {
        // Setting a GS URL also switches the platform type to X86, which otherwise starts as ARM.
        synchronized (mSignalHttpSwitchToSignalV1V2Lock) {
            mGSUrl = gsUrl;
            mGamePlatformType = GamePlatformType.X86;
        }
    }

    public String getGSUrl() {
        return mGSUrl;
    }

    /**
     * send raw data to peer
     * @return false if there is no peer connection client, otherwise the client's result.
     */
    public boolean sendData(byte [] data){
        // Every call logs the full byte contents, which costs time and log space for large
        // payloads.
        Logging.d(TAG, "sendData:" + Arrays.toString(data));
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return false;
        }else {
            return localClient.sendData(data);
        }
    }

    /**
     * send text to peer.
     * @return false if there is no peer connection client, otherwise the client's result.
     */
    public boolean sendText(String data){
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return false;
        }else {
            return localClient.sendText(data);
        }
    }

    /**
     * Sending data block(array of bytes) with specified listener. The listener includes callback
     * for data progress and sending result.
     *
     * @param data     The data block
     * @param listener The listener
     * @return -1 if there is no peer connection client, otherwise the client's result.
     */
    public int x86SendLargeDataBlcok(byte[] data, PrivilinDataChannel.Listener listener) {
        PeerConnectionClient localClient = peerConnectionClient;
        if (localClient == null) {
            return -1;
        } else {
            int errCode = localClient.x86SendLargeDataBlcok(data, listener);
            return errCode;
        }
    }

}
