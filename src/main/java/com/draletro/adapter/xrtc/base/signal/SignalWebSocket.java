/*
 * Wraps an OkHttp WebSocket as a SignalTransport. connect opens the socket asynchronously, and one
 * listener object built in the instance initializer turns OkHttp's open, message, close and
 * failure events into SignalListener calls. A state field tracks the connection from Disconnect
 * through Connecting to Connected and back. send writes only while Connected and silently drops
 * messages otherwise. The listener can be replaced or cleared at any time, and every forward is
 * null-checked, so clearing it mutes all later events.
 */
package com.draletro.adapter.xrtc.base.signal;

import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.network.http.NetworkInterceptors;
import com.draletro.play.utils.BaseWebSocketListener;
import com.draletro.play.utils.HttpClientHolder;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class SignalWebSocket implements SignalTransport {

    private final OkHttpClient httpClient;
    private final Request request;
    private final WebSocketListener socketListener;
    private WebSocket socket;
    private SignalListener listener;
    /**
     * Written from the OkHttp callbacks and read by send and the close handlers, where it stops
     * duplicate close notifications.
     */
    private ConnectionState state;

    {
        // The initializer runs before the constructor body, which gives the final socketListener
        // field its value and starts the state at Disconnect.
        state = ConnectionState.Disconnect;
        socketListener = new BaseWebSocketListener("signal wss", ReportCode.CODE_SIGNAL_WSS_STEP) {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                XRtcLog.logWarn("OkHttpSocket", "OkHttpSocket onOpen, response:" + response.code());
                state = ConnectionState.Connected;
                if (listener != null) {
                    listener.onConnected();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (listener != null) {
                    listener.onMessage(text);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are decoded as UTF-8 text, so listeners see the same type either
                // way.
                String msg = bytes.utf8();
                if (listener != null) {
                    listener.onMessage(msg);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                // OkHttp can report both closing and closed for one socket; the state check lets
                // only the first of them call onClose.
                if (state != ConnectionState.Disconnect) {
                    state = ConnectionState.Disconnect;
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (state != ConnectionState.Disconnect) {
                    state = ConnectionState.Disconnect;
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                StringBuilder builder = new StringBuilder();
                builder.append("Throwable: [t = ").append(t.getMessage()).append("]");
                if (response != null) {
                    builder.append(", response: [code = ")
                            .append(response.code())
                            .append(", msg = ")
                            .append(response.message())
                            .append("]");
                } else {
                    builder.append(", response is NULL");
                }
                String msg = builder.toString();
                // Failure is reported as onConnectFail whether it happens during the handshake or
                // after the socket opened, and the state drops to Disconnect only after the
                // listener has run.
                if (listener != null) {
                    listener.onConnectFail(msg);
                }
                state = ConnectionState.Disconnect;
            }
        };
    }

    public SignalWebSocket(URI url) {
        String uri = url.toString();
        HttpClientHolder helper = HttpClientHolder.getInstance();
        // Secure wss URLs get a client built with network interceptors tagged for signal wss
        // reporting; any other scheme uses the shared default client.
        if (uri.startsWith("wss")) {
            httpClient = helper.createClient(NetworkInterceptors.create("signal wss", ReportCode.CODE_SIGNAL_WSS_STEP), null, null);
        } else {
            httpClient = helper.getDefaultClient();
        }
        request = new Request.Builder().get().url(uri).build();
    }

    @Override
    public void disconnect() {
        XRtcLog.logWarn("OkHttpSocket", "OkHttpSocket disconnect.");
        // 1000 is the WebSocket normal-closure status code.
        socket.close(1000, "close..");
    }

    @Override
    public void setListener(SignalListener listener) {
        this.listener = listener;
    }

    @Override
    public void connect() {
        XRtcLog.logWarn("OkHttpSocket", "OkHttpSocket connect.. ");
        socket = httpClient.newWebSocket(request, socketListener);
        // newWebSocket returns at once and the handshake continues in the background, so messages
        // sent before onOpen are dropped by send.
        state = ConnectionState.Connecting;
    }

    @Override
    public void send(String message) {
        if (state == ConnectionState.Connected) {
            socket.send(message);
        }
    }

}
