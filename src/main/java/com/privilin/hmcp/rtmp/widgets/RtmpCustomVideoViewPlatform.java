/*
 * Provides the RTMP flavour of the cloud-play video view on top of AbsIjkVideoView. A successful
 * cloud-service result either starts play syncing or records and sends a cloud state, then
 * refreshes the resolution panel. initManagerSpecial hands the shared cloudPlayInfo to both the
 * request manager and the socket manager. Keyboard and device events are passed to mListener, and
 * are logged and dropped when no listener is set.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

public abstract class RtmpCustomVideoViewPlatform extends AbsIjkVideoView {

    private static final String TAG = RtmpCustomVideoViewPlatform.class.getSimpleName();


    public RtmpCustomVideoViewPlatform(Context context) {
        super(context);
    }

    public RtmpCustomVideoViewPlatform(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtmpCustomVideoViewPlatform(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionID, int bestRateIndex, boolean isDefinition) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + cloudId
                + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate + "=OperationStream=");
        isGetCloudServiceSuccess = true;
        this.mIsFirstGetCloudService = isNeedShowToast;
        // When curConnectState equals 1, syncing starts at once; any other value stores cloud
        // service state 2 and sends that same value through CloudStateSend.
        if (curConnectState == 1) {
            syncSpeedVsPlay(null);
        } else {
            curCloudServiceState = 2;
            CloudStateSend(2);
        }

        // A null or empty resolutionID keeps the previous currenteResolutionID and Countly value.
        // Otherwise both are set together, so the toolset panel list and analytics report the same
        // resolution.
        if(!TextUtils.isEmpty(resolutionID)){
            currenteResolutionID = resolutionID;
            CountlyUtil.mResolutionID = resolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false, isDefinition);//工具集panel分辨率行
        }

    }

    /**
     * 设置CloudplayerInfo
     */
    @Override
    protected void initManagerSpecial(){
        // The cast to WebSocketManager needs mWebSocketManager to be that concrete type, or it
        // throws ClassCastException. A null cloudPlayInfo is only logged here, and is still passed
        // to both managers below.
        if (cloudPlayInfo != null) {
            cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
        } else {
            LogUtils.d(TAG,"cloudPlayInfo == null,can't set cloudPlayInfo.setWebSocketManager(mWebSocketManager)");
        }
        if (mRequestManager != null) {
            mRequestManager.setCloudPlayInfo(cloudPlayInfo);
        }
        if (mWebSocketManager != null) {
            ((WebSocketManager) mWebSocketManager).setCloudPlayInfo(cloudPlayInfo);//设置socket
        }
    }

    @Override
    protected void callbackLocalKeyboardShow() {
        // A show event is sent only when HmIMEManager reports no input already showing and no fast
        // call, so a keyboard that is already up does not produce a second show.
        if (mListener != null && !HmIMEManager.getInstance().isShowInput() && !HmIMEManager.getInstance().isFastCall()) {
            LogUtils.e(TAG, "onCloudPlayerKeyboardStatusChanged show");
            mListener.onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_SHOW);
        }
    }

    @Override
    protected void callbackCloudDeviceStatus(String status) {
        LogUtils.i(TAG, "onCloudDeviceStatus :" + status);
        // Without a listener the status is logged and discarded; nothing is queued for a later
        // listener.
        if (mListener == null) {
            LogUtils.e(TAG, "mListener is null");
            return;
        }
        mListener.onCloudDeviceStatus(status);
    }

    @Override
    protected void callbackCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        LogUtils.i(TAG, "onCloudPlayerKeyboardStatusChanged :" + status);
        // As with device status, a missing listener means the change is lost after logging.
        if (mListener != null) {
            mListener.onCloudPlayerKeyboardStatusChanged(status);
        } else {
            LogUtils.e(TAG, "mListener is null hide");
        }
    }


}
