/*
 * Adapts an OkHttp WebSocket to the WebSocketTransport interface. connect opens a new socket and
 * keeps it as the current one. The inner listener forwards OkHttp events to the transport listener
 * only when they come from that current socket. It also tracks a connection state that send checks
 * before writing. The state moves from Disconnect to Connecting on connect, to Connected when the
 * socket opens, and back to Disconnect on failure or close.
 */
package com.draletro.adapter.websocket.impl;

import android.util.Log;

import com.draletro.adapter.websocket.base.WebSocketTransport;
import com.draletro.play.utils.HttpClientHolder;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkHttpSocket implements WebSocketTransport {

    private final OkHttpClient client;
    private final Request request;

    /**
     * Volatile because OkHttp delivers listener events on its own threads, and those compare the
     * socket they were given against this field.
     */
    private volatile WebSocket webSocket;
    /**
     * Read by send to drop data unless the socket is open; written by connect and by the listener
     * callbacks.
     */
    private WebSocketTransport.ConnectionState state = WebSocketTransport.ConnectionState.Disconnect;
    private boolean debug = true;
    public OkHttpSocket(URI uri) {
        String url = uri.toString();

        HttpClientHolder holder = HttpClientHolder.getInstance();
        // The secure client is used only for URLs that start with wss; anything else, including
        // ws, uses the plain client.
        this.client = (url.startsWith("wss")) ? holder.getSecureClient(): holder.getClient();
        this.request = new Request.Builder().get().url(uri.toString()).build();
    }

    private class SocketListener extends WebSocketListener{
        private WebSocketTransport.TransportListener listener;

        SocketListener(WebSocketTransport.TransportListener listener){
            this.listener = listener;
        }

        public void onOpen(WebSocket webSocket, Response response) {

            if(debug){
                Log.w("OkHttpSocket", "OkHttpSocket onOpen, response:" + response.code());
            }

            // Events from an older socket, replaced by a later connect, are ignored by this
            // identity check, which every callback repeats.
            if (webSocket == getWebSocket()) {
                state = WebSocketTransport.ConnectionState.Connected;
                if(this.listener != null){
                    this.listener.onOpen();
                }
            }
        }

        public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
            StringBuilder builder = new StringBuilder();
            builder.append("Throwable: [t = ").append(throwable.getMessage()).append("]");
            if(null != response){
                builder.append(", response: [code = ").append(response.code()).append(", msg = ").append(response.message()).append("]");
            }else{
                builder.append(", response is NULL");
            }
            String s = builder.toString();

            if (debug) {
                Log.d("OkHttpSocket", "OkHttpSocket onFailure throwable : " + throwable.getMessage() + ", response: " + s);
            }
            // The listener gets onError before the state becomes Disconnect; the later close
            // callbacks for this socket then see Disconnect and skip onClosed, so a failure
            // reports only onError.
            if (webSocket == getWebSocket()) {
                if(this.listener != null){
                    this.listener.onError(s);
                }
                state = WebSocketTransport.ConnectionState.Disconnect;
            }
        }

        public void onMessage(WebSocket webSocket, ByteString byteString) {
            if (webSocket == getWebSocket()) {
                if(this.listener != null){
                    this.listener.onBinary(byteString.toByteArray());
                }
            }
        }

        public void onMessage(WebSocket webSocket, String str) {

            if (webSocket == getWebSocket()) {
                if(this.listener != null){
                    this.listener.onMessage(str);
                }
            }
        }

        public void onClosing(WebSocket webSocket, int code, String reason) {
            if (debug) {
                Log.d("OkHttpSocket", "OkHttpSocket onClosing code : " + code + ", reason: " + reason + ", ws:" + webSocket);
            }

            // onClosing and onClosed both check the state and set it to Disconnect, so the
            // listener's onClosed fires at most once per socket, on whichever callback arrives
            // first.
            if (webSocket == getWebSocket() && state != WebSocketTransport.ConnectionState.Disconnect) {
                state = WebSocketTransport.ConnectionState.Disconnect;
                if(this.listener != null){
                    this.listener.onClosed();
                }
            }
        }

        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (debug) {
                Log.d("OkHttpSocket", "OkHttpSocket onClosed code : " + code + ", reason: " + reason);
            }

            if (webSocket == getWebSocket() && state != WebSocketTransport.ConnectionState.Disconnect) {
                state = WebSocketTransport.ConnectionState.Disconnect;
                if(this.listener != null){
                    this.listener.onClosed();
                }
            }
        }
    }

    private WebSocket getWebSocket() {
        return this.webSocket;
    }

    public void disconnect() {
        if (debug) {
            Log.w("OkHttpSocket", "URI:" + request.url() + ", ws:" + webSocket + ", OkHttpSocket disconnect.");
        }
        // Connect must have been called first, or webSocket is null. Code 1000 is the WebSocket
        // normal-closure code, and the state is left unchanged here, so the close callbacks still
        // report onClosed if the socket was connecting or open.
        this.webSocket.close(1000, "close..");
    }

    public void connect(WebSocketTransport.TransportListener listener) {
        // Each call replaces the current socket, and events from the previous one are then
        // ignored.
        this.webSocket = this.client.newWebSocket(this.request, new SocketListener(listener));
        this.state = WebSocketTransport.ConnectionState.Connecting;

        if (debug) {
            Log.w("OkHttpSocket", "OkHttpSocket connect.. ws:" + webSocket);
        }
    }

    public void send(final byte[] data) {
        // Data sent while connecting or after a close is dropped silently, not queued.
        if (state == WebSocketTransport.ConnectionState.Connected) {
            this.webSocket.send(ByteString.of(data));
        }
    }
}
