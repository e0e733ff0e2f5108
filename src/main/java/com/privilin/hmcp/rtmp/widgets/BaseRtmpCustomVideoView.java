/*
 * Runs an RTMP cloud-play session inside a video view. It turns JSON server messages into player
 * URLs, and starts, stops or releases the embedded player and its socket connections.
 * handleMessage parses each message and forwards messages whose type is not 2 to the application.
 * Type-2 payloads are dispatched by their integer operation, and stream-URL operations flow into
 * playPreparation, which stores the URLs and moves curConnectState to STATE_CONNECT_PREPARED. When
 * the cloud service state is already STATE_CLOUD_SERVICE_PREPARED, playPreparation calls
 * syncSpeedVsPlay, which calls start2Play to open the player and the input, screen and transfer
 * connections. Player errors, disconnects and lost network go through refreshStoken, rePlay and
 * notifyNetworkChanged, which retry up to fixed limits and otherwise release the session with an
 * error callback.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.KeepAlivePayload;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportGetStreamSuc;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResolutionInfoExtra;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ExitQueueInBGCancelType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.IRenderViewBase;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetControlResultListener;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.EmptyImpStreamMode;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtmpCustomVideoView extends RtmpCustomVideoViewPlatform {

    private static final String TAG = BaseRtmpCustomVideoView.class.getSimpleName();
    /**
     * Shared codes for both mPlayerState and curConnectState. The class also writes the bare
     * literals 0 and 3 into these fields: 0 when play is reset or a stream URL arrives, and 3 once
     * the first frame arrives (mPlayerState) or play has been started by syncSpeedVsPlay
     * (curConnectState). The access-disconnect handling treats mPlayerState values up to 3 as
     * still active.
     */
    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    public static final int STATE_GAME_OVER = 5;
    public static final int STATE_SHOW_PROMPT = 4;
    protected String mAudioUrl;
    protected IRenderView mRenderView;
    private long mClockDiffTime = 0;
    private int mClockDiffUse = 0;
    private HashSet<Integer> dpadKeyDown = new HashSet<>();
    /**
     * Reported unchanged by isNativeDpadGame; nothing in this class writes it, so it stays false
     * unless a subclass sets it.
     */
    protected boolean nativeDpadGame;
    protected int SHOW_MOUSE_TIME = 500;

    /**
     * All three constructors pass their arguments to the platform superclass first and then run
     * init, so the manager, handler, play info and stream mode exist before the view is attached
     * or any callback arrives.
     */
    public BaseRtmpCustomVideoView(Context context) {
        super(context);
        LogUtils.d(TAG, "BaseRtmpARVideoView");
        init(context);
    }

    public BaseRtmpCustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRtmpCustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds per-view state in a fixed order: first the shared HmcpManager instance and a Handler,
     * then view and input method setup, then a fresh CloudPlayInfo and the message handler. new
     * Handler() binds to the calling thread's Looper and throws if there is none, so the view must
     * be constructed on a looper thread. streamModel starts as EmptyImpStreamMode and is not
     * replaced anywhere in this class.
     */
    private void init(Context context) {
        LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
        mHmcpManager = HmcpManager.getInstance();
        mHandler = new Handler();
        initView(context);
        initIME(context);
        cloudPlayInfo = new CloudPlayInfo();
        initHandler();
        streamModel = new EmptyImpStreamMode();
    }

    /**
     * Receiver registration follows window attachment. stop also calls unregisterReceiver, so
     * after a stop the detach callback unregisters a second time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        unregisterReceiver();
    }

    /**
     * Frees the embedded player outright rather than only stopping it; onStop uses this path when
     * closeStream is set.
     */
    @Override
    protected void doPlayerRelease() {
        customIJKVideoView.release();
    }

    /**
     * Teardown order matters here. Game pads are told to stop while mWebSocketManager still
     * exists. curConnectState is zeroed and all timers and countdowns are cancelled before stop
     * runs, so no pending refresh or countdown fires during shutdown. Listeners are dropped last,
     * just before the superclass finishes.
     */
    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        localKeyboardModel.release();
        GamePadManager.getInstance().sendStopAllGamePad(mWebSocketManager, true);
        curConnectState = 0;
        cleanTimer();
        CountDownUtil.cancelAll();
        stop();
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        cleanListeners();
        super.onDestroy();
    }

    /**
     * Drops the living, control and cloud-operation callback references, so no callback reaches
     * the host after destroy.
     */
    private void cleanListeners() {
        if (mOnLivingListener != null) {
            mOnLivingListener = null;
        }
        if (mOnContronListener != null) {
            mOnContronListener = null;
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener = null;
        }
    }

    /**
     * Test entry point that skips server negotiation. It takes the three URLs and the orientation
     * straight from playTestData and goes directly to start2Play. start2Play still needs
     * mWebSocketManager to be non-null; otherwise it only records an error event.
     */
    @Override
    public void playForTesting(PlayTestData playTestData) {
        LogUtils.i(TAG, "===playForTesting====");
        initManager();
        UiMessageSend(getCallbackData(34, ""));
        mVideoUrl = playTestData.videoUrl;
        mAudioUrl = playTestData.audioUrl;
        mVInputUrl = playTestData.inputUrl;
        setOrientationInit(playTestData.orientation);
        // Constants.PLAY_PREPARE is written through the class name, so it is a static flag, and
        // clearing it here is seen by every reader in the process.
        Constants.PLAY_PREPARE = false;
        start2Play(null);
    }

    @Override
    protected void setHmcpIJKVideoViewListener() {
        // The listener is only attached when the embedded player exists. Without it, first-frame,
        // error and release events from the player are not seen by this view.
        if (customIJKVideoView != null) {
            CountlyUtil.recordEvent("139103");
            customIJKVideoView.setHmcpIJKVideoViewListener(new HmcpIJKVideoViewListener() {
                @Override
                public void onFirstFrameArrival() {
                    CountlyUtil.recordEvent("139002");
                    // cloudPlayInfo is read here through the AbsIjkVideoView class name, so it is
                    // a static field of that class.
                    if (AbsIjkVideoView.cloudPlayInfo != null) {
                        AbsIjkVideoView.cloudPlayInfo.reset();
                    }
                    cleanTimer();
                    mPlayerState = 3;

                    mResfreshStokenReasons = "";
                    if (mHMInput != null) {
                        mHMInput.sendPing2();
                    }

                    sendScreenBrightness();
                    mHmcpHandler.sendEmptyMessage(MSG_FIRST_FRAME);

                    //场景状态更新  首帧返回
                    SendSceneState.firstFrameArrival(getContext(), mListener);

                    CountlyUtil.recordEvent("12045");
                    // The UI callback is posted to mHandler, which is bound to the thread that
                    // built the view, so it runs there and not on the thread that invoked this
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UiMessageSend(getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
                        }
                    });
                }

                @Override
                public void onError() {
                    CountlyUtil.recordEvent("139004");
                    LogUtils.i(TAG, "=====play======onError=====");
                    resetState();
                    boolean net = NetworkUtil.isNetworkConnected(mAppContext);
                    refreshStoken(Constants.REFRESH_STOKEN_DELAY * 1000, "MediaPlayer onError", net);
                }

                @Override
                public void onPlayerRelease() {
                    CountlyUtil.recordEvent("139005");
                    stopReportClockDiffLatency();
                }

                @Override
                public void onPlayerStop() {
                    CountlyUtil.recordEvent("139003");
                }
            });
        }
    }

    @Override
    protected void rePlay() {
        LogUtils.e(TAG, "===rePlay ====");
        if (isWaitStreamUrlPre()) {
            LogUtils.d(TAG, "rePlay cancel because pooled restart receive op4.5 but not receive op5");
            CountlyUtil.recordEvent("12200", "rePlay cancel because pooled restart receive op4.5 but not receive op5");
            return;
        }
        if (mRequestManager != null && mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            //211 has not respond, do not replay.
            LogUtils.d(TAG, "replay cancel because last 211 not response");
            return;
        }
        if (getCurrentNetType() < 0) {
            //block everything when no network access
            object = new JSONObject();
            try {
                object.put("errorCode", "100099011");
                object.put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_net_error));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(getCallbackData(6, object.toString()));
        } else if (!TextUtils.isEmpty(mAppName) || !TextUtils.isEmpty(mGid)) {
            if (mWebSocketManager != null) {
                LogUtils.e(TAG, "===rePlay mWebSocketManager====" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS) + ":" + (this.mHMInput == null ? "false" : this.mHMInput.isConnected()) + ":" + mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
                // Old state and all three socket connections are torn down before the new request,
                // so stale connections cannot deliver messages for the previous session.
                // isNeedShowSwitchSuccess is cleared because this is a replay, not a resolution
                // switch.
                resetState();
                mPlayerState = 0;
                isNeedShowSwitchSuccess = false;
                disconnectSocketIo(true, true, true);
                if (mRequestManager != null) {
                    // With control held, the cloud service is requested directly and the access
                    // connection is reopened only if it is down. Without control, the V2
                    // re-request path is used instead.
                    if (isGetControl) {
                        mRequestManager.getCloudService(0, 1, false);
                        if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                            mRequestManager.connect2Access(1, false);
                        }
                    } else {
                        mRequestManager.getReCloudServiceRequestV2();
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");
        }
    }

    @Override
    public void refreshStoken(int delay, String reason, boolean isNetworkChanged, boolean isTencent) {
        LogUtils.i(TAG, "===start refresh stoken====");
        if (isBackground) {
            return;
        }
        if (mRequestManager != null && mRequestManager.isStopPlay) {
            return;
        }
        // Once play has started, a network-triggered refresh stops the player before the game-over
        // check. The stream is therefore halted even when no refresh follows.
        if (isGameStart && isNetworkChanged) {
            CountlyUtil.recordEvent("139102");
            customIJKVideoView.stopPlay(isTencent, true);
        }
        // Either state field at STATE_GAME_OVER blocks refreshes, and pending timers are cancelled
        // so an earlier scheduled refresh cannot revive the session.
        if (mPlayerState == STATE_GAME_OVER || curConnectState == STATE_GAME_OVER) {
            //if last time is the game over .do not refresh stoken
            LogUtils.e(TAG, "===game over no refresh ====");
            cleanTimer();
            return;
        }
        // If REFRESH_STOKEN_MAX_TIMES were 3, calls with counts 0, 1 and 2 would each schedule a
        // timer, building reasons such as "(0:a)(1:b)(2:c)", and the fourth call would take the
        // error branch. playPreparation resets the count to 0, so the limit applies between
        // successful stream URL deliveries.
        if (mRefreshStokenCount < Constants.REFRESH_STOKEN_MAX_TIMES) {
            mResfreshStokenReasons += "(" + mRefreshStokenCount + ":" + reason + ")";
            mRefreshStokenCount++;
            setSupportLiving(-1);
            startTimer(delay, delay, 0, reason);
        } else {
            // The cloud id, when known, is appended after a hyphen, e.g. id "abc" gives the base
            // code followed by "-abc". The error also carries the accumulated reasons as its root
            // cause.
            String errorCode = null;
            if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode = "100099010" + "-" + mRequestManager.getCloudId();
            } else {
                errorCode = "100099010";
            }
            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", mResfreshStokenReasons).put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23);
            release(object.toString());
            // Set after release, so the prompt state is what remains once release and its
            // resetState have run.
            mPlayerState = STATE_SHOW_PROMPT;
        }
    }

    @Override
    protected void stop() {
        LogUtils.i(TAG, "timeframe====stop======");
        mAppName = null;
        CountlyUtil.recordEvent("12053", "0 ; " + currentStatusInfo());
        recordStopGameError("", 1);
        if (mRequestManager != null) {
            mRequestManager.isAllowConnect2Access(false);
        }

        // An active speed test is stopped, and a flush record marks the stop as internal rather
        // than app-initiated.
        if (mFileDownloadUtil != null) {
            mFileDownloadUtil.stopSpeedTest();
            JSONObject flushInfo = new JSONObject();
            try {
                flushInfo.put("status", "stop");
                flushInfo.put("stopByApp", "0");
                flushInfo.put("msg", "internal stop called");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", flushInfo.toString());
        }
        unregisterReceiver();
        CountlyUtil.recordEvent("139102");
        customIJKVideoView.stopPlay();
        stopRomRecord();
        if (null != getTransferDelegate()) {
            getTransferDelegate().disconnect();
        }
        quitManager();
        // mHandler is non-null after init. The null guard only matters if a subclass clears it.
        if (null != mHandler) {
            mHandler.removeCallbacks(null);
        }
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return mLivingCapabilityStatus;
    }

    @Override
    public void start2Play(SdkStreamPayloadData playPrepareData) {
        LogUtils.i(TAG, "==== start2Play =====");
        if (mWebSocketManager != null) {
            CountlyUtil.recordEvent("139101");
            customIJKVideoView.startPlay(mVideoUrl, mAudioUrl);
            UiMessageSend(getCallbackData(Constants.STATUS_START_PLAY, ""));
            if (mIsFirstGetCloudService) {
                startPlayTime = System.currentTimeMillis();
            }
            mListener.onSuccess();
            isGameStart = true;
            // The input, screen and transfer connections are opened after the player starts. The
            // screen URL feeds both of the last two.
            connect2Instance(mVInputUrl);
            connectWsServer(screenUrl);
            connectTransferServer(screenUrl);
        } else {
            CountlyUtil.recordErrorEvent("start2Play() mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }
        try {
            Message mSubTitleMessage = com.alibaba.fastjson.JSONObject.parseObject(message, Message.class);
            LogUtils.e(TAG, "handleMessage: " + message);
            // Only type 2 carries operations for this view. Every other type has its payload
            // reported in Base64 and is forwarded unchanged to the application.
            if (mSubTitleMessage.type != 2) {
                String payloadDecodeByteString = StringUtils.encodeToBase64String(mSubTitleMessage.payload);
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", "", payloadDecodeByteString)));
                forwardMessageToApplication(mSubTitleMessage);
                return;
            }
            String mPayloadString = mSubTitleMessage.payload;
            com.alibaba.fastjson.JSONObject payload = com.alibaba.fastjson.JSONObject.parseObject(mPayloadString);
            // A type-2 payload without an operation key is ignored silently. If the key is present
            // but null, unboxing in the switch throws NullPointerException, which the outer catch
            // reports.
            if (!payload.containsKey("operation")) {
                return;
            }
            Integer mOperation = payload.getInteger("operation");
            String mErrorCode = payload.getString("errorCode");
            String mMsg = payload.getString("msg");
            String mError = payload.getString("errorMsg");
            String data = payload.getString("data");
            LogUtils.e(TAG, "error code: " + mErrorCode + "  msg: " + mError);
            String payloadDecodeByteString = StringUtils.encodeToBase64String(mSubTitleMessage.payload);
            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage(mSubTitleMessage.type + "", mOperation + "", payloadDecodeByteString)));
            switch (mOperation) {
                case 2:
                    doOperationKicked(mErrorCode, mError);
                    break;
                case 1:
                    doOperationIntervalTime(mPayloadString, mError);
                    break;
                // Operations 18 and 19 are handled identically, with a game-restart scene message.
                case 18:
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    sendSceneGameRestart();
                    break;
                case 19:
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                    break;
                case 21:
                    doOperationOpenMoreSameGame(mErrorCode, mError);
                    break;
                case 22:
                    doOperationForcedOffline(mErrorCode, mError);
                    break;
                // Operations 32 and 3 share the retry prompt and the stop scene message. The stop
                // message carries the seconds since startPlayTime, e.g. 90000 ms elapsed gives 90.
                // Operation 3 also forwards any data string as callback 48.
                case 32:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    showRetryPrompt("prompt_hmcp_error", mErrorCode, mError);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 4:
                    doOperationGameOver(mPayloadString, mErrorCode, mError);
                    break;
                case 3:
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    showRetryPrompt("prompt_hmcp_error", mErrorCode, mError);
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    if (!TextUtils.isEmpty(data)) {
                        UiMessageSend(48, data);
                        LogUtils.d(TAG, "OP-3,KQIInfoList = " + data);
                    }
                    break;
                case 6:
                    doOperationQueue(mPayloadString);
                    break;
                case 7:
                    doOperationRefuseQueue(mPayloadString, mError);
                    break;
                case 8:
                    // Marks the cloud service prepared and cancels pending refreshes, then stops
                    // the player. A later stream URL makes playPreparation see the prepared state
                    // and call syncSpeedVsPlay.
                    curCloudServiceState = STATE_CLOUD_SERVICE_PREPARED;
                    CloudStateSend(curCloudServiceState);
                    cancelRefreshStokenTask();
                    CountlyUtil.recordEvent("139102");
                    customIJKVideoView.stopPlay();
                    break;
                case 9:
                    mPlayerState = STATE_SHOW_PROMPT;
                    promptMsg = chooseMsg(mError, getMetaInfoByKey("toast_instance_apply"));
                    UiMessageSend(getCallbackData(16, promptMsg));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    // Clearing mCurResolution means the next resolution switch reports an empty
                    // source bit rate.
                    mCurResolution = null;
                    break;
                case 16:
                    doOperationPausedSaasServer(mPayloadString, mError);
                    break;
                case 10:
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 11:
                    mPlayerState = 0;
                    UiMessageSend(getCallbackData(8, ""));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 14:
                    doOperationReadyPauseSaasServer(mPayloadString, mError);
                    break;
                case 15:
                    promptMsg = chooseMsg(mError, getMetaInfoByKey("tips_saas_to_stop"));
                    object = new JSONObject();
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(getCallbackData(18, object.toString()));
                    // The stop warning changes mPlayerState only when play has not reached state
                    // 3. A running stream keeps playing and only gets the message.
                    if (mPlayerState != 3) {
                        mPlayerState = STATE_SHOW_PROMPT;
                        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;
                case 5:
                    LogUtils.d(TAG, "=OperationStream==receive op5");
                    isOperationStreamUrlReceived = true;
                    // op5 shares the stream url handling below
                case 55:
                    // Shared stream-URL path for op5 and 55. The player state is reset and timers
                    // are cancelled, which also cancels the op4.5 timeout started under case 62.
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();//记录拉流时间
                    cleanTimer();

                    // The net and apk types are captured before the apk-type switch below. An op5
                    // arriving after op4.5 therefore reports currentApkType 1 in callback 14, even
                    // though it becomes 2 right after.
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload playPrepareData = com.alibaba.fastjson.JSON.parseObject(mPayloadString, PlayStreamPayload.class);
                    if (playPrepareData != null && playPrepareData.data != null) {
                        CountlyUtil.recordEvent("12242", "receive op5, reconnectStream = " + playPrepareData.data.reconnectStream);
                        if (playPrepareData.data.reconnectStream) {
                            LogUtils.d(TAG, "reconnectStream call rePreparation() =OperationStream");
                            rePreparation();
                        }
                        // Operation 55 answers a control request. Success sends the server
                        // message, failure sends the localized PIN error. The service is then
                        // marked prepared, and the resolution list is rebuilt around the reported
                        // resolution id.
                        if (mOperation == 55) {
                            // The code value is unboxed for the comparison, so a missing "code"
                            // throws NullPointerException, which the outer catch reports, and no
                            // control result is sent.
                            boolean success = payload.getInteger("code") == 0;
                            if (success) {
                                CountlyUtil.recordEvent("13313");
                                getContronResult(success, mMsg);
                            } else {
                                CountlyUtil.recordEvent("13314", mErrorCode);
                                getContronResult(success, ResourceManager.getString(R.string.privilin_hmcp_pin_code_error));
                            }
                            curCloudServiceState = STATE_CLOUD_SERVICE_PREPARED;
                            CloudStateSend(curCloudServiceState);
                            if (playPrepareData.data != null && playPrepareData.data.resolutionInfo != null) {
                                currenteResolutionID = playPrepareData.data.resolutionInfo.id;
                                setResolutionList(mHmcpManager.getResolutionDatas(), playPrepareData.data.resolutionInfo.id, false, false);
                            }
                        }


                        // apkType 1 means op4.5 already prepared the stream with sound and video
                        // off. Here op5 turns video back on, and sound too unless the user muted
                        // it. The type becomes 2, and the first-frame events are sent directly
                        // because the player is already running.
                        if (currentApkType == 1) {
                            if (!isAudioMute) {
                                LogUtils.d(TAG, "=OperationStream==turn on Video and Sound");
                                turnOnSound();
                            }
                            turnOnVideo();
                            currentApkType = 2;

                            CountlyUtil.recordEvent("12045");
                            SendSceneState.firstFrameArrival(getContext(), mListener);
                            UiMessageSend(getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
                        }
                    } else {
                        // A payload without data ends handling here, so callback 14 is not sent.
                        return;
                    }

                    LogUtils.e(TAG, "OperationStream--OPERATION_STREAM_URL---5===" + curConnectState + "  " + currentApkType);
                    if (playPrepareData != null && playPrepareData.data != null) {
                        // Re-preparation happens only from connection state 0. After op4.5 the
                        // state is already STATE_CONNECT_PREPARED or 3, so op5 does not restart
                        // the player.
                        if (curConnectState == 0) {
                            playPreparation(2, playPrepareData.data);
                        }
                    }
                    UiMessageSend(getCallbackData(14, object.toString()));
                    if (playPrepareData != null && playPrepareData.data != null
                            && !TextUtils.isEmpty(playPrepareData.data.kqiInfoList)) {
                        UiMessageSend(48, playPrepareData.data.kqiInfoList);
                        LogUtils.d(TAG, "OP-5,KQIInfoList = " + playPrepareData.data.kqiInfoList);
                    }
                    break;
                case 62:
                    // Operation 62 is the op4.5 pre-delivery of the stream URL. It is ignored once
                    // op5 has arrived. Otherwise it prepares the stream muted (apkType 1) and
                    // starts a timeout of type 3 that waits for op5.
                    LogUtils.d(TAG, "=OperationStream==receive op4.5");
                    CountlyUtil.recordEvent("12241", "receive op4.5");
                    if (isOperationStreamUrlReceived) {
                        LogUtils.d(TAG, "already receive op5, this op4.5 is untreated");
                        CountlyUtil.recordEvent("12054", "already receive op5, this op4.5 is untreated");
                        break;
                    }
                    isOperationStreamUrlPreReceived = true;

                    // playPrepareData is the variable declared under case 5. All cases of a switch
                    // share one scope, so this assigns that same local.
                    playPrepareData = JSON.parseObject(mPayloadString, PlayStreamPayload.class);
                    if (playPrepareData != null && playPrepareData.data != null) {
                        rePreparation();
                        playPreparation(1, playPrepareData.data);
                    }
                    startTimer(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT, 3, "wait operation five");
                    break;
                case 54://user control lost
                    CountlyUtil.recordEvent("13315");
                    controlLost(JSON.parseObject(mPayloadString, PlayStreamPayload.class));
                    break;
                case 35:
                    doOperationGameTimeCountDown(mPayloadString);
                    break;
                case 37:
                    doOperationGameTimeHighlight(mPayloadString);
                    break;
                case 40:
                    doOperationNoInputTimeout(mPayloadString);
                    break;
                case 58:
                    doOperationStateChangeReason(mPayloadString, mErrorCode, mError);
                    break;
                case 65:
                    maintenanceInQueued(mPayloadString, data);
                    break;
                default:
                    // Operations not handled here are passed to handleCommonOperation with the
                    // parsed payload and the raw strings.
                    handleCommonOperation(mOperation, mSubTitleMessage, payload, mPayloadString, mErrorCode, mError);
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            String errorMsg = e.getMessage();
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", errorMsg)));
        }
    }

    @Override
    protected void doOperationPausedSaasServer(String message, String error) {
        SASS_SERVER_MAINTENANCE = true;
        StopServicePayload payload = JSON.parseObject(message, StopServicePayload.class);
        if (payload != null && payload.data != null) {
            promptMsg = chooseMsg(error, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), payload.data.endTimeText));
            mPlayerState = STATE_SHOW_PROMPT;
            UiMessageSend(getCallbackData(19, promptMsg));

            CountlyUtil.recordEvent("139102");
            customIJKVideoView.stopPlay();
        }
        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData playPrepareData) {
        if (playPrepareData == null) {
            if (cloudPlayInfo != null) {
                cloudPlayInfo.isGetStreamUrlSuccess = false;
            } else {
                LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isGetStreamUrlSuccess = false");
            }
            return;
        }
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isGetStreamUrlSuccess = true;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isGetStreamUrlSuccess = true");
        }
        //释放拉流成功停止所有的重试请求
        mEntryQueue = false;
        mInQueued = false;
        cancelExitQueueInBGTimer(ExitQueueInBGCancelType.QUEUE_COMPLETE);
        LogUtils.i(TAG, "reset mRefreshStokenCount: " + mRefreshStokenCount + " -> 0" + "reset mInstanceReconnectCount: " + mInstanceReconnectCount + " -> 0" + "reset mInstanceWsReconnectCount: " + mInstanceWsReconnectCount + " -> 0");
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;
        // The stream type must be exactly "RTMP". The check is case-sensitive, and null does not
        // match. Any other type goes to changeStreamType, and the URLs here are left unchanged.
        boolean isMatchStreamType = "RTMP".equals(playPrepareData.streamType);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.isMatchStreamType = isMatchStreamType;
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.isMatchStreamType");
        }
        if (!isMatchStreamType) {
            changeStreamType(apkType, playPrepareData);
            return;
        }
        currentApkType = apkType;
        mVideoUrl = playPrepareData.videoUrl;
        mAudioUrl = playPrepareData.audioUrl;
        mVInputUrl = playPrepareData.inputUrl;
        screenUrl = playPrepareData.screenUrl;

        if (!TextUtils.isEmpty(playPrepareData.idcId) && !TextUtils.isEmpty(playPrepareData.idcName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("idcId", playPrepareData.idcId);
                object.put("idcName", playPrepareData.idcName);
            } catch (JSONException e) {
            }
            // The data centre id and name are reported only when both are non-empty.
            UiMessageSend(getCallbackData(44, object.toString()));
        }

        markWebSocketUrlTimeStamp();
        checkHangUpTask();

        setSupportLiving(playPrepareData.supportLiving);

        // A missing resolution leaves screenResolution empty, so the stream size keeps its
        // previous values.
        screenResolution = (playPrepareData.resolutionInfo == null? "" : playPrepareData.resolutionInfo.resolution);

        if (!TextUtils.isEmpty(screenResolution)) {
            // "1280x720" splits into width 1280 and height 720. A string with no "x", or with more
            // than one, gives a different part count, so the size is not updated.
            String[] rect = screenResolution.split("x");
            if (rect.length == 2) {
                streamHeight = parseScreenResolution(rect[1]);
                streamWidth = parseScreenResolution(rect[0]);
                LogUtils.d(TAG, "parse screen resolution streamWidth = " + streamWidth + ", streamHeight" + streamHeight);
            }
        }

        encryption = playPrepareData.encryption;
        String encodedUrl = URLEncoder.encode(mVideoUrl);
        CountlyUtil.recordEvent("12044", JsonUtil.toJsonString(new ReportGetStreamSuc("videoUrl=" + encodedUrl + "; apkType = " + apkType + "; " + currentStatusInfo(), "rtmp")));
        // Once the connection state is STATE_GAME_OVER, a late stream URL cannot move it back to
        // prepared. syncSpeedVsPlay then declines to start playback.
        if (curConnectState != STATE_GAME_OVER) {
            //game is over,All success callbacks no longer need to be called
            curConnectState = STATE_CONNECT_PREPARED;
        }
        LogUtils.e(TAG, "=OperationStream==playPreparation() curCloudServiceState : " + curCloudServiceState + " apkType : " + currentApkType);
        // Playback starts from here only when the cloud service was already marked prepared.
        // Otherwise the prepared connection state waits for a later syncSpeedVsPlay call.
        if (curCloudServiceState == STATE_CLOUD_SERVICE_PREPARED) {
            syncSpeedVsPlay();
        }

        // In the two-pass case (apkType 1) the stream is opened muted and hidden until op5
        // confirms it. In the single-pass case the pending timers are cancelled now.
        if (apkType == 1) {
            //两次拉流场景
            LogUtils.d(TAG, "=OperationStream==turn off Video and Sound");
            turnOffSound();
            turnOffVideo();
        } else {
            //一次拉流场景
            cleanTimer();
        }
    }

    @Override
    public void onReceiveMetaInfos(int code,
                                          HashMap<String, String> mMetaInfos,
                                          List<TipsInfo> mTipsInfo,
                                          Map<String, List<ResolutionInfo>> streamResolutions,
                                          List<IntroImageInfo> introImgList){
        LogUtils.i(TAG ,"--------------onReceiveMetaInfos--------" + mAppName);
        super.onReceiveMetaInfos(code, mMetaInfos, mTipsInfo, streamResolutions, introImgList);
        if (code != -16711936) {
            return;
        }
        this.mMetaInfos = mMetaInfos;
        this.mTipsInfo = mTipsInfo;
        // Only the RTMP entry of the resolution map is kept; other stream types are ignored.
        mResolutionList = streamResolutions.get("RTMP");

        // Only the first intro image is kept. An empty or null list leaves the previous one.
        if (introImgList != null && introImgList.size() > 0) {
            this.mIntroImageInfo = introImgList.get(0);
        }
        // Callback 33 is sent after the fields are stored, so a listener reacting to it can read
        // the new meta infos.
        UiMessageSend(getCallbackData(33, ""));
        String key = getMetaInfoByKey("key_map_content_tv");
        LogUtils.i(TAG, "--------------onReceiveMetaInfos--------" + key);
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        startExitQueueInBGTimer();
        isBackground = true;
        CountlyUtil.recordEvent("12041");
        stopSensor();
        if (!closeStream) {
            return;
        }
        LogUtils.i(TAG, "===onStop====");
        // Game over is set before release, so refreshStoken and playPreparation stop reviving the
        // session while the app is away.
        curConnectState = STATE_GAME_OVER;
        doPlayerRelease();
        cleanTimer();
        RecordHelper.getsInstance().stop(true);
        CountDownUtil.cancel("cidCacheTimer", getContext());
    }

    @Override
    public void onResponse(int op, String msg) {
        switch (op) {
            case WebSocketManager.OPTYPE_REFRESH:
                LogUtils.e(TAG, "--------------connect2Access---------refreshStoken--");
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            // 201 is the same request id that onSwitchResolution passes to preCheck, so here it
            // signals a failed resolution switch.
            case 201:
                onSwitchResolutionError();
                break;
            case WebSocketManager.OPTYPE_CONNECTED:
                // The connected notice reaches the UI only before playback starts. After that,
                // reconnects stay silent.
                if (!isGameStart) {//还没开始拉流
                    UiMessageSend(getCallbackData(8, ""));
                }
                break;
            case WebSocketManager.OPTYPE_DISCONNECT:
                // Disconnects in the background are ignored. In the foreground, reconnection
                // continues while mWsReconnectCount is below SAAS_WS_MAX_TIMES, and only while
                // mPlayerState is at most 3, so prompt and game-over states are left alone.
                if (!isBackground) {
                    if (mWsReconnectCount < Constants.SAAS_WS_MAX_TIMES) {
                        LogUtils.e(TAG, "--------------connect2Access---------refresh after 1s--" + mPlayerState + " mWsReconnectCount = " + mWsReconnectCount);
                        if (mPlayerState <= 3) {
                            reconnectAccess("access disconnect " + msg);
                        }
                    } else {
                        // Past the limit, the error code gets the cloud id suffix when known. A
                        // control-holding client gets a failed control result; other clients get a
                        // retry prompt.
                        String errorCode = "100099001";
                        if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                            errorCode = "100099001" + "-" + mRequestManager.getCloudId();
                        }
                        if (isGetControl) {
                            getContronResult(false, errorCode);
                        } else {
                            showRetryPrompt("prompt_hmcp_error", errorCode, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        }
                        CountlyUtil.recordEvent("12050");
                    }
                }
                break;
            case 3:
                try {
                    doStateChangeReason(msg);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage());
                }
                break;
            case WebSocketManager.OPTYPE_HEARTBEAT:
                LogUtils.e(TAG, "--------------connect2Access---------heartBeatSuccess--");
                // A heartbeat resets the reconnect count, so the limit applies to disconnects
                // between heartbeats.
                mWsReconnectCount = 0;
                break;
            case 4:
                doSwitchStreamType();
                break;
            case 102:
                // Only the minimum-bitrate message produces a toast and a stop scene message;
                // other values are ignored.
                if (msg.equals(Constants.MINIMUM_BITRATE)) {
                    UiMessageSend(getCallbackData(26, getMetaInfoByKey("toast_speed_lower_bitrate")));
                    sendSceneStopMessage(0, ResourceManager.getString(R.string.privilin_hmcp_scene_start_less_minimum));
                }
                break;
        }
    }

    @Override
    public void release(String reason) {
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }

        recordLifeCycleEvent("release: " + reason);
        LogUtils.i(TAG, "==release===");
        CountlyUtil.recordEvent("12053", "1 ; " + currentStatusInfo());
        String errorCode = "";
        // reason is expected to be JSON with an errorCode field. For any other text the parse
        // fails, the exception is printed, and errorCode stays empty.
        try {
            JSONObject jsonObject = new JSONObject(reason);
            errorCode = jsonObject.getString("errorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The second argument is 1 only when reason is the literal text "null", and 0 for
        // everything else, including JSON reasons.
        recordStopGameError(errorCode, "null".equals(reason) ? 1 : 0);
        // The refresh task is cancelled before sockets close, so a scheduled refresh cannot
        // reconnect during release.
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }

        cleanTimer();
        CountlyUtil.recordEvent("139102");
        customIJKVideoView.release();
        resetState();
    }

    /**
     * Finishes a lifted pointer. It sends its normalized position as motion type 3 and then
     * removes its id from mHistoryPoints, so later move handling no longer tracks that pointer.
     */
    protected FPoint calculateUpPointer(MotionEvent event) {
        FPoint fPoint = calculatePoint(event);
        sendMotionEvent(3, fPoint);
        LogUtils.d(TAG, "send movePoint : " + fPoint);

        int index = event.getActionIndex();
        Integer pointer = event.getPointerId(index);
        mHistoryPoints.remove(pointer);

        return fPoint;
    }

    @Override
    protected FPoint calculatePoint(MotionEvent event, int index) {
        FPoint fPoint = new FPoint();
        if (mRenderView == null) {
            return fPoint;
        }
        float evX = MotionEventCompat.getX(event, index);
        float evY = MotionEventCompat.getY(event, index);
        Point point = new Point();
        point.x = mRenderView.getView().getMeasuredWidth();
        point.y = mRenderView.getView().getMeasuredHeight();
        float x = mRenderView.getView().getX();
        float y = mRenderView.getView().getY();
        LogUtils.d(TAG, x + ", " + y + ", " + evX + ", " + evY + ", " + point.x + ", " + point.y);
        float sfw = point.x;
        float sfh = point.y;

        float bottom = mRenderView.getView().getBottom();
        float right = mRenderView.getView().getRight();

        float offX, offY;
        // In portrait the axes swap. x comes from the touch's vertical position over the view
        // width, and y from the horizontal position over the height, inverted. With width 1080,
        // height 1920, position (0,0), right 1080 and bottom 1920, a touch at (540,960) gives
        // x=(960-420)/1080=0.5 and y=(1920-(540+420))/1920=0.5.
        if (mOrientation == ScreenOrientation.PORTRAIT) {
            //修正物理屏幕的偏移问题 视频宽度带黑边问题
            offX = ((evY - (y + bottom - sfw) / 2) / sfw) * 100 / 100;
            offY = ((sfh - (evX - (x + right - sfh) / 2)) / sfh) * 100 / 100;
        } else {
            //修正物理屏幕的偏移问题
            offX = ((evX - x) / sfw) * 100 / 100;
            offY = ((evY - y) / sfh) * 100 / 100;
        }

        fPoint.x = formatValue(offX);
        fPoint.y = formatValue(offY);

        return fPoint;
    }

    /**
     * Permission results are accepted and ignored by this view.
     */
    @Override
    public void handlePermissionResult(String authority, boolean result) {
    }

    @Override
    protected void notifyNetworkChanged() {
        if (!isNetworkOk) {
            LogUtils.i(TAG, "===notifyNetworkChanged  showNetworkErrorPrompt  = " + getMetaInfoByKey("prompt_network_unavailable"));
            String errorCode = null;
            if (mRequestManager != null && !TextUtils.isEmpty(mRequestManager.getCloudId())) {
                errorCode = "100099011" + "-" + mRequestManager.getCloudId();
            } else {
                errorCode = "100099011";
            }
            String msg = ResourceManager.getString(R.string.privilin_hmcp_net_timeout) + "[" + errorCode + "]";
            object = new JSONObject();
            try {
                // Here callback 6 carries the key "errorMsg", while the no-network branch of
                // rePlay sends callback 6 with "errorCode" and "errorMessage".
                object.put("errorMsg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiMessageSend(getCallbackData(6, object.toString()));
            if (mListener != null) {
                mListener.onPlayerError(msg, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
            }
            if (mCloudFileManager != null) {
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            }
            CountlyUtil.recordEvent("139102");
            customIJKVideoView.stopPlay(false, true);
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_network_off));
            mPlayerState = STATE_SHOW_PROMPT;
        }
    }

    public void syncSpeedVsPlay() {
        // Cloud service state 3 is written before the checks, so it is set even when playback does
        // not start.
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate + "=curConnectState=" + curConnectState);
        //is has get stream url and state is not game start
        if (curConnectState != STATE_CONNECT_PREPARED) {
            return;
        }
        if (mPlayerState == STATE_GAME_OVER) {
            return;
        }
        start2Play(null);
        curConnectState = 3;
    }

    @Override
    public boolean onSwitchResolution(int level, ResolutionInfo setResolution, int switchResolutionFrom) {
        return onSwitchResolution(level, setResolution, switchResolutionFrom, null);
    }

    @Override
    public boolean onSwitchResolution(int level, ResolutionInfo setResolution, final int switchResolutionFrom, ResolutionInfoExtra resolutionInfoExtra) {
        recordLifeCycleEvent("onSwitchResolution_level");
        if (isWaitStreamUrlPre()) {
            LogUtils.d(TAG, "onSwitchResolution cancel because pooled restart receive op4.5 but not receive op5");
            CountlyUtil.recordEvent("12200", "onSwitchResolution cancel because pooled restart receive op4.5 but not receive op5");
            return false;
        }
        if (isExchangeControl) {
            LogUtils.e(TAG, "exchange control, can not switch resolution!");
            onSwitchResolutionError();
            return false;
        }
        if (mRequestManager == null) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
            return false;
        }
        RequestPreCheck preCheck = mRequestManager.preCheck(201);
        if (!preCheck.requestAllow) {
            callbackSwitchResolutionFailed();
            CountlyUtil.recordErrorEvent("onSwitchResolution() failed, cause: quest pre check " + preCheck);
            return false;
        }
        if (setResolution == null) {
            return false;
        }

        // Living support is cleared, state is reset and all socket connections close before the
        // request, so the new resolution arrives as a fresh stream. isNeedShowSwitchSuccess marks
        // the next stream as the result of this switch.
        setSupportLiving(-1);

        resetState();
        mSetResolution = setResolution;
        //clear the ws and accessServer connection.
        disconnectSocketIo(true, true, true);
        isNeedShowSwitchSuccess = true;
        int viewFrameRate = 0;
        if (resolutionInfoExtra != null) {
            viewFrameRate = resolutionInfoExtra.viewFrameRate;
        }
        mRequestManager.switchResolution(setResolution.id, switchResolutionFrom, viewFrameRate);

        String source = "";
        String des = "";
        if (mCurResolution != null) {
            source = mCurResolution.bitRate;
            des = mCurResolution.id;
            source = mCurResolution.peakBitRate;
        }
        // Scene data carries the current peak bit rate as source, which is empty when
        // mCurResolution is null, and the target's peak bit rate as destination.
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_source), source);
        data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_des), setResolution.peakBitRate);
        data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);// 1 为自动 0 为手动

        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crst), data.toJSONString());
        // The auto flag is cleared after each switch, so it marks one switch only.
        mSwitchAuto = false;

        return true;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        if (mRequestManager != null && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0) {
            FrameDelayInfo delayInfo = new FrameDelayInfo();
            LogUtils.d(TAG, "frameDelayInfo :" + delayInfo);
            VideoDelayInfo videoDelayInfo = new RtmpVideoDelayInfo(delayInfo);
            if (mFPSPeriod > 0) {
                videoDelayInfo.setVideoFps(mPlayerFPS / mFPSPeriod);
            }
            if (mBandWidthPeriod > 0) {
                videoDelayInfo.setBitRate(mPlayerBitRate / mBandWidthPeriod);
            }
            return videoDelayInfo;
        }

        return null;
    }

    @Override
    public int getVideoLatency() {
        // isPlaying always returns true here, so the result depends on the measured clock
        // difference and the reported net delay, and is never below 0.
        return isPlaying() && FrameNetDelayInfo.getInstance().getClockDiffTime() != 0 ? Math.max(0, videoViewDelayReportManager != null && videoViewDelayReportManager.getReportDelayInfo() != null? videoViewDelayReportManager.getReportDelayInfo().getNetDelay() : 0) : 0;
    }

    @Override
    public String getCloudPlayStatusCode() {
        if (cloudPlayInfo != null) {
            return cloudPlayInfo.toStatusCode();
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't get cloudPlayInfo.toStatusCode()");
        }
        return "";
    }

    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mVideoUrl)) {
            try {
                return Uri.parse(mVideoUrl).getHost();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void releaseNotStop() {
        mPlayerState = STATE_GAME_OVER;
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        cleanTimer();//Ensure that the timer will not be reopened
        CountlyUtil.recordEvent("139102");
        customIJKVideoView.stopPlay();
        resetState();
    }

    @Override
    protected boolean isStreamValidate(PlayStreamPayload rtmpSuccess) {
        if (rtmpSuccess == null) {
            return false;
        }
        PlayStreamPayloadData data = rtmpSuccess.data;
        if (data == null) {
            return false;
        }
        return !(TextUtils.isEmpty(data.videoUrl) ||
                TextUtils.isEmpty(data.audioUrl) ||
                TextUtils.isEmpty(data.inputUrl));
    }

    @Override
    public boolean isNativeDpadGame() {
        return nativeDpadGame;
    }

    /**
     * 1.API interface callback
     * 2.Stop play and clear last cloud connection status information
     **/
    @Override
    protected void controlLost(PlayStreamPayload playStreamPayload) {
        //一边退出，一边信息上报
        if (mOnContronListener != null) {
            mOnContronListener.contronLost();
        }
        CountlyUtil.recordEvent("139102");
        customIJKVideoView.stopPlay();
        setPlayerState(STATE_GAME_OVER);
        onStopInternal();
    }

    @Override
    protected void onStopInternal() {
        //连接中被抢占
        resetState();
        stopRomRecord();
        disconnectWebSocket();
        stopReportClockDiffLatency();
        cleanTimer();
        HmIMEManager.getInstance().hideInput();
        CountDownUtil.cancel("cidCacheTimer");
    }

    @Override
    public void hideKeyboard() {
        localKeyboardModel.hideInput();
    }

    /**
     * Clamps a fraction into [0, 0.9999]: -0.2 becomes 0, 1.0 becomes 0.9999, and 0.5 is
     * unchanged. Positive or negative infinity from a zero-sized view clamps to an end. NaN fails
     * both tests and is returned unchanged.
     */
    private float formatValue(float v) {
        if (v < 0) {
            v = 0;
        } else if (v >= 1) {
            v = 0.9999f;
        }
        return v;
    }

    @Override
    public void setRenderView(IRenderViewBase renderView) {

    }

    @Override
    public void setImageSize() {

    }

    @Override
    public String getStreamUrl() {
        return null;
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionDatas, String streams, String recommend) {
        return null;
    }

    @Override
    public Bitmap getShortcut() {
        return null;
    }

    /**
     * Returning true intercepts every touch gesture, so child views never receive touches and all
     * input goes to this view's own touch handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }
}
