package com.draletro.play.areaping_socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draletro.play.areaping.IPNode;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSocketPingerTest {
    private EchoServer server;
    private WebSocketPinger pinger;

    /**
     * Echoes each message after the given delay.
     */
    static class EchoServer extends WebSocketServer {
        private final long delayMs;

        EchoServer(long delayMs) {
            // Port 0 lets the system choose; the real port is known only once start has bound the
            // socket, hence the wait below.
            super(new InetSocketAddress("127.0.0.1", 0));
            this.delayMs = delayMs;
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                // Delays the echo. It is sent only if the connection is still open, since the
                // pinger may have closed it after a timeout.
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            if (conn.isOpen()) {
                conn.send(message);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }

    private String ping(long echoDelayMs, AtomicLong time) throws Exception {
        server = new EchoServer(echoDelayMs);
        server.start();
        while (server.getPort() == 0) {
            Thread.sleep(10);
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> kind = new AtomicReference<>();
        pinger = new WebSocketPinger(new IPNode("ws://127.0.0.1:" + server.getPort() + "/rtt", "isp", 1, 1), "test");
        pinger.setCallback(new WebSocketPinger.PingCallback() {
            @Override
            public void onPingResult(String from, long timeToken) {
                record("result", timeToken);
            }

            @Override
            public void onPingTimeout(String tag, long timeToken, long timeOut) {
                record("timeout", timeToken);
            }

            @Override
            public void onPingError(String tag, String errorMsg) {
            }

            private void record(String what, long rtt) {
                // Only the first outcome counts: a later result or timeout changes nothing and the
                // latch counts down once.
                if (kind.compareAndSet(null, what)) {
                    time.set(rtt);
                    latch.countDown();
                }
            }
        });
        pinger.start();
        assertTrue("no ping answer", latch.await(10, TimeUnit.SECONDS));
        return kind.get();
    }

    @Test
    public void echoedTimestampGivesTheRoundTripTime() throws Exception {
        AtomicLong rtt = new AtomicLong();
        assertEquals("result", ping(0, rtt));
        // The bounds rely on the pinger's timeout lying between a prompt local echo and the 300 ms
        // delay of the next test.
        assertTrue(rtt.get() >= 0 && rtt.get() <= 200);
    }

    @Test
    public void slowEchoIsReportedAsTimeout() throws Exception {
        AtomicLong rtt = new AtomicLong();
        assertEquals("timeout", ping(300, rtt));
        // A timeout also reports the elapsed time, which exceeds 200 ms here.
        assertTrue(rtt.get() > 200);
    }

    @After
    public void tearDown() throws Exception {
        // Either field can be null if the test failed before setting it; stop waits up to 1000 ms
        // for the server.
        if (pinger != null) {
            pinger.stop();
        }
        if (server != null) {
            server.stop(1000);
        }
    }
}
