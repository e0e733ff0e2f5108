// Stand-in for the servers of the second cloud-gaming SDK (com.privilin.hmcp), on the loopback address;
// not the real service. One session at a time, answered from what the SDK sends:
//  - the SaaS HTTP API (PostJson actions 108 with the resolutions and the config map, 211, 213, 214,
//    221, 223-227), its answers encrypted the way HmcpHttpManager decrypts them (the protocol's AES:
//    key from action.random, or the session's secretKey for 214; 223 gives the session's control
//    users, 226 the keep-alive asked for); actions whose answers the SDK does not decrypt get code 0
//    without data; a 211 without cToken and a 213 for another cid or an unknown resolution are
//    refused (code 1, errorCode);
//  - the access websocket (AccessSocket): queue, instance, stream info, instance time, keep-alive, living;
//  - the streamer's signalling, v2 and v1 (SignalServers), offering plain SDP and a host candidate
//    that leads to the peer end (InstanceServers), which the engine stand-in org.webrtc connects to;
//  - the instance's input and screen websockets and the rtmp address (InstanceServers);
//  - the instance's cloud files: upload socket, file list and file downloads (CloudFileServers);
//  - the acceleration proxy the engine stand-in's connection can go through (AccProxy);
//  - 311 join battle: the battle's running instance and its access URL.
// Everything that arrives is recorded (record(), printed with the prefix "[hmcp-standin]"), GSSDK
// input frames decoded.
// Settings (system properties, or key=value arguments of main):
//   hmcp.standin.stream=webrtc|rtmp     stream type handed out in op 5 (default webrtc)
//   hmcp.standin.signal=v2|v1           signalling version of the webrtc stream (default v2)
//   hmcp.standin.queue=N                places in the queue before the instance (default 0, no queue)
//   hmcp.standin.prestream=true         op 62 (pre-stream) one second before op 5 (default false)
//   hmcp.standin.playSeconds=N          instance time: op 37 warning at the half, op 35 at the end (default 0, none)
//   hmcp.standin.noInputSeconds=N       op 40 (no input for the configured time) N s after the stream info (default 0, none)
// Ports: SaaS 18081 (hmcp.saas.url), access 18150, signal v2 18151, socket.io 18152, input 18153,
// screen 18154, peer end 18155, rtmp 18156, acceleration proxy 18157, files 18190.
// Run: java -cp <classes>:<Java-WebSocket, slf4j-api, fastjson, protobuf-javalite jars> standin.hmcp.HmcpServers [key=value ...]
package standin.hmcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HmcpServers {
    public static final String HOST = "127.0.0.1";
    public static final int SAAS_PORT = 18081;
    public static final int ACCESS_PORT = 18150;
    public static final int SIGNAL_V2_PORT = 18151;
    public static final int SOCKET_IO_PORT = 18152;
    public static final int INPUT_PORT = 18153;
    public static final int SCREEN_PORT = 18154;
    public static final int PEER_PORT = 18155;
    public static final int RTMP_PORT = 18156;
    public static final int ACC_PROXY_PORT = 18157;
    /** The key HmcpHttpManager builds for the random-keyed actions: this prefix and action.random. */
    private static final String AES_KEY_PREFIX = "<AES_KEY_PREFIX>";

    public final String stream;
    public final String signal;
    public final int queue;
    public final boolean prestream;
    public final int playSeconds;
    public final int noInputSeconds;

    private final List<String> record = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer saas;
    private ExecutorService saasExecutor;
    private AccessSocket access;
    private SignalServers signals;
    private InstanceServers instance;
    private CloudFileServers cloudFiles;
    private AccProxy accProxy;
    private int sessions;

    volatile String cid;
    volatile String secretKey;
    volatile String resolutionId = "2";
    /** The stream type of the session: rtmp when the play request asked for it, else hmcp.standin.stream. */
    volatile String sessionStream;
    /** The users with control of the session's instance: its player (211), takers (221), permits handed out (224). */
    private final JSONArray controlUsers = new JSONArray();

    public HmcpServers() {
        stream = System.getProperty("hmcp.standin.stream", "webrtc");
        signal = System.getProperty("hmcp.standin.signal", "v2");
        queue = Integer.getInteger("hmcp.standin.queue", 0);
        prestream = Boolean.getBoolean("hmcp.standin.prestream");
        playSeconds = Integer.getInteger("hmcp.standin.playSeconds", 0);
        noInputSeconds = Integer.getInteger("hmcp.standin.noInputSeconds", 0);
    }

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            System.setProperty(pair[0], pair.length > 1 ? pair[1] : "true");
        }
        new HmcpServers().start();
    }

    public synchronized void start() throws IOException {
        saas = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), SAAS_PORT), 0);
        saas.createContext("/", this::handleSaas);
        saasExecutor = Executors.newFixedThreadPool(4);
        saas.setExecutor(saasExecutor);
        saas.start();
        access = new AccessSocket(this);
        access.start();
        signals = new SignalServers(this);
        signals.start();
        instance = new InstanceServers(this);
        instance.start();
        cloudFiles = new CloudFileServers(this);
        cloudFiles.start();
        accProxy = new AccProxy(this);
        accProxy.start();
        record("started: stream=" + stream + " signal=" + signal + " queue=" + queue + " prestream=" + prestream
                + " playSeconds=" + playSeconds + ", SaaS http://" + HOST + ":" + SAAS_PORT + "/");
    }

    public synchronized void stop() {
        if (saas == null) {
            return;
        }
        saas.stop(0);
        saasExecutor.shutdownNow();
        access.shutdown();
        signals.shutdown();
        instance.shutdown();
        cloudFiles.shutdown();
        accProxy.shutdown();
        saas = null;
    }

    /** What the servers got so far, in order. */
    public List<String> record() {
        return record;
    }

    void record(String line) {
        record.add(line);
        System.out.println("[hmcp-standin] " + line);
    }

    AccessSocket access() {
        return access;
    }

    CloudFileServers cloudFiles() {
        return cloudFiles;
    }

    // ------------------------------------------------------------------ SaaS HTTP

    private void handleSaas(HttpExchange exchange) throws IOException {
        JSONObject response;
        try {
            JSONObject post = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int actionId = post.getJSONObject("action").getIntValue("actionId");
            String dataText = post.getString("data");
            if (post.getString("passwordKey") != null && !post.getString("passwordKey").isEmpty()) {
                dataText = aes(Cipher.DECRYPT_MODE, dataText, post.getString("passwordKey"));
            }
            JSONObject data = dataText == null ? new JSONObject() : JSON.parseObject(dataText);
            response = answer(actionId, data);
        } catch (Exception e) {
            record("saas: bad request " + e);
            response = new JSONObject();
            response.put("code", 1);
            response.put("errorCode", "100000001");
        }
        byte[] bytes = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(int actionId, JSONObject data) throws Exception {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        String key = null;
        String actionRandom = null;
        switch (actionId) {
            case 108:
                record("saas 108 init accessKeyId=" + data.getString("accessKeyId") + " channelId=" + data.getString("channelId"));
                result.put("resolutionInfos", resolutionInfos());
                result.put("metaInfos", metaInfos());
                actionRandom = randomText(16);
                key = AES_KEY_PREFIX + actionRandom;
                break;
            case 211:
            case 221:
                if (actionId == 211 && (data.getString("cToken") == null || data.getString("cToken").isEmpty())) {
                    record("saas 211 refused: no cToken");
                    return refusal("100000003", "cToken missing");
                }
                synchronized (this) {
                    cid = "standin-cid-" + (++sessions);
                    secretKey = randomText(16);
                    resolutionId = "2";
                    sessionStream = data.getIntValue("streamType") == 1 ? "rtmp" : stream;
                    if (actionId == 211) {
                        controlUsers.clear();
                    }
                    controlUsers.add(new JSONObject().fluentPut("userId", data.getString("userId")));
                }
                record("saas " + actionId + " " + (actionId == 211 ? "play" : "control") + " appName=" + data.getString("appName")
                        + " cToken=" + (data.containsKey("cToken") ? "set" : "none") + " userId=" + data.getString("userId")
                        + (data.containsKey("isForce") ? " isForce=" + data.getString("isForce") : "")
                        + (data.containsKey("c_token_time_stamp") ? " cTokenTimeStamp=" + data.getString("c_token_time_stamp") : "")
                        + (data.containsKey("enlargeBitRate") ? " enlargeBitRate=" + data.getString("enlargeBitRate") : "")
                        + (data.containsKey("gameUid") ? " gameUid=" + data.getString("gameUid") : "") + " -> cid " + cid);
                result.put("cid", cid);
                result.put("accessUrl", "ws://" + HOST + ":" + ACCESS_PORT + "/access?cid=" + cid);
                result.put("resolutionId", "2");
                result.put("secretKey", secretKey);
                result.put("pkgName", data.getString("appName"));
                actionRandom = randomText(16);
                key = AES_KEY_PREFIX + actionRandom;
                break;
            case 311:
                // the joiner plays on the battle's instance
                record("saas 311 join battle battleCid=" + data.getString("battleCid") + " gamePad=" + data.getString("gamePad") + " userId=" + data.getString("userId"));
                result.put("cid", data.getString("battleCid"));
                result.put("accessUrl", "ws://" + HOST + ":" + ACCESS_PORT + "/access?cid=" + data.getString("battleCid"));
                result.put("secretKey", secretKey);
                actionRandom = randomText(16);
                key = AES_KEY_PREFIX + actionRandom;
                break;
            case 214:
                record("saas 214 release cid=" + data.getString("cid"));
                access.endSession(data.getString("cid"));
                key = secretKey;
                break;
            case 213:
                record("saas 213 switch resolution cid=" + data.getString("cid") + " resolutionId=" + data.getString("resolutionId"));
                if (resolutionInfo(data.getString("resolutionId")) == null || !String.valueOf(cid).equals(data.getString("cid"))) {
                    return refusal("100000004", "no such session or resolution");
                }
                resolutionId = data.getString("resolutionId");
                break;
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
                record("saas " + actionId + " cid=" + data.getString("cid") + " " + data);
                synchronized (this) {
                    if (actionId == 224) {
                        JSONArray permits = JSON.parseArray(data.getString("controlInfos"));
                        controlUsers.clear();
                        controlUsers.addAll(permits == null ? new JSONArray() : permits);
                    }
                    // 223 and 226 answer with data under the action's random key, as HmcpHttpManager decrypts them
                    if (actionId == 223) {
                        result.put("cid", data.getString("cid"));
                        result.put("controlInfos", controlUsers.toJSONString());
                    } else if (actionId == 226) {
                        result.put("cid", data.getString("cid"));
                        result.put("time", data.getLongValue("time"));
                    }
                }
                if (actionId == 223 || actionId == 226) {
                    actionRandom = randomText(16);
                    key = AES_KEY_PREFIX + actionRandom;
                }
                if (actionId == 226 || actionId == 227) {
                    // the instance's keep-alive starts (stops): told on the access socket
                    access.push(actionId == 226 ? 41 : 43);
                }
                break;
            default:
                record("saas " + actionId + " not served");
                return refusal("100000002", "not served");
        }
        JSONObject response = new JSONObject();
        response.put("code", 0);
        JSONObject action = new JSONObject();
        action.put("actId", actionId);
        if (actionRandom != null) {
            action.put("random", actionRandom);
        }
        response.put("action", action);
        if (key != null) {
            response.put("data", aes(Cipher.ENCRYPT_MODE, result.toJSONString(), key));
        }
        return response;
    }

    private static JSONObject refusal(String errorCode, String msg) {
        JSONObject response = new JSONObject();
        response.put("code", 1);
        response.put("errorCode", errorCode);
        response.put("msg", msg);
        return response;
    }

    /** The config map the SDK's view reads (meta infos): texts of this stand-in's queue and instance time, the key map hmcp.standin.keyMap gives. */
    private JSONObject metaInfos() {
        JSONObject meta = new JSONObject();
        meta.put("toast_instance_apply", "instance ready after a queue of " + queue);
        meta.put("toast_refuse_queue", "queue of " + queue + " refused");
        meta.put("tips_saas_to_stop", "instance time of " + playSeconds + " s ends");
        if (System.getProperty("hmcp.standin.keyMap") != null) {
            meta.put("key_map_content_tv", System.getProperty("hmcp.standin.keyMap"));
        }
        return meta;
    }

    private JSONArray resolutionInfos() {
        JSONArray list = new JSONArray();
        String[][] rows = {{"1", "流畅", "854x480", "1500000"}, {"2", "高清", "1280x720", "4000000"}, {"3", "超清", "1920x1080", "8000000"}};
        for (String[] row : rows) {
            JSONObject info = new JSONObject();
            info.put("id", row[0]);
            info.put("name", row[1]);
            info.put("resolution", row[2]);
            info.put("bitRate", row[3]);
            info.put("peakBitRate", row[3]);
            info.put("frameRate", 30);
            info.put("defaultChoice", "2".equals(row[0]) ? "1" : "0");
            list.add(info);
        }
        return list;
    }

    private JSONObject resolutionInfo(String id) {
        for (Object info : resolutionInfos()) {
            if (((JSONObject) info).getString("id").equals(id)) {
                return (JSONObject) info;
            }
        }
        return null;
    }

    String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append("0123456789abcdef".charAt(random.nextInt(16)));
        }
        return text.toString();
    }

    /** The SaaS data encryption: AES/ECB/PKCS5Padding, Base64 text. */
    static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The op 5 / 62 data: where the instance streams and takes input. */
    JSONObject streamInfo(String cid) {
        JSONObject data = new JSONObject();
        data.put("inputUrl", "ws://" + HOST + ":" + INPUT_PORT + "/input?cid=" + cid);
        data.put("screenUrl", "ws://" + HOST + ":" + SCREEN_PORT + "/screen?cid=" + cid);
        data.put("resolutionInfo", resolutionInfo(resolutionId));
        data.put("supportLiving", 1);
        data.put("cloudFileUrl", CloudFileServers.fileUrl());
        if ("rtmp".equalsIgnoreCase(sessionStream)) {
            data.put("streamType", "RTMP");
            data.put("videoUrl", "rtmp://" + HOST + ":" + RTMP_PORT + "/live/" + cid);
            data.put("audioUrl", "rtmp://" + HOST + ":" + RTMP_PORT + "/live/" + cid);
            return data;
        }
        data.put("streamType", "WEBRTC");
        JSONObject webRtcInfo = new JSONObject();
        webRtcInfo.put("signalUrl", "http://" + HOST + ":" + SOCKET_IO_PORT);
        webRtcInfo.put("roomId", cid);
        webRtcInfo.put("coTurnUrl", "turn:" + HOST + ":3478?transport=tcp@standin:standin");
        data.put("webRtcInfo", webRtcInfo);
        if (!"v1".equalsIgnoreCase(signal)) {
            data.put("signalV2Url", "ws://" + HOST + ":" + SIGNAL_V2_PORT + "/signal?cid=" + cid);
        }
        return data;
    }
}
