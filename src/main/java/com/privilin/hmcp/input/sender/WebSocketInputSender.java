/*
 * Input sender that keeps its own WebSocket connection to the instance address from the config.
 * connect builds socket options from the config, reuses or creates the connection and registers a
 * handler that forwards open, close and text events to the callback; sendMessage writes only while
 * that connection is up. disConnected marks the stop as user-initiated, stops the view's ping,
 * cuts the socket and drops it so the next connect starts a fresh one.
 */
package com.privilin.hmcp.input.sender;

import android.util.Log;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.types.WebSocketOptions;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

public class WebSocketInputSender extends AbsHMInputSender {
    private static final String TAG = "WebSocketInputSender";
    protected WebSocketConnection mInstanceSocket;

    /**
     * Set by disConnected and cleared by connect; while true, onClose does not report a disconnect
     * to the callback.
     */
    private boolean isInputStopByUser;

    public WebSocketInputSender(AbsIjkVideoView videoView) {
        super(videoView);
    }

    @Override
    public boolean sendMessage(String jsonString, boolean isNeedDiscardable) {
        LogUtils.d(TAG, "sendMessage payload:" + jsonString + ",isDiscardable:" + isNeedDiscardable);

        // Returns false instead of queueing when there is no connection or it is down; the
        // discardable flag is only logged.
        if (mInstanceSocket != null && mInstanceSocket.isConnected()) {
            mInstanceSocket.sendMessage(jsonString);
            return true;
        }

        return false;
    }

    /**
     * websocket连接到实例
     */
    @Override
    public void connect() {

        // Cleared first so that closes on this new connection are reported again after an earlier
        // user stop.
        isInputStopByUser = false;

        WebSocketOptions webSocketOptions = new WebSocketOptions();
        webSocketOptions.setAutoPingInterval(mHmInputConfig.inputPingInternal);
        webSocketOptions.setAutoPingTimeout(mHmInputConfig.inputPingInternal);
        webSocketOptions.setAutoPingTimeoutCountMax(mHmInputConfig.inputPingTimeoutCountMax);
        webSocketOptions.setSocketConnectTimeout(mHmInputConfig.connectTimeoutMS);
        webSocketOptions.setTLSEnabledProtocols(webSocketOptions);

        // The connection object survives repeated connect calls and is replaced only after
        // disConnected sets it to null.
        if (mInstanceSocket == null) {
            mInstanceSocket = new WebSocketConnection("input", mIjkVideoView.getContext());
        }
        // Each connect stamps the connection with the current time in milliseconds as its tag.
        mInstanceSocket.setTag(Long.toString(System.currentTimeMillis()));
        mInstanceSocket.setReconnected(true);

        // An already open connection is kept as is, so the options just built are not applied to
        // it.
        if (mInstanceSocket.isConnected()) {
            LogUtils.d(TAG, "connect2Instance connected");
            return;
        }
        try {
            LogUtils.d(TAG, "start connect2Instance, Url=" + mHmInputConfig.addressUrl);
            mInstanceSocket.connect(mHmInputConfig.addressUrl, new String[]{"privilin-cloud-protocol"},

                    new WebSocketConnectionHandler() {
                        @Override
                        public void onOpen() {
                            LogUtils.d(TAG, "timeframe--connectToInstance=>onOpen");
                            if (null != mHmInputSenderCallback) {
                                mHmInputSenderCallback.onConnect(false);
                            }
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            LogUtils.d(TAG, "timeframe--connectToInstance=>onClose=code=>" + code + "=reason=>" + reason);
                            if (null != mHmInputSenderCallback && !isInputStopByUser) {
                                mHmInputSenderCallback.onDisconnect(code, reason, false);
                            }
                        }

                        @Override
                        public void onMessage(String payload) {
                            LogUtils.d(TAG, "onTextMessage==>" + payload);
                            if (null != mHmInputSenderCallback) {
                                mHmInputSenderCallback.onTextMessage(payload);
                            }
                        }
                    }, webSocketOptions, null);
        } catch (Exception e) {
            // Exceptions from connect are recorded as an error event with their stack trace and
            // not rethrown, and the callback hears nothing about them.
            CountlyUtil.recordErrorEvent("timeframe--WebSocketManager::connect2Instance::" + Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean isConnected() {
        return (mInstanceSocket != null && mInstanceSocket.isConnected());
    }

    @Override
    public void disConnected() {
        LogUtils.d(TAG, "===disconnect2Instance===");
        if (mIjkVideoView != null) {
            if (mIjkVideoView.mHMInput != null) {
                mIjkVideoView.mHMInput.stopSendPing();
            }
        }
        // Set before cutOff so that the resulting onClose is not passed on as a disconnect.
        this.isInputStopByUser = true;
        if (mInstanceSocket != null) {
            if (mInstanceSocket.isConnected()) {
                mInstanceSocket.cutOff();
                LogUtils.i(TAG, "===mInstanceSocket  disconnect===");
            }
            mInstanceSocket = null;
        }
    }

}
