package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the session's sockets. The access socket (SaaS) hands its text frames to the
 * {@link AccessListener} (handleMessage) and its state changes as onResponse codes: 1 connected,
 * 0 reconnected for a refresh, 2 heartbeat answered, -1 closed. The instance ws-server and upload
 * sockets serve the features through {@link IWebSocket}; observers of a type see its open, close
 * and text frames.
 */
public class WebSocketManager implements IWebSocket {
    private static final String TAG = WebSocketManager.class.getSimpleName();
    public static final String PROTOCOL = "privilin-cloud-protocol";
    public static final int OPTYPE_REFRESH = 0;
    public static final int OPTYPE_CONNECTED = 1;
    public static final int OPTYPE_HEARTBEAT = 2;
    public static final int OPTYPE_DISCONNECT = -1;
    /**
     * The ping interval and timeout apply only to the access socket; the other sockets use default
     * options.
     */
    private static final int ACCESS_PING_INTERVAL = 10;
    private static final int ACCESS_PING_TIMEOUT = 10;
    private static final int CONNECT_TIMEOUT_MS = 6000;

    public enum WebSocketType {
        TYPE_ACCESS,
        TYPE_INSTANCE_WS_SERVER,
        TYPE_UPLOAD
    }

    /**
     * Receives the access socket's frames and state.
     */
    public interface AccessListener {
        void handleMessage(String message);

        void onResponse(int op, String msg);
    }

    /**
     * Connection callbacks of a transmission socket (upload).
     */
    public abstract static class SimpleTransmissionConnectionHandler {
        /**
         * Every callback does nothing by default, so a subclass overrides only the ones it needs.
         */
        public void onConnect(boolean sessionPresent) {
        }

        public void onDisconnect(int code, String reason, boolean remoteClose) {
        }

        public void onMessage(String message) {
        }

        public void onMessage(byte[] data, boolean binary) {
        }

        public void onHeartBeatSuccess() {
        }
    }

    private final Context mContext;
    /**
     * Every AccessListener call is posted here, so the listener always runs on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only touched while synchronized on the map itself, since EnumMap is not thread-safe.
     */
    private final Map<WebSocketType, WebSocketConnection> mConnections = new EnumMap<>(WebSocketType.class);
    /**
     * Filled for every type in the constructor and never replaced, so mObservers.get(type) is
     * never null. The copy-on-write lists let notify loops run while observers are added or
     * removed.
     */
    private final Map<WebSocketType, List<WebSocketObserver>> mObservers = new EnumMap<>(WebSocketType.class);
    private AccessListener mAccessListener;
    private CloudPlayInfo mCloudPlayInfo;
    /**
     * Set by disconnect2Access and disconnectAll so the close they cause is not reported as
     * OPTYPE_DISCONNECT.
     */
    private boolean isAccessStopByUser;
    /**
     * Raised on every access connect; a close from an older access connection sees a newer value
     * and is not reported.
     */
    private volatile int mAccessGeneration;

    public WebSocketManager(Context context, AccessListener accessListener) {
        mContext = context;
        mAccessListener = accessListener;
        for (WebSocketType type : WebSocketType.values()) {
            mObservers.put(type, new CopyOnWriteArrayList<WebSocketObserver>());
        }
    }

    public void setCloudPlayInfo(CloudPlayInfo cloudPlayInfo) {
        mCloudPlayInfo = cloudPlayInfo;
    }

    public CloudPlayInfo getCloudPlayInfo() {
        return mCloudPlayInfo;
    }

    /**
     * May be null; posted messages and responses are then dropped.
     */
    public void setAccessListener(AccessListener accessListener) {
        mAccessListener = accessListener;
    }

    /**
     * @param isRefresh true when the socket is reopened to refresh the session: the open is then
     *                  reported as OPTYPE_REFRESH instead of OPTYPE_CONNECTED
     */
    public void connect2Access(String url, final boolean isRefresh) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "connect2Access url is empty");
            return;
        }
        // Cleared before connecting. The old access socket that connect cuts is kept silent by the
        // generation check, not by this flag.
        isAccessStopByUser = false;
        final int generation = ++mAccessGeneration;
        WebSocketOptions options = new WebSocketOptions();
        options.setAutoPingInterval(ACCESS_PING_INTERVAL);
        options.setAutoPingTimeout(ACCESS_PING_TIMEOUT);
        options.setSocketConnectTimeout(CONNECT_TIMEOUT_MS);
        connect(WebSocketType.TYPE_ACCESS, url, options, new WebSocketConnectionHandler() {
            @Override
            public void onOpen() {
                LogUtils.d(TAG, "access onOpen refresh=" + isRefresh);
                notifyOpen(WebSocketType.TYPE_ACCESS);
                postResponse(isRefresh ? OPTYPE_REFRESH : OPTYPE_CONNECTED, "");
            }

            @Override
            public void onClose(int code, String reason) {
                LogUtils.d(TAG, "access onClose " + code + " " + reason);
                notifyClose(WebSocketType.TYPE_ACCESS, code, reason);
                // Connect A gets generation 1 and connect B gets 2. When B's connect cuts A, A's
                // close sees 2 != 1 and stays silent.
                if (!isAccessStopByUser && generation == mAccessGeneration) {
                    // The message is "code:reason"; code 1000 with reason "bye" gives "1000:bye".
                    postResponse(OPTYPE_DISCONNECT, code + ":" + reason);
                }
            }

            @Override
            public void onMessage(final String payload) {
                // Observers get the frame at once on the socket's callback thread; the
                // AccessListener gets it later on the main thread.
                notifyMessage(WebSocketType.TYPE_ACCESS, payload);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAccessListener != null) {
                            mAccessListener.handleMessage(payload);
                        }
                    }
                });
            }

            @Override
            public void onPong(byte[] payload) {
                // Each pong answering an automatic ping reaches the listener as OPTYPE_HEARTBEAT.
                postResponse(OPTYPE_HEARTBEAT, "");
            }
        });
    }

    public void disconnect2Access() {
        isAccessStopByUser = true;
        disconnect(WebSocketType.TYPE_ACCESS);
    }

    public void connect2WsServer(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "connect2WsServer url is empty");
            return;
        }
        connect(WebSocketType.TYPE_INSTANCE_WS_SERVER, url, new WebSocketOptions(), new WebSocketConnectionHandler() {
            @Override
            public void onOpen() {
                LogUtils.d(TAG, "ws server onOpen");
                notifyOpen(WebSocketType.TYPE_INSTANCE_WS_SERVER);
            }

            @Override
            public void onClose(int code, String reason) {
                LogUtils.d(TAG, "ws server onClose " + code + " " + reason);
                notifyClose(WebSocketType.TYPE_INSTANCE_WS_SERVER, code, reason);
            }

            @Override
            public void onMessage(String payload) {
                notifyMessage(WebSocketType.TYPE_INSTANCE_WS_SERVER, payload);
            }
        });
    }

    public void disconnect2WsServer() {
        disconnect(WebSocketType.TYPE_INSTANCE_WS_SERVER);
    }

    @Override
    public void connect2Upload(String url, final SimpleTransmissionConnectionHandler handler) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "connect2Upload url is empty");
            return;
        }
        connect(WebSocketType.TYPE_UPLOAD, url, new WebSocketOptions(), new WebSocketConnectionHandler() {
            @Override
            public void onOpen() {
                notifyOpen(WebSocketType.TYPE_UPLOAD);
                if (handler != null) {
                    // sessionPresent is always false here.
                    handler.onConnect(false);
                }
            }

            @Override
            public void onClose(int code, String reason) {
                notifyClose(WebSocketType.TYPE_UPLOAD, code, reason);
                if (handler != null) {
                    // remoteClose is passed as true for every close of the upload socket.
                    handler.onDisconnect(code, reason, true);
                }
            }

            @Override
            public void onMessage(String payload) {
                notifyMessage(WebSocketType.TYPE_UPLOAD, payload);
                if (handler != null) {
                    handler.onMessage(payload);
                }
            }

            @Override
            public void onMessage(byte[] payload, boolean isBinary) {
                // Binary frames go only to the handler; observers receive text frames only.
                if (handler != null) {
                    handler.onMessage(payload, isBinary);
                }
            }

            @Override
            public void onPong(byte[] payload) {
                if (handler != null) {
                    handler.onHeartBeatSuccess();
                }
            }
        });
    }

    @Override
    public void disconnect2Upload() {
        disconnect(WebSocketType.TYPE_UPLOAD);
    }

    private void connect(WebSocketType type, String url, WebSocketOptions options, WebSocketConnectionHandler handler) {
        // Any earlier socket of this type is cut first, so each type holds at most one connection.
        disconnect(type);
        WebSocketConnection connection = new WebSocketConnection(type.name(), mContext);
        connection.setTag(Long.toString(System.currentTimeMillis()));
        synchronized (mConnections) {
            // Stored before connecting, so a disconnect during the handshake can find and cut it.
            mConnections.put(type, connection);
        }
        try {
            LogUtils.d(TAG, "connect " + type + " url=" + url);
            connection.connect(url, new String[]{PROTOCOL}, handler, options, null);
        } catch (Exception e) {
            // A connection that failed to connect stays in the map. isConnect is false and sends
            // are dropped until the next connect or disconnect of that type.
            CountlyUtil.recordErrorEvent("WebSocketManager::connect::" + type + "::" + Log.getStackTraceString(e));
        }
    }

    private void disconnect(WebSocketType type) {
        WebSocketConnection connection;
        synchronized (mConnections) {
            connection = mConnections.remove(type);
        }
        if (connection != null) {
            // cutOff runs outside the lock, so the map is not held while the socket closes.
            connection.cutOff();
        }
    }

    public void disconnectAll() {
        // Set before cutting, so the access close is not reported as OPTYPE_DISCONNECT.
        isAccessStopByUser = true;
        for (WebSocketType type : WebSocketType.values()) {
            disconnect(type);
        }
    }

    private WebSocketConnection get(WebSocketType type) {
        synchronized (mConnections) {
            return mConnections.get(type);
        }
    }

    @Override
    public boolean isConnect(WebSocketType type) {
        WebSocketConnection connection = get(type);
        return connection != null && connection.isConnected();
    }

    @Override
    public boolean sendTextMessage(WebSocketType type, String message) {
        WebSocketConnection connection = get(type);
        if (connection == null || !connection.isConnected()) {
            LogUtils.e(TAG, type + " is not connected, message dropped");
            return false;
        }
        connection.sendMessage(message);
        return true;
    }

    @Override
    public boolean sendBinaryMessage(WebSocketType type, byte[] data) {
        WebSocketConnection connection = get(type);
        if (connection == null || !connection.isConnected()) {
            LogUtils.e(TAG, type + " is not connected, binary dropped");
            return false;
        }
        connection.sendMessage(data, true);
        return true;
    }

    @Override
    public void addObserver(WebSocketType type, WebSocketObserver observer) {
        // Null and duplicate observers are ignored, so each observer is notified once per event.
        if (observer != null && !mObservers.get(type).contains(observer)) {
            mObservers.get(type).add(observer);
        }
    }

    @Override
    public void removeObserver(WebSocketType type, WebSocketObserver observer) {
        // Removing an observer that was never added does nothing.
        mObservers.get(type).remove(observer);
    }

    private void notifyOpen(WebSocketType type) {
        for (WebSocketObserver observer : mObservers.get(type)) {
            observer.onOpen();
        }
    }

    private void notifyClose(WebSocketType type, int code, String reason) {
        for (WebSocketObserver observer : mObservers.get(type)) {
            observer.onClose(code, reason);
        }
    }

    private void notifyMessage(WebSocketType type, String message) {
        for (WebSocketObserver observer : mObservers.get(type)) {
            observer.onMessage(message);
        }
    }

    private void postResponse(final int op, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so a listener set after posting still
                // gets the response.
                if (mAccessListener != null) {
                    mAccessListener.onResponse(op, msg);
                }
            }
        });
    }
}
