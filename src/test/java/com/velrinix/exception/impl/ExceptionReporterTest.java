package com.velrinix.exception.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The crash report is posted as one JSON body to the configured loopback URL, and only once the
 * URL and flow id are set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionReporterTest {
    /**
     * The server thread appends request bodies while the test thread reads them.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        GlobalData.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port. Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/client/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bodies.add(out.toString(StandardCharsets.UTF_8.name()));
            }
            byte[] ok = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        // The path must match the context path above, or the handler never runs.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/client/report";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void reportPostsTheCrashWithSessionFields() throws Exception {
        ExceptionReporter reporter = new ExceptionReporter();
        // Reports made before configuration, and with a non-numeric user id and empty flow id,
        // post nothing.
        reporter.report(true, "before config");
        reporter.refreshReportConfig("app1", "not-a-number", "", url, "3.0", 5);
        reporter.report(true, "no flow id");
        assertTrue(bodies.isEmpty());

        // area_type 12 is asserted later, matching the leading number of this flow id.
        reporter.refreshReportConfig("app1", "42", "12_flow", url, "3.0", 5);
        // false gives a "Java exception\n" prefix, true gives "Native exception\n".
        reporter.report(false, "java.lang.IllegalStateException: x");
        reporter.report(true, "signal 11");

        // No wait precedes this check, so report() must have delivered each POST before returning.
        assertEquals(2, bodies.size());
        JSONObject java = new JSONObject(bodies.get(0));
        assertEquals(1900997, java.getInt("event"));
        assertEquals("Java exception\njava.lang.IllegalStateException: x", java.getString("desc"));
        assertEquals("12_flow", java.getString("flow_id"));
        assertEquals(42L, java.getLong("user_id"));
        assertEquals(5, java.getInt("game_id"));
        assertEquals("app1", java.getString("appid"));
        assertEquals("3.0", java.getString("sdk_version"));
        assertEquals(12, java.getInt("area_type"));
        assertTrue(java.getString("resolution").matches("\\d+\\*\\d+"));
        assertTrue(new JSONObject(bodies.get(1)).getString("desc").startsWith("Native exception\n"));
    }
}
