package com.draletro.play.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnionQueueHelperTest {
    private HttpServer server;
    private UnionQueueHelper helper;

    /**
     * Answers the polls with the replies in turn, repeating the last one.
     */
    private int serve(final String... replies) throws Exception {
        final AtomicInteger count = new AtomicInteger();
        // Port 0 lets the system choose a free port, so concurrent runs cannot clash; the chosen
        // port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/uqueue/get_rank_info", exchange -> {
            // Math.min holds the index at the last reply once the list is used up, so every poll
            // after the dequeue reply gets that reply again.
            String reply = replies[Math.min(count.getAndIncrement(), replies.length - 1)];
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    @Test
    public void pollsRankUntilDequeued() throws Exception {
        // The second reply has a nonzero ret code, yet the expected events include its rank, so
        // that code must not stop the polling.
        int port = serve(
                "{\"ret\":{\"code\":0},\"body\":{\"queue_flag\":0,\"rank\":3,\"total\":10,\"ewtime\":30,\"seg_interval\":0}}",
                "{\"ret\":{\"code\":4900000},\"body\":{\"queue_flag\":0,\"rank\":1,\"total\":9,\"ewtime\":5,\"seg_interval\":0}}",
                "{\"ret\":{\"code\":0},\"body\":{\"queue_flag\":1,\"exit_code\":0,\"flow_id\":\"flow-1\"}}");
        final List<String> events = new ArrayList<>();
        helper = new UnionQueueHelper();
        helper.init("uuid", "qs-1", "127.0.0.1", String.valueOf(port));
        helper.setCallback(new UnionQueueHelper.QueueCallback() {
            @Override
            public void onRankUpdate(int position, int total, int ewtime) {
                events.add("rank " + position + "/" + total + " " + ewtime);
            }

            @Override
            public void onQueueFinished(String data, String queueSessionId) {
                events.add("done " + data + " " + queueSessionId);
            }
        });
        helper.start(1);
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper runs whatever the helper posts there, and the sleep gives its
        // polling real time. Ten seconds bounds the wait if fewer than three events come.
        while (events.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("rank 3/10 30", "rank 1/9 5", "done flow-1 qs-1"), events);
    }

    @After
    public void tearDown() {
        // helper stays null if serve threw before it was built.
        if (helper != null) {
            helper.stop();
        }
        if (server != null) {
            server.stop(0);
        }
    }
}
