package com.privilin.hmcp.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ExitQueueInBGCancelType;
import com.privilin.hmcp.utils.LogUtils;

/**
 * The SaaS side of the WebRTC view: the access socket's operations and the hand-over of the
 * stream address to the stream model.
 */
public abstract class HmcpVideoViewImplExtension extends HmcpVideoViewImplBase {
    private static final String TAG = HmcpVideoViewImplExtension.class.getSimpleName();
    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_GAME_OVER = 5;

    public HmcpVideoViewImplExtension(Context context, String streamType) {
        super(context, streamType);
    }

    public HmcpVideoViewImplExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmcpVideoViewImplExtension(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionID, int bestRateIndex, boolean isDefinition) {
        // Stream already prepared: mark the cloud service ready (2) and sync now; playPreparation
        // makes the same check from its side via curCloudServiceState.
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId);
        isGetCloudServiceSuccess = true;
        mIsFirstGetCloudService = isNeedShowToast;
        if (curConnectState == STATE_CONNECT_PREPARED) {
            curCloudServiceState = 2;
            syncSpeedVsPlay(null);
        } else {
            CloudStateSend(2);
        }
        // An empty resolution ID keeps the current resolution and list.
        if (!TextUtils.isEmpty(resolutionID)) {
            currenteResolutionID = resolutionID;
            CountlyUtil.mResolutionID = resolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false, isDefinition);
        }
    }

    @Override
    public void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            Message subTitleMessage = JSON.parseObject(message, Message.class);
            // Only type 2 carries access operations; every other type goes to the application as
            // it is.
            if (subTitleMessage.type != 2) {
                forwardMessageToApplication(subTitleMessage);
                return;
            }
            String payloadString = subTitleMessage.payload;
            com.alibaba.fastjson.JSONObject payload = JSON.parseObject(payloadString);
            // A payload without "operation" is dropped; getIntValue would otherwise read it as 0.
            if (!payload.containsKey("operation")) {
                return;
            }
            int operation = payload.getIntValue("operation");
            String errorCode = payload.getString("errorCode");
            String error = payload.getString("errorMsg");
            String data = payload.getString("data");
            LogUtils.d(TAG, "access operation " + operation + " errorCode " + errorCode);
            switch (operation) {
                case 1:
                    doOperationIntervalTime(payloadString, error);
                    break;
                case 2:
                    doOperationKicked(errorCode, error);
                    break;
                case 3:
                case 32:
                    showRetryPrompt("prompt_hmcp_error", errorCode, error);
                    // Play time in whole seconds since startPlayTime, e.g. 95,400 ms gives 95.
                    sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_instance_err));
                    break;
                case 4:
                    doOperationGameOver(payloadString, errorCode, error);
                    break;
                case 6:
                    doOperationQueue(payloadString);
                    break;
                case 7:
                    doOperationRefuseQueue(payloadString, error);
                    break;
                case 8:
                case 14:
                    doOperationReadyPauseSaasServer(payloadString, error);
                    break;
                case 9:
                    // Ops 9, 10 and 11 all switch the scene to wait and clear mCurResolution; 9
                    // and 11 also set the player state and tell the application.
                    mPlayerState = 4;
                    UiMessageSend(getCallbackData(16, chooseMsg(error, getMetaInfoByKey("toast_instance_apply"))));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 10:
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 11:
                    mPlayerState = 0;
                    UiMessageSend(getCallbackData(8, ""));
                    sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;
                case 15:
                    UiMessageSend(getCallbackData(18, chooseMsg(error, getMetaInfoByKey("tips_saas_to_stop"))));
                    break;
                case 16:
                    doOperationPausedSaasServer(payloadString, error);
                    break;
                case 18:
                case 19:
                    sendSceneGameRestart();
                    break;
                case 21:
                    doOperationOpenMoreSameGame(errorCode, error);
                    break;
                case 22:
                    doOperationForcedOffline(errorCode, error);
                    break;
                case 5:
                case 55:
                    // Marked first, so any later op 62 is ignored; cleanTimer stops the timer op
                    // 62 started.
                    isOperationStreamUrlReceived = true;
                    mPlayerState = 0;
                    cleanTimer();
                    PlayStreamPayload streamPayload = JSON.parseObject(payloadString, PlayStreamPayload.class);
                    // Without data the flags and timer are already reset but nothing is played.
                    if (streamPayload == null || streamPayload.data == null) {
                        return;
                    }
                    if (operation == 55) {
                        // Op 55 carries a code: 0 is success with the server's msg, anything else
                        // shows the pin code error.
                        boolean success = payload.getIntValue("code") == 0;
                        getContronResult(success, success ? payload.getString("msg") : ResourceManager.getString(R.string.privilin_hmcp_pin_code_error));
                    }
                    // Leaving the pre-stream (1): sound back unless the user muted, video shown,
                    // then reported as the first frame.
                    if (currentApkType == 1) {
                        if (!isAudioMute) {
                            turnOnSound();
                        }
                        turnOnVideo();
                        currentApkType = 2;
                        SendSceneState.firstFrameArrival(getContext(), mListener);
                        UiMessageSend(getCallbackData(Constants.STATUS_FIRST_FRAME_ARRIVAL, ""));
                    }
                    // A pre-stream prepared by op 62 already set the state to 1, so only an
                    // unconnected view prepares the stream here.
                    if (curConnectState == 0) {
                        playPreparation(2, streamPayload.data);
                    }
                    com.alibaba.fastjson.JSONObject state = new com.alibaba.fastjson.JSONObject();
                    state.put("currentNetType", currentNetType);
                    state.put("currentApkType", currentApkType);
                    UiMessageSend(getCallbackData(14, state.toJSONString()));
                    break;
                case 62:
                    // Op 62 is ignored once op 5 or 55 has come.
                    if (isOperationStreamUrlReceived) {
                        break;
                    }
                    isOperationStreamUrlPreReceived = true;
                    PlayStreamPayload prePayload = JSON.parseObject(payloadString, PlayStreamPayload.class);
                    if (prePayload != null && prePayload.data != null) {
                        rePreparation();
                        playPreparation(1, prePayload.data);
                    }
                    // The timer starts even when the payload had no data; op 5 or 55 stops it.
                    startTimer(Constants.FIRST_FRAME_TIMEOUT, Constants.FIRST_FRAME_TIMEOUT, 3, "wait operation five");
                    break;
                case 35:
                    doOperationGameTimeCountDown(payloadString);
                    break;
                case 37:
                    doOperationGameTimeHighlight(payloadString);
                    break;
                case 40:
                    doOperationNoInputTimeout(payloadString);
                    break;
                case 54:
                    controlLost(JSON.parseObject(payloadString, PlayStreamPayload.class));
                    break;
                case 58:
                    doOperationStateChangeReason(payloadString, errorCode, error);
                    break;
                case 65:
                    maintenanceInQueued(payloadString, data);
                    break;
                default:
                    handleCommonOperation(operation, subTitleMessage, payload, payloadString, errorCode, error);
                    break;
            }
        } catch (Exception e) {
            // Any parse or handler failure is logged and recorded and the message dropped; later
            // messages are still handled.
            LogUtils.e(TAG, "handleMessage: " + e);
            CountlyUtil.recordErrorEvent("handleMessage::" + e);
        }
    }

    /**
     * @param apkType 1 pre-stream (op 62, played muted and hidden until op 5), 2 stream
     */
    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData playPrepareData) {
        if (playPrepareData == null) {
            return;
        }
        // Queue state and reconnect counters are reset before the type check, so a stream passed
        // to changeStreamType also ends the queue.
        mEntryQueue = false;
        mInQueued = false;
        cancelExitQueueInBGTimer(ExitQueueInBGCancelType.QUEUE_COMPLETE);
        mRefreshStokenCount = 0;
        mInstanceReconnectCount = 0;
        mInstanceWsReconnectCount = 0;
        // On a type mismatch changeStreamType takes over and none of the addresses below are
        // stored.
        if (!streamModel.isMatchStreamType(playPrepareData)) {
            changeStreamType(apkType, playPrepareData);
            return;
        }
        currentApkType = apkType;
        streamModel.initUrl(playPrepareData);
        mVInputUrl = playPrepareData.inputUrl;
        screenUrl = playPrepareData.screenUrl;
        mCloudFileUrl = playPrepareData.cloudFileUrl;
        setSupportLiving(playPrepareData.supportLiving);
        screenResolution = playPrepareData.resolutionInfo == null ? "" : playPrepareData.resolutionInfo.resolution;
        if (!TextUtils.isEmpty(screenResolution)) {
            // E.g. "1280x720" gives width 1280, height 720; anything not in exactly two parts
            // keeps the previous size.
            String[] rect = screenResolution.split("x");
            if (rect.length == 2) {
                streamWidth = parseScreenResolution(rect[0]);
                streamHeight = parseScreenResolution(rect[1]);
            }
        }
        // A game-over state (5) is never overwritten by a late preparation.
        if (curConnectState != STATE_GAME_OVER) {
            curConnectState = STATE_CONNECT_PREPARED;
        }
        internalPlayPreparation(apkType, playPrepareData);
        if (curCloudServiceState == 2) {
            syncSpeedVsPlay(null);
        }
    }

    /**
     * Starts the stream model and the instance channels.
     */
    @Override
    public void start2Play(SdkStreamPayloadData playPrepareData) {
        LogUtils.i(TAG, "==== start2Play =====");
        // Without the socket manager or stream model nothing starts and mListener is not told.
        if (mWebSocketManager == null || streamModel == null) {
            return;
        }
        streamModel.startPlay(playPrepareData);
        // Only the first cloud service sets startPlayTime, which the op 3/32 scene stop uses for
        // its duration.
        if (mIsFirstGetCloudService) {
            startPlayTime = System.currentTimeMillis();
        }
        if (mListener != null) {
            mListener.onSuccess();
        }
        isGameStart = true;
        // The addresses stored by playPreparation; the ws and transfer servers both use screenUrl.
        connect2Instance(mVInputUrl);
        connectWsServer(screenUrl);
        connectTransferServer(screenUrl);
    }
}
