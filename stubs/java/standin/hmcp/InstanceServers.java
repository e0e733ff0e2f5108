// Stand-in for the cloud instance's endpoints of the second SDK (part of standin.hmcp.HmcpServers);
// not the real instance. It records what arrives, GSSDK frames ("CUPK" header, size, business code,
// protobuf body) decoded:
//  - the input websocket (HMInput / WebSocketInputSender): answers "ping:" with "pong:" and "ping2:"
//    with "pong2:ping,serverTime,streamStart"; with -Dhmcp.standin.ime=N the game opens a text field N
//    seconds after the socket opens: it sends the input method orders "IME:StartIM:..." and "startIM",
//    and closes it on the Enter that arrives next ("keyDown:13" or "keyUp:13") with "stopIM";
//  - the screen websocket (the ws server of the instance): text messages; the input method query
//    ("type_get_cloud_ime") is answered with the input method in use, the cloud one until a switch
//    order ("type_switch_ime", imeType local_ime or cloud_ime) changes it; its upload sockets and
//    cloud-file orders go to CloudFileServers;
//  - the peer end: what the engine stand-in (org.webrtc.PeerConnection) connects to for ICE; frames
//    are a kind byte ('O' a channel opened: label; 'M' a message: label, binary flag, length, bytes;
//    'A' recorded audio: label, length, PCM bytes);
//  - the rtmp address: the player stand-in connects and sends the url it plays.
package standin.hmcp;

import com.privilin.hmcp.proto.GSSDK;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class InstanceServers {
    private static final byte[] HEADER = {67, 85, 80, 75, 1, 0};
    private static final Map<String, Parser> PARSERS = new HashMap<>();

    static {
        PARSERS.put("6.1.0.0", GSSDK.InputOPData::parseFrom);
        PARSERS.put("6.1.2.0", GSSDK.InputMethodChData::parseFrom);
        PARSERS.put("6.1.3.0", GSSDK.IMEStatusNotify::parseFrom);
        PARSERS.put("6.4.16.0", GSSDK.ClipBoardData::parseFrom);
        PARSERS.put("6.4.12.0", GSSDK.GameSDKData::parseFrom);
        PARSERS.put("6.0.40.0", GSSDK.GamepadMouse::parseFrom);
        PARSERS.put("6.7.0.0", GSSDK.FileUpload::parseFrom);
        PARSERS.put("6.7.1.0", GSSDK.FileDownload::parseFrom);
        PARSERS.put("6.7.2.0", GSSDK.ShellCommands::parseFrom);
    }

    private interface Parser {
        Object parse(byte[] body) throws IOException;
    }

    private final HmcpServers servers;
    private final Endpoint input;
    private final Endpoint screen;
    private final ServerSocket peer;
    private final ServerSocket rtmp;
    private final long streamStart = System.currentTimeMillis();
    /** The instance's input method: its own (cloud_ime) until a switch order asks for local_ime. */
    private volatile String ime = "cloud_ime";
    /** The input socket whose game has its text field open (hmcp.standin.ime), till an Enter closes it. */
    private volatile WebSocket textField;

    InstanceServers(HmcpServers servers) throws IOException {
        this.servers = servers;
        input = new Endpoint("input", HmcpServers.INPUT_PORT);
        screen = new Endpoint("screen", HmcpServers.SCREEN_PORT);
        InetAddress host = InetAddress.getByName(HmcpServers.HOST);
        peer = new ServerSocket();
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress(host, HmcpServers.PEER_PORT));
        rtmp = new ServerSocket();
        rtmp.setReuseAddress(true);
        rtmp.bind(new InetSocketAddress(host, HmcpServers.RTMP_PORT));
    }

    void start() {
        input.start();
        screen.start();
        accept(peer, this::readPeer);
        accept(rtmp, socket -> servers.record("rtmp play " + new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine()));
    }

    void shutdown() {
        try {
            peer.close();
            rtmp.close();
            input.stop(500);
            screen.stop(500);
        } catch (IOException e) {
            servers.record("instance close " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Connection connection) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread reader = new Thread(() -> {
                        try (Socket s = socket) {
                            connection.serve(s);
                        } catch (IOException e) {
                            // the other end went away
                        }
                    }, "hmcp-standin-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "hmcp-standin-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private void readPeer(Socket socket) throws IOException {
        servers.record("peer connected (ICE) from " + socket.getRemoteSocketAddress());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            int kind = in.read();
            if (kind < 0) {
                servers.record("peer closed");
                return;
            }
            String label = in.readUTF();
            if (kind == 'O') {
                servers.record("datachannel " + label + " open");
                continue;
            }
            if (kind == 'A') {
                // 16-bit little-endian samples: their loudest
                ByteBuffer pcm = ByteBuffer.allocate(in.readInt()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                in.readFully(pcm.array());
                int peak = 0;
                while (pcm.remaining() > 1) {
                    peak = Math.max(peak, Math.abs(pcm.getShort()));
                }
                servers.record("peer " + label + " " + pcm.capacity() + " bytes, peak " + peak);
                continue;
            }
            boolean binary = in.readBoolean();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            // the command channel puts a data type and a message type byte before the message
            byte[] message = bytes.length > 2 && "command".equals(label) ? Arrays.copyOfRange(bytes, 2, bytes.length) : bytes;
            servers.record("datachannel " + label + (binary ? " binary: " : " text: ") + decode(message));
        }
    }

    /** A GSSDK frame decoded, or the bytes as text. */
    static String decode(byte[] bytes) {
        if (bytes.length < 14 || !Arrays.equals(Arrays.copyOf(bytes, 6), HEADER)) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        String code = bytes[10] + "." + bytes[11] + "." + bytes[12] + "." + bytes[13];
        Parser parser = PARSERS.get(code);
        byte[] body = Arrays.copyOfRange(bytes, 14, bytes.length);
        try {
            return "GSSDK " + code + " " + (parser == null ? body.length + " bytes" : parser.parse(body).toString().replaceAll("\\s+", " ").trim());
        } catch (IOException e) {
            return "GSSDK " + code + " undecodable " + e.getMessage();
        }
    }

    private class Endpoint extends WebSocketServer {
        private final String name;

        Endpoint(String name, int port) {
            super(new InetSocketAddress(HmcpServers.HOST, port));
            this.name = name;
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (this == screen && servers.cloudFiles().open(conn, handshake.getResourceDescriptor())) {
                return;
            }
            servers.record(name + " open " + handshake.getResourceDescriptor());
            int ime = Integer.getInteger("hmcp.standin.ime", 0);
            if (this == input && ime > 0) {
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (conn.isOpen()) {
                            servers.record("input sent IME:StartIM, startIM");
                            conn.send("IME:StartIM:standin:1:0");
                            conn.send("startIM");
                            textField = conn;
                        }
                    }
                }, ime * 1000L);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            if (text.startsWith("ping:")) {
                conn.send("pong:" + text.substring(5));
            } else if (text.startsWith("ping2:")) {
                conn.send("pong2:" + text.substring(6) + "," + System.currentTimeMillis() + "," + streamStart);
            } else if (this != screen || !servers.cloudFiles().text(conn, text)) {
                servers.record(name + " text: " + text);
                if (textField == conn && (text.equals("keyDown:13") || text.equals("keyUp:13"))) {
                    textField = null;
                    servers.record(name + " sent stopIM");
                    conn.send("stopIM");
                } else if (text.contains("\"type_get_cloud_ime\"")) {
                    servers.record(name + " answered imeType " + ime);
                    conn.send("{\"type\":\"type_get_cloud_ime\",\"imeType\":\"" + ime + "\"}");
                } else if (text.contains("\"type_switch_ime\"")) {
                    ime = text.contains("\"local_ime\"") ? "local_ime" : "cloud_ime";
                    servers.record(name + " switched the input method to " + ime);
                    conn.send("{\"type\":\"type_switch_ime\",\"code\":\"1\",\"message\":\"" + ime + "\"}");
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            if (this == screen && servers.cloudFiles().binary(conn, bytes)) {
                return;
            }
            servers.record(name + " binary: " + decode(bytes));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (this == screen) {
                servers.cloudFiles().close(conn);
            }
            servers.record(name + " closed " + code);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            servers.record(name + " error " + ex);
        }
    }
}
