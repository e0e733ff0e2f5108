/*
 * Keeps a WebSocket signalling channel open for an RTC session and relays its events to an
 * IWebSocketConnectionEvent listener. connect opens the socket with auto-ping options. The handler
 * object receives open, message and close, and posts listener calls onto a private HandlerThread.
 * A close with code 2 schedules the reconnect runnable, up to the count in
 * RtcWebSocketConnectOptions, and onOpen resets that count. disconnect tears the socket down and
 * quits the looper, after which posted work no longer runs.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import org.webrtc.privilin.WebSocketSignalClient;

public class RtcWebSocketClient implements WebSocketSignalClient {
    private static final String TAG = "RtcWebSocketClient";
    private Context mContext;
    private String mHostUri;
    private WebSocketConnection webSocketConnection;
    private final Handler mHandler;
    private final RtcWebSocketConnectOptions mOptions;
    private boolean mIsDisconnected = false;
    private int mReConnectNum;
    private WebSocketSignalClient.IWebSocketConnectionEvent mEvents;
    private static final int PING_INTERVAL = 2;
    private static final int PING_TIME_OUT_COUNT_MAX = 5;

    /**
     * Runs on the handler thread after the reconnect delay. innerDisconnect drops the old
     * connection and reports code 0, then connect builds a fresh connection. The counter is raised
     * afterwards, so onClose compares the number of attempts already made.
     */
    private Runnable mReConnectRunable = new Runnable() {
        @Override
        public void run() {
            innerDisconnect();
            innerConnect();
            mReConnectNum++;
            mEvents.onWebSocketConnectStatus("RTC Signal WebSocket reconnecting");
        }
    };

    public RtcWebSocketClient(Context context,
                              String uri,
                              RtcWebSocketConnectOptions options,
                              WebSocketSignalClient.IWebSocketConnectionEvent events) {
        mContext = context;
        // The suffix begins with &, so it extends a query string that the given uri already
        // carries.
        mHostUri = uri + "&proto=6&act=1";
        mOptions = options;
        mReConnectNum = 0;
        mEvents = events;
        LogUtils.d(TAG, "rtcmessage create mHostUri:" + mHostUri);
        HandlerThread handlerThread = new HandlerThread("RtcWebSocketClient");
        handlerThread.start();
        // A dedicated looper thread delivers all callbacks and reconnect attempts. It is created
        // per instance and quit by disconnect.
        mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void connect() {
        if (TextUtils.isEmpty(mHostUri)) {
            return;
        }
        if (webSocketConnection == null) {
            webSocketConnection = new WebSocketConnection("rtcmessage", mContext);
        }
        // An open socket is not reopened; only the connected event is delivered again, on the
        // handler thread.
        if (webSocketConnection.isConnected()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEvents != null) {
                        mEvents.onWebSocketConnected();
                    }
                }
            });
            mIsDisconnected = false;
            return;
        }
        WebSocketOptions webSocketOptions = new WebSocketOptions();
        webSocketOptions.setAutoPingInterval(PING_INTERVAL);
        webSocketOptions.setAutoPingTimeout(PING_INTERVAL);
        webSocketOptions.setAutoPingTimeoutCountMax(PING_TIME_OUT_COUNT_MAX);
        setTLSEnabledProtocols(webSocketOptions);
        try {
            // A synchronous connect failure is logged and reported as a connect error.
            webSocketConnection.connect(mHostUri, webSocketHandler, webSocketOptions);
        } catch (WebSocketException e) {
            LogUtils.d(TAG, " rtcmessage connect error = " + e.getMessage());
            e.printStackTrace();
            if (mEvents != null) {
                mEvents.onWebSocketConnectStatus("RTC Signal WebSocket connect error");
            }
            return;
        }
        mIsDisconnected = false;
        LogUtils.d(TAG, "rtcmessage connect to " + mHostUri);
        mEvents.onWebSocketConnectStatus("RTC Signal WebSocket connecting");
    }

    @Override
    public void disconnect() {
        LogUtils.d(TAG, "rtcmessage disconnect " + mHostUri);
        innerDisconnect();
        // quitSafely lets messages that are already due run and then stops the looper. Later
        // posts, including reconnect attempts, are not delivered.
        mHandler.getLooper().quitSafely();
    }

    @Override
    public void sendMessage(String message) {
        // Shares the lock with innerDisconnect, so the connection cannot be set to null between
        // the check and the send. Messages sent while not connected are dropped without notice.
        synchronized (this) {
            if (webSocketConnection != null && webSocketConnection.isConnected()) {
                LogUtils.d(TAG, "rtcmessage sendMessage " + message);
                webSocketConnection.sendMessage(message);
            }
        }
    }

    void innerConnect() {
        LogUtils.d(TAG, "rtcmessage innerConnect");
        connect();
    }

    private WebSocketConnectionHandler webSocketHandler = new WebSocketConnectionHandler() {
        @Override
        public void onOpen() {
            // A successful open cancels any pending reconnect and resets the attempt counter.
            if (mReConnectNum > 0) {
                mHandler.removeCallbacks(mReConnectRunable);
                mReConnectNum = 0;
            }
            LogUtils.i(TAG, "onOpen:" + mReConnectNum);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEvents != null) {
                        mEvents.onWebSocketConnected();
                    }
                }
            });
        }

        @Override
        public void onMessage(final String payload) {
            LogUtils.d(TAG, "rtcmessage onMessage " + payload);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEvents != null) {
                        mEvents.onWebSocketRecvMessage(payload);
                    }
                }
            });
        }

        @Override
        public void onClose(int code, String reason) {
            // code 2: connection lost, retry until the configured count is reached
            if (code == 2) {
                if (mReConnectNum >= mOptions.mReConnectCount) {
                    mHandler.removeCallbacks(mReConnectRunable);
                    if (mEvents != null) {
                        mEvents.onWebSocketConnectStatus("RTC Signal WebSocket connect error");
                    }
                    mReConnectNum = 0;
                } else {
                    mHandler.postDelayed(mReConnectRunable, mOptions.mReConnectDelay);
                }
            } else {
                if (mEvents != null) {
                    mEvents.onWebSocketDisconnected(code);
                }
            }
        }
    };

    private void innerDisconnect() {
        LogUtils.d(TAG, "rtcmessage innerDisconnect");
        // Pending reconnects are removed first, so a queued attempt cannot reopen the socket after
        // this teardown.
        mHandler.removeCallbacks(mReConnectRunable);
        mIsDisconnected = true;
        synchronized (this) {
            if (webSocketConnection != null) {
                LogUtils.d(TAG, "rtcmessage cutOff");
                webSocketConnection.cutOff(false);
                LogUtils.d(TAG, "rtcmessage cutOff end");
                webSocketConnection = null;
            }
        }
        if (mEvents != null) {
            // Code 0 is reported on every teardown, including the teardown at the start of each
            // reconnect attempt.
            mEvents.onWebSocketDisconnected(0);
        }
    }

    private void setTLSEnabledProtocols(WebSocketOptions webSocketOptions) {
        // Only devices below API 21 get TLSv1.2 enabled explicitly; newer devices keep the default
        // protocols.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String[] tlsEnable = new String[]{"TLSv1.2"};
        webSocketOptions.setTLSEnabledProtocols(tlsEnable);
    }

    /**
     * mReConnectCount limits retries after a code 2 close. mReConnectDelay is passed to
     * postDelayed, so it is in milliseconds.
     */
    public static class RtcWebSocketConnectOptions {
        public int mReConnectCount = 2;
        public int mReConnectDelay = 1500;
        public int mReHandShakeCount = 2;
        public int mReHandShakeDelay = 1000;
        public int mHeartBeatDelay = 1500;
    }
}
