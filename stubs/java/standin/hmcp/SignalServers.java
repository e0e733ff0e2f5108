// Stand-in for the streamer's signalling servers of the second SDK (part of standin.hmcp.HmcpServers);
// not the real service. Both offer plain SDP (one video m-line, one data m-line) and, after the
// answer, one host candidate that leads to the peer end of InstanceServers:
//  - v2 (WebSocketRTCClient): json {head:{type, method, cid, errcode}, body}; handshake is answered
//    with streamer_info, then setoffer; setanswer and candidate are recorded;
//  - v1 (SocketIORTCClient): socket.io "message" events over engine.io 4 long-polling (no upgrade):
//    join is answered with an offer, answer and candidate are recorded.
package standin.hmcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class SignalServers {
    static final String CANDIDATE = "candidate:1 1 tcp 2122260223 " + HmcpServers.HOST + " " + HmcpServers.PEER_PORT
            + " typ host tcptype passive";
    private static final char RECORD_SEPARATOR = '\u001e';

    private final HmcpServers servers;
    private final V2 v2;
    private final HttpServer socketIo;
    private final ExecutorService socketIoExecutor = Executors.newCachedThreadPool();
    private final Map<String, LinkedBlockingQueue<String>> engineSessions = new ConcurrentHashMap<>();

    SignalServers(HmcpServers servers) throws IOException {
        this.servers = servers;
        v2 = new V2();
        socketIo = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HmcpServers.HOST), HmcpServers.SOCKET_IO_PORT), 0);
        socketIo.createContext("/socket.io/", this::handleEngineIo);
        socketIo.setExecutor(socketIoExecutor);
    }

    void start() {
        v2.start();
        socketIo.start();
    }

    void shutdown() {
        socketIo.stop(0);
        socketIoExecutor.shutdownNow();
        try {
            v2.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The streamer's offer: a video track to receive and a data channel section, setup actpass. */
    static String offer(String cid) {
        // Unlike a real WebRTC offer, this offer has no ICE ufrag, ICE pwd or DTLS fingerprint
        // lines.
        return "v=0\r\n"
                + "o=- " + Math.abs(cid.hashCode()) + " 2 IN IP4 " + HmcpServers.HOST + "\r\n"
                + "s=-\r\nt=0 0\r\na=group:BUNDLE 0 1\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendonly\r\n"
                + "a=rtpmap:96 H264/90000\r\na=setup:actpass\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\n"
                + "a=sctp-port:5000\r\na=setup:actpass\r\n";
    }

    // ------------------------------------------------------------------ v2

    private class V2 extends WebSocketServer {
        V2() {
            super(new InetSocketAddress(HmcpServers.HOST, HmcpServers.SIGNAL_V2_PORT));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            servers.record("signal v2 open " + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JSONObject message = JSON.parseObject(text);
            JSONObject head = message.getJSONObject("head");
            JSONObject body = message.getJSONObject("body");
            String method = head.getString("method");
            String cid = head.getString("cid");
            switch (method) {
                case "handshake":
                    servers.record("signal v2 handshake sdk " + body.getJSONObject("sdk_info"));
                    JSONObject answer = new JSONObject();
                    answer.put("head", head(cid, "response", "handshake"));
                    JSONObject streamerInfo = new JSONObject();
                    streamerInfo.put("version", "standin-1");
                    JSONObject answerBody = new JSONObject();
                    answerBody.put("streamer_info", streamerInfo);
                    answer.put("body", answerBody);
                    conn.send(answer.toJSONString());
                    JSONObject setOffer = new JSONObject();
                    setOffer.put("head", head(cid, "request", "setoffer"));
                    JSONObject description = new JSONObject();
                    description.put("type", "offer");
                    description.put("sdp", offer(cid));
                    JSONObject offerBody = new JSONObject();
                    offerBody.put("media_description", description);
                    setOffer.put("body", offerBody);
                    servers.record("signal v2 sent offer");
                    conn.send(setOffer.toJSONString());
                    break;
                case "setanswer":
                    servers.record("signal v2 got answer: " + firstLines(body.getJSONObject("media_description").getString("sdp")));
                    JSONObject candidate = new JSONObject();
                    candidate.put("head", head(cid, "request", "candidate"));
                    JSONObject candidateBody = new JSONObject();
                    candidateBody.put("candidate_info", candidateJson());
                    candidate.put("body", candidateBody);
                    servers.record("signal v2 sent candidate " + CANDIDATE);
                    conn.send(candidate.toJSONString());
                    break;
                default:
                    servers.record("signal v2 got " + method + " " + body);
                    break;
            }
        }

        private JSONObject head(String cid, String type, String method) {
            JSONObject head = new JSONObject();
            head.put("type", type);
            head.put("method", method);
            head.put("cid", cid);
            head.put("errcode", 0);
            return head;
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            servers.record("signal v2 closed " + code);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            servers.record("signal v2 error " + ex);
        }
    }

    private static JSONObject candidateJson() {
        JSONObject candidate = new JSONObject();
        candidate.put("id", "0");
        candidate.put("label", 0);
        candidate.put("candidate", CANDIDATE);
        return candidate;
    }

    private static String firstLines(String sdp) {
        String[] lines = sdp.split("\r?\n");
        return lines.length + " lines, " + (lines.length > 1 ? lines[0] + " " + lines[1] : sdp);
    }

    // ------------------------------------------------------------------ v1: socket.io over engine.io 4 polling

    private void handleEngineIo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        String sid = query.replaceFirst("^(.*&)?sid=([^&]*).*$", "$2");
        String reply;
        if (!query.contains("sid=")) {
            sid = servers.randomText(20);
            engineSessions.put(sid, new LinkedBlockingQueue<>());
            JSONObject open = new JSONObject();
            open.put("sid", sid);
            open.put("upgrades", new JSONArray());
            open.put("pingInterval", 25000);
            open.put("pingTimeout", 20000);
            open.put("maxPayload", 1000000);
            reply = "0" + open.toJSONString();
            servers.record("signal v1 engine.io open sid=" + sid);
        } else if (!engineSessions.containsKey(sid)) {
            respond(exchange, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
            return;
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String packet : body.split(String.valueOf(RECORD_SEPARATOR))) {
                onEnginePacket(sid, packet);
            }
            reply = "ok";
        } else {
            LinkedBlockingQueue<String> queue = engineSessions.get(sid);
            String first;
            try {
                first = queue.poll(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // An empty poll ends after 20 s with a ping "2", and pongs "3" from the client are
            // ignored. A real engine.io server sends pings on its own pingInterval timer and drops
            // a session whose pong comes later than pingTimeout.
            StringBuilder packets = new StringBuilder(first == null ? "2" : first);
            for (String next; (next = queue.poll()) != null; ) {
                packets.append(RECORD_SEPARATOR).append(next);
            }
            reply = packets.toString();
        }
        respond(exchange, 200, reply);
    }

    private void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void onEnginePacket(String sid, String packet) {
        LinkedBlockingQueue<String> queue = engineSessions.get(sid);
        // A socket.io disconnect "41" is treated here like an engine.io close "1", so the whole
        // session is dropped. In socket.io, 41 leaves only the namespace and the engine.io
        // connection stays open.
        if (packet.equals("1") || packet.startsWith("41")) {
            servers.record("signal v1 closed");
            engineSessions.remove(sid);
            queue.offer("6");
        } else if (packet.startsWith("40")) {
            queue.offer("40{\"sid\":\"" + servers.randomText(20) + "\"}");
        } else if (packet.startsWith("42")) {
            JSONArray event = JSON.parseArray(packet.substring(2));
            if (!"message".equals(event.getString(0))) {
                servers.record("signal v1 got event " + event);
                return;
            }
            JSONObject message = event.getJSONObject(1);
            String type = message.getString("type");
            if ("join".equals(type)) {
                servers.record("signal v1 join room " + message.getString("roomId"));
                JSONObject offer = new JSONObject();
                offer.put("type", "offer");
                offer.put("sdp", offer(message.getString("roomId")));
                offer.put("from", "streamer");
                emit(queue, offer);
                servers.record("signal v1 sent offer");
            } else if ("answer".equals(type)) {
                servers.record("signal v1 got answer: " + firstLines(message.getString("sdp")));
                JSONObject candidate = candidateJson();
                candidate.put("type", "candidate");
                candidate.put("from", "streamer");
                emit(queue, candidate);
                servers.record("signal v1 sent candidate " + CANDIDATE);
            } else {
                servers.record("signal v1 got " + message);
            }
        }
    }

    private static void emit(LinkedBlockingQueue<String> queue, JSONObject message) {
        JSONArray event = new JSONArray();
        event.add("message");
        event.add(message);
        queue.offer("42" + event.toJSONString());
    }
}
