/*
 * Measures round-trip time over a WebSocket by sending the current wall-clock milliseconds as text
 * and subtracting each echoed value from the time it comes back. start creates a handler thread
 * and a SocketReconnector, then submits a connect task to an IO executor. The first onOpen starts
 * a loop of message 2 that pings every pingIntervalMs, and the reconnector reopens the socket
 * after unexpected closes or errors. stop cancels the loop, queues message 3 to end the thread,
 * releases the reconnector and closes the socket. An RTT of timeoutMs or less is a result and a
 * larger one a timeout; every tick while disconnected reports an error.
 */
package com.draletro.play.areaping_socket;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.areaping.IPNode;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.NetWorkUtils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketPinger implements Handler.Callback {

    /**
     * onPingResult and onPingTimeout run on the WebSocket client's thread, and onPingError on this
     * object's handler thread.
     */
    public interface PingCallback {
        void onPingResult(String from, long timeToken);

        void onPingTimeout(String tag, long timeToken, long timeOut);

        void onPingError(String tag, String errorMsg);
    }

    IPNode node;
    private String label;

    public WebSocketPinger(IPNode node, String label) {
        this.node = node;
        this.label = label;
    }

    private void logInfo(String info) {
        VIULogger.water(android.util.Log.DEBUG, getTag(), info);
    }

    private Handler handler;
    private PingCallback callback;
    /**
     * Defaults are a 100 ms tick and a 200 ms timeout threshold; only the interval has a setter.
     */
    private int pingIntervalMs = 100;
    private int timeoutMs = 200;
    /**
     * Ensures only the first onOpen after start begins the ping loop, so a reconnect does not
     * start a second loop.
     */
    private boolean firstOpenDone;
    private SocketReconnector reconnector;
    private WebSocketClient socket;
    /**
     * Written on the client thread and read on the handler thread.
     */
    private volatile boolean connected = false;

    public String getTag() {
        return "IPRTT_" + label;
    }

    public void setPingInterval(int pingIntervalMs) {
        this.pingIntervalMs = pingIntervalMs;
    }

    public void setCallback(PingCallback callback) {
        this.callback = callback;
    }

    private void ensureHandlerThread() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(this.toString());
            thread.start();
            handler = new Handler(thread.getLooper(), this);
        }
    }

    private void releaseHandler() {
        if (handler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
            handler = null;
        }
    }

    public void start() {
        logInfo("onStart..");
        if (handler != null) {
            // A quit still queued from stop() would end this thread and close the new socket.
            handler.removeMessages(3);
        }
        ensureHandlerThread();
        if (handler != null) {
            // Message 1 only logs that the thread has started.
            handler.sendEmptyMessage(1);
        }
        // A new reconnector is created on every start; stop releases the previous one.
        reconnector = new SocketReconnector(label) {
            @Override
            public void onReconnect() {
                reconnect();
            }

            @Override
            protected void onNetworkChanged() {
                // A socket that is still open needs no reconnect. Otherwise an attempt is
                // rescheduled through the current reconnector field.
                if (socket != null && socket.isOpen()) {
                    VIULogger.water(VIULogger.WATER, getTag(), "current opening , no need reconnect");
                    return;
                }
                VIULogger.water(VIULogger.WATER, getTag(), "start reconnect FromNetWorkChange");
                if (reconnector != null) reconnector.rescheduleReconnect();
            }
        };

        // Runs after the reconnector is assigned, so socket callbacks from the connect task can
        // reach it.
        connect();
    }

    public synchronized void stop() {
        logInfo("onStop..");
        // Reset so the first onOpen after the next start begins pinging again.
        firstOpenDone = false;
        if (handler != null) {
            handler.removeMessages(2);//stop pings
            handler.sendEmptyMessage(3);// quit next loop
        }

        if (reconnector != null) {
            reconnector.release();
        }

        // Closes right away with code 1013, which onClose ignores, so no reconnect follows. When
        // message 3 runs later, closeSocket finds socket already null.
        closeConnection();
    }

    private void sendPing() {
        synchronized (socketLock) {
            // Wall-clock time is used because onMessage subtracts the echoed value from
            // System.currentTimeMillis(). Example: sent 1000 and echoed at 1150 gives 150, at most
            // 200, so it is a result. At 1250 it gives 250, so it is a timeout.
            long timestamp = System.currentTimeMillis();
            try {
                if (socket != null) {
                    socket.send(String.valueOf(timestamp));
                }
            } catch (WebsocketNotConnectedException e) {
                VIULogger.water(android.util.Log.DEBUG, "IPRTTSocketPingFactory", "IPRTTSocketPing WebsocketNotConnectedException: " + e);
            }
        }
    }

    /**
     * Sends one ping immediately, then hands later ticks to message 2 after the interval. Called
     * from onOpen on the client thread.
     */
    private void startPinging() {
        sendPing();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, pingIntervalMs);
        }
    }

    /**
     * Guards send and closeSocket. closeConnection uses the object monitor instead.
     */
    private final Object socketLock = new Object();
    private String url;

    /**
     * Returns false for a null node or an empty URL. Otherwise it returns true even if submitting
     * the task threw. The connection itself happens asynchronously.
     */
    private synchronized boolean connect() {
        try {
            if (node == null) {
                logInfo("mIPNode null ,return");
                return false;
            }

            url = PingUrlUtils.urlFromNode(node);
            if (TextUtils.isEmpty(url)) {
                logInfo("socket url null ,return");
                return false;
            }
            VIULogger.water(VIULogger.WATER,  getTag(), "start connect");
            // connectTask does nothing while socket is non-null, so the old socket must be cleared
            // first, as reconnect does.
            AppExecutors.CachedIO().execute(connectTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private synchronized void reconnect() {
        // Without a network it returns without closing and without scheduling another attempt.
        if (!NetWorkUtils.isNetworkAvailable()) {
            VIULogger.water(VIULogger.WATER,  getTag(), "start reconnect fail, network not avaliable");
            return;
        }
        // Closing first clears socket so that the connect task builds a new client.
        closeConnection();
        connect();
    }

    synchronized void closeConnection() {
        if(this.socket == null){
            return;
        }
        VIULogger.water(android.util.Log.WARN,getTag(), "API-> clear connection");
        if (socket != null) {
            // 1013 is the code onClose treats as a local close, so it does not trigger a
            // reconnect.
            socket.close(1013, "close by code");
            socket = null;
        }
    }

    private synchronized void closeSocket() {
        synchronized (socketLock) {
            if (socket != null) {
                socket.close(1013, "close by code");
                socket = null;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                logInfo("handleMessage init");
                break;
            case 2: {
                logInfo("start send ping message");
                // Measures how long this tick took so the next one keeps the interval.
                long curTime = SystemClock.elapsedRealtime();
                // While disconnected, each tick reports an error instead of sending. The loop
                // keeps running across reconnects.
                if (!connected) {
                    if (callback != null) {
                        callback.onPingError(getTag(), "socket close , ping failed");
                    }
                } else {
                    sendPing();
                }
                if (handler != null) {
                    long expTime = SystemClock.elapsedRealtime();
                    final long consumeTime = expTime - curTime;
                    // Example: a 100 ms interval with 30 ms spent gives 70 ms. A negative value is
                    // treated as zero, so the next tick posts at once.
                    final long waitTime = pingIntervalMs - consumeTime;
                    handler.sendEmptyMessageDelayed(2, waitTime);
                }
            }
            break;
            case 3: {
                // Quits this handler's own thread and then closes any socket still open.
                releaseHandler();
                closeSocket();
            }
            break;
        }
        return true;
    }

    public IPNode getNode() {
        return node;
    }

    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Skips when a socket already exists.
            if (socket == null) {
                VIULogger.water(VIULogger.WATER, getTag(), "startConnect mURL = " + url + ", flowID = " + DataCenter.getInstance().getLsSession().getFlowId());
                try {
                    // Uses the RFC 6455 draft, no extra headers, and the connect timeout from
                    // NetworkConfig.
                    socket = new WebSocketClient(new URI(url), new Draft_6455(), null, NetworkConfig.CONNECT_TIMEOUT_MS) {
                        @Override
                        public void onClose(int code, String reason, boolean remote) {
                            VIULogger.water(VIULogger.WATER, getTag(), "---WebSocketClient onClose code = "
                                    + code + ", reason = " + reason
                                    + ", remote = " + remote
                                    + ", flowID = " + DataCenter.getInstance().getLsSession().getFlowId());
                            connected = false;
                            // Closes made by this class itself use 1013 and are not reported to
                            // the reconnector.
                            if (code == 1013) {
                                VIULogger.water(VIULogger.WATER, getTag(), "close by code,ignore close event");
                                return;
                            }
                            if (reconnector != null) reconnector.onNetworkClosed(code);
                        }

                        @Override
                        public void onError(Exception ex) {
                            VIULogger.water(VIULogger.WATER, getTag(), "---WebSocketClient onOpen onError = " + ex.getMessage());
                            connected = false;
                            if (reconnector != null) reconnector.onNetworkConnectFail();
                        }

                        @Override
                        public void onMessage(String message) {
                            // Each message must be the decimal millisecond value sent by sendPing.
                            long original = Long.parseLong(message);
                            long rtt = System.currentTimeMillis() - original;
                            if (rtt > timeoutMs) {
                                if (callback != null) callback.onPingTimeout("IPRTT", rtt, timeoutMs);
                            } else {
                                if (callback != null) callback.onPingResult("IPRTT", rtt);
                            }
                        }

                        @Override
                        public void onOpen(ServerHandshake handshakedata) {
                            connected = true;
                            logInfo("---WebSocketClient onOpen status = " + handshakedata.getHttpStatus() + ", message = " + handshakedata.getHttpStatusMessage());
                            VIULogger.water(VIULogger.WATER, getTag(), "onOpen ping: " + url);
                            // Only the first open after start starts the loop; reopened sockets
                            // are picked up by the loop already running.
                            if (!firstOpenDone) {
                                startPinging();
                                firstOpenDone = true;
                            }
                            // Each successful open registers the reconnector for network events
                            // and reports recovery after retries.
                            if (reconnector != null) reconnector.onNetworkConnected();
                        }
                    };
                    // connect() returns immediately; the handshake runs on the client's own thread
                    // and ends in onOpen or onError.
                    socket.connect();
                } catch (Exception e) {
                    VIULogger.water(android.util.Log.ERROR, getTag(), "connect Exception， " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    };
}
