/*
 * Concrete video view that fills in hooks of its parent classes. It handles the play-preparation
 * command, hides the local keyboard, shares cloudPlayInfo with the websocket and request managers,
 * and relays cloud device and keyboard status to mListener. Each relay checks mListener first, so
 * callbacks are dropped while no listener is registered.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;

public class HmcpVideoViewImpl extends HmcpVideoViewImplExtension {
    /**
     * Log lines from this class appear under the base class's simple name.
     */
    private static final String TAG = HmcpVideoViewImplBase.class.getSimpleName();

    public HmcpVideoViewImpl(Context context, String mStreamType) {
        super(context, mStreamType);
    }

    public HmcpVideoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmcpVideoViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void internalPlayPreparation(int cmd, PlayStreamPayloadData data) {
        // If cmd is in the preparation phase (1), the sound and video are turned off
        // and the cover is displayed.
        if (cmd == 1) {
            turnOffSound();
            turnOffVideo();
            CountlyUtil.recordEvent("13062", "turn off video, add cover");
        } else {
            // Every cmd other than 1 takes this branch, not only one specific value.
            cleanTimerNoAccess();
        }
    }

    @Override
    public void hideKeyboard() {
        localKeyboardModel.hideInput();
    }

    @Override
    protected void initManagerSpecial() {
        // Both managers receive the same cloudPlayInfo object. mWebSocketManager is cast to
        // WebSocketManager, so it must be of that type whenever it is non-null.
        if (cloudPlayInfo != null) {
            // play背景键盘操作 设置websocket
            cloudPlayInfo.setWebSocketManager((WebSocketManager) mWebSocketManager);
        } else {
            LogUtils.d(TAG, "cloudPlayInfo == null,can't set cloudPlayInfo.setWebSocketManager(mWebSocketManager)");
        }
        if (mRequestManager != null) {
            // request
            mRequestManager.setCloudPlayInfo(cloudPlayInfo);
        }
        if (mWebSocketManager != null) {
            // webSocket
            ((WebSocketManager) mWebSocketManager).setCloudPlayInfo(cloudPlayInfo);
        }
    }

    @Override
    protected void callbackLocalKeyboardShow() {
        // SHOW is reported only when HmIMEManager returns false for both isShowInput and
        // isFastCall; otherwise the local show is not reported.
        if (null != mListener) {
            //快捷聊天输入框显示，不需要触发键盘通知，符合本地输入法显示的一般为本地
            if (!HmIMEManager.getInstance().isShowInput() && !HmIMEManager.getInstance().isFastCall()) {
                LogUtils.e(TAG, "onCloudPlayerKeyboardStatusChanged show");
                mListener.onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_SHOW);
            }
        }
    }

    @Override
    protected void callbackCloudDeviceStatus(String msg) {
        LogUtils.d(TAG, "onCloudDeviceStatus :" + msg);
        // A missing listener is logged at error level and the status is dropped, not queued.
        if (mListener == null) {
            LogUtils.e(TAG, "mListener is null");
        } else {
            mListener.onCloudDeviceStatus(msg);
        }
    }

    @Override
    protected void callbackCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        LogUtils.d(TAG, "onCloudPlayerKeyboardStatusChanged :" + status);
        if (mListener == null) {
            LogUtils.e(TAG, "mListener is null");
        } else {
            mListener.onCloudPlayerKeyboardStatusChanged(status);
        }
    }

}
