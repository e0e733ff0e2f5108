// Stand-in for the first SDK's stream server (the "LS" a game session runs on), on the loopback
// address: its https service (launch, screenshot, files, resolution change, restart, cancel, virtual
// pads), the VRTC signalling and the WebSocket AV channels (one wss port), the VRTC data channel of
// the engine stand-in (io.welvilio.Endpoint) and the moonlight bridge stand-in's link, plus a
// websocket echo for the area RTT ping. Not the real server: no game runs and no video is encoded;
// each answer is computed from what the SDK sends, the control channels answer the handshake with
// the ready-render notices and hand out one plain key frame, and everything received is decoded
// into received() and printed, so a run shows which keys arrived.
// The key pair for TLS comes from the build (keytool, target/standin-tls.p12); the SDK trusts it
// through -Djavax.net.ssl.trustStore=target/standin-trust.p12 (the pom sets it for the tests).
// The session answer of DraletroServer names this server (-Ddraletro.standin.streamHost/streamPort)
// and the protocol (-Ddraletro.standin.protocol: 1 VRTC, 2 moonlight, 3 WebSocket AV, 4 lite VRTC);
// the SDK finds the channels on -Ddraletro.streamPorts=signal:18121,input:18123 (the pom sets it).
// Run: java -cp <classes>:<gson.jar>:<Java-WebSocket.jar>:<slf4j-api.jar> standin.draletro.StreamServer
package standin.draletro;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StreamServer {

    /**
     * https: /launch, /screenshot, /getFile, /putFile, /changeResolution, /restartGame, /cancel, ...
     * on the stream port DraletroServer hands out (the SDK counts it in hundreds).
     */
    public static final int LS_PORT = Integer.getInteger("draletro.standin.streamPort", 18100);
    /** wss: VRTC signalling on "/", WebSocket AV on "/audio", "/video" and "/control" (-Ddraletro.streamPorts signal). */
    public static final int AV_PORT = 18121;
    /** The VRTC data channel ("control") of the engine stand-in, named in the answer's candidate. */
    public static final int DATA_PORT = 18122;
    /** The moonlight bridge stand-in's link (input, control data, the video unit): the input port. */
    public static final int MOON_PORT = 18123;
    /** ws echo of the area RTT ping (the dial points' rtt_ws_url). */
    public static final int RTT_PORT = 18124;

    /**
     * Cloud tasks the game asks of the client once it is ready to render, as "mode:file" (2 save
     * an image, 5 save a video, 6 save a file, 3 pick and upload an image, 11 upload a video), comma
     * separated; the files to save are made here (a screenshot, a plain recording).
     */
    public String cloudTasks = System.getProperty("draletro.standin.cloudTasks", "");
    /** The TLS key pair the build makes with keytool. */
    public String keyStore = System.getProperty("draletro.standin.keystore", "target/standin-tls.p12");

    private final Gson gson = new Gson();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final List<ServerSocket> sockets = new ArrayList<>();
    private HttpsServer https;
    private ExecutorService executor;
    private AvSocket av;
    private RttSocket rtt;
    private int desktopWidth = 1920;
    private int desktopHeight = 1080;

    public static void main(String[] args) throws Exception {
        new StreamServer().start();
        System.out.println("[stream] https " + LS_PORT + ", wss " + AV_PORT + ", data " + DATA_PORT
                + ", moon " + MOON_PORT + ", rtt ws " + RTT_PORT);
    }

    public synchronized void start() throws Exception {
        if (https != null) return;
        SSLContext ssl = sslContext();
        executor = Executors.newCachedThreadPool();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), LS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        av = new AvSocket();
        av.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        av.setReuseAddr(true);
        av.start();
        rtt = new RttSocket();
        rtt.setReuseAddr(true);
        rtt.start();
        listen(DATA_PORT, this::dataChannel);
        listen(MOON_PORT, this::moonLink);
    }

    public synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        try {
            av.stop(500);
            rtt.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (ServerSocket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        executor.shutdownNow();
        https = null;
    }

    /** What reached the stand-in, oldest first: "LS /launch ...", "control key ...", "moon key ...". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void record(String line) {
        received.add(line);
        System.out.println("[stream] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
    }

    private SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ------------------------------------------------------------------ LS https

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8);
            JsonObject request = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("retCode", 0);
            answer.addProperty("codeDesc", "success");
            switch (path) {
                case "/launch":
                    desktopWidth = number(request, "desiredWidth", desktopWidth);
                    desktopHeight = number(request, "desiredHeight", desktopHeight);
                    String flow = string(request, "flowId");
                    record("LS /launch flowId=" + flow + " gid=" + string(request, "gid") + " connectionType="
                            + string(request, "connectionType") + " desired=" + desktopWidth + "x" + desktopHeight);
                    answer.addProperty("aSessionId", "a-" + flow);
                    answer.addProperty("vSessionId", "v-" + flow);
                    answer.addProperty("cSessionId", "c-" + flow);
                    answer.addProperty("desktopWidth", desktopWidth);
                    answer.addProperty("desktopHeight", desktopHeight);
                    answer.addProperty("startupWaitSeconds", 0);
                    answer.addProperty("lsVersion", 1);
                    break;
                case "/screenshot": {
                    byte[] image = screenshot();
                    String name = "screenshot-" + ids.getAndIncrement() + ".jpg";
                    files.put(name, image);
                    record("LS /screenshot flowId=" + query.get("flowId") + " -> " + name + " (" + image.length + " bytes)");
                    send(exchange, 200, "image/jpeg", image);
                    return;
                }
                case "/getFile": {
                    byte[] file = files.get(String.valueOf(query.get("fileName")));
                    record("LS /getFile fileName=" + query.get("fileName") + (file == null ? " (none)" : " (" + file.length + " bytes)"));
                    if (file != null) {
                        send(exchange, 200, "application/octet-stream", file);
                        return;
                    }
                    answer.addProperty("retCode", 404);
                    answer.addProperty("codeDesc", "file does not exist");
                    break;
                }
                case "/putFile":
                    files.put(String.valueOf(query.get("fileName")), body);
                    record("LS /putFile fileName=" + query.get("fileName") + " type=" + query.get("type") + " (" + body.length + " bytes)");
                    break;
                case "/changeResolution":
                    desktopWidth = number(request, "desiredWidth", desktopWidth);
                    desktopHeight = number(request, "desiredHeight", desktopHeight);
                    record("LS /changeResolution " + desktopWidth + "x" + desktopHeight);
                    answer.addProperty("desktopWidth", desktopWidth);
                    answer.addProperty("desktopHeight", desktopHeight);
                    break;
                case "/addVPad2":
                    int pad = ids.getAndIncrement();
                    record("LS /addVPad2 name=" + string(request, "vpadName") + " -> vpad " + pad);
                    answer.addProperty("vpadId", pad);
                    break;
                default:
                    record("LS " + path + " " + (text.isEmpty() ? query : text));
            }
            send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            record("LS error " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A plain grey picture of the desktop size. */
    private byte[] screenshot() throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, desktopWidth / 8), Math.max(1, desktopHeight / 8), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, 0x808080);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ control channels

    /**
     * One control packet of the SDK (PacketCreator's frames: a little-endian head type and size):
     * decoded into the record. The handshake is answered with the ready-render notices and the
     * time-sync packet is echoed (the RTT reply).
     */
    private void onControl(String channel, byte[] data, Consumer<byte[]> reply) {
        if (data.length < 4) {
            record(channel + " short packet " + hex(data));
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int head = in.getShort(0) & 0xFFFF;
        switch (head) {
            case 0x0700:
                record(channel + " session " + new String(data, 4, data.length - 4, StandardCharsets.UTF_8));
                return;
            case 0x0305:
                record(channel + " handshake");
                reply.accept(notice(33));
                reply.accept(notice(35));
                askCloudTasks(channel, reply);
                return;
            case 0x0301:
                record(channel + " key frame request");
                return;
            case 0x0307:
                record(channel + " ping");
                return;
            case 0x0601:
                reply.accept(data);
                return;
            case 0x0206:
                record(channel + " " + input(in.order(ByteOrder.BIG_ENDIAN)));
                return;
            case 0x0401:
                record(channel + " setting " + setting(in.order(ByteOrder.BIG_ENDIAN)));
                return;
            case 0x0208:
                record(channel + " touch motion " + hex(data));
                return;
            case 0x0304:
                record(channel + " lock state caps=" + data[12] + " num=" + data[13]);
                return;
            case 0x0210: {
                ByteBuffer report = in.order(ByteOrder.BIG_ENDIAN);
                record(channel + " quality report " + report.get(12) + " seq " + report.getLong(15) + "-" + report.getLong(23)
                        + " (" + report.getShort(32) + " values)");
                return;
            }
            default:
                record(channel + " packet 0x" + Integer.toHexString(head) + " " + hex(data));
        }
    }

    /** The input packets (head 0x0206): the type after the 8-byte header picks the layout. */
    private static String input(ByteBuffer in) {
        int type = in.limit() >= 12 ? in.getInt(8) : -1;
        switch (type) {
            case 0x0a:
                if ((in.get(12) & 0xFF) == 10) {
                    return "mouse scroll " + in.getShort(16);
                }
                return "key vk=" + (in.order(ByteOrder.LITTLE_ENDIAN).getShort(17) & 0xFFFF)
                        + " state=" + in.get(12) + " flag=" + in.get(19);
            case 0x1e: {
                ByteBuffer le = in.order(ByteOrder.LITTLE_ENDIAN);
                return String.format("gamepad %d buttons=0x%04x LT=%d RT=%d LS=(%d,%d) RS=(%d,%d)",
                        le.getShort(18), le.getShort(24) & 0xFFFF, le.get(26) & 0xFF, le.get(27) & 0xFF,
                        le.getShort(28), le.getShort(30), le.getShort(32), le.getShort(34));
            }
            case 0x05:
                return "mouse " + ((in.get(12) & 0xFF) - 1) + " " + in.getInt(13);
            case 0x08:
                return "mouse button " + in.getShort(16) + " " + in.getShort(18) + " flags=" + in.get(12);
            case 0x23:
                return "mouse/pointer " + in.get(12) + " " + in.get(13) + " " + in.get(14) + " " + in.get(15)
                        + " x=" + in.getShort(16) + " y=" + in.getShort(18);
            case 0x21: {
                StringBuilder touch = new StringBuilder("touch");
                for (int i = 0, at = 14; i < in.get(13) && at + 11 <= in.limit(); i++, at += 11) {
                    touch.append(" id=").append(in.get(at) & 0x7F).append(" action=").append(in.get(at + 1))
                            .append(" x=").append(in.getFloat(at + 3)).append(" y=").append(in.getFloat(at + 7));
                }
                return touch.toString();
            }
            case 0x22:
                return "touch action=" + in.get(13) + " x=" + in.getFloat(16) + " y=" + in.getFloat(20);
            case 0x29:
                int option = in.get(12);
                return option == 4 ? "bitrate/quality " + in.getShort(13) : option == 5 ? "display mode " + in.getShort(13)
                        : "session option " + option;
            case 0x31:
                return "game data " + hex(java.util.Arrays.copyOfRange(in.array(), 12, in.limit()));
            default:
                return "input type 0x" + Integer.toHexString(type) + " " + hex(in.array());
        }
    }

    /** The stream settings (head 0x0401): pause/resume, recording, volume, frame rate, ... */
    private static String setting(ByteBuffer in) {
        int type = in.limit() >= 12 ? in.getInt(8) : -1;
        int sub = in.limit() > 12 ? in.get(12) : -1;
        switch (type) {
            case 0x4E:
                return "game " + (in.getShort(13) == 0 ? "pause" : "resume");
            case 0x4F:
                return "recording " + new String[] {"start", "stop", "pause", "resume"}[sub & 3];
            case 0x4D:
                return sub == 0 ? "volume query" : "volume " + in.getShort(13);
            case 0x4B:
                return "frame rate " + in.getShort(12);
            case 0x4C:
                return "stream params " + in.getShort(12) + "x" + in.getShort(14) + " " + in.getInt(16) + "kbps " + in.getShort(20) + "fps";
            case 0x49:
                return "bitrate mode " + sub;
            case 0x48:
                return "screen " + sub;
            case 0x42:
                return "resolution " + in.getShort(12) + "x" + in.getShort(14);
            default:
                return "type 0x" + Integer.toHexString(type) + " " + hex(in.array());
        }
    }

    /** A notice of the game server (head 0x0801): 33 ready to render, 35 ready to render again. */
    private static byte[] notice(int type) {
        return notice(type, new byte[0]);
    }

    private static byte[] notice(int type, byte[] body) {
        ByteBuffer out = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) 0x0801);
        out.putShort((short) (4 + body.length));
        out.putInt(type);
        out.put(body);
        return out.array();
    }

    /** The cloud tasks of the setting, a moment after the stream is up (notice 53: mode, file name). */
    private void askCloudTasks(String channel, Consumer<byte[]> reply) {
        for (String task : cloudTasks.split(",")) {
            if (task.trim().isEmpty()) continue;
            String[] modeName = task.trim().split(":", 2);
            String name = modeName.length > 1 ? modeName[1] : "";
            if (!name.isEmpty() && !files.containsKey(name)) {
                try {
                    files.put(name, name.endsWith(".mp4") ? recording() : screenshot());
                } catch (IOException e) {
                    record("cloud task file " + name + " failed: " + e);
                }
            }
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            byte[] body = ByteBuffer.allocate(1 + text.length).put((byte) Integer.parseInt(modeName[0])).put(text).array();
            executor.execute(() -> {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                record(channel + " asks cloud task " + task.trim());
                reply.accept(notice(53, body));
            });
        }
    }

    /** A plain recording: an MP4 file type box and nothing playable after it. */
    private static byte[] recording() {
        ByteBuffer out = ByteBuffer.allocate(32);
        out.putInt(32).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
        return out.array();
    }

    /** One plain H.264 key frame in Annex B (SPS, PPS, IDR); nothing real is encoded in it. */
    static byte[] keyFrame(int width, int height) {
        ByteBuffer out = ByteBuffer.allocate(40);
        out.put(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}).putShort((short) width).putShort((short) height);
        out.put(new byte[] {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80});
        out.put(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0, 0x33, (byte) 0xff, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        return out.array();
    }

    // ------------------------------------------------------------------ VRTC signalling and WebSocket AV

    private final class AvSocket extends WebSocketServer {
        AvSocket() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), AV_PORT));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor();
            conn.setAttachment(path);
            record("wss open " + path);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            String path = conn.getAttachment();
            if (!"/".equals(path)) {
                onMessage(conn, ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
                return;
            }
            signal(conn, JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            String path = conn.getAttachment();
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            if ("/control".equals(path)) {
                onControl("av control", data, conn::send);
            } else if ("/video".equals(path)) {
                record("av video " + text(data));
                conn.send(keyFrame(desktopWidth, desktopHeight));
            } else {
                record("av " + path + " " + text(data));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            record("wss close " + conn.getAttachment());
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            record("wss error " + ex);
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * VRTC signalling: a join is answered with an offer, an offer (inside join) with an answer;
     * either names this stand-in's data channel port as the one host candidate.
     */
    private void signal(WebSocket conn, JsonObject json) {
        String uid = string(json, "uid");
        JsonObject join = json.has("join") && json.get("join").isJsonObject() ? json.getAsJsonObject("join") : null;
        if (join != null && join.has("offer")) {
            record("signal offer from " + uid + " cSessionId=" + string(json, "cSessionId"));
            conn.send(description(uid, "answer"));
        } else if (json.has("join")) {
            record("signal join " + uid + " cSessionId=" + string(json, "cSessionId") + " hevc=" + string(json, "clientSupportHevc"));
            conn.send(description(uid, "offer"));
        } else if (json.has("answer")) {
            record("signal answer from " + uid);
        } else if (json.has("candidate")) {
            record("signal candidate " + string(json.getAsJsonObject("candidate"), "candidate"));
        } else {
            record("signal " + json);
        }
    }

    private String description(String uid, String type) {
        String sdp = "v=0\r\no=standin " + ids.getAndIncrement() + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=application " + DATA_PORT + " TCP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\n"
                + "a=candidate:1 1 tcp 2122260223 127.0.0.1 " + DATA_PORT + " typ host\r\n";
        JsonObject description = new JsonObject();
        description.addProperty("type", type);
        description.addProperty("sdp", sdp);
        JsonObject message = new JsonObject();
        message.addProperty("uid", uid);
        message.addProperty("peer", "standin");
        message.add(type, description);
        return gson.toJson(message);
    }

    /**
     * The engine stand-in's data channel: a kind byte ('D' data, 'V' video), a 4-byte length, the
     * bytes; the plain key frame goes first.
     */
    private void dataChannel(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        record("vrtc data channel open");
        unit(out, 'V', keyFrame(desktopWidth, desktopHeight));
        while (true) {
            in.readByte();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            onControl("vrtc control", data, reply -> unit(out, 'D', reply));
        }
    }

    private static void unit(DataOutputStream out, int kind, byte[] data) {
        synchronized (out) {
            try {
                out.writeByte(kind);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (IOException ignored) {
                // the peer went away
            }
        }
    }

    /**
     * The moonlight bridge stand-in: one text line per call ("key 19 ...", "pad ...", "data <hex>");
     * the video unit and the control answers go back as "video <hex>" and "data <hex>".
     */
    private void moonLink(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        Consumer<String> send = line -> {
            synchronized (out) {
                try {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        };
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("data ")) {
                onControl("moon control", unhex(line.substring(5)), data -> send.accept("data " + hex(data)));
            } else if (line.startsWith("start ")) {
                // the stream is up: the key frame, then the ready-render notices of the control stream
                record("moon " + line);
                send.accept("video " + hex(keyFrame(desktopWidth, desktopHeight)));
                send.accept("data " + hex(notice(33)));
                send.accept("data " + hex(notice(35)));
                askCloudTasks("moon control", data -> send.accept("data " + hex(data)));
            } else {
                record("moon " + line);
            }
        }
    }

    private void listen(int port, SocketHandler handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        sockets.add(server);
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    executor.execute(() -> {
                        try (Socket s = socket) {
                            handler.serve(s);
                        } catch (IOException ignored) {
                            // the peer went away
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private interface SocketHandler {
        void serve(Socket socket) throws IOException;
    }

    /** The area RTT ping: each text message (the sender's millis) is echoed unchanged. */
    private final class RttSocket extends WebSocketServer {
        RttSocket() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), RTT_PORT));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            record("rtt open " + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (conn.getAttachment() == null) {
                conn.setAttachment(message);
                record("rtt ping echoed " + conn.getResourceDescriptor());
            }
            conn.send(message);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static int number(JsonObject json, String key, int fallback) {
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }

    private static String text(byte[] data) {
        return data.length > 4 && (data[0] & 0xFF) == 0 && (data[1] & 0xFF) == 7
                ? "session " + new String(data, 4, data.length - 4, StandardCharsets.UTF_8) : hex(data);
    }

    static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) out.append(String.format("%02x", b));
        return out.toString();
    }

    static byte[] unhex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return data;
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
