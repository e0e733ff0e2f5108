// Stand-in for the autobahn-style websocket library the SDK carries (not served): a small working
// replacement over Java-WebSocket 1.5.7.
package com.privilin.hmcp.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A named client connection. connect() opens the socket in the background; the handler hears of
 * it on the main thread. Auto-ping uses the library's lost-connection check: a ping every
 * interval, and the socket is closed when no pong arrives in time.
 */
public class WebSocketConnection {

    private final String mName;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Client mClient;
    private String mTag;
    private boolean mReconnected;

    public WebSocketConnection(String name, Context context) {
        mName = name;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void setReconnected(boolean reconnected) {
        mReconnected = reconnected;
    }

    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    public void connect(String uri, WebSocketConnectionHandler handler, WebSocketOptions options) throws WebSocketException {
        connect(uri, null, handler, options, null);
    }

    public void connect(String uri, String[] protocols, WebSocketConnectionHandler handler, WebSocketOptions options,
                        Map<String, String> headers) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI target;
        try {
            target = new URI(uri);
        } catch (Exception e) {
            throw new WebSocketException("invalid uri " + uri, e);
        }
        if (options == null) {
            options = new WebSocketOptions();
        }
        List<IProtocol> protocolList = new ArrayList<>();
        if (protocols != null) {
            for (String protocol : protocols) {
                protocolList.add(new Protocol(protocol));
            }
        }
        protocolList.add(new Protocol(""));
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(), protocolList);
        Client client = new Client(target, draft, headers, options.getSocketConnectTimeout(), handler);
        int interval = options.getAutoPingInterval();
        client.setConnectionLostTimeout(interval > 0 ? interval * Math.max(1, options.getAutoPingTimeoutCountMax()) : 0);
        mClient = client;
        client.connect();
    }

    public void sendMessage(String payload) {
        Client client = mClient;
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    public void sendMessage(byte[] payload, boolean isBinary) {
        Client client = mClient;
        if (client != null && client.isOpen()) {
            if (isBinary) {
                client.send(payload);
            } else {
                client.send(new String(payload));
            }
        }
    }

    /**
     * Closes the socket; the handler still hears onClose.
     */
    public void cutOff() {
        cutOff(true);
    }

    /**
     * Closes the socket; with notifyClose false the handler hears nothing more from it.
     */
    public void cutOff(boolean notifyClose) {
        Client client = mClient;
        if (client != null) {
            if (!notifyClose) {
                client.mMuted = true;
            }
            client.close();
        }
    }

    @Override
    public String toString() {
        return "WebSocketConnection{" + mName + ", tag=" + mTag + ", reconnected=" + mReconnected + "}";
    }

    private class Client extends WebSocketClient {
        private final WebSocketConnectionHandler mHandler;
        private volatile boolean mMuted;

        Client(URI uri, Draft_6455 draft, Map<String, String> headers, int connectTimeout,
               WebSocketConnectionHandler handler) {
            super(uri, draft, headers, connectTimeout);
            mHandler = handler;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            post(() -> mHandler.onOpen());
        }

        @Override
        public void onMessage(final String message) {
            post(() -> mHandler.onMessage(message));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            post(() -> mHandler.onMessage(data, true));
        }

        @Override
        public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
            super.onWebsocketPong(conn, f);
            ByteBuffer buffer = f.getPayloadData();
            final byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            post(() -> mHandler.onPong(data));
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            post(() -> mHandler.onClose(code, reason));
        }

        @Override
        public void onError(Exception ex) {
        }

        private void post(Runnable runnable) {
            if (mHandler != null && !mMuted) {
                mMainHandler.post(runnable);
            }
        }
    }
}
