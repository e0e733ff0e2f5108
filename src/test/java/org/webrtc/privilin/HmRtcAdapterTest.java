package org.webrtc.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.SessionDescription;
import org.webrtc.TextureViewRenderer;

/**
 * A session as the player runs it: initAdapter and createConnect open the v2 signalling on the
 * app's socket, the streamer's offer reaches the player callback, and disconnect releases the
 * socket. An X86 session instead asks the app for the offer over its HTTP signalling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmRtcAdapterTest {
    /**
     * Adapter threads write these while waitFor polls them from the test thread.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    private final List<String> countly = new CopyOnWriteArrayList<>();
    private volatile WebSocketSignalClient.IWebSocketConnectionEvent socketEvents;
    private volatile boolean released;

    @Test
    public void sessionSignalsOverTheAppSocketAndDeliversTheOffer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Records what the adapter asks of its socket. sent[0] is "connect", and the first message
        // follows.
        WebSocketSignalClient socket = new WebSocketSignalClient() {
            @Override
            public void connect() {
                sent.add("connect");
            }

            @Override
            public void disconnect() {
                sent.add("disconnect");
            }

            @Override
            public void sendMessage(String message) {
                sent.add(message);
            }
        };
        HmRtcAdapter.Configuration configuration = new HmRtcAdapter.Configuration();
        configuration.mSignalServer = "http://127.0.0.1:1";
        // The handshake carries "cid7", the room id before the '-'.
        configuration.mRoomId = "cid7-room";
        configuration.mCoturnServer = "";
        configuration.mTurnIceServers = new HmRtcAdapter.TurnIceServer[]{
                new HmRtcAdapter.TurnIceServer("turn:127.0.0.1:3478?transport=tcp", "u", "p")};
        configuration.mDeviceModel = "m1";

        HmRtcAdapter adapter = new HmRtcAdapter();
        // Static recorder; each event is kept as "key:content".
        HmRtcAdapter.setCountlyEventRecorderCallback((key, content, time) -> countly.add(key + ":" + content));
        // The /v2 URL makes the adapter signal over the socket handed back by the callback below.
        boolean ok = adapter.initAdapter(app, new TextureViewRenderer(app), null, "ws://127.0.0.1:1/v2?a=1", "2.1", "127.0.0.1",
                new SocketIORTCClient.HmSocketIOOptions(), new WebSocketSignalClient.IWebSocketSignalClientCallback() {
                    @Override
                    public WebSocketSignalClient onCreateWebSocketClient(Context context, String url,
                                                                         WebSocketSignalClient.IWebSocketConnectionEvent event) {
                        // Kept so the test can play the socket's side: connected, then incoming
                        // messages.
                        socketEvents = event;
                        return socket;
                    }

                    @Override
                    public void onReleaseWebSocketClient(WebSocketSignalClient webSocketClient) {
                        released = true;
                    }
                }, 0, new FrameLayout(app), configuration);
        assertTrue(ok);
        adapter.setHmStreamerCallback(recorder());
        assertNotNull(adapter.getFrameDelayInfo());

        adapter.createConnect();
        // createConnect runs on another thread, so the test waits for it.
        waitFor(() -> sent.contains("connect"));
        // The handshake goes out only after the socket reports connected.
        socketEvents.onWebSocketConnected();
        waitFor(() -> sent.size() > 1);
        JSONObject handshake = new JSONObject(sent.get(1));
        assertEquals("cid7", handshake.getJSONObject("head").getString("cid"));
        assertEquals("m1", handshake.getJSONObject("body").getJSONObject("sdk_info").getString("dev_model"));

        // The streamer's offer arrives as a setoffer request.
        socketEvents.onWebSocketRecvMessage("{\"head\":{\"type\":\"request\",\"method\":\"setoffer\",\"cid\":\"cid7\"},"
                + "\"body\":{\"media_description\":{\"type\":\"offer\",\"sdp\":\"v=0\"}}}");
        // 13644 is recorded once the offer is handled. Player callbacks then still wait on the
        // main looper.
        waitFor(() -> countly.contains("13644:"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callbacks.contains("onSignalReceiveMessage:offer"));
        assertTrue(callbacks.contains("onSignalV2RecvOffer"));
        assertTrue(countly.contains("13595:signalv2"));
        // An offer alone does not make the session connected.
        assertFalse(adapter.isConnected());

        adapter.disconnect();
        // Release happens on the adapter's thread, reported through onReleaseWebSocketClient.
        waitFor(() -> released);
        assertTrue(sent.contains("disconnect"));
    }

    @Test
    public void x86SessionAsksTheAppForTheOfferAndTakesItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> gs = new CopyOnWriteArrayList<>();
        HmRtcAdapter.Configuration configuration = new HmRtcAdapter.Configuration();
        configuration.mRoomId = "cid9";
        // False selects the X86 path, which gets its offer over HTTP signalling.
        configuration.mGameTypeIsArm = false;

        HmRtcAdapter adapter = new HmRtcAdapter();
        HmRtcAdapter.setCountlyEventRecorderCallback((key, content, time) -> countly.add(key + ":" + content));
        adapter.setGSUrl("http://127.0.0.1:1/gs");
        adapter.registerGSCallback((sdp, local) -> gs.add(sdp + ":" + local));
        // An empty signal URL and no socket callback, so no websocket is opened.
        assertTrue(adapter.initAdapter(app, new TextureViewRenderer(app), null, "", "2.1", "127.0.0.1",
                new SocketIORTCClient.HmSocketIOOptions(), null, 0, new FrameLayout(app), configuration));
        adapter.setHmStreamerCallback(recorder());
        assertTrue(adapter.isInputChannelEnabled());

        adapter.createConnect();
        waitFor(() -> !gs.isEmpty());
        // The request carries no SDP ("null") and true.
        assertEquals("null:true", gs.get(0));

        // The app hands the offer back. It is recorded as 13595 "signalhttp" rather than
        // "signalv2".
        adapter.onRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, "v=0 x86"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(countly.contains("13595:signalhttp"));
        assertTrue(callbacks.contains("onSignalReceiveMessage:offer"));
        adapter.disconnect();
    }

    /**
     * Records each callback as its name plus its first argument. Returning null works only for
     * void or object results; a primitive result would throw NullPointerException in the caller.
     */
    private HmStreamerCallback recorder() {
        return (HmStreamerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HmStreamerCallback.class}, (proxy, method, args) -> {
                    callbacks.add(method.getName() + (args != null && args.length > 0 ? ":" + args[0] : ""));
                    return null;
                });
    }

    /**
     * Polls every 5 ms for up to 3 s, then fails with AssertionError.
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
}
