package com.draletro.play.binding.monitor.handle;

import static org.junit.Assert.assertTrue;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.binding.monitor.MonitorStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpReporterTest {
    private static final String[] PROPERTIES = {"draletro.host", "http.proxyHost", "http.proxyPort",
            "https.proxyHost", "https.proxyPort"};
    private final String[] saved = new String[PROPERTIES.length];

    @After
    public void tearDown() {
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROPERTIES[i]);
            } else {
                System.setProperty(PROPERTIES[i], saved[i]);
            }
        }
    }

    /** Without -Ddraletro.host the periodic report, which carries the device id and phone, goes out encrypted. */
    @Test
    public void defaultReportIsNotSentInCleartext() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0)) {
            for (int i = 0; i < PROPERTIES.length; i++) {
                saved[i] = System.getProperty(PROPERTIES[i]);
            }
            System.clearProperty("draletro.host");
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
            }
            proxy.setSoTimeout(10000);
            DataCenter.getInstance().getSettings().appContext = RuntimeEnvironment.getApplication();
            HttpReporter reporter = new HttpReporter();
            reporter.start();
            reporter.onStats(1000, new MonitorStats());
            reporter.onStats(6000, new MonitorStats());
            try (Socket client = proxy.accept()) {
                String firstLine = new BufferedReader(new InputStreamReader(client.getInputStream(),
                        StandardCharsets.UTF_8)).readLine();
                assertTrue(firstLine, firstLine.startsWith("CONNECT cgdata.example:19093 "));
            }
            reporter.stop();
        }
    }
}
