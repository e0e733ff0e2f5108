package org.webrtc.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * v2 signalling against a fake socket: handshake with the TURN list, offer/answer/candidate,
 * heartbeat and teardown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketRTCClientTest {
    /**
     * Every message built by offer() and response() carries this cid. The client is expected to
     * ignore messages that carry any other cid.
     */
    private static final String CID = "cid1";
    /**
     * Each entry is "uri@user:pass" and entries are separated by commas. The handshake test
     * expects exactly two servers from this list: the first entry, and the stun entry rewritten
     * with a turn: scheme. The udp entry, the entry with no credentials, the entry with no colon
     * in its credentials, the entry with a leading space and the blank tail give none.
     */
    private static final String COTURN = "turn:1.1.1.1:3478?transport=tcp@u1:p1,"
            + "stun:2.2.2.2:3478?transport=tcp@u2:p2,"
            + "turn:3.3.3.3:3478?transport=udp@u3:p3,"
            + "turn:4.4.4.4:3478?transport=tcp,"
            + "turn:5.5.5.5:3478?transport=tcp@nopassword,"
            + " turn:6.6.6.6:3478?transport=tcp@u6:p6,  ";

    private final FakeSocket socket = new FakeSocket();
    private final Events events = new Events();
    private boolean released;
    private WebSocketRTCClient client;

    @Before
    public void setUp() throws Exception {
        // Only dev_os and user_id get values; every other key gets its default. The handshake test
        // therefore expects "andr12", uid "u7" and no dev_model.
        HmRtcEnvironment env = (key, def) -> "dev_os".equals(key) ? "12" : "user_id".equals(key) ? "u7" : def;
        // The URL is only handed to onCreateWebSocketClient, which ignores it and returns the
        // fake, so nothing is dialled.
        client = new WebSocketRTCClient(RuntimeEnvironment.getApplication(), COTURN, CID, "ws://127.0.0.1:1/s?x=1", "2.1",
                events, new WebSocketSignalClient.IWebSocketSignalClientCallback() {
                    @Override
                    public WebSocketSignalClient onCreateWebSocketClient(Context context, String url,
                                                                         WebSocketSignalClient.IWebSocketConnectionEvent event) {
                        // The same fake is returned on every create, so a reconnect keeps
                        // appending to the same sent list.
                        return socket;
                    }

                    @Override
                    public void onReleaseWebSocketClient(WebSocketSignalClient webSocketClient) {
                        released = true;
                    }
                }, env);
        // connect may finish on another thread, so each test waits until the fake has seen
        // connect() before driving the client.
        client.connect();
        waitFor(() -> socket.connected);
    }

    @Test
    public void handshakeSendsDeviceInfoAndKeepsOnlyTcpTurnServersWithCredentials() throws Exception {
        // The fake never reports connection events, so the test makes this call in the socket's
        // place; the handshake is then the first message sent.
        client.onWebSocketConnected();

        JSONObject handshake = new JSONObject(waitForMessage(0));
        assertEquals("request", handshake.getJSONObject("head").getString("type"));
        assertEquals("handshake", handshake.getJSONObject("head").getString("method"));
        assertEquals(CID, handshake.getJSONObject("head").getString("cid"));
        JSONObject sdkInfo = handshake.getJSONObject("body").getJSONObject("sdk_info");
        assertEquals("2.1", sdkInfo.getString("version"));
        assertEquals("andr12", sdkInfo.getString("dev_os"));
        assertEquals("u7", sdkInfo.getString("uid"));
        assertFalse(sdkInfo.has("dev_model"));

        List<PeerConnection.IceServer> servers = events.iceServers;
        assertEquals(2, servers.size());
        assertEquals("turn:1.1.1.1:3478?transport=tcp", servers.get(0).uri);
        assertEquals("u1", servers.get(0).username);
        assertEquals("p1", servers.get(0).password);
        assertEquals("turn:2.2.2.2:3478?transport=tcp", servers.get(1).uri);

        // A nonzero errcode must give only a status line and no handshake success.
        client.onWebSocketRecvMessage(response("handshake", 7));
        assertEquals("RTC WebSocket handshake error:7", events.statuses.get(0));
        assertEquals(0, events.handshakes);

        // A repeated success response must not be counted twice. The streamer version comes from
        // the response body.
        client.onWebSocketRecvMessage(response("handshake", 0));
        client.onWebSocketRecvMessage(response("handshake", 0));
        assertEquals(1, events.handshakes);
        assertEquals("s9", client.getStreamrVersion());
    }

    @Test
    public void offerIsTakenOnceAndAnswerAndCandidatesAreFramed() throws Exception {
        // An offer for another cid and text that is not JSON are both dropped.
        client.onWebSocketRecvMessage(offer("other", "v=0 a"));
        client.onWebSocketRecvMessage("not json");
        assertTrue(events.offers.isEmpty());
        assertFalse(client.offerReceived());

        // An identical repeated offer is taken once. Only a different sdp after that forces a
        // disconnect.
        client.onWebSocketRecvMessage(offer(CID, "v=0 a"));
        client.onWebSocketRecvMessage(offer(CID, "v=0 a"));
        assertEquals(1, events.offers.size());
        assertEquals(SessionDescription.Type.OFFER, events.offers.get(0).type);
        assertEquals("v=0 a", events.offers.get(0).description);
        assertTrue(events.forced.isEmpty());
        client.onWebSocketRecvMessage(offer(CID, "v=0 b"));
        assertEquals("recved different OFFER sdp", events.forced.get(0));

        // id maps to sdpMid, label to sdpMLineIndex, and turnserver is passed on as the extra
        // string.
        client.onWebSocketRecvMessage("{\"head\":{\"type\":\"request\",\"method\":\"candidate\",\"cid\":\"" + CID + "\"},"
                + "\"body\":{\"candidate_info\":{\"id\":\"video\",\"label\":1,\"candidate\":\"candidate:1 1 udp 1 9.9.9.9 9 typ srflx\",\"turnserver\":\"t1\"}}}");
        IceCandidate remote = events.candidates.get(0);
        assertEquals("video", remote.sdpMid);
        assertEquals(1, remote.sdpMLineIndex);
        assertEquals("t1", events.candidateExtras.get(0));

        client.sendAnswer(new SessionDescription(SessionDescription.Type.ANSWER, "v=0 answer"));
        JSONObject answer = new JSONObject(waitForMessage(0));
        assertEquals("setanswer", answer.getJSONObject("head").getString("method"));
        JSONObject media = answer.getJSONObject("body").getJSONObject("media_description");
        assertEquals("answer", media.getString("type"));
        assertEquals("v=0 answer", media.getString("sdp"));
        // The send report may come after the socket write, so the test waits for it.
        waitFor(() -> events.sent.size() == 1);
        assertEquals("answer", events.sent.get(0));

        // This test never calls onWebSocketConnected, so no handshake is sent: the answer is
        // message 0 and this candidate is message 1.
        client.sendIceCandidate(new IceCandidate("audio", 0, "candidate:2 1 udp 1 8.8.8.8 8 typ srflx"));
        JSONObject candidate = new JSONObject(waitForMessage(1));
        JSONObject info = candidate.getJSONObject("body").getJSONObject("candidate_info");
        assertEquals("candidate", candidate.getJSONObject("head").getString("method"));
        assertEquals(0, info.getInt("label"));
        assertEquals("audio", info.getString("id"));

        // A reconnect request must make the client send a fresh handshake.
        client.onWebSocketRecvMessage("{\"head\":{\"type\":\"request\",\"method\":\"reconnect\",\"cid\":\"" + CID + "\"}}");
        assertEquals("handshake", new JSONObject(waitForMessage(2)).getJSONObject("head").getString("method"));
    }

    @Test
    public void disconnectReleasesTheSocket() throws Exception {
        client.disconnect();
        waitFor(() -> released);
        assertTrue(socket.disconnected);
        client.sendAnswer(new SessionDescription(SessionDescription.Type.ANSWER, "late"));
        // The absence of a send cannot be waited for, so the test sleeps a fixed 100 ms before
        // checking.
        Thread.sleep(100);
        assertTrue(socket.sent.isEmpty());
    }

    private static String offer(String cid, String sdp) {
        // The sdp is inserted raw into the JSON, so it must not contain quotes or backslashes.
        return "{\"head\":{\"type\":\"request\",\"method\":\"setoffer\",\"cid\":\"" + cid + "\"},"
                + "\"body\":{\"media_description\":{\"type\":\"offer\",\"sdp\":\"" + sdp + "\"}}}";
    }

    private static String response(String method, int errcode) {
        return "{\"head\":{\"type\":\"response\",\"method\":\"" + method + "\",\"cid\":\"" + CID + "\",\"errcode\":" + errcode + "},"
                + "\"body\":{\"streamer_info\":{\"version\":\"s9\"}}}";
    }

    private String waitForMessage(int index) throws InterruptedException {
        waitFor(() -> socket.sent.size() > index);
        return socket.sent.get(index);
    }

    /**
     * Polls every 5 ms and fails after 3 s.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * The client's threads write these fields while the test thread polls them, hence the
     * copy-on-write list and the volatile flags.
     */
    private static class FakeSocket implements WebSocketSignalClient {
        final List<String> sent = new CopyOnWriteArrayList<>();
        volatile boolean connected;
        volatile boolean disconnected;

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
            disconnected = true;
        }

        @Override
        public void sendMessage(String message) {
            sent.add(message);
        }
    }

    private static class Events implements WebSocketSignalClient.IWebSocketSignalClientEvent {
        volatile List<PeerConnection.IceServer> iceServers;
        final List<String> statuses = new CopyOnWriteArrayList<>();
        final List<SessionDescription> offers = new CopyOnWriteArrayList<>();
        final List<String> forced = new CopyOnWriteArrayList<>();
        final List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        final List<String> candidateExtras = new CopyOnWriteArrayList<>();
        final List<String> sent = new CopyOnWriteArrayList<>();
        volatile int handshakes;

        @Override
        public void onWebSocketConnected(List<PeerConnection.IceServer> servers) {
            iceServers = servers;
        }

        @Override
        public void onWebSocketConnectStatus(String desc) {
            statuses.add(desc);
        }

        @Override
        public void onWebSocketHandShakeSucceed() {
            handshakes++;
        }

        @Override
        public void onWebSocketDisconnected(int state) {
        }

        @Override
        public void onWebSocketRemoteDescription(SessionDescription sdp) {
            offers.add(sdp);
        }

        @Override
        public void onWebSocketRemoteIceCandidate(IceCandidate candidate, String extra) {
            candidates.add(candidate);
            candidateExtras.add(extra);
        }

        @Override
        public void onWebSocketSendMessage(String msgType, JSONObject msgObj) {
            sent.add(msgType);
        }

        @Override
        public void onWebSocketRecvExtMessage(String streamId) {
        }

        @Override
        public void onWebSocketForceDisconnectRTC(String streamId) {
            forced.add(streamId);
        }
    }
}
