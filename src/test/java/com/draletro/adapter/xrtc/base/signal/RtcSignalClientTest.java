package com.draletro.adapter.xrtc.base.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.core.datacenter.DataCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * VRTC signalling: the caller announces itself on connect, and offers, answers and candidates
 * addressed to the local uid reach the session; other messages are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcSignalClientTest {
    private final List<String> events = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();

    private final SignalCallback callback = new SignalCallback() {
        @Override
        public void onSignalConnected(boolean isCallee) {
            events.add("connected:" + isCallee);
        }

        @Override
        public void onRemoteSdp(String peer, String sdp, String type) {
            events.add("sdp:" + peer + ":" + type + ":" + sdp);
        }

        @Override
        public void onRemoteIceCandidate(String peer, String sdpMid, int sdpMLineIndex, String candidate) {
            events.add("ice:" + peer + ":" + sdpMid + ":" + sdpMLineIndex + ":" + candidate);
        }

        @Override
        public void onSignalClosed() {
            events.add("closed");
        }

        @Override
        public void onSignalError(String message) {
            events.add("error");
        }
    };

    private final SignalTransport transport = new SignalTransport() {
        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void send(String message) {
            sent.add(message);
        }

        @Override
        public void setListener(SignalListener listener) {
        }
    };

    private RtcSignalClient client(boolean callee) throws Exception {
        RtcSignalClient client = new RtcSignalClient(callee, callback);
        // The transport goes in through the private signalSocket field, so sends are recorded and
        // nothing connects.
        Field socket = RtcSignalClient.class.getDeclaredField("signalSocket");
        socket.setAccessible(true);
        socket.set(client, transport);
        return client;
    }

    @Before
    public void setUp() {
        // Settings are a shared singleton, so the uuid is fixed before each client is built.
        DataCenter.getInstance().getSettings().uuid = "u1";
    }

    @Test
    public void callerJoinsOnConnectCalleeWaits() throws Exception {
        RtcSignalClient caller = client(false);
        // The caller sends exactly one join, and it carries its own uid.
        caller.onConnected();
        assertEquals(1, sent.size());
        JSONObject join = new JSONObject(sent.get(0));
        assertEquals(caller.getLocalUid(), join.getString("uid"));
        assertTrue(join.has("join"));

        // The callee sends nothing on connect, but both report connected with their role.
        client(true).onConnected();
        assertEquals(1, sent.size());
        assertEquals("[connected:false, connected:true]", events.toString());
    }

    @Test
    public void messagesForLocalUidReachTheSession() throws Exception {
        RtcSignalClient client = client(false);
        String uid = client.getLocalUid();
        client.onMessage("{\"uid\":\"" + uid + "\",\"peer\":\"p1\",\"offer\":{\"type\":\"offer\",\"sdp\":\"v=0 o\"}}");
        // The uid is matched without regard to case.
        client.onMessage("{\"uid\":\"" + uid.toUpperCase() + "\",\"peer\":\"p1\",\"answer\":{\"type\":\"answer\",\"sdp\":\"v=0 a\"}}");
        client.onMessage("{\"uid\":\"" + uid + "\",\"peer\":\"p1\",\"candidate\":"
                + "{\"sdpMid\":\"0\",\"sdpMLineIndex\":1,\"candidate\":\"candidate:1\"}}");
        assertEquals("[sdp:p1:offer:v=0 o, sdp:p1:answer:v=0 a, ice:p1:0:1:candidate:1]", events.toString());
    }

    @Test
    public void foreignBrokenAndLateMessagesAreDropped() throws Exception {
        RtcSignalClient client = client(false);
        String uid = client.getLocalUid();
        // Each of these is dropped in turn: another uid, an offer with neither sdp nor peer, and
        // text that is not JSON. None of them raises an error event.
        client.onMessage("{\"uid\":\"someone-else\",\"peer\":\"p1\",\"offer\":{\"type\":\"offer\",\"sdp\":\"x\"}}");
        client.onMessage("{\"uid\":\"" + uid + "\",\"offer\":{\"type\":\"offer\"}}");  // no sdp
        client.onMessage("not json");
        // After close, even a well-formed message for the local uid is ignored.
        client.onClose();
        client.onMessage("{\"uid\":\"" + uid + "\",\"peer\":\"p1\",\"offer\":{\"type\":\"offer\",\"sdp\":\"x\"}}");
        assertEquals("[closed]", events.toString());
    }
}
