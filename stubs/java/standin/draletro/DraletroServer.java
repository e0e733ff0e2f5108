// Stand-in for the first SDK's (com.draletro) own servers, on the loopback address: the cloud config
// center (the address list per access key), the union access service (apply/release and its queue),
// the session websocket /v1/endpoint (Zennorio.CGMessage frames: heartbeat, launch, queue rank,
// exit), the report and log collectors, the STS credential service and an OSS-style object store for
// the uploaded log files. Not the real services: every answer is computed from what the SDK sends
// (access key and signature, user, game, token, queue session) and from the settings below; what it
// receives is kept in received() and printed. The stream side the session answer names
// (streamHost/streamPort/protocol) is served by the stream stand-ins, not by this class.
// Run: java -cp <classes>:<gson.jar>:<Java-WebSocket.jar>:<slf4j-api.jar>:<protobuf-javanano.jar>
//      standin.draletro.DraletroServer      (ports 18101 http, 18102 websocket; settings as -D below)
package standin.draletro;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;
import com.pb.nano.Zennorio;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DraletroServer {

    /** Config, union, queue, reports, logs, STS and the object store: what -Ddraletro.host names. */
    public static final int HTTP_PORT = 18101;
    /** The session websocket, handed out as access_ipv4_port in the union apply answer. */
    public static final int SESSION_PORT = 18102;

    /** Union ret codes (the SDK's ReportCode numbers): queueing, a refused signature, no such game. */
    public static final int RET_UNION_QUEUE = 3400034;
    public static final int RET_INVALID_TOKEN = 3400002;
    public static final int RET_GAME_INVALID = 3400003;

    // ---- the stream side named in the session answer (CGNtfGameStatus gameResource/decodeInfo) ----
    /** Address of the stream server (LS https, VRTC/WebSocket AV) for resourceIpv4Address. */
    public String streamHost = System.getProperty("draletro.standin.streamHost", "127.0.0.1");
    /** Its port; the SDK counts it in hundreds (resourceIpv4Portseg * 100), so a multiple of 100. */
    public int streamPort = Integer.getInteger("draletro.standin.streamPort", 18100);
    /** decodeInfo.streamType: 0 leaves the SDK's own choice; 1 VRTC, 2 moonlight, 3 WebSocket AV, 4 lite VRTC. */
    public int protocol = Integer.getInteger("draletro.standin.protocol", 0);

    // ---- how the stand-in answers ----
    /** Sessions ahead in the union queue (apply answers the queue code and polls count down). */
    public int unionQueue = Integer.getInteger("draletro.standin.unionQueue", 0);
    /** Sessions ahead in the session queue (CGNtfGameStatus 2, CGReqLaunchRank polls count down). */
    public int sessionQueue = Integer.getInteger("draletro.standin.queue", 0);
    /** A union ret code every apply is refused with (e.g. 3400033), 0 for none. */
    public int refuseApply = Integer.getInteger("draletro.standin.refuse", 0);
    /** Seconds between queue polls the stand-in asks for. */
    public int queueInterval = 1;
    /** The uploadFileLogger switch of the cloud config (log upload on). */
    public boolean uploadLogs = !"0".equals(System.getProperty("draletro.standin.uploadLogs"));
    /** Access keys the services know, with their secrets ("key:secret,key:secret"). */
    public final Map<String, String> accessKeys = parseKeys(System.getProperty("draletro.standin.keys",
            "YOUR_PC_ACCESS_KEY:YOUR_PC_ACCESS_SECRET,YOUR_MOBILE_ACCESS_KEY:YOUR_MOBILE_ACCESS_SECRET"));

    private final Gson gson = new Gson();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Session> sessionsByToken = new ConcurrentHashMap<>();
    private final Map<String, Ticket> unionTickets = new ConcurrentHashMap<>();
    private final Map<String, Long> uuids = new ConcurrentHashMap<>();
    private final Map<String, Boolean> stsTokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private HttpServer http;
    private ExecutorService executor;
    private SessionSocket socket;

    public static void main(String[] args) throws Exception {
        new DraletroServer().start();
        System.out.println("[draletro] http on " + HTTP_PORT + ", session websocket on " + SESSION_PORT);
    }

    public synchronized void start() throws IOException {
        if (http != null) return;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        socket = new SessionSocket();
        socket.setReuseAddr(true);
        socket.start();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        try {
            socket.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http = null;
    }

    /** What reached the stand-in, oldest first: "POST /v3/union/apply ...", "WS 9 exit ...". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The object store: "bucket/key" to the bytes uploaded. */
    public Map<String, byte[]> objects() {
        return new LinkedHashMap<>(objects);
    }

    private void record(String line) {
        received.add(line);
        System.out.println("[draletro] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
    }

    // ------------------------------------------------------------------ http

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            byte[] body = readAll(exchange.getRequestBody());
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + HTTP_PORT;
            String text = new String(body, StandardCharsets.UTF_8);
            record(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery)
                    + (body.length == 0 ? "" : " " + (isText(body) && !"PUT".equals(method) ? text : "<" + body.length + " bytes>")));

            if ("PUT".equals(method)) {
                putObject(exchange, path, body);
                return;
            }
            JsonObject answer;
            if (path.matches("/v1/config/groove/(20|26|27)/android-v2(-test)?")) {
                answer = cloudConfig(host);
            } else if (path.endsWith("/union/apply")) {
                answer = apply(path, query, text, host);
            } else if (path.endsWith("/union/release")) {
                answer = release(text);
            } else if (path.equals("/v1/uqueue/get_rank_info")) {
                answer = unionRank(query);
            } else if (path.equals("/v1/speed/dialpoints")) {
                answer = dialPoints();
            } else if (path.equals("/v2/config/GetOssSTS")) {
                answer = sts();
            } else if (path.matches("/v1/config/groove/(29|40)/config_(release|debug)")) {
                answer = qualityConfig(host);
            } else if (path.contains("/34/litesdkloader")) {
                answer = ret(0, "no plugin");
                answer.add("body", new JsonObject());
            } else if ("POST".equals(method)) {
                answer = ret(0, "success");
            } else if ("GET".equals(method) && objects.containsKey(path.replaceFirst("^/", ""))) {
                send(exchange, 200, "application/octet-stream", objects.get(path.replaceFirst("^/", "")));
                return;
            } else {
                send(exchange, 404, "application/json", gson.toJson(ret(404, "not found")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            record("error " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** One address per known access key, all pointing back at this stand-in. */
    private JsonObject cloudConfig(String host) {
        JsonArray address = new JsonArray();
        for (Map.Entry<String, String> key : accessKeys.entrySet()) {
            JsonObject a = new JsonObject();
            a.addProperty("accessKey", key.getKey());
            a.addProperty("accessSecret", key.getValue());
            a.addProperty("appId", "biz");
            a.addProperty("bizId", "10125");
            a.addProperty("isUnion", true);
            a.addProperty("isAuth", false);
            a.addProperty("authVer", 3);
            a.addProperty("union_url", host);
            a.addProperty("log_url", "http://" + host + "/v1/logger?name=lpa-sdk");
            a.addProperty("water_url", "http://" + host + "/v1/client/report");
            address.add(a);
        }
        JsonObject logger = new JsonObject();
        logger.addProperty("mainSwitch", uploadLogs ? 1 : 0);
        logger.add("blackList", new JsonArray());
        JsonObject plugin = new JsonObject();
        plugin.addProperty("mainSwitch", 0);
        plugin.add("accessKeySwitch", new JsonArray());
        JsonObject body = new JsonObject();
        body.add("address", address);
        body.add("uploadFileLogger", logger);
        body.add("enablePluginProcess", plugin);
        JsonObject answer = ret(0, "success");
        answer.add("body", body);
        return answer;
    }

    private JsonObject apply(String path, Map<String, String> query, String text, String host) {
        JsonObject req = JsonParser.parseString(text.isEmpty() ? "{}" : text).getAsJsonObject();
        if (path.startsWith("/v3/") && !signatureValid(path, query, text)) {
            return ret(RET_INVALID_TOKEN, "signature invalid");
        }
        if (refuseApply != 0) {
            return ret(refuseApply, "refused by the stand-in");
        }
        if (!req.has("ugid") || req.get("ugid").getAsInt() <= 0) {
            return ret(RET_GAME_INVALID, "no such game");
        }
        String queueSessionId = string(req, "queue_session_id");
        Ticket ticket = queueSessionId.isEmpty() ? null : unionTickets.get(queueSessionId);
        if (unionQueue > 0 && (ticket == null || ticket.ahead > 0)) {
            if (ticket == null) {
                ticket = new Ticket("uq-" + ids.incrementAndGet(), unionQueue);
                unionTickets.put(ticket.sessionId, ticket);
            }
            JsonObject queueInfo = new JsonObject();
            queueInfo.addProperty("session_id", ticket.sessionId);
            queueInfo.addProperty("address", host.replaceFirst(":\\d+$", ""));
            queueInfo.addProperty("port", HTTP_PORT);
            queueInfo.addProperty("seg_interval", queueInterval);
            queueInfo.addProperty("rank", ticket.ahead);
            queueInfo.addProperty("total", ticket.total);
            queueInfo.addProperty("ewtime", ticket.ahead * queueInterval);
            JsonObject body = new JsonObject();
            body.add("queue_info", queueInfo);
            JsonObject answer = ret(RET_UNION_QUEUE, "queueing");
            answer.add("body", body);
            return answer;
        }
        String user = string(req, "app_user_id").isEmpty() ? string(req, "uuid") : string(req, "app_user_id");
        long uuid = uuids.computeIfAbsent(user, u -> ids.incrementAndGet());
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""),
                ticket != null && ticket.flowId != null ? ticket.flowId : "flow-" + ids.incrementAndGet(),
                uuid, req.get("ugid").getAsInt());
        sessionsByToken.put(session.token, session);

        JsonObject access = new JsonObject();
        access.addProperty("access_ipv4_address", host.replaceFirst(":\\d+$", ""));
        access.addProperty("access_ipv4_port", SESSION_PORT);
        access.addProperty("area_type", 1);
        access.addProperty("idc", "standin");
        access.add("spare_address", new JsonArray());
        JsonObject gameInfo = new JsonObject();
        gameInfo.addProperty("roomid", req.has("roomid") ? req.get("roomid").getAsInt() : 0);
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid);
        body.addProperty("uid", uuid);
        body.addProperty("gid", session.gameId);
        body.addProperty("ugid", session.gameId);
        body.addProperty("flow_id", session.flowId);
        body.addProperty("token", session.token);
        body.addProperty("left_duration", 3600);
        body.add("access_info", access);
        body.add("game_info", gameInfo);
        JsonObject answer = ret(0, "success");
        answer.add("body", body);
        return answer;
    }

    /** Recomputes the SDK's request signature (HMAC-SHA1 over method, path, query and body MD5). */
    private boolean signatureValid(String path, Map<String, String> query, String body) {
        String secret = accessKeys.get(query.get("AccessKey"));
        String signature = query.get("Signature");
        if (secret == null || signature == null) return false;
        try {
            TreeMap<String, String> sorted = new TreeMap<>(query);
            sorted.remove("Signature");
            StringBuilder canonical = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (canonical.length() > 0) canonical.append('&');
                canonical.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            String toSign = "POST&" + encode(path) + "&" + encode(canonical.toString()) + "&" + md5(body);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject release(String text) {
        JsonObject req = JsonParser.parseString(text.isEmpty() ? "{}" : text).getAsJsonObject();
        String flowId = string(req, "flow_id");
        for (Session session : sessionsByToken.values()) {
            if (session.flowId.equals(flowId)) {
                session.released = true;
                record("union release of session flow_id=" + flowId + " uuid=" + session.uuid);
            }
        }
        return ret(0, "success");
    }

    /** The other area the SDK pings for its area RTT: the stream stand-in's echo (StreamServer.RTT_PORT). */
    private JsonObject dialPoints() {
        JsonObject client = new JsonObject();
        client.addProperty("ip", "127.0.0.1");
        client.addProperty("isp", "standin");
        JsonObject point = new JsonObject();
        point.addProperty("rtt_ws_url", "ws://" + streamHost + ":" + StreamServer.RTT_PORT + "/rtt");
        point.addProperty("dial_isp", "standin");
        point.addProperty("idc", 2);
        point.addProperty("area_type", 2);
        JsonArray points = new JsonArray();
        points.add(point);
        JsonObject body = new JsonObject();
        body.add("client_info", client);
        body.add("dial_points", points);
        JsonObject answer = ret(0, "success");
        answer.add("body", body);
        return answer;
    }

    /** Each poll moves the union queue one place; at the front the ticket gets its flow id. */
    private JsonObject unionRank(Map<String, String> query) {
        Ticket ticket = unionTickets.get(query.getOrDefault("queue_session_id", ""));
        if (ticket == null) {
            return ret(4900001, "unknown queue session");
        }
        JsonObject body = new JsonObject();
        synchronized (ticket) {
            if (ticket.ahead > 0) ticket.ahead--;
            if (ticket.ahead > 0) {
                body.addProperty("queue_flag", 0);
                body.addProperty("rank", ticket.ahead);
                body.addProperty("total", ticket.total);
                body.addProperty("seg_interval", queueInterval);
                body.addProperty("ewtime", ticket.ahead * queueInterval);
            } else {
                if (ticket.flowId == null) ticket.flowId = "flow-" + ids.incrementAndGet();
                body.addProperty("queue_flag", 1);
                body.addProperty("exit_code", 0);
                body.addProperty("flow_id", ticket.flowId);
            }
        }
        JsonObject answer = ret(0, "success");
        answer.add("body", body);
        return answer;
    }

    private JsonObject sts() {
        String token = "sts-" + UUID.randomUUID();
        stsTokens.put(token, true);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject body = new JsonObject();
        body.addProperty("AccessKeyId", "STS.standin");
        body.addProperty("AccessKeySecret", "standin-secret");
        body.addProperty("SecurityToken", token);
        body.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        JsonObject answer = ret(200, "success");
        answer.add("body", body);
        return answer;
    }

    /** The quality report switches, with the report URLs on this stand-in. */
    private JsonObject qualityConfig(String host) {
        JsonObject config = new JsonObject();
        String url = "http://" + host + "/v1/client/report";
        for (String key : new String[]{"PLATFORM_REPORT_URL", "PLATFORM_REPORT_URL_DEBUG", "DETAIL_REPORT_URL",
                "DETAIL_REPORT_URL_DEBUG", "FPS_REPORT_URL", "FPS_REPORT_URL_DEBUG", "FPS_REPORT_SSL_URL"}) {
            config.addProperty(key, url);
        }
        // platform reporting on for every user, with the SDK's RTT probe once a second
        config.addProperty("PLATFORM_SYSTEM_ENABLED", 1);
        config.addProperty("PLATFORM_REPORT_FREQ_SEC", 60);
        config.addProperty("PLATFORM_UUID_WHITE_LIST", ".*");
        config.addProperty("RTT_PING_INTERVAL_MS", 1000);
        config.addProperty("RTT_PING_TIMOUT_MS", 3000);
        JsonObject answer = ret(0, "success");
        answer.addProperty("body", gson.toJson(config));
        return answer;
    }

    /** An OSS PutObject (path style, /bucket/key) signed with a token this stand-in's STS issued. */
    private void putObject(HttpExchange exchange, String path, byte[] body) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        if (token == null || !stsTokens.containsKey(token)) {
            send(exchange, 403, "application/xml", ("<Error><Code>InvalidAccessKeyId</Code>"
                    + "<Message>unknown security token</Message></Error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = URLDecoder.decode(path.replaceFirst("^/", ""), "UTF-8");
        objects.put(key, body);
        record("stored object " + key + " (" + body.length + " bytes)");
        exchange.getResponseHeaders().add("ETag", "\"" + md5(body).toUpperCase(Locale.ROOT) + "\"");
        exchange.getResponseHeaders().add("x-oss-request-id", "req-" + ids.incrementAndGet());
        send(exchange, 200, "application/xml", new byte[0]);
    }

    // ------------------------------------------------------------------ session websocket

    private final class SessionSocket extends WebSocketServer {
        SessionSocket() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), SESSION_PORT));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String resource = handshake.getResourceDescriptor();
            Map<String, String> query = parseQuery(resource.contains("?") ? resource.substring(resource.indexOf('?') + 1) : null);
            Session session = sessionsByToken.get(query.getOrDefault("token", ""));
            record("WS open " + resource);
            if (!resource.startsWith("/v1/endpoint") || session == null || session.released) {
                conn.close(4001, "token invalid");
                return;
            }
            conn.setAttachment(session);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            Session session = conn.getAttachment();
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            try {
                Zennorio.CGMessage message = Zennorio.CGMessage.parseFrom(data);
                answer(conn, session, message);
            } catch (IOException e) {
                record("WS undecodable frame " + data.length + " bytes");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            record("WS closed " + code + " " + reason);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            record("WS error " + ex);
        }

        @Override
        public void onStart() {
        }
    }

    private void answer(WebSocket conn, Session session, Zennorio.CGMessage message) throws IOException {
        switch (message.cmdtype) {
            case 5: {
                Zennorio.CGReqHeartbeat req = Zennorio.CGReqHeartbeat.parseFrom(message.payload);
                Zennorio.CGRspHeartbeat rsp = new Zennorio.CGRspHeartbeat();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                rsp.period = 5000;
                send(conn, 6, rsp);
                break;
            }
            case 7: {
                Zennorio.CGReqLaunchGame req = Zennorio.CGReqLaunchGame.parseFrom(message.payload);
                record("WS 7 launch game " + req.gameId + " request " + req.header.requestId);
                Zennorio.CGRspLaunchGame rsp = new Zennorio.CGRspLaunchGame();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                rsp.flowId = session.flowId;
                send(conn, 8, rsp);
                session.launchRequestId = req.header.requestId;
                if (!session.queued && sessionQueue > 0) {
                    session.queued = true;
                    session.ahead = sessionQueue;
                    session.total = sessionQueue;
                }
                if (session.ahead > 0) {
                    Zennorio.CGNtfGameStatus queue = new Zennorio.CGNtfGameStatus();
                    queue.header = header(req.header);
                    queue.gameStatus = 2;
                    queue.queueRank = session.ahead;
                    queue.queueTotal = session.total;
                    send(conn, 17, queue);
                } else {
                    sendResources(conn, session, req.header);
                }
                break;
            }
            case 31: {
                Zennorio.CGReqRelaunchGame req = Zennorio.CGReqRelaunchGame.parseFrom(message.payload);
                record("WS 31 relaunch game " + req.gameId + " request " + req.header.requestId);
                Zennorio.CGRspRelaunchGame rsp = new Zennorio.CGRspRelaunchGame();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                send(conn, 32, rsp);
                sendResources(conn, session, req.header);
                break;
            }
            case 21: {
                Zennorio.CGReqLaunchRank req = Zennorio.CGReqLaunchRank.parseFrom(message.payload);
                if (session.ahead > 0) session.ahead--;
                record("WS 21 launch rank, " + session.ahead + " ahead of " + session.total);
                Zennorio.CGRspLaunchRank rsp = new Zennorio.CGRspLaunchRank();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                rsp.rank = session.ahead;
                rsp.total = session.total;
                rsp.ewtime = session.ahead * queueInterval;
                rsp.period = queueInterval;
                send(conn, 22, rsp);
                if (session.ahead == 0) {
                    Zennorio.CommonHeader launch = new Zennorio.CommonHeader();
                    launch.requestId = session.launchRequestId;
                    sendResources(conn, session, launch);
                }
                break;
            }
            case 9: {
                Zennorio.CGReqExitGame req = Zennorio.CGReqExitGame.parseFrom(message.payload);
                record("WS 9 exit game " + req.gameId + " flow_id=" + session.flowId);
                Zennorio.CGRspExitGame rsp = new Zennorio.CGRspExitGame();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                send(conn, 10, rsp);
                break;
            }
            case 51: {
                Zennorio.CGReqSessionOption req = Zennorio.CGReqSessionOption.parseFrom(message.payload);
                Zennorio.CGRspSessionOption rsp = new Zennorio.CGRspSessionOption();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                rsp.sessionOption = session.option;
                send(conn, 52, rsp);
                break;
            }
            case 53: {
                Zennorio.CGReqSetSessionOption req = Zennorio.CGReqSetSessionOption.parseFrom(message.payload);
                if (req.sessionOption != null) session.option = req.sessionOption;
                record("WS 53 set session option " + req.sessionOption);
                Zennorio.CGRspSetSessionOption rsp = new Zennorio.CGRspSetSessionOption();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                send(conn, 54, rsp);
                break;
            }
            case 65: {
                Zennorio.CGReqAllocSpareAddress req = Zennorio.CGReqAllocSpareAddress.parseFrom(message.payload);
                record("WS 65 spare address asked: none");
                Zennorio.CGRspAllocSpareAddress rsp = new Zennorio.CGRspAllocSpareAddress();
                rsp.header = header(req.header);
                rsp.result = new Zennorio.CommonResult();
                rsp.result.gerrcode = 5700301;
                rsp.result.message = "no spare address";
                send(conn, 66, rsp);
                break;
            }
            default:
                record("WS " + message.cmdtype + " (" + message.payload.length + " bytes)");
        }
    }

    /** CGNtfGameStatus 1: the resources are allocated, on the stream side configured above. */
    private void sendResources(WebSocket conn, Session session, Zennorio.CommonHeader requestHeader) {
        Zennorio.GameResource resource = new Zennorio.GameResource();
        resource.resourceIpv4Address = streamHost;
        resource.resourceIpv4Portseg = streamPort / 100;
        resource.addressType = 1;
        resource.resourceType = 1;
        resource.aSessionId = "a-" + session.flowId;
        resource.vSessionId = "v-" + session.flowId;
        resource.cSessionId = "c-" + session.flowId;
        resource.flowSessionId = session.flowId;
        resource.vmid = String.valueOf(session.uuid);
        resource.vpadTotal = 4;
        Zennorio.DecodeInfo decode = new Zennorio.DecodeInfo();
        decode.streamType = protocol;
        decode.decodeFps = 60;
        Zennorio.GameInfo game = new Zennorio.GameInfo();
        game.rawInfo = "{\"gameId\":" + session.gameId + "}";
        Zennorio.CGNtfGameStatus status = new Zennorio.CGNtfGameStatus();
        status.header = header(requestHeader);
        status.gameStatus = 1;
        status.gameResource = resource;
        status.decodeInfo = decode;
        status.gameInfo = game;
        status.remainHoldDuration = 3600;
        record("WS 17 game status 1: stream " + streamHost + ":" + streamPort + " protocol " + protocol);
        send(conn, 17, status);
    }

    private static Zennorio.CommonHeader header(Zennorio.CommonHeader request) {
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = request == null ? "" : request.requestId;
        header.timestamp = System.currentTimeMillis();
        return header;
    }

    private static void send(WebSocket conn, int cmdtype, MessageNano body) {
        Zennorio.CGMessage message = new Zennorio.CGMessage();
        message.cmdtype = cmdtype;
        message.version = 1;
        message.payload = MessageNano.toByteArray(body);
        if (conn.isOpen()) conn.send(MessageNano.toByteArray(message));
    }

    // ------------------------------------------------------------------ helpers

    private static final class Session {
        final String token;
        final String flowId;
        final long uuid;
        final int gameId;
        String launchRequestId = "";
        Zennorio.SessionOption option = new Zennorio.SessionOption();
        volatile boolean queued;
        volatile int ahead;
        volatile int total;
        volatile boolean released;

        Session(String token, String flowId, long uuid, int gameId) {
            this.token = token;
            this.flowId = flowId;
            this.uuid = uuid;
            this.gameId = gameId;
        }
    }

    private static final class Ticket {
        final String sessionId;
        final int total;
        int ahead;
        String flowId;

        Ticket(String sessionId, int ahead) {
            this.sessionId = sessionId;
            this.total = ahead;
            this.ahead = ahead;
        }
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject ret = new JsonObject();
        ret.addProperty("code", code);
        ret.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("ret", ret);
        return answer;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> parseKeys(String text) {
        Map<String, String> keys = new LinkedHashMap<>();
        for (String pair : text.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) keys.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
        }
        return keys;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return query;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isText(byte[] body) {
        for (int i = 0; i < Math.min(body.length, 64); i++) {
            if (body[i] < 9 && body[i] >= 0) return false;
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) exchange.getResponseBody().write(data);
    }
}
