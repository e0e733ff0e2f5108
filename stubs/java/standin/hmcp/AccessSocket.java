// Stand-in for the SaaS access websocket of the second SDK (WebSocketManager's TYPE_ACCESS; part of
// standin.hmcp.HmcpServers); not the real service. Frames are {type:2, payload:"{operation, data, ...}"}.
// On open it queues the session once (op 6 with index and waitTotalNum, waiting for the app's op 6;
// the app's op 7 leaves) or goes on at once (a reopened socket, e.g. after a resolution switch): op 9 after a queue, op 62 when prestream is set, then op 5
// with the stream info. With an instance time it sends op 37 at the half and op 35 at the end, with a
// no-input time op 40 that many seconds after the stream info; the
// app's op 33 sets the time left. It answers keep-alive (41 -> 41 {flag}, 42 when the time is up,
// 43 -> 43 {flag}), living (51 -> 51, 53 -> 53), the pin code (52 -> 52 with six digits) and a
// relaunch (19 -> 19, the game restarted), and
// records the rest (op 10 messages, ...).
package standin.hmcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class AccessSocket extends WebSocketServer {
    private final HmcpServers servers;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private volatile WebSocket session;
    private volatile String sessionCid;
    private String queuedCid;
    private ScheduledFuture<?> queueTask;
    private ScheduledFuture<?> clockTask;
    private int place;
    private int timeLeft;

    AccessSocket(HmcpServers servers) {
        super(new InetSocketAddress(HmcpServers.HOST, HmcpServers.ACCESS_PORT));
        this.servers = servers;
        setReuseAddr(true);
    }

    void shutdown() {
        timer.shutdownNow();
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String cid = handshake.getResourceDescriptor().replaceFirst(".*[?&]cid=([^&]*).*", "$1");
        servers.record("access open cid=" + cid);
        synchronized (this) {
            if (queueTask != null) {
                queueTask.cancel(false);
            }
            session = conn;
            sessionCid = cid;
            if (servers.queue > 0 && !cid.equals(queuedCid)) {
                place = servers.queue;
                sendQueue(conn);
            } else {
                timer.schedule(() -> instanceReady(conn, false), 500, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject message = JSON.parseObject(text);
        JSONObject payload = JSON.parseObject(message.getString("payload"));
        int operation = payload.getIntValue("operation");
        String data = payload.getString("data");
        servers.record("access got op " + operation + (data == null ? "" : " " + data));
        synchronized (this) {
            switch (operation) {
                case 6:
                    // the app entered the queue: one place a second, then the instance
                    queueTask = timer.scheduleAtFixedRate(() -> {
                        synchronized (AccessSocket.this) {
                            place--;
                            if (place > 0) {
                                sendQueue(conn);
                            } else {
                                queueTask.cancel(false);
                                queuedCid = sessionCid;
                                instanceReady(conn, true);
                            }
                        }
                    }, 1, 1, TimeUnit.SECONDS);
                    break;
                case 7:
                    cancelTasks();
                    break;
                case 33:
                    timeLeft = JSON.parseObject(data).getIntValue("time");
                    break;
                case 41:
                    send(conn, 41, flag(true));
                    long seconds = data == null ? 0 : Long.parseLong(data.trim());
                    if (seconds > 0) {
                        timer.schedule(() -> send(conn, 42, null), seconds, TimeUnit.SECONDS);
                    }
                    break;
                case 43:
                    send(conn, 43, flag(true));
                    break;
                case 51:
                case 53:
                    send(conn, operation, null);
                    break;
                case 19:
                    // the game restarts on the instance (relaunch)
                    send(conn, 19, null);
                    break;
                case 52:
                    send(conn, 52, String.format("%06d", new java.util.Random().nextInt(1000000)));
                    break;
                default:
                    break;
            }
        }
    }

    /** Keep-alive started or stopped through the SaaS (226 / 227): op 41 or 43 with the flag. */
    void push(int operation) {
        WebSocket conn = session;
        if (conn != null) {
            send(conn, operation, flag(true));
        }
    }

    private static JSONObject flag(boolean flag) {
        JSONObject data = new JSONObject();
        data.put("flag", flag);
        return data;
    }

    private void sendQueue(WebSocket conn) {
        JSONObject data = new JSONObject();
        data.put("index", place);
        data.put("waitTotalNum", servers.queue);
        data.put("waitTime", place * 60);
        send(conn, 6, data);
    }

    private void instanceReady(WebSocket conn, boolean queued) {
        if (queued) {
            send(conn, 9, null);
        }
        JSONObject streamInfo = servers.streamInfo(sessionCid);
        if (servers.prestream) {
            send(conn, 62, streamInfo);
            timer.schedule(() -> startStream(conn, streamInfo), 1, TimeUnit.SECONDS);
        } else {
            startStream(conn, streamInfo);
        }
    }

    private void startStream(WebSocket conn, JSONObject streamInfo) {
        send(conn, 5, streamInfo);
        if (servers.noInputSeconds > 0) {
            timer.schedule(() -> send(conn, 40, null), servers.noInputSeconds, TimeUnit.SECONDS);
        }
        if (servers.playSeconds <= 0) {
            return;
        }
        synchronized (this) {
            if (clockTask != null && !clockTask.isDone()) {
                return; // the instance time runs once per session, over reopened sockets
            }
            timeLeft = servers.playSeconds;
            final int warnAt = Math.max(1, servers.playSeconds / 2);
            clockTask = timer.scheduleAtFixedRate(() -> {
                synchronized (AccessSocket.this) {
                    timeLeft--;
                    JSONObject data = new JSONObject();
                    data.put("remainTime", timeLeft);
                    if (timeLeft == warnAt && session != null) {
                        send(session, 37, data);
                    } else if (timeLeft <= 0 && session != null) {
                        send(session, 35, data);
                        clockTask.cancel(false);
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    /** Action 214: the instance is released, the access socket closes. */
    void endSession(String cid) {
        WebSocket released;
        synchronized (this) {
            if (session == null || cid == null || !cid.equals(sessionCid)) {
                return;
            }
            cancelTasks();
            released = session;
            session = null;
        }
        // closed outside the lock: the socket's thread takes it in onClose (a deadlock otherwise)
        released.close(1000, "released");
    }

    private void cancelTasks() {
        if (queueTask != null) {
            queueTask.cancel(false);
        }
        if (clockTask != null) {
            clockTask.cancel(false);
        }
    }

    private void send(WebSocket conn, int operation, Object data) {
        if (!conn.isOpen()) {
            return;
        }
        JSONObject payload = new JSONObject();
        payload.put("operation", operation);
        payload.put("cid", sessionCid);
        if (data != null) {
            payload.put("data", data);
        }
        JSONObject message = new JSONObject();
        message.put("type", 2);
        message.put("payload", payload.toJSONString());
        servers.record("access sent op " + operation + (data == null ? "" : " " + data));
        conn.send(message.toJSONString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        servers.record("access closed " + code + (remote ? " by the app" : ""));
        synchronized (this) {
            if (conn == session) {
                session = null;
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        servers.record("access error " + ex);
    }
}
